package com.elnerio.android.lib.core;

/** A checkout step that failed, with the message to show. */
public class ZoozException extends Exception {

	public ZoozException(String message) {
		// notifyError shows this message to the user; it may be null.
		super(message);
	}
}
