package com.elnerio.android.lib.core;

import android.app.Dialog;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.ui.dialog.ChoiceDialog;
import com.elnerio.android.lib.ui.dialog.ListDialog;
import com.elnerio.android.lib.ui.dialog.LoadingDialog;
import com.elnerio.android.lib.ui.dialog.PaymentDialog;

import java.util.List;

/**
 * The checkout's flow: the attached activity, the token, the state (3 choosing a fund source, 4
 * paying by card) and the dialogs it shows.
 */
public class FlowController {
	/**
	 * One flow per process: attach sets the activity for each checkout, and release drops it.
	 */
	private static final FlowController INSTANCE = new FlowController();
	private CheckoutActivity activity;
	private String token;
	private int state;
	private ListDialog listDialog;
	private PaymentDialog paymentDialog;
	private LoadingDialog progressDialog;

	public static FlowController getInstance() {
		return INSTANCE;
	}

	public void attach(CheckoutActivity activity) {
		this.activity = activity;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getState() {
		return state;
	}

	public ListDialog getListDialog() {
		return listDialog;
	}

	/** This flow lists the fund sources in the ListDialog and shows no choice dialog. */
	public ChoiceDialog getChoiceDialog() {
		return null;
	}

	public PaymentDialog getPaymentDialog() {
		return paymentDialog;
	}

	public LoadingDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(LoadingDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void showFundSources(List<FundSource> fundSources) {
		// attach must have run first, since the dialog is built on the attached activity.
		state = 3;
		// Replaces the field, so dismissDialogs reaches only the newest list.
		listDialog = new ListDialog(activity, fundSources);
		listDialog.show();
	}

	public void showPayment() {
		state = 4;
		paymentDialog = new PaymentDialog(activity);
		paymentDialog.show();
	}

	public void notifyError(String message) {
		// Valid only while an activity is attached; release sets it to null.
		activity.showError(message);
	}

	public void dismissDialogs() {
		// Dialogs never made, or already closed, are skipped.
		for (Dialog dialog : new Dialog[] { listDialog, paymentDialog, progressDialog }) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/** Ends the flow: its dialogs close, and the token, state and activity are dropped. */
	public void release() {
		// Dismissed before the references are dropped, since afterwards nothing can reach them to
		// close them.
		dismissDialogs();
		activity = null;
		token = null;
		// 0 is the state before any fund sources are shown.
		state = 0;
		listDialog = null;
		paymentDialog = null;
		progressDialog = null;
	}
}
