/*
 * The launcher's started intent is read back and used to build the next activity by its class
 * name, so the run follows whatever screen the launcher opens, which must be a FragmentActivity.
 * Each page's fragment is found by the "android:switcher:<pager id>:<position>" tag that
 * FragmentPagerAdapter gives it. For each page the run waits until the list has items, then prints
 * the item count and the text of each item view.
 */
package com.lanvovo.tvportal.play;

import static com.lanvovo.tvportal.play.fragments.MediaFragmentTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.StubServer;

/**
 * Starts the app as its launcher does, under Robolectric with the stubs server, follows it to its
 * screen and prints the titles of both lists. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTVPortal {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        TVPortalActivity launcher = Robolectric.buildActivity(TVPortalActivity.class).setup().get();
        // The launcher's start of the next screen runs on the main looper, so it must be idled
        // before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("TVPortalActivity opened " + next.getComponent().getClassName());
        FragmentActivity main = Robolectric.buildActivity(Class.forName(next.getComponent()
                .getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        String[] names = {"Movies", "TV shows"};
        for (int page = 0; page < 2; page++) {
            GridView list = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                    .getView().findViewById(android.R.id.list);
            waitFor(() -> list.getCount() > 0);
            // Gives the page one more second of looper time after the first items arrive, before
            // the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Adapter items = list.getAdapter();
            System.out.println(names[page] + " (" + items.getCount() + "):");
            for (int i = 0; i < items.getCount(); i++) {
                // Each item view must be a TextView for this cast to hold.
                System.out.println("  " + ((TextView) items.getView(i, null, list)).getText());
            }
        }
        server.stop();
    }
}
