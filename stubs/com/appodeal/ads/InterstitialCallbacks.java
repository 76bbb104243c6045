package com.appodeal.ads;

/** Stand-in for the Appodeal ad SDK's interstitial callbacks: see Appodeal. */
public interface InterstitialCallbacks {
	void onInterstitialLoaded(boolean isPrecache);

	void onInterstitialFailedToLoad();

	void onInterstitialShown();

	void onInterstitialShowFailed();

	void onInterstitialClicked();

	void onInterstitialClosed();

	void onInterstitialExpired();
}
