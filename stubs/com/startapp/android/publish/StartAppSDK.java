// Stand-in for StartApp's SDK set-up (ad SDK, not rebuilt): it reaches no network; the call logs
// one line saying what it was asked.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {
	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "init developer " + developerId + " app " + appId + " returnAds " + returnAds);
	}
}
