/*
 * Connects a Unity activity to Play in-app billing through IabHelper: onCreate starts the helper
 * and, once setup succeeds, queries the inventory asynchronously into m_inventory. pay maps a
 * numeric id to a product sku, consumes any owned copy first, and then launches the purchase flow.
 * The purchase listener reports "1" or "0" to Unity through UnitySendMessage, using the object and
 * method names stored by the latest pay call, and then consumes the item it bought. The static
 * fields mHelper, mActivity, sku, mObjectName and mFunName carry state from pay to the listeners.
 */
package com.peldalor.jf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends UnityPlayerActivity {
	final String PUBLIC_KEY= "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Static so the static listeners can reach it; onDestroy sets it to null, which is why each
	 * callback checks it first.
	 */
	static IabHelper mHelper;
	/**
	 * Stays null until an inventory query succeeds; while null, pay buys without checking for an
	 * unconsumed copy.
	 */
	Inventory m_inventory;
	static MainActivity mActivity;
	static final String TAG = "1234";
	static String mObjectName;
	static String mFunName;
	
	
	/**
	 * Holds the sku from the latest pay call; mConsumeOwnedFinishedListener reads it later to
	 * relaunch the purchase.
	 */
	static String sku = "q";


	/**
	 * handleActivityResult matches this request code to route the billing result back to the
	 * purchase listener.
	 */
	static final int RC_REQUEST = 10001;


    
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.i(TAG, "OnCreate");
		mActivity = this;
		mHelper = new IabHelper(mActivity, PUBLIC_KEY);
		mHelper.enableDebugLogging(true);
		Log.i(TAG, "开始初始化");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
				{
					System.out.println(TAG+"初始化失败" + result.getMessage());
					return;
				}
				System.out.println(TAG+"初始化成功");
				// Guards against onDestroy having disposed the helper before setup finished.
				if (mHelper == null) return;
				System.out.println(TAG+"开始查询");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}
	
	/**
	 * 调用 原生购买流程
	 */
	public void pay(String objectName,String function,int payId)
	{
		mObjectName = objectName;
		mFunName = function;
		// An id missing from the table yields an empty sku.
		sku = GetIosPayIdByPayId(payId);
		
		// The payload is the fixed prefix followed by a 14-digit local timestamp, so it differs
		// between calls made in different seconds.
		String playload = "GarFiled" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Log.e(TAG, "支付id:"+sku);
		boolean isNew = true;
		if(m_inventory != null){
			Log.e(TAG, "获取商品清单成功");
			// 查询库存有记录 表示商品没有消耗 需要先消耗再进行购买
			Purchase  localpurchase = m_inventory.getPurchase(sku);
			// An owned entry means the item was never consumed; the purchase is put off until
			// mConsumeOwnedFinishedListener runs.
			if(localpurchase != null){
				Log.e(TAG, "当前商品未进行消耗");
				isNew = false;			
				Log.e(TAG, "开始消耗");
				mHelper.consumeAsync(localpurchase, mConsumeOwnedFinishedListener);	
			}
		}else{
			Log.e(TAG, "获取商品清单失败 直接进行购买");
		}
	
		if(isNew){
			Log.e(TAG, "当前商品可以购买");
    		try {
    			// If this first attempt throws IllegalStateException, the helper's
    			// pending-operation flag is cleared and the launch is tried once more; a second
    			// exception is not caught.
    			mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, playload);
    		} catch (IllegalStateException e) {
    			mHelper.flagEndAsync();
    			mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, playload);
    		}				
		}
		
	}
	
	/**
	 * Linear search over two parallel arrays, where a match at index i returns element i. For
	 * example, payId 12 is found at index 6 of PayIds and returns the seventh string. Returns an
	 * empty string when nothing matches.
	 */
	private String GetIosPayIdByPayId(int payId)
	{
//		1=20_garcoins
//		2=70_garcoins
//		3=120_garcoins
//		4=250_garcoins
//		5=520_garcoins
//		6=1100_garcoins
//		12=popmusicianskin
//		13=pirateskin
//		14=magicianskin
//		15=napoleonskin
//		16=draculaskin
//		17=rubberringskin
//		18=starsstripesskin
//		21=starterpack
//		22=magicianpack
//		23=draculapack
		
		String[] Ios_ids = new String[] {
				"20_garcoins_garfieldrun",
				"70_garcoins_garfieldrun",
				"120_garcoins_garfieldrun",
				"250_garcoins_garfieldrun",
				"520_garcoins_garfieldrun",
				"1100_garcoins_garfieldrun",
				"popmusicianskin_garfieldrun",
				"pirateskin_garfieldrun",
				"magicianskin_garfieldrun",
				"napoleonskin_garfieldrun",
				"draculaskin_garfieldrun",
				"rubberringskin_garfieldrun",
				"starsstripesskin_garfieldrun",
				"starterpack_garfieldrun",
				"magicianpack_garfieldrun",
				"draculapack_garfieldrun",
		};
		
		// Must keep the same length and order as Ios_ids, or ids map to the wrong sku.
		int[] PayIds = new int[] {1,2,3,4,5,6,12,13,14,15,16,17,18,21,22,23};
		
		for (int i = 0; i < PayIds.length; i++) {
			if(PayIds[i] == payId)
				return Ios_ids[i];
				
		}
		return "";
	}
	
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.e(TAG, "Purchase finished: " + result + ", purchase: " + info);
	        if(result.isFailure()) { 
	            Log.e(TAG, "购买失败");
	    		UnityPlayer.UnitySendMessage(mObjectName, mFunName, "0");
	            // 错误
	            return; 
	        }
	        Log.e(TAG, "购买成功");
			// Success is reported to Unity before consumption; a later consume failure is only
			// logged.
			UnityPlayer.UnitySendMessage(mObjectName, mFunName, "1");
	        Log.e(TAG, "消耗商品");
			//--消耗商品
			mHelper.consumeAsync(info,
					mConsumeFinishedListener);


		}
	};
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) return;
			if (result.isSuccess()) { 
				Log.e(TAG, purchase.getSku() + "消耗成功");
			} else { 
				Log.e(TAG, "消耗失败");
			} 
		} 
	};
	
	/**
	 * Used only when pay found an owned copy. After a successful consume it starts the purchase
	 * again with the current sku and a fresh payload.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeOwnedFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (mHelper == null) return;
				if (result.isSuccess()) { 
					Log.e(TAG, purchase.getSku() + "消耗成功 开始进行购买逻辑");

					String playload = "GarFiled" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		    		try {
		    			mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, playload);
		    		} catch (IllegalStateException e) {
		    			mHelper.flagEndAsync();
		    			mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, playload);
		    		}					
					
					
				} else { 
					Log.e(TAG, "消耗失败");
				} 
			} 
		};
   
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            // On success the cached inventory is replaced; on failure the previous value is kept.
            if(result.isSuccess()) {
                m_inventory = inventory;
            } 
            if(result.isFailure()) { 
              Log.e(TAG, "查询失败:" + result.getMessage()); 
              return;
            }
        }
    }; 
    

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mHelper == null) return;
		// The purchase listener is only called once the helper has been given this result.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mHelper != null) mHelper.dispose();
    	// Nulling the field makes any callback that arrives later return early.
    	mHelper = null;
    }
  
	
}
