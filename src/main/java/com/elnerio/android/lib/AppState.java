/*
 * One process-wide instance, reached through getInstance(), holds two maps that the checkout's
 * tasks and dialogs share; LifecycleHelper.release() calls clear() so the next checkout starts
 * empty.
 */
package com.elnerio.android.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/** The checkout's shared state: named values, and objects kept by their type. */
public class AppState {
	private static final AppState INSTANCE = new AppState();
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

	public static AppState getInstance() {
		return INSTANCE;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	/** False when the value is absent. */
	public boolean getBoolean(String name) {
		// A value stored under the name that is not a Boolean also reads as false.
		return Boolean.TRUE.equals(values.get(name));
	}

	public void put(Object object) {
		// Keyed by the exact runtime class, so a PayPalFundSource put here is not found by
		// get(FundSource.class).
		objects.put(object.getClass(), object);
	}

	public <T> T get(Class<T> type) {
		return type.cast(objects.get(type));
	}

	public TelephonyManager getTelephonyManager() {
		// Null until a CheckoutActivity has been put, and then the telephony manager is null too.
		CheckoutActivity activity = get(CheckoutActivity.class);
		return activity == null ? null
				: (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void clear() {
		values.clear();
		objects.clear();
	}
}
