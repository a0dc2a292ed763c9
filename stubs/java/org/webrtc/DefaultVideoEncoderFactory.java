// Stand-in for WebRTC's org.webrtc.DefaultVideoEncoderFactory (outside code, custom build):
// hardware encoders on the shared context with software fallback. It keeps its settings for native
// code, which makes the encoders.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    final EglBase.Context eglContext;
    final boolean enableIntelVp8Encoder;
    final boolean enableH264HighProfile;
    boolean forceSoftware;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public void forceSoftwareCodec(boolean force) {
        forceSoftware = force;
    }
}
