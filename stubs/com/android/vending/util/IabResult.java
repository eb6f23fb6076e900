// Stand-in for Google Play billing's result: response 0 is success.
package com.android.vending.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String getMessage() { return mMessage; }
	public String toString() { return "IabResult: " + mMessage; }
}
