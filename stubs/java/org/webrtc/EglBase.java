// Stand-in for WebRTC's org.webrtc.EglBase (outside code, custom build): a shared rendering
// context. There is no EGL here; the context is a token that renderers share.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    void release();
}
