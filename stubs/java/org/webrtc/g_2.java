// Stand-in for the custom WebRTC build's g_2 (outside code): EglBase's static companion, b() being
// create(). Each call makes a new base with a context of its own.
package org.webrtc;

public class g_2 {
    public static EglBase b() {
        EglBase.Context context = new EglBase.Context() {
        };
        return new EglBase() {
            @Override
            public EglBase.Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }
}
