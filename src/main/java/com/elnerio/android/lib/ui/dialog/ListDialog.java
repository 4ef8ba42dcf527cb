/*
 * Shows the fund sources as a single-choice list, and ArrayAdapter labels each row with
 * FundSource.toString(), its name. A tap on a PayPalFundSource stores it in AppState as
 * SELECTED_FUND_SOURCE and launches PayPalActivity with PAYPAL_REQUEST. A tap on any other source
 * asks FlowController for the payment dialog, which sets the flow's state to 4.
 */
package com.elnerio.android.lib.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.FlowController;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.paypal.android.PayPalActivity;

import java.util.List;

/** The fund sources to pay with: PayPal opens PayPal's screen, a card the payment dialog. */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
	public static final int PAYPAL_REQUEST = 1;
	private final CheckoutActivity activity;
	private final List<FundSource> fundSources;
	private final ListView listView;

	public ListDialog(CheckoutActivity activity, List<FundSource> fundSources) {
		super(activity);
		this.activity = activity;
		this.fundSources = fundSources;
		setTitle(R.string.pay_with);
		listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<FundSource>(activity,
				android.R.layout.simple_list_item_single_choice, fundSources));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Checks the row as a tap would.
	 */
	public void setSelectedPosition(int position) {
		listView.setItemChecked(position, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter wraps this same list, so the position indexes it directly.
		final FundSource fundSource = fundSources.get(position);
		if (fundSource instanceof PayPalFundSource) {
			// the list waits until PayPal's screen returns its result
			AppState.getInstance().put("SELECTED_FUND_SOURCE", fundSource);
			// Disabled so that a second tap cannot launch PayPal again.
			listView.setEnabled(false);
			activity.startActivityForResult(new Intent(activity, PayPalActivity.class),
					PAYPAL_REQUEST);
		} else {
			FlowController.getInstance().showPayment();
		}
	}
}
