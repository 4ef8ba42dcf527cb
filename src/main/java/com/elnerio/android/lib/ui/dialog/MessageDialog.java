package com.elnerio.android.lib.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A title, a message and an OK button, which calls the listener and closes the dialog. */
public class MessageDialog extends AlertDialog {

	public MessageDialog(Context context, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCancelable(cancelable);
		// The listener may be null; AlertDialog closes the dialog after the button in either case.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
	}
}
