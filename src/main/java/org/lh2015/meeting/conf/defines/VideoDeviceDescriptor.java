package org.lh2015.meeting.conf.defines;

/**
 * Plain holder of a video device. type is one of ConfConstants.CameraType.
 */
public class VideoDeviceDescriptor {
    public int id;
    public String guid;
    public String name;
    public int type;
}
