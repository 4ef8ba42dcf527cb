/*
 * The loading dialog is registered with FlowController before the request runs, so release() can
 * close it. The request, the first ActionRequestTask passed to execute, runs on a worker thread,
 * and its failure message reaches onPostExecute through the error field. Back on the main thread
 * the reply becomes fund sources, and a server error, a missing key or a failure to store the key
 * goes to FlowController.notifyError.
 */
package com.elnerio.android.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.elnerio.android.lib.core.FlowController;
import com.elnerio.android.lib.core.PreferencesHelper;
import com.elnerio.android.lib.core.ZoozException;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.task.ActionRequestTask;
import com.elnerio.android.lib.ui.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the checkout: runs the request off the main thread while the loading dialog shows, then
 * keeps the token and shows the fund sources. Mode 0 also stores the new symmetric key, so that
 * the next checkout runs mode 1.
 */
public class InitTask extends AsyncTask<ActionRequestTask, Void, JSONObject> {
	private final Context context;
	private final CheckoutActivity activity;
	/**
	 * Only 0 makes onPostExecute store the reply's symmetricKey.
	 */
	private final int mode;
	private LoadingDialog dialog;
	/**
	 * Set on the worker thread when the request fails, and read in onPostExecute when the reply is
	 * null.
	 */
	private String error;

	public InitTask(Context context, CheckoutActivity activity, int mode) {
		this.context = context;
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		dialog = new LoadingDialog(activity);
		FlowController.getInstance().setProgressDialog(dialog);
		dialog.show();
	}

	@Override
	protected JSONObject doInBackground(ActionRequestTask... tasks) {
		try {
			return tasks[0].call();
		} catch (ZoozException e) {
			error = e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		// Dismissed first, so the dialog closes even when the activity is finishing.
		dialog.dismiss();
		if (activity.isFinishing()) {
			return; // the checkout ended while the server answered
		}
		final FlowController flow = FlowController.getInstance();
		try {
			if (reply == null) {
				throw new ZoozException(error);
			}
			if (mode == 0) {
				// Stored before the token is read, so a reply that lacks "token" still saves the
				// key before the error is shown.
				PreferencesHelper.putSecureString(context, PreferencesHelper.PREFS_NAME,
						"SYMMETRIC_KEY", reply.getString("symmetricKey"));
			}
			flow.setToken(reply.getString("token"));
			final JSONArray names = reply.getJSONArray("fundSources");
			final List<FundSource> sources = new ArrayList<FundSource>();
			for (int i = 0; i < names.length(); i++) {
				// Example: ["PayPal","Visa"] yields a PayPalFundSource, which ListDialog opens
				// PayPal's screen for, and a plain FundSource named Visa.
				sources.add("PayPal".equals(names.getString(i)) ? new PayPalFundSource()
						: new FundSource(names.getString(i)));
			}
			flow.showFundSources(sources);
		} catch (ZoozException | JSONException | GeneralSecurityException e) {
			flow.notifyError(e.getMessage());
		}
	}
}
