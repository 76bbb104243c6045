package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ad SDK, which no registry serves. No ad ever loads here: isLoaded
 * answers false and show shows nothing. It keeps what the app hands it, so that the app's tests
 * can see how the ads were set up.
 */
public class Appodeal {
	private static InterstitialCallbacks interstitialCallbacks;
	private static int mrecViewId;
	private static Boolean consent;

	/**
	 * Only records the consent, unlike Appodeal, whose initialize sets up the SDK and starts
	 * loading the given ad types.
	 */
	public static void initialize(Activity activity, String appKey, int adTypes, boolean consentGiven) {
		consent = consentGiven;
	}

	/** The consent given to initialize, or null before it. */
	public static Boolean getConsent() {
		return consent;
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		interstitialCallbacks = callbacks;
	}

	public static InterstitialCallbacks getInterstitialCallbacks() {
		return interstitialCallbacks;
	}

	/** The id of the view that holds the medium rectangle ad. */
	public static void setMrecViewId(int viewId) {
		mrecViewId = viewId;
	}

	public static int getMrecViewId() {
		return mrecViewId;
	}

	public static boolean isLoaded(int adTypes) {
		return false;
	}

	public static boolean show(Activity activity, int adTypes) {
		return false;
	}

	public static void hide(Activity activity, int adTypes) {
	}

	public static void onResume(Activity activity, int adTypes) {
	}

	public static void muteVideosIfCallsMuted(boolean mute) {
	}

	public static void disableLocationPermissionCheck() {
	}
}
