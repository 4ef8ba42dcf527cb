/*
 * Robolectric tests of CheckoutActivity's flow against a stub server started once per class. They
 * cover options read from intent extras, rejection of missing parameters, key fetch versus prepare
 * on a later checkout, PayPal results, remembered details, camera failure and teardown. The
 * singletons AppState and FlowController carry state between steps, so endCheckout releases them
 * and resets the PayPal stub after every test. The helpers checkout and fundSources rely on
 * FlowController's list dialog appearing once fund sources are listed.
 */
package com.elnerio.android.lib;

import static com.lanvovo.tvportal.play.fragments.MediaFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.core.FlowController;
import com.elnerio.android.lib.core.LifecycleHelper;
import com.elnerio.android.lib.model.ExtrasParser;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.Subscription;
import com.elnerio.android.lib.ui.dialog.ListDialog;
import com.paypal.android.PayPalActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {
	/**
	 * Shared by all tests; its lastPayment holds the body of the latest request, which later tests
	 * read.
	 */
	static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void endCheckout() {
		LifecycleHelper.release();
		// PayPalActivity.answer sets what the stubbed PayPal screen returns next; resetting it to
		// cancelled keeps one test's answer from leaking into the next.
		PayPalActivity.answer(Activity.RESULT_CANCELED, null);
	}

	static Intent extras() {
		// The amount 12.345 is expected back as 12.35 in state, on the server and on screen, so it
		// is rounded to two places.
		return new Intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, "key1")
				.putExtra(CheckoutActivity.ZOOZ_AMOUNT, 12.345)
				.putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, "USD");
	}

	/** Starts a checkout as the merchant app does and waits for its fund sources. */
	static ActivityController<CheckoutActivity> checkout(Intent intent) throws Exception {
		ActivityController<CheckoutActivity> controller = Robolectric
				.buildActivity(CheckoutActivity.class, intent).setup();
		// The list dialog exists only after the server has answered, so this waits for the dialog
		// rather than for the activity setup.
		waitFor(() -> FlowController.getInstance().getListDialog() != null);
		return controller;
	}

	static ListView fundSources() {
		return FlowController.getInstance().getListDialog().getListView();
	}

	static String errorShown() {
		// Reads the message of the latest dialog, which must be an AlertDialog for the cast to
		// hold.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void optionsAreReadFromNewThenLegacyExtras() throws Exception {
		Subscription subscription = new Subscription();
		// New ZOOZ_ extras win over legacy ones: APP_KEY "new" beats "legacy". A ZOOZ_AMOUNT of
		// 0.0 counts as absent, so the legacy 12.345 is used and stored as 12.35. The currency,
		// given only as a legacy extra, is still read as "EUR".
		Robolectric.buildActivity(CheckoutActivity.class, new Intent()
				.putExtra(CheckoutActivity.ZOOZ_APP_KEY, "new").putExtra(CheckoutActivity.APP_KEY, "legacy")
				.putExtra(CheckoutActivity.ZOOZ_AMOUNT, 0.0).putExtra(CheckoutActivity.PAY_AMOUNT, 12.345)
				.putExtra(CheckoutActivity.CURRENCY_CODE, "EUR")
				.putExtra(CheckoutActivity.FIRST_NAME, "Ann")
				.putExtra(CheckoutActivity.IS_SANDBOX, true)
				.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", subscription)).create();

		AppState state = AppState.getInstance();
		assertEquals("new", state.get("APP_KEY"));
		assertEquals(12.35, state.get("PAY_AMOUNT"));
		assertEquals("EUR", state.get("CURRENCY_CODE"));
		assertTrue(state.getBoolean("IS_SANDBOX"));
		assertEquals("Ann", state.get(ExtrasParser.class).getDetails().get("firstName"));
		assertTrue(state.get(Subscription.class) != null);
	}

	@Test
	public void missingParametersCancelWithAnError() {
		// Each intent blanks one required extra; an amount of -1.0 counts as missing just like an
		// empty string.
		Intent[] intents = { extras().putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, ""),
				extras().putExtra(CheckoutActivity.ZOOZ_APP_KEY, ""),
				extras().putExtra(CheckoutActivity.ZOOZ_AMOUNT, -1.0) };
		String[] missing = { "ZOOZ_CURRENCY_CODE", "ZOOZ_APP_KEY", "ZOOZ_AMOUNT" };
		for (int i = 0; i < intents.length; i++) {
			CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intents[i])
					.create().get();
			ShadowActivity shadow = shadowOf(activity);
			assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
			// The cancelled result carries error code 1 together with the same message that the
			// dialog shows.
			assertEquals(1, shadow.getResultIntent().getIntExtra(CheckoutActivity.ZOOZ_ERROR_CODE, 0));
			assertEquals("Missing required parameter - " + missing[i],
					shadow.getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG));
			assertEquals("Missing required parameter - " + missing[i], errorShown());
			// The activity finishes only after its error dialog is dismissed and the main looper
			// has run the queued work.
			ShadowDialog.getLatestDialog().dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void firstCheckoutStoresTheKeyAndTheNextPrepares() throws Exception {
		ActivityController<CheckoutActivity> first = checkout(extras());
		assertEquals(3, FlowController.getInstance().getState());
		assertEquals("CreditCard", fundSources().getItemAtPosition(0).toString());
		assertTrue(fundSources().getItemAtPosition(1) instanceof PayPalFundSource);
		// The first checkout asks the server for a key with cmd getKey; the second finds the key
		// stored and goes straight to prepare.
		assertEquals("getKey", server.lastPayment.getString("cmd"));
		first.pause().stop().destroy();

		checkout(extras());
		assertEquals("prepare", server.lastPayment.getString("cmd"));
		assertEquals(12.35, server.lastPayment.getDouble("amount"), 0);
		assertEquals("USD", server.lastPayment.getString("currency"));
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		Robolectric.buildActivity(CheckoutActivity.class,
				extras().putExtra(CheckoutActivity.ZOOZ_APP_KEY, "")).setup();
		waitFor(() -> "Missing app key".equals(errorShown()));
	}

	@Test
	public void payPalResultUpdatesTheList() throws Exception {
		ActivityController<CheckoutActivity> checkout = checkout(extras());
		ShadowActivity shadow = shadowOf(checkout.get());
		PayPalFundSource payPal = (PayPalFundSource) fundSources().getItemAtPosition(1);
		// Answers and expected statuses pair by index: cancelled leaves PayPal INACTIVE, OK makes
		// it PENDING, and result code 2 leaves it INACTIVE.
		int[] answers = { Activity.RESULT_CANCELED, Activity.RESULT_OK, 2 };
		FundSourceStatus[] statuses = { FundSourceStatus.INACTIVE, FundSourceStatus.PENDING,
				FundSourceStatus.INACTIVE };
		for (int i = 0; i < answers.length; i++) {
			// Cancelled is already the stub's answer after endCheckout, so only the other two are
			// set, both with the message "Invalid request".
			if (answers[i] != Activity.RESULT_CANCELED) {
				PayPalActivity.answer(answers[i], "Invalid request");
			}
			fundSources().performItemClick(null, 1, 1);
			assertEquals(payPal, AppState.getInstance().get("SELECTED_FUND_SOURCE"));
			// The list stays disabled while the PayPal screen is out and is enabled again once its
			// result arrives.
			assertFalse(fundSources().isEnabled());
			Intent request = shadow.getNextStartedActivityForResult().intent;
			ShadowActivity payPalScreen = shadowOf(
					Robolectric.buildActivity(PayPalActivity.class, request).setup().get());
			assertEquals(answers[i], payPalScreen.getResultCode());
			shadow.receiveResult(request, payPalScreen.getResultCode(), payPalScreen.getResultIntent());

			assertEquals(statuses[i], payPal.getStatus());
			assertTrue(fundSources().isEnabled());
			// Only an OK answer leaves the PayPal row, position 1, checked.
			assertEquals(answers[i] == Activity.RESULT_OK ? 1 : ListView.INVALID_POSITION,
					fundSources().getCheckedItemPosition());
		}
		// The failed answer's message is shown with a "PayPal: " prefix.
		assertEquals("PayPal: Invalid request", errorShown());
	}

	@Test
	public void rememberedDetailsAreSavedOnPauseAndFillTheNextCheckout() throws Exception {
		ActivityController<CheckoutActivity> first = checkout(extras()
				.putExtra(CheckoutActivity.ZOOZ_REQUIRE_PATTERN, true)
				.putExtra(CheckoutActivity.ZOOZ_USER_FIRST_NAME, "Ann"));
		// Picking the credit card row opens the payment dialog, moving the flow to state 4.
		fundSources().performItemClick(null, 0, 0);
		FlowController flow = FlowController.getInstance();
		assertEquals(4, flow.getState());
		LinearLayout content = (LinearLayout) ((android.view.ViewGroup) flow.getPaymentDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("12.35 USD", ((TextView) content.getChildAt(0)).getText().toString());
		((CheckBox) content.getChildAt(1)).performClick();
		// Pause alone must close the payment dialog and save the details, before stop and destroy
		// run.
		first.pause();
		assertFalse(flow.getPaymentDialog().isShowing());
		first.stop().destroy();

		checkout(extras());
		// The second checkout passes no first name, so "Ann" reaching the server comes from the
		// saved details.
		assertEquals("Ann", server.lastPayment.getJSONObject("user").getString("firstName"));
	}

	/**
	 * Shadow that makes Camera.open throw, as it does when the camera service cannot be reached.
	 */
	@Implements(Camera.class)
	public static class UnopenableCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = UnopenableCamera.class)
	public void cameraThatCannotOpenStopsTheFlow() {
		ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(
				CheckoutActivity.class, extras().putExtra(CheckoutActivity.ZOOZ_IXREREX, true));
		// The camera feature is declared so that the activity tries to open the camera during
		// setup.
		shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		controller.setup(); // on a device with no phone id

		// A camera that fails forces the flow to exit with a permission error and leaves no
		// progress dialog behind.
		assertTrue(AppState.getInstance().getBoolean("FORCE_EXIT"));
		assertTrue(AppState.getInstance().getBoolean("IXREREX"));
		assertTrue(errorShown().startsWith("Missing permission CAMERA"));
		assertNull(FlowController.getInstance().getProgressDialog());
	}

	@Test
	public void destroyEndsTheCheckout() throws Exception {
		ActivityController<CheckoutActivity> checkout = checkout(extras());
		ListDialog list = FlowController.getInstance().getListDialog();
		// Destroy alone, before endCheckout runs, must dismiss the list, clear the token, return
		// the flow to state 0 and remove the app key.
		checkout.pause().stop().destroy();

		assertFalse(list.isShowing());
		assertNull(FlowController.getInstance().getToken());
		assertEquals(0, FlowController.getInstance().getState());
		assertNull(AppState.getInstance().get("APP_KEY"));
	}
}
