/*
 * Entry activity of the checkout library. It reads the caller's intent extras, usually under a
 * current key with an older key as fallback, checks them and stores the results in the AppState
 * singleton, from which later code reads them back by string keys. onCreate does the parsing,
 * helper set-up and mandatory-input checks. Unless FORCE_EXIT was set, onStart then attaches the
 * FlowController and launches an InitTask whose first request depends on whether a symmetric key
 * is already in secure preferences. onActivityResult updates a selected PayPalFundSource and the
 * open list or choice dialog, onPause may save the user session, and onDestroy releases what
 * LifecycleHelper.init set up.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.elnerio.android.lib.task.ActionRequestTask;
import com.elnerio.android.lib.task.PrepareRequestTask;
import com.elnerio.android.lib.task.RememberUserSession;
import com.elnerio.android.lib.ui.dialog.ChoiceDialog;
import com.elnerio.android.lib.ui.dialog.ListDialog;
import com.elnerio.android.lib.ui.dialog.LoadingDialog;
import com.elnerio.android.lib.ui.dialog.MessageDialog;
import com.elnerio.android.lib.ui.dialog.PaymentDialog;
import com.elnerio.android.lib.core.SessionManager;
import com.elnerio.android.lib.core.LifecycleHelper;
import com.elnerio.android.lib.core.ResourceUtils;
import com.elnerio.android.lib.core.ZoozException;
import com.elnerio.android.lib.core.StringUtils;
import com.elnerio.android.lib.core.SecurityInitializer;
import com.elnerio.android.lib.core.FlowController;
import com.elnerio.android.lib.core.PreferencesHelper;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.Invoice;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.ExtrasParser;
import com.elnerio.android.lib.model.Subscription;
import com.elnerio.android.lib.model.TransactionItems;

import java.util.Locale;

/**
 * Activity that hosts the checkout; it sets no content view here and keeps no instance fields, so
 * all shared state goes through AppState and FlowController.
 */
public class CheckoutActivity extends Activity {

	public static final String TAG = CheckoutActivity.class.getSimpleName();

	// -------------------P U B L I C  Constants --------------------------//

	public static final String ZOOZ_ERROR_CODE = "com.tactus.android.lib.ZOOZ_ERROR_CODE";
	public static final String ZOOZ_ERROR_MSG = "com.tactus.android.lib.ZOOZ_ERROR_MSG";
	public static final String ZOOZ_PAYMENT_STATUS = "com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS";

	/**
	 * Keys of the extras the caller puts on the launching intent; onCreate and onStart read them,
	 * and for several of them a legacy key below is read as well, either ORed in for booleans or
	 * used when the current key gives an empty or missing value.
	 */
	public static final String ZOOZ_FORCE_PORTRAIT_ORIENTATION = "com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION";
	public static final String ZOOZ_REQUIRE_PATTERN = "com.elnerio.android.lib.ZOOZ_REQUIRE_PATTERN";
	public static final String ZOOZ_REQUIRE_ZIP_CODE = "com.elnerio.android.lib.ZOOZ_REQUIRE_ZIP_CODE";
	public static final String ZOOZ_IXREREX = "com.elnerio.android.lib.ZOOZ_IXREREX";
	public static final String ZOOZ_IXREREX_APP_NAME = "com.elnerio.android.lib.ZOOZ_IXREREX_APP_NAME";
	public static final String ZOOZ_IXREREX_API_TOKEN = "com.elnerio.android.lib.ZOOZ_IXREREX_API_TOKEN";
	public static final String ZOOZ_IXREREX_API_SECRET = "com.elnerio.android.lib.ZOOZ_IXREREX_API_SECRET";

