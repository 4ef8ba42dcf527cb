/*
 * register() reads the secure "USER_SESSION" string and merges it into the details of the
 * ExtrasParser, which must already be in AppState. It also records the saved pinSet flag as
 * "IS_PIN_SET".
 */
package com.elnerio.android.lib.core;

import android.util.Log;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.ExtrasParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Loads the session that RememberUserSession saved into the checkout that starts. */
public class SessionManager {
	private static final SessionManager INSTANCE = new SessionManager();

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	/** Fills the user's details that the extras left empty from the saved session, if any. */
	public void register(CheckoutActivity activity) {
		final String saved = PreferencesHelper.getSecureString(activity,
				PreferencesHelper.PREFS_NAME, "USER_SESSION");
		// Nothing saved, or nothing readable with this install's key: the extras stand as they
		// are.
		if (saved == null) {
			return;
		}
		try {
			final JSONObject session = new JSONObject(saved);
			final JSONObject details = session.getJSONObject("details");
			final ExtrasParser extras = AppState.getInstance().get(ExtrasParser.class);
			for (Iterator<String> names = details.keys(); names.hasNext();) {
				final String name = names.next();
				// The extras win: a saved value fills only a null or empty entry, so a saved
				// lastName is dropped when the extras gave one.
				if (StringUtils.isEmpty(extras.getDetails().get(name))) {
					extras.getDetails().put(name, details.getString(name));
				}
			}
			// Read after the details, so a session that lacks pinSet still fills them before the
			// exception is logged.
			AppState.getInstance().put("IS_PIN_SET", session.getBoolean("pinSet"));
		} catch (JSONException e) {
			Log.w(CheckoutActivity.TAG, "Saved session unreadable", e);
		}
	}
}
