package com.elnerio.android.lib.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.elnerio.android.lib.R;

/** Shown while the checkout waits for the payment server. */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.loading));
		// Not cancelable, so back cannot close it; only dismiss() does.
		setCancelable(false);
	}
}