	public static final String ZOOZ_APP_KEY = "com.elnerio.android.lib.ZOOZ_APP_KEY";
	public static final String ZOOZ_AMOUNT = "com.elnerio.android.lib.ZOOZ_AMOUNT";
	public static final String ZOOZ_CURRENCY_CODE = "com.elnerio.android.lib.ZOOZ_CURRENCY_CODE";
	public static final String ZOOZ_DONATE_TEXT = "com.elnerio.android.lib.ZOOZ_DONATE_TEXT";
	public static final String ZOOZ_IS_AUTHORIZE = "com.elnerio.android.lib.ZOOZ_IS_AUTHORIZE";
	public static final String ZOOZ_SET_PRICE_BY_CARRIER_BILLING = "com.elnerio.android.lib.ZOOZ_SET_PRICE_BY_CARRIER_BILLING";
	public static final String ZOOZ_CARRIER_BILLING_PRICE_LEVEL = "com.elnerio.android.lib.ZOOZ_CARRIER_BILLING_PRICE_LEVEL";
	public static final String ZOOZ_FUND_SOURCE_TYPE = "com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE";
	public static final String ZOOZ_IS_SANDBOX = "com.elnerio.android.lib.ZOOZ_IS_SANDBOX";
	public static final String ZOOZ_INVOICE = "com.elnerio.android.lib.ZOOZ_INVOICE";
	public static final String ZOOZ_USER_FIRST_NAME = "com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME";
	public static final String ZOOZ_USER_LAST_NAME = "com.elnerio.android.lib.ZOOZ_USER_LAST_NAME";
	public static final String ZOOZ_USER_EMAIL = "com.elnerio.android.lib.ZOOZ_USER_EMAIL";
	public static final String ZOOZ_USER_PHONE_NUMBER = "com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER";
	public static final String ZOOZ_USER_PHONE_COUNTRY_CODE = "com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE";
	public static final String ZOOZ_USER_ADDITIONAL_DETAILS = "com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS";
	public static final String ZOOZ_ADDRESS_SHIPPING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY";
	public static final String ZOOZ_ADDRESS_SHIPPING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE";
	public static final String ZOOZ_ADDRESS_SHIPPING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY";
	public static final String ZOOZ_ADDRESS_SHIPPING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET";
	public static final String ZOOZ_ADDRESS_SHIPPING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE";
	public static final String ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY";
	public static final String ZOOZ_ADDRESS_BILLING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE";
	public static final String ZOOZ_ADDRESS_BILLING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY";
	public static final String ZOOZ_ADDRESS_BILLING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET";
	public static final String ZOOZ_ADDRESS_BILLING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE";
	public static final String ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE";
	public static final String ZOOZ_TRANSACTION_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_ID";
	public static final String ZOOZ_TRANSACTION_DISPLAY_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID";
	public static final String ZOOZ_LAST_FOUR_DIGITS = "com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS";
	public static final String ZOOZ_TRX_ID = "com.tactus.android.lib.ZOOZ_TRX_ID";
	public static final String ZOOZ_TOKEN_ID = "com.tactus.android.lib.ZOOZ_TOKEN_ID";

