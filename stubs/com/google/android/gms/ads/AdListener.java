// Stand-in for the ads SDK's AdListener (the ad service is not rebuilt here): only what Keman calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

}
