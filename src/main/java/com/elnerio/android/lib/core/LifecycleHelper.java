package com.elnerio.android.lib.core;

import android.app.Activity;

import com.elnerio.android.lib.AppState;

/** Ties the checkout's state to its activity. */
public class LifecycleHelper {

	public static void init(Activity activity) {
		// nothing to set up: the flow and the shared state are filled as the checkout runs
	}

	/** Ends the checkout, so that the next one starts afresh. */
	public static void release() {
		// Both singletons outlive the activity. Clearing them keeps this checkout's token, values
		// and activity away from the next one.
		FlowController.getInstance().release();
		AppState.getInstance().clear();
	}
}
