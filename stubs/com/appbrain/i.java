package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK's interstitial, which no registry serves. No ad ever loads
 * here, so b(Context), which shows it, shows nothing and answers false.
 */
public class i {
	public static i b() {
		return new i();
	}

	/** Sets the placement the ad is for. */
	public void a(b placement) {
	}

	/** Preloads an ad: none loads here. */
	public void a(Context context) {
	}

	public boolean b(Context context) {
		return false;
	}
}
