// Stand-in for WebRTC's org.webrtc.SoftwareVideoDecoderFactory (outside code): software codecs
// only, so forcing software changes nothing.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    @Override
    public void forceSoftwareCodec(boolean force) {
    }
}
