// Stand-in for the Codename One Android port, which is not available here: only the members
// that TVPortalActivity calls.
package com.codename1.l;

import android.content.Context;
import android.os.Handler;

public class n {
    private static n instance;
    private final Context context;

    private n(Context context) {
        this.context = context;
    }

    /** Initialises the display for the given context. */
    public static void a(Context context) {
        instance = new n(context.getApplicationContext());
    }

    public static n b() {
        return instance;
    }

    /** Runs the event on the main thread, after the events handed on before it. */
    public void a(Runnable event) {
        new Handler(context.getMainLooper()).post(event);
    }
}
