/*
 * Stores strings in the library's SharedPreferences, encrypted with AES in CBC mode under the key
 * from init(), which needs SecurityInitializer.init() to have run first. putSecureString writes a
 * fresh IV followed by the ciphertext, Base64-encoded, and getSecureString splits the same layout
 * back. Example: "abc" pads to one 16-byte block, so 32 bytes are stored as 44 Base64 characters.
 */
package com.elnerio.android.lib.core;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The library's preferences; secure strings are encrypted with the install's secret. */
public class PreferencesHelper {
	public static final String PREFS_NAME = "com.elnerio.android.lib.PREFS";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * Null until init(); both secure-string methods use it.
	 */
	private static SecretKeySpec key;

	/** Takes the secret that SecurityInitializer made as the key. */
	public static void init() {
		key = new SecretKeySpec(SecurityInitializer.getSecret(), "AES");
	}

	/** The decrypted string, or null when none is stored or it cannot be read with this key. */
	public static String getSecureString(Context context, String prefsName, String name) {
		final String stored = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.getString(name, null);
		if (stored == null) {
			return null;
		}
		try {
			final byte[] data = Base64.getDecoder().decode(stored);
			final Cipher cipher = Cipher.getInstance(CIPHER);
			// The first 16 bytes are the IV; a shorter value throws IllegalArgumentException,
			// which the catch below handles.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Bad Base64, a short value or a failed decryption all read as absent.
			return null;
		}
	}

	public static void putSecureString(Context context, String prefsName, String name,
			String value) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(CIPHER);
		// With no IV given the cipher picks a random one, so the same value encrypts differently
		// each time.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		final byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		// copyOf widens the 16-byte IV to the full length, and the ciphertext is copied in after
		// it.
		final byte[] data = Arrays.copyOf(cipher.getIV(), 16 + encrypted.length);
		System.arraycopy(encrypted, 0, data, 16, encrypted.length);
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
				.putString(name, Base64.getEncoder().encodeToString(data)).apply();
	}
}
