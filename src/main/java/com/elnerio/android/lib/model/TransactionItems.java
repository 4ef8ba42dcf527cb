package com.elnerio.android.lib.model;

import android.text.TextUtils;

import java.util.ArrayList;

/** The items of a transaction, each described by a string, with its number and details. */
public class TransactionItems extends ArrayList<String> {
	private String trxNum;
	private String trxAdditionalDetails;

	public String getTrxNum() {
		return trxNum;
	}

	public void setTrxNum(String trxNum) {
		this.trxNum = trxNum;
	}

	public String getTrxAdditionalDetails() {
		return trxAdditionalDetails;
	}

	public void setTrxAdditionalDetails(String trxAdditionalDetails) {
		this.trxAdditionalDetails = trxAdditionalDetails;
	}

	/** The items joined by commas, or null when there are none. */
	public String getTrxItemsString() {
		// Items are joined as they are: ["Hat", "Scarf"] gives "Hat, Scarf", so an item containing
		// ", " cannot be told apart once joined.
		return isEmpty() ? null : TextUtils.join(", ", this);
	}
}
