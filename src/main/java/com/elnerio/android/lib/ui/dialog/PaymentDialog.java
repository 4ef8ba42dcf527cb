/*
 * Builds its view in code: a line with the formatted amount and the currency code from AppState,
 * and a checkbox that writes REMEMBER_USER_DETAILS into AppState on each change.
 */
package com.elnerio.android.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.StringUtils;

/** The card payment: the amount and currency, and whether to remember the user's details. */
public class PaymentDialog extends Dialog {

	public PaymentDialog(Context context) {
		super(context);
		setTitle(R.string.payment);
		final AppState state = AppState.getInstance();
		// PAY_AMOUNT must be a Double; when it is absent only the currency shows. Example: 12.5
		// and "EUR" show "12.50 EUR".
		final Object amount = state.get("PAY_AMOUNT");
		final TextView total = new TextView(context);
		total.setText((amount == null ? "" : StringUtils.formatAmount((Double) amount) + " ")
				+ state.get("CURRENCY_CODE"));
		final CheckBox remember = new CheckBox(context);
		remember.setText(R.string.remember_details);
		remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Until the box is touched the key is absent, which AppState.getBoolean reads as
				// false.
				state.put("REMEMBER_USER_DETAILS", checked);
			}
		});
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(total);
		layout.addView(remember);
		setContentView(layout);
	}
}
