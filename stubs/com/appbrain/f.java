package com.appbrain;

import android.content.Context;

/** Stand-in for the AppBrain ad SDK's entry point, which no registry serves: nothing to set up. */
public class f {
	public static void a(Context context) {
	}
}
