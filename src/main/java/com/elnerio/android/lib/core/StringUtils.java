package com.elnerio.android.lib.core;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String text) {
		// Whitespace-only text counts as not empty.
		return text == null || text.length() == 0;
	}

	/** The amount with two decimal places, rounded half up. */
	public static String formatAmount(double amount) {
		// Locale.US keeps the dot and adds no grouping, e.g. 1234.5 gives "1234.50".
		return String.format(Locale.US, "%.2f", amount);
	}
}
