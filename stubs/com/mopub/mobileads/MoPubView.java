// Stand-in for MoPub's banner view (ad SDK, not rebuilt): it reaches no network and shows no ads;
// each call logs one line saying what it was asked.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MoPubView extends View {
	static final String TAG = "MoPubView";
	private String adUnitId;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		Log.i(TAG, "setAdUnitId " + adUnitId);
	}

	public void loadAd() {
		Log.i(TAG, "loadAd for unit " + adUnitId);
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
