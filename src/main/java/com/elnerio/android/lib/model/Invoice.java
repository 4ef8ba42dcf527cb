/*
 * Invoice details kept as three strings and written by toJson() into the object that
 * PrepareRequestTask sends as "invoice".
 */
package com.elnerio.android.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Invoice implements Serializable {
	private String invoiceNumber;
	private String invoiceAdditionalDetails;
	private String invoiceItemsString;

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails) {
		this.invoiceAdditionalDetails = invoiceAdditionalDetails;
	}

	public void setInvoiceItemsString(String invoiceItemsString) {
		this.invoiceItemsString = invoiceItemsString;
	}

	/**
	 * A null field removes its key, so unset parts of the invoice are simply missing.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("number", invoiceNumber)
				.put("additionalDetails", invoiceAdditionalDetails)
				.put("items", invoiceItemsString);
	}
}
