// Stand-in for WebRTC's org.webrtc.DefaultVideoDecoderFactory (outside code, custom build):
// hardware decoders on the shared context with software fallback. It keeps its settings for native
// code, which makes the decoders.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    final EglBase.Context eglContext;
    boolean forceSoftware;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }

    @Override
    public void forceSoftwareCodec(boolean force) {
        forceSoftware = force;
    }
}
