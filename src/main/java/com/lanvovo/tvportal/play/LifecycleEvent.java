package com.lanvovo.tvportal.play;

import android.app.Activity;

/**
 * A lifecycle event of {@link TVPortalActivity}, run on the main thread: 1 on first create, 2 on
 * resume, 3 on pause, 4 on destroy.
 */
public class LifecycleEvent implements Runnable {
    private final Activity activity;
    private final int code;

    public LifecycleEvent(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        // Codes other than 1 to 4 do nothing. TVPortalActivity.application must be set before any
        // event runs.
        switch (code) {
            case 1:
                TVPortalActivity.application.init(activity);
                break;
            case 2:
                TVPortalActivity.application.start();
                break;
            case 3:
                TVPortalActivity.application.stop();
                break;
            case 4:
                TVPortalActivity.application.destroy();
                break;
        }
    }
}
