// Part of the engine stand-in (stubs/engine): what the media shadows share: work that runs after some
// time has passed.
package engine.conf;

import android.os.Handler;
import android.os.Looper;

final class Later {
    private Later() {
    }

    /** Runs work on the main looper once ms have passed on its clock. */
    static void run(long ms, Runnable work) {
        new Handler(Looper.getMainLooper()).postDelayed(work, Math.max(ms, 0));
    }
}
