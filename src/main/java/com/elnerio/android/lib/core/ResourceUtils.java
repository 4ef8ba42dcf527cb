/*
 * Resolves string resources through a context that init() stores statically.
 */
package com.elnerio.android.lib.core;

import android.content.Context;

public class ResourceUtils {
	private static Context context;

	public static void init(Context context) {
		// The application context outlives whatever activity is passed in.
		ResourceUtils.context = context.getApplicationContext();
	}

	public static String getString(int id) {
		return context.getString(id);
	}
}