	/**
	 * Legacy intent constants
	 */
	public static final String PHONE_NUMBER = "com.elnerio.android.lib.PHONE_NUMBER";
	/**
	 * These keys are only fallbacks: MANDATORY_PATTERN is ORed with ZOOZ_REQUIRE_PATTERN, APP_KEY
	 * is read only when ZOOZ_APP_KEY is empty, and TRX_ITEMS only when TRANSACTION_ITEMS yields no
	 * TransactionItems.
	 */
	public static final String FIRST_NAME = "com.elnerio.android.lib.FIRST_NAME";
	public static final String LAST_NAME = "com.elnerio.android.lib.LAST_NAME";
	public static final String TRX_NUM = "com.elnerio.android.lib.TRX_NUM";
	public static final String TRX_ITEMS = "com.elnerio.android.lib.TRX_ITEMS";
	public static final String EMAIL_ADDRESS = "com.elnerio.android.lib.EMAIL_ADDRESS";
	public static final String COUNTRY_CODE = "com.elnerio.android.lib.COUNTRY_CODE";
	public static final String ADDRESS_STREET = "com.elnerio.android.lib.ADDRESS_STREET";
	public static final String ADDRESS_CITY = "com.elnerio.android.lib.ADDRESS_CITY";
	public static final String ADDRESS_STATE = "com.elnerio.android.lib.ADDRESS_STATE";
	public static final String ADDRESS_ZIP = "com.elnerio.android.lib.ADDRESS_ZIP";
	public static final String ADDRESS_COUNTRY = "com.elnerio.android.lib.ADDRESS_COUNTRY";
	public static final String MANDATORY_PATTERN = "com.elnerio.android.lib.MANDATORY_PATTERN";
	public static final String APP_KEY = "com.elnerio.android.lib.EXTRA_APP_KEY";
	public static final String PAY_AMOUNT = "com.elnerio.android.lib.EXTRA_PAY_AMOUNT";
	public static final String CURRENCY_CODE = "com.elnerio.android.lib.EXTRA_CURRENCY_CODE";
	public static final String ZIP_CODE_REQUIRED = "com.elnerio.android.lib.ZIP_CODE_REQUIRED";
	public static final String DONATE_TEXT = "com.elnerio.android.lib.DONATE_TEXT";
	public static final String IS_SANDBOX = "com.elnerio.android.lib.IS_SANDBOX";
	public static final String TRANSACTION_ITEMS = "com.elnerio.android.lib.TRANSACTION_ITEMS";
	public static final String ORIENTATION_ALWAYS_PORTRAIT = "com.elnerio.android.lib.ORIENTATION_ALWAYS_PORTRAIT";
	public static final String TRANSACTION_ADDITIONAL_INFO = "com.elnerio.android.lib.TRANSACTION_ADDITIONAL_INFO";
	public static final String USER_EXTRA_ATTRIBUTE = "com.elnerio.android.lib.USER_EXTRA_ATTRIBUTE";
	public static final String BILLING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STREET_ATTRIBUTE";
	public static final String BILLING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_CITY_ATTRIBUTE";
	public static final String BILLING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STATE_ATTRIBUTE";
	public static final String BILLING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_ZIP_ATTRIBUTE";
	public static final String BILLING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_COUNTRY_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STREET_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_CITY_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STATE_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_ZIP_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE";
	public static final String EMAIL_ADDRESS_ATTRIBUTE = "com.elnerio.android.lib.EMAIL_ADDRESS_ATTRIBUTE";
	public static final String PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.PHONE_NUMBER_ATTRIBUTE";
	public static final String FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.FIRST_NAME_ATTRIBUTE";
	public static final String LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.LAST_NAME_ATTRIBUTE";
	public static final String ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.ADDRESS_ZIP_ATTRIBUTE";
	public static final String USER_EXTRA = "com.elnerio.android.lib.USER_EXTRA";
	public static final String IS_PAYPAL_ACCEPTED = "com.elnerio.android.lib.IS_PAYPAL_ACCEPTED";

