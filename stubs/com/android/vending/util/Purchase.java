// Stand-in for Google Play billing's purchase: the sku that was bought.
package com.android.vending.util;

public class Purchase {
	String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() { return mSku; }
}
