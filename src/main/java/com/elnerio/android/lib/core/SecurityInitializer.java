/*
 * Loads the secret from the library's preferences, or on first run makes 16 random bytes and saves
 * them Base64-encoded under "SECRET". PreferencesHelper.init() reads it through getSecret(), so
 * this init must run first.
 */
package com.elnerio.android.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Base64;

/** Makes the install's secret once; PreferencesHelper encrypts its secure strings with it. */
public class SecurityInitializer {
	private static byte[] secret;

	public static void init(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString("SECRET", null);
		if (stored == null) {
			// 16 bytes make the AES-128 key PreferencesHelper uses.
			final byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			stored = Base64.getEncoder().encodeToString(bytes);
			prefs.edit().putString("SECRET", stored).apply();
		}
		secret = Base64.getDecoder().decode(stored);
	}

	static byte[] getSecret() {
		return secret;
	}
}
