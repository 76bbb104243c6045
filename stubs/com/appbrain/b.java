package com.appbrain;

/** Stand-in for the AppBrain ad SDK's ad placement ids, which no registry serves. */
public class b {
	public static final b i = new b();
}
