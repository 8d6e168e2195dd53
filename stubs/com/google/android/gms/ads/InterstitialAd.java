// Stand-in for the ads SDK's InterstitialAd (the ad service is not rebuilt here): a load completes
// on the main looper, then calls the listener's onAdLoaded; show only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request is ignored and there is no network call: the load always succeeds on a later
	 * main-looper turn.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Only logs, whereas the SDK's show displays the loaded ad full screen.
		Log.d("InterstitialAd", "Interstitial ad " + adUnitId + " shown.");
	}

}
