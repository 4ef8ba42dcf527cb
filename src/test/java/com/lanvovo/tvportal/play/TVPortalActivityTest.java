/*
 * Checks that the launcher activity starts MainActivity when it first comes up and does not start
 * it again after a pause and resume.
 */
package com.lanvovo.tvportal.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvovo.tvportal.play.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TVPortalActivityTest {

    @Test
    public void launchOpensMainActivityOnce() {
        // Tests share one JVM, so the static field is cleared to keep an earlier launch from
        // affecting this one.
        TVPortalActivity.application = null;
        ActivityController<TVPortalActivity> launcher =
                Robolectric.buildActivity(TVPortalActivity.class).setup();
        // Idling runs the work queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A pause followed by a resume is the repeated start that must not open a second screen.
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no further activity was started.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }
}
