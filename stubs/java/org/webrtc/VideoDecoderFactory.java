// Stand-in for WebRTC's org.webrtc.VideoDecoderFactory (outside code, custom build): the factory
// that native code asks for video decoders.
package org.webrtc;

public interface VideoDecoderFactory {
    /** Custom build: offer only software codecs while force is true. */
    void forceSoftwareCodec(boolean force);
}
