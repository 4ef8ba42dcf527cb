package com.elnerio.android.lib;

import android.app.Activity;
import android.content.DialogInterface;

/** Finishes the activity when its dialog is dismissed. */
public class DismissListener implements DialogInterface.OnDismissListener {
	private final Activity activity;

	public DismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every dismissal ends the activity, whether by a button, back or a dismiss() call.
		activity.finish();
	}
}
