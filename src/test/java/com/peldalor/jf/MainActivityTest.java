/*
 * Drives MainActivity under Robolectric with the stub billing helper and checks what pay tells the
 * game and what stays owned. Each test builds the activity through setup, asks it to pay for a
 * numbered item, takes the buy screen it opened and answers that screen with a result code. The
 * game's answers are read back from the log tag Unity, and a second start() is used to read the
 * inventory that a new launch sees.
 */
package com.peldalor.jf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Runs the activity through create, start and resume and returns a new instance each call, so
	 * calling it again after a purchase shows what is still owned.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static IntentForResult buyScreen(Activity activity) {
		// Takes the next screen started for a result off the queue, or null if there is none, so
		// each call uses up one buy screen.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static List<String> told() {
		// The messages the stub UnityPlayer logged, in order, e.g. "Shop.OnPayResult(1)".
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
	}

	@Test
	public void launchSetsUpBillingAndKeepsInventory() {
		assertNotNull(start().m_inventory);
	}

	@Test
	public void buyTellsGameAndConsumes() {
		MainActivity activity = start();
		activity.pay("Shop", "OnPayResult", 12);
		IntentForResult buy = buyScreen(activity);
		assertEquals(MainActivity.RC_REQUEST, buy.requestCode);
		assertEquals("popmusicianskin_garfieldrun", buy.intent.getStringExtra("sku"));
		// RESULT_OK makes the stub record the sku as owned, so the null check on a fresh instance
		// expects pay to have consumed it.
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, null);
		assertNull(start().m_inventory.getPurchase("popmusicianskin_garfieldrun"));
		activity.pay("Shop", "OnPayResult", 12);
		// A cancelled buy is expected to tell the game 0, and a paid one 1.
		shadowOf(activity).receiveResult(buyScreen(activity).intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("Shop.OnPayResult(1)", "Shop.OnPayResult(0)"), told());
	}

	@Test
	public void ownedItemIsConsumedBeforeRebuy() {
		// Buys the sku through a separate helper with request code 1, so it sits owned in the
		// stub's static map before the next activity launches.
		IabHelper helper = new IabHelper(null, "key");
		helper.launchPurchaseFlow(start(), "pirateskin_garfieldrun", 1, (result, info) -> {}, "payload");
		helper.handleActivityResult(1, Activity.RESULT_OK, null);
		MainActivity activity = start();
		assertNotNull(activity.m_inventory.getPurchase("pirateskin_garfieldrun"));
		// The item is already owned, yet the test expects a buy screen for the same sku and the
		// item consumed.
		activity.pay("Shop", "OnPayResult", 13);
		assertEquals("pirateskin_garfieldrun", buyScreen(activity).intent.getStringExtra("sku"));
		assertNull(start().m_inventory.getPurchase("pirateskin_garfieldrun"));
	}

	@Test
	public void unknownPayIdOpensNoBuyScreen() {
		MainActivity activity = start();
		activity.pay("Shop", "OnPayResult", 99);
		assertNull(buyScreen(activity));
		assertEquals(List.of("Shop.OnPayResult(0)"), told());
	}

	@Test
	public void secondPayEndsTheWaitingBuy() {
		MainActivity activity = start();
		activity.pay("Shop", "OnPayResult", 1);
		buyScreen(activity);
		// A second pay while the first buy screen still waits must not hit the stub's "Purchase in
		// progress" throw, and the first buy must tell the game nothing.
		activity.pay("Shop", "OnPayResult", 2);
		assertEquals("70_garcoins_garfieldrun", buyScreen(activity).intent.getStringExtra("sku"));
		assertEquals(List.of(), told());
	}

	@Test
	public void closeReleasesBilling() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.pay("Shop", "OnPayResult", 3);
		IntentForResult buy = buyScreen(activity);
		// Destroying is expected to null the static helper, so the late RESULT_OK reaches no
		// listener and no message is sent.
		controller.destroy();
		assertNull(MainActivity.mHelper);
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(), told());
	}
}
