// Stand-in for Google Play billing's inventory: the purchases owned and not consumed, by sku.
package com.android.vending.util;

import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchaseMap) {
		mPurchaseMap = purchaseMap;
	}

	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
