/*
 * Builds on the base request: put replaces "cmd" with "prepare" and adds the stored device key,
 * amount, currency, invoice and the user's details. Keys whose value is null, such as a missing
 * invoice or device key, are left out.
 */
package com.elnerio.android.lib.task;

import android.content.Context;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.core.PreferencesHelper;
import com.elnerio.android.lib.model.ExtrasParser;
import com.elnerio.android.lib.model.Invoice;

import org.json.JSONException;
import org.json.JSONObject;

/** Prepares the payment with the stored symmetric key, and gets a token and the fund sources. */
public class PrepareRequestTask extends ActionRequestTask {

	public PrepareRequestTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject request() throws JSONException {
		final AppState state = AppState.getInstance();
		final Invoice invoice = state.get(Invoice.class);
		// Needs an ExtrasParser in AppState; new JSONObject(Map) copies its details into "user".
		return super.request().put("cmd", "prepare")
				.put("deviceKey", PreferencesHelper.getSecureString(context,
						PreferencesHelper.PREFS_NAME, "SYMMETRIC_KEY"))
				.put("amount", state.get("PAY_AMOUNT"))
				.put("currency", state.get("CURRENCY_CODE"))
				.put("invoice", invoice == null ? null : invoice.toJson())
				.put("user", new JSONObject(state.get(ExtrasParser.class).getDetails()));
	}
}