	/**
	 * Show an error to user
	 * 
	 * @param msg error message
	 */
	public final void showError(final String msg) {
		// The result is set before the dialog appears, so whenever the activity finishes
		// afterwards the caller receives RESULT_CANCELED with ZOOZ_ERROR_CODE 1 and this message
		// under ZOOZ_ERROR_MSG.
		Log.e(TAG, msg);
		final Intent intent = new Intent();
		intent.putExtra(ZOOZ_ERROR_CODE, 1);
		intent.putExtra(ZOOZ_ERROR_MSG, msg);
		setResult(RESULT_CANCELED, intent);
		// The dialog title comes from ResourceUtils, so showError can only be called once
		// ResourceUtils.init has run in onCreate.
		MessageDialog dialog = new MessageDialog(
				CheckoutActivity.this, ResourceUtils
						.getString(R.string.error), msg, false, null);
		dialog.setOnDismissListener(new DismissListener(
				CheckoutActivity.this));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored; the result is handled only when the fund source stored under
		// SELECTED_FUND_SOURCE is a PayPalFundSource, and any other source, or none, leaves
		// everything unchanged.
		final FundSource fundSource = (FundSource) AppState
				.getInstance().get("SELECTED_FUND_SOURCE");
		if (fundSource != null && fundSource instanceof PayPalFundSource) {
			PayPalFundSource ppFundSource = (PayPalFundSource) fundSource;
			ListDialog listDialog = FlowController.getInstance()
					.getListDialog();
			ChoiceDialog choiceDialog = FlowController
					.getInstance().getChoiceDialog();

			// Each handled code clears the list dialog's choices and re-enables its ListView so
			// the user can pick again; result codes other than RESULT_OK, RESULT_CANCELED and 2
			// change nothing.
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The payment succeeded
				ppFundSource.setStatus(FundSourceStatus.PENDING);
				if (listDialog != null && listDialog.isShowing()) {
					ListView listView = listDialog.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}
					// On success position 1 is selected in whichever dialog is showing, with the
					// list dialog taking precedence when both are.
					listDialog.setSelectedPosition(1);
				} else if (choiceDialog != null && choiceDialog.isShowing()) {
					choiceDialog.setSelectedPosition(1);
				}

				break;
			case Activity.RESULT_CANCELED:
				// The payment was canceled
				ppFundSource.setStatus(FundSourceStatus.INACTIVE);
				if (listDialog != null && listDialog.isShowing()) {
					ListView listView = listDialog.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}
				}
				break;
			case 2:
				// The payment request was invalid
				ppFundSource.setStatus(FundSourceStatus.INACTIVE);
				if (listDialog != null && listDialog.isShowing()) {
					ListView listView = listDialog.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}
				}

				// Code 2 also passes the error text that the returning activity put under
				// com.paypal.android.ERROR_MESSAGE to the FlowController, prefixed with "PayPal:
				// ".
				FlowController.getInstance().notifyError("PayPal: " + data
						.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Start ZooZ CheckoutActivity");
		super.onCreate(savedInstanceState);
		// The screenLayout size bits are compared with SCREENLAYOUT_SIZE_LARGE, so large and
		// extra-large screens follow the sensor unless either portrait extra is true, while a
		// normal-size phone is locked to portrait whatever the extras say.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				&& !getIntent().getBooleanExtra(
						ZOOZ_FORCE_PORTRAIT_ORIENTATION, false)
				&& !getIntent().getBooleanExtra(
						ORIENTATION_ALWAYS_PORTRAIT, false)) {
			// on a large screen device ...
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature has to run before any content view is added to the window, so it
		// stays near the top of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		// Each of these boolean flags is true when either its current or its legacy extra is true;
		// a missing extra counts as false.
		AppState.getInstance().put(
				"MANDATORY_PATTERN",
				getIntent().getBooleanExtra(
						ZOOZ_REQUIRE_PATTERN, false)
						|| getIntent().getBooleanExtra(MANDATORY_PATTERN,
								false));
		
		AppState.getInstance().put(
				"ZIP_CODE_REQUIRED",
				getIntent().getBooleanExtra(
						ZOOZ_REQUIRE_ZIP_CODE, false)
						|| getIntent().getBooleanExtra(ZIP_CODE_REQUIRED,
								false));
		// The activity itself, and the ExtrasParser built from all extras, are stored in AppState
		// so later code can reach them without a reference to this class.
		AppState.getInstance().put(this);

		// Parse extras to DTO parameter
		final ExtrasParser extrasParser = new ExtrasParser(getIntent().getExtras(), this);
		AppState.getInstance().put(extrasParser);

		// IS_SANDBOX and IS_AUTHORIZE are stored before the initializers run; IS_AUTHORIZE is read
		// back further down to decide whether an amount is required.
		final boolean isSandbox = getIntent().getBooleanExtra(
				ZOOZ_IS_SANDBOX, false)
				|| getIntent().getBooleanExtra(IS_SANDBOX, false);
		Log.i(TAG, "Is sandbox: " + isSandbox);
		AppState.getInstance().put("IS_SANDBOX",
				isSandbox);

		final boolean isAuthorize = getIntent().getBooleanExtra(
				ZOOZ_IS_AUTHORIZE, false);
		Log.i(TAG, "Is authorize: " + isAuthorize);
		AppState.getInstance().put("IS_AUTHORIZE",
				isAuthorize);

		SecurityInitializer.init(this);

		// ResourceUtils must be set up before the first showError call below, because showError
		// fetches its dialog title through it.
		ResourceUtils.init(this);
		PreferencesHelper.init();

		final boolean camera = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);

		// When ZOOZ_IXREREX is requested, opening and at once releasing the camera probes whether
		// it can be used; a RuntimeException from Camera.open sets FORCE_EXIT, which makes onStart
		// skip the whole checkout start-up, and reports the missing permission.
		final boolean ixrerex = getIntent().getBooleanExtra(ZOOZ_IXREREX,
				false);
		Log.i(TAG, "Ixrerex: " + ixrerex);
		if (ixrerex) {
			try {
				Camera cam = Camera.open();
				cam.release();
			} catch (RuntimeException e) {
				AppState.getInstance().put("FORCE_EXIT", true);
				showError("Missing permission CAMERA. Please add it to AndroidManifest.xml and try again.");
			}
		}

		Log.i(TAG, "Camera: " + camera);
		// IXREREX is stored as true only when the extra asked for it, the device reports a camera,
		// and the device-id check does not match. The conditional binds as (manager present and id
		// matches) ? false : (ixrerex and camera).
		if (ixrerex) {
			final TelephonyManager telephonyManager = AppState
					.getInstance().getTelephonyManager();
			AppState.getInstance().put(
					"IXREREX",
					telephonyManager != null
							&& "000000000000000".equals(
									telephonyManager.getDeviceId()) ? false : ixrerex
							&& camera);
		}

		// Transaction items come from TRANSACTION_ITEMS, then TRX_ITEMS, then a new empty
		// instance, so the code below never sees null; the number and additional details are
		// filled from their own extras only when the items lack them.
		TransactionItems transactionItems = (TransactionItems) getIntent()
				.getSerializableExtra(TRANSACTION_ITEMS);
		if (transactionItems == null) {
			transactionItems = (TransactionItems) getIntent()
					.getSerializableExtra(TRX_ITEMS);
		}
		if (transactionItems == null) {
			transactionItems = new TransactionItems();
		}

		if (transactionItems.getTrxNum() == null) {
			transactionItems.setTrxNum(getIntent().getStringExtra(TRX_NUM));
		}
		if (transactionItems.getTrxAdditionalDetails() == null) {
			transactionItems.setTrxAdditionalDetails(getIntent()
					.getStringExtra(TRANSACTION_ADDITIONAL_INFO));
		}

		// A supplied invoice is used as it is; otherwise one is built from the transaction items,
		// copying their additional details, number and items string.
		Invoice invoice = (Invoice) getIntent()
				.getSerializableExtra(ZOOZ_INVOICE);
		if (invoice == null) {
			invoice = new Invoice();
			invoice.setInvoiceAdditionalDetails(transactionItems
					.getTrxAdditionalDetails());
			invoice.setInvoiceNumber(transactionItems.getTrxNum());
			invoice.setInvoiceItemsString(transactionItems
					.getTrxItemsString());
		}

		AppState.getInstance().put(invoice);

		// DONATE_TEXT is stored as a boolean flag, not as text.
		AppState.getInstance().put(
				"DONATE_TEXT",
				getIntent().getBooleanExtra(ZOOZ_DONATE_TEXT,
						false)
						|| getIntent().getBooleanExtra(DONATE_TEXT, false));

		SessionManager.getInstance().register(this);

		// LifecycleHelper.init here is paired with LifecycleHelper.release in onDestroy.
		LifecycleHelper.init(this);

		Log.d(TAG, "Start verify mandatory inputs.");
		final boolean isAuth = AppState.getInstance().getBoolean(
				"IS_AUTHORIZE");

		// For string extras the legacy key is tried only when the current one is null or empty, as
		// StringUtils.isEmpty decides.
		String appKey = getIntent().getStringExtra(ZOOZ_APP_KEY);
		
		if (StringUtils.isEmpty(appKey)) {
			appKey = getIntent().getStringExtra(APP_KEY);
		}

		String currency = getIntent().getStringExtra(
				ZOOZ_CURRENCY_CODE);
		if (StringUtils.isEmpty(currency)) {
			currency = getIntent().getStringExtra(
					CURRENCY_CODE);
		}
		// showError does not end onCreate; the steps below still run, and the currency is stored
		// even when empty.
		if (StringUtils.isEmpty(currency)) {
			showError("Missing required parameter - ZOOZ_CURRENCY_CODE");
		}
		AppState.getInstance().put("CURRENCY_CODE",
				currency);

		// An amount is read only for requests that are not authorize-only. A ZOOZ_AMOUNT of 0 or a
		// missing one falls back to PAY_AMOUNT; for example, with ZOOZ_AMOUNT missing and
		// PAY_AMOUNT 12.5 the amount is 12.5, and only a negative result triggers the
		// missing-amount error.
		if (!isAuth) {
			double amount = getIntent().getDoubleExtra(ZOOZ_AMOUNT, 0);
			if (amount == 0) {
				amount = getIntent().getDoubleExtra(PAY_AMOUNT, 0);
			}
			if (amount < 0) {
				showError("Missing required parameter - ZOOZ_AMOUNT");
			}

			double parsedAmount = 0;

			try {

				// The amount goes through StringUtils.formatAmount and is parsed back, so
				// PAY_AMOUNT holds the double of the formatted text rather than the raw extra.
				parsedAmount = Double.parseDouble(StringUtils
						.formatAmount(amount));
			} catch (NumberFormatException e) {
				// an unparsable amount is stored as 0
			}

			AppState.getInstance().put("PAY_AMOUNT",
					parsedAmount);
		}

		if (StringUtils.isEmpty(appKey)) {
			showError("Missing required parameter - ZOOZ_APP_KEY");
		}
		AppState.getInstance().put("APP_KEY",
				appKey);

		Log.d(TAG, "Finish verify mandatory inputs.");

		// Subscription
		final Subscription subscription = (Subscription) getIntent()
				.getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION");
		// A subscription is stored only when the caller passed one.
		if (subscription != null) {
			AppState.getInstance().put(subscription);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what LifecycleHelper.init set up in onCreate, before the framework's own
		// teardown.
		LifecycleHelper.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The session is saved only while the FlowController reports state 3 or 4, and only when
		// remembering user details is on, a pattern is mandatory and no PIN has been set.
		int state = FlowController.getInstance().getState();
		if (state == 4 || state == 3) {
			if (AppState.getInstance().getBoolean("REMEMBER_USER_DETAILS") && AppState.getInstance().getBoolean("MANDATORY_PATTERN") && !AppState.getInstance().getBoolean("IS_PIN_SET")) {
				try {
					new RememberUserSession(this, false).save();
					// Only after a successful save are the payment and progress dialogs dismissed,
					// if either is showing; a ZoozException from save skips the dismissal.
					PaymentDialog paymentDialog = FlowController.getInstance().getPaymentDialog();
					LoadingDialog progressDialog = FlowController.getInstance().getProgressDialog();
					if ((paymentDialog != null && paymentDialog.isShowing()) || (progressDialog != null && progressDialog.isShowing())) {
						FlowController.getInstance().dismissDialogs();
					}
				} catch (ZoozException ze) {
					// pausing goes on even if the session could not be saved
				}
			}
		}
		super.onPause();
	}
	@Override
	protected void onStart() {
		
		
		// If forcing exit - don't run the checkout flow
		if (!AppState.getInstance().getBoolean("FORCE_EXIT")) {
			
	
			Log.d(TAG, "Start onStart");
			// Start-up runs only while FlowController has no token or an empty one, so once a
			// token exists, later onStart calls, such as on returning from another activity, leave
			// the running flow alone.
			if (FlowController.getInstance().getToken() == null || FlowController.getInstance().getToken().isEmpty()) {
				// attach comes first so the FlowController already holds this activity when the
				// InitTask below starts.
				FlowController.getInstance().attach(CheckoutActivity.this);
				// The SYMMETRIC_KEY read here from secure preferences decides which request the
				// InitTask starts with.
				String deviceToken = PreferencesHelper.getSecureString(CheckoutActivity.this,
						PreferencesHelper.PREFS_NAME, "SYMMETRIC_KEY");
				
				// REMEMBER_USER_DETAILS is reset to false on each fresh start, so onPause saves no
				// session until something sets it to true again.
				AppState.getInstance().put(
						"REMEMBER_USER_DETAILS",
						false);
				// Get network operator
				final TelephonyManager telephonyManager = AppState
						.getInstance().getTelephonyManager();
				// The SIM operator's name and ISO country code are taken from the TelephonyManager
				// held by AppState and stored for the rest of the flow.
				AppState.getInstance().put(
						"MOBILE_OPERATOR_NAME",
						telephonyManager.getSimOperatorName());
				AppState.getInstance().put(
						"MOBILE_OPERATOR_COUNTRY",
						telephonyManager.getSimCountryIso());
	
				String priceLevel = getIntent()
						.getStringExtra(ZOOZ_CARRIER_BILLING_PRICE_LEVEL);
				if (priceLevel != null) {
					// Upper-casing with Locale.US gives the same result whatever the device
					// locale, for example "tier1" becomes "TIER1"; a missing price level is stored
					// as null.
					priceLevel = priceLevel.toUpperCase(Locale.US);
				}
				AppState.getInstance().put(
						"MOBILE_OPERATOR_PRICE_LEVEL",
						priceLevel);
				AppState.getInstance().put(
						"SET_PRICE_BY_CARRIER_BILLING",
						getIntent().getBooleanExtra(
								ZOOZ_SET_PRICE_BY_CARRIER_BILLING, false));
				// IS_AUTHORIZE is written again from the same extra as in onCreate, so it holds
				// the same value.
				AppState.getInstance().put(
						"IS_AUTHORIZE",
						getIntent().getBooleanExtra(ZOOZ_IS_AUTHORIZE, false));
				AppState.getInstance().put("",
						getIntent().getStringExtra(ZOOZ_IXREREX_APP_NAME));
	
				// With no stored key the InitTask gets 0 as its third argument and starts with an
				// ActionRequestTask; with a key it gets 1 and starts with a PrepareRequestTask.
				// Both pass this activity as the first two arguments.
				if (StringUtils.isEmpty(deviceToken)) {
					// No symmetric key stored yet
					new InitTask(CheckoutActivity.this, CheckoutActivity.this, 0)
					.execute(new ActionRequestTask(CheckoutActivity.this));
				} else {
					// A symmetric key is already stored
					new InitTask(CheckoutActivity.this, CheckoutActivity.this, 1)
					.execute(new PrepareRequestTask(CheckoutActivity.this));
				}
			}
		}

		// super.onStart is called on every path, including when FORCE_EXIT or an existing token
		// skips the start-up.
		super.onStart();
	}
}
