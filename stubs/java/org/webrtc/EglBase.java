// Stand-in for WebRTC's org.webrtc.EglBase (outside code, custom build): a shared rendering
// context. There is no EGL here; the context is a token that renderers share.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    /** Each call makes a new base with a context of its own. */
    static EglBase create() {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
