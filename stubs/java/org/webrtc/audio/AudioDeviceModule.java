// Stand-in for WebRTC's org.webrtc.audio.AudioDeviceModule (outside code): the audio input and
// output that native code uses.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
