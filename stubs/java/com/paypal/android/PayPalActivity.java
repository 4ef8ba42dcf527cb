// Stand-in for PayPal's payment screen, which is not available here. It answers unpaid
// (RESULT_CANCELED); only a test's own call may set another answer.
package com.paypal.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	private static int resultCode = RESULT_CANCELED;
	private static String errorMessage;

	/** For tests: the result code, and the error message that goes with code 2. */
	public static void answer(int code, String message) {
		resultCode = code;
		errorMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(resultCode, new Intent().putExtra("com.paypal.android.ERROR_MESSAGE", errorMessage));
		// Closes at once without showing anything, unlike PayPal's, which shows its payment
		// screen.
		finish();
	}
}
