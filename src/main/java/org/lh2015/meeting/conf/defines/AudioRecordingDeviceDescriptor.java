package org.lh2015.meeting.conf.defines;

/**
 * Plain holder of a capture device, exchanged as JSON. Native code matches a device by its
 * fields, so a copy parsed from JSON selects the same device.
 */
public class AudioRecordingDeviceDescriptor {
    public String id;
    public String name;
    /**
     * One of ConfConstants.AudioRecordingDeviceType.
     */
    public int type;
}
