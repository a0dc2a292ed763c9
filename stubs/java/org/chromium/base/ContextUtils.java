// Stand-in for Chromium base's org.chromium.base.ContextUtils (outside code): keeps the
// application context.
package org.chromium.base;

import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
