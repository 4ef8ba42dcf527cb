/*
 * Parses the "extras" property into typed intent extras: digits with dots and an optional leading
 * minus become a Double, "true" or "false" a Boolean, and anything else a String. It then starts
 * the activity and waits for one of two outcomes. If a fund-source list appears, its title, items
 * and stored amount are printed. If a result is set instead, the message dialogs are printed and
 * dismissed, followed by whether the activity finished and its error message.
 */
package com.elnerio.android.lib;

import static com.lanvovo.tvportal.play.fragments.MediaFragmentTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnerio.android.lib.core.FlowController;
import com.elnerio.android.lib.ui.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Starts CheckoutActivity as a merchant app does, with the stubs server and the extras of the
 * system property "extras" (NAME=value, space-separated; NAME is a CheckoutActivity constant),
 * and prints the dialog it shows, or the result code and error message it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCheckout {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Intent intent = new Intent();
        // An empty property yields a single empty token, which has no "=" and is skipped, so the
        // activity starts with no extras.
        for (String extra : System.getProperty("extras", "").trim().split("\\s+")) {
            // The limit of 2 keeps any later "=" in the value, so "ZOOZ_APP_KEY=a=b" passes "a=b".
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            // Reads the public static constant of that name; an unknown name throws
            // NoSuchFieldException and ends the run.
            String name = (String) CheckoutActivity.class.getField(pair[0]).get(null);
            // A whole number such as "12" also becomes a Double (12.0), so numeric extras always
            // arrive as doubles.
            if (pair[1].matches("-?[0-9.]+")) {
                intent.putExtra(name, Double.parseDouble(pair[1]));
            } else if (pair[1].matches("true|false")) {
                intent.putExtra(name, Boolean.parseBoolean(pair[1]));
            } else {
                intent.putExtra(name, pair[1]);
            }
        }
        CheckoutActivity activity =
                Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A result intent means the activity rejected the extras, while a list dialog means fund
        // sources were loaded; waitFor fails if neither happens.
        waitFor(() -> shadow.getResultIntent() != null
                || FlowController.getInstance().getListDialog() != null);
        if (shadow.getResultIntent() == null) {
            ListView fundSources = FlowController.getInstance().getListDialog().getListView();
            System.out.println("Dialog: " + shadowOf(FlowController.getInstance().getListDialog()).getTitle());
            for (int i = 0; i < fundSources.getCount(); i++) {
                System.out.println("  " + fundSources.getItemAtPosition(i));
            }
            // Printing the stored amount shows how the given amount was kept, for example 12.345
            // as 12.35.
            System.out.println("Amount kept: " + AppState.getInstance().get("PAY_AMOUNT"));
        } else {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only MessageDialog instances are printed and dismissed; any other dialog is left
                // as is.
                if (dialog instanceof MessageDialog) {
                    System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": "
                            + shadowOf((AlertDialog) dialog).getMessage());
                    dialog.dismiss();
                }
            }
            // Running the looper lets the finish queued by the dismissal take effect before
            // isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Finished: " + activity.isFinishing() + ", result code "
                    + shadow.getResultCode() + ", ZOOZ_ERROR_MSG: "
                    + shadow.getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG));
        }
        server.stop();
    }
}
