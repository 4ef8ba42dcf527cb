/*
 * A fund source named "PayPal"; ListDialog checks for this type to open PayPal's screen.
 */
package com.elnerio.android.lib.model;

public class PayPalFundSource extends FundSource {

	public PayPalFundSource() {
		super("PayPal");
	}
}
