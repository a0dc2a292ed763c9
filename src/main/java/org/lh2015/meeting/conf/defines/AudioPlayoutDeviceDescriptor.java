package org.lh2015.meeting.conf.defines;

/**
 * Plain holder of a playout device, exchanged as JSON like AudioRecordingDeviceDescriptor.
 */
public class AudioPlayoutDeviceDescriptor {
    public String id;
    public String name;
}
