// Stand-in for Google Play billing's purchase: the sku and the developer payload it was bought with.
package com.android.vending.util;

public class Purchase {
	String mSku;
	String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() { return mSku; }
}
