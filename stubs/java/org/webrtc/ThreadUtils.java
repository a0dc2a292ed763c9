// Stand-in for WebRTC's org.webrtc.ThreadUtils (outside code): runs a task on a handler's thread
// and waits for it.
package org.webrtc;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /**
     * Posts r at the front of the handler's queue and waits, through interrupts, until it has run;
     * on the handler's own thread it runs at once. An exception in r is thrown here. Nothing runs
     * if the handler's looper has quit.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable r) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            r.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] error = new RuntimeException[1];
        if (!handler.postAtFrontOfQueue(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                error[0] = e;
            } finally {
                done.countDown();
            }
        })) {
            return;
        }
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw error[0];
        }
    }
}
