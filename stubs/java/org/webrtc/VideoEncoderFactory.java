// Stand-in for WebRTC's org.webrtc.VideoEncoderFactory (outside code, custom build): the factory
// that native code asks for video encoders.
package org.webrtc;

public interface VideoEncoderFactory {
    /** Custom build: offer only software codecs while force is true. */
    void forceSoftwareCodec(boolean force);
}
