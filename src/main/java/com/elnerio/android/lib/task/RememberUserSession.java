/*
 * save() writes {"pinSet":…,"details":{…}} encrypted under "USER_SESSION", replacing any earlier
 * session; SessionManager.register parses this same layout. Example: pinSet true with only
 * firstName known stores {"pinSet":true,"details":{"firstName":…}}.
 */
package com.elnerio.android.lib.task;

import android.content.Context;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.core.PreferencesHelper;
import com.elnerio.android.lib.core.ZoozException;
import com.elnerio.android.lib.model.ExtrasParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;

/** Saves the user's details, for SessionManager to fill the next checkout with. */
public class RememberUserSession {
	private final Context context;
	private final boolean pinSet;

	public RememberUserSession(Context context, boolean pinSet) {
		this.context = context;
		this.pinSet = pinSet;
	}

	public void save() throws ZoozException {
		final ExtrasParser extras = AppState.getInstance().get(ExtrasParser.class);
		// No ExtrasParser in AppState leaves nothing to save.
		if (extras == null) {
			throw new ZoozException("No user details to remember");
		}
		try {
			PreferencesHelper.putSecureString(context, PreferencesHelper.PREFS_NAME,
					"USER_SESSION", new JSONObject().put("pinSet", pinSet)
							.put("details", new JSONObject(extras.getDetails())).toString());
		} catch (GeneralSecurityException | JSONException e) {
			// Encryption and JSON failures come out as one ZoozException type.
			throw new ZoozException(e.toString());
		}
	}
}
