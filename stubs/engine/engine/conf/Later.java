// Part of the engine stand-in (stubs/engine): what the media shadows share: calling a wrapper's
// @CalledByNative relay by name through Engine.post, and work that runs after some time has passed.
package engine.conf;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import engine.Engine;

final class Later {
    private Later() {
    }

    /** Posts target's package-private relay name(args), as native code calls it. */
    static void relay(Object target, String name, Object... args) {
        Engine.post(() -> {
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException(name);
        });
    }

    /** Runs work on the main looper once ms have passed on its clock. */
    static void run(long ms, Runnable work) {
        new Handler(Looper.getMainLooper()).postDelayed(work, Math.max(ms, 0));
    }
}
