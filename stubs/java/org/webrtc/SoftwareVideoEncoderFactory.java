// Stand-in for WebRTC's org.webrtc.SoftwareVideoEncoderFactory (outside code): software codecs
// only, so forcing software changes nothing.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public void forceSoftwareCodec(boolean force) {
    }
}
