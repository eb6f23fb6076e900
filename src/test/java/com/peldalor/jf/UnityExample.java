/*
 * Runs MainActivity under Robolectric as a manual demo and prints its log to standard output, so
 * the messages sent to Unity can be read. It pays for each id in the comma-separated system
 * property pay, with 1 when the property is unset, and cancels every buy screen that opens. After
 * the last id the activity is destroyed.
 */
package com.peldalor.jf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// The game's part: mvn -q test -Dtest=UnityExample -Dpay=1,12,99
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Spaces around ids are trimmed; a non-numeric id makes parseInt throw and fails the run.
		for (String id : System.getProperty("pay", "1").split(",")) {
			activity.pay("Shop", "OnPayResult", Integer.parseInt(id.trim()));
			ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
			// no store takes payment here: the player backs out of the buy screen
			if (buy != null) shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
		}
		controller.destroy();
	}
}
