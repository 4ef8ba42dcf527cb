package com.tvportal.app;

import android.content.Context;
import android.content.Intent;

import com.lanvovo.tvportal.play.activities.MainActivity;

public class TVPortalApp {
    private Context context;
    private boolean started;

    public void init(Object context) {
        // The parameter is cast, so anything but a Context fails here with a ClassCastException.
        this.context = (Context) context;
    }

    /** Opens the app's screen on the first start; later resumes leave it as it is. */
    public void start() {
        // start runs on every resume, and this flag lets only the first one open MainActivity.
        if (started) {
            return;
        }
        started = true;
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public void stop() {
        // nothing to save: the screens keep their own state
    }

    /** Lets go of the launcher activity, which is being destroyed. */
    public void destroy() {
        // Once the context is cleared, init has to run again before start can open a screen.
        context = null;
    }
}
