// Stand-in for Google Play's in-app billing helper: it reaches no store, answers on the caller's thread
// and unpaid: only a RESULT_OK answer from its buy screen pays.
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	// owned and not consumed, kept for the whole process as the store keeps them
	static final Map<String, Purchase> mOwned = new HashMap<>();
	OnIabPurchaseFinishedListener mPurchaseListener;
	int mRequestCode;
	String mSku;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * The context and key are ignored, so no purchase signature is checked, unlike the real
	 * helper, which verifies purchases against the key.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), new Inventory(new HashMap<>(mOwned)));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (mPurchaseListener != null) throw new IllegalStateException("Purchase in progress.");
		if (sku.isEmpty()) {
			listener.onIabPurchaseFinished(new IabResult(4, "Item unavailable."), null);
			return;
		}
		mPurchaseListener = listener;
		mRequestCode = requestCode;
		mSku = sku;
		act.startActivityForResult(new Intent("com.android.vending.util.BUY").putExtra("sku", sku), requestCode);
	}

	/**
	 * RESULT_OK pays here even when data is null, which the real helper reports as a failure, and
	 * nothing inside data is read.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null || requestCode != mRequestCode) return false;
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
			return true;
		}
		Purchase purchase = new Purchase(mSku);
		mOwned.put(mSku, purchase);
		listener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
		return true;
	}

	public void flagEndAsync() {
		mPurchaseListener = null;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (mOwned.remove(purchase.getSku()) == null) listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
		else listener.onConsumeFinished(purchase, new IabResult(0, "Consumed."));
	}

	public void dispose() {
		mPurchaseListener = null;
	}
}
