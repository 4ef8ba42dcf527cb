package com.elnerio.android.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** A dialog that marks one choice; this checkout's flow lists its choices in a ListDialog. */
public class ChoiceDialog extends Dialog {
	/**
	 * -1 means no choice is marked.
	 */
	private int selectedPosition = -1;

	public ChoiceDialog(Context context) {
		super(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
