/*
 * The constructor reads every row of KEYS into one map once. The rest of the checkout shares that
 * map through getDetails(): SessionManager fills its gaps, PrepareRequestTask sends it and
 * RememberUserSession saves it.
 */
package com.elnerio.android.lib.model;

import static com.elnerio.android.lib.CheckoutActivity.*;

import android.os.Bundle;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.core.StringUtils;

import java.util.HashMap;
import java.util.Map;

/** The user's and the addresses' details from the extras, each under its new key, else its legacy key. */
public class ExtrasParser {
	/**
	 * Columns: detail name, new extra key, legacy extra key; the shipping rows have no legacy key.
	 */
	private static final String[][] KEYS = {
			{ "firstName", ZOOZ_USER_FIRST_NAME, FIRST_NAME },
			{ "lastName", ZOOZ_USER_LAST_NAME, LAST_NAME },
			{ "email", ZOOZ_USER_EMAIL, EMAIL_ADDRESS },
			{ "phoneNumber", ZOOZ_USER_PHONE_NUMBER, PHONE_NUMBER },
			{ "phoneCountryCode", ZOOZ_USER_PHONE_COUNTRY_CODE, COUNTRY_CODE },
			{ "additionalDetails", ZOOZ_USER_ADDITIONAL_DETAILS, USER_EXTRA },
			{ "billingStreet", ZOOZ_ADDRESS_BILLING_STREET, ADDRESS_STREET },
			{ "billingCity", ZOOZ_ADDRESS_BILLING_CITY, ADDRESS_CITY },
			{ "billingState", ZOOZ_ADDRESS_BILLING_STATE, ADDRESS_STATE },
			{ "billingZipCode", ZOOZ_ADDRESS_BILLING_ZIP_CODE, ADDRESS_ZIP },
			{ "billingCountry", ZOOZ_ADDRESS_BILLING_COUNTRY, ADDRESS_COUNTRY },
			{ "shippingStreet", ZOOZ_ADDRESS_SHIPPING_STREET, null },
			{ "shippingCity", ZOOZ_ADDRESS_SHIPPING_CITY, null },
			{ "shippingState", ZOOZ_ADDRESS_SHIPPING_STATE, null },
			{ "shippingZipCode", ZOOZ_ADDRESS_SHIPPING_ZIP_CODE, null },
			{ "shippingCountry", ZOOZ_ADDRESS_SHIPPING_COUNTRY, null } };
	private final Map<String, String> details = new HashMap<String, String>();

	public ExtrasParser(Bundle extras, CheckoutActivity activity) {
		// Null extras read as empty, which leaves the map empty.
		final Bundle bundle = extras == null ? Bundle.EMPTY : extras;
		for (String[] keys : KEYS) {
			String value = bundle.getString(keys[1]);
			if (StringUtils.isEmpty(value)) {
				// An empty or absent new key falls back: ZOOZ_USER_EMAIL set to "" with
				// EMAIL_ADDRESS set yields the legacy value.
				value = bundle.getString(keys[2]);
			}
			// Empty values are left out rather than stored, so a missing detail is absent from the
			// map.
			if (!StringUtils.isEmpty(value)) {
				details.put(keys[0], value);
			}
		}
	}

	/** The details by name; a saved session fills the missing ones. */
	public Map<String, String> getDetails() {
		// The live map, so writes through it change what later requests send.
		return details;
	}
}
