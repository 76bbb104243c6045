/*
 * Static shortcuts for reading and writing int, string and boolean values in the app's default
 * shared preferences, looked up through getDefaultSharedPreferences on every call.
 */
package com.evdetor.logoquizworldflags.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	
	public static int getIntPreference(Context ctx, String key, int def) {
		return getPreferences(ctx).getInt(key, def);
	}

	public static void putStringPreference(Context ctx, String key, String value) {
		SharedPreferences.Editor edit = getPreferences(ctx).edit();
		edit.putString(key, value);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value.
		edit.apply();
	}

	public static String getStringPreference(Context ctx, String key, String def) {
		return getPreferences(ctx).getString(key, def);
	}

	public static boolean getBooleanPreference(Context ctx, String key,
			boolean def) {
		return getPreferences(ctx).getBoolean(key, def);
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void putIntPreference(Context ctx, String key, int value) {
		SharedPreferences.Editor edit = getPreferences(ctx).edit();
		edit.putInt(key, value);
		edit.apply();
	}

	public static void putBooleanPreference(Context ctx, String key, boolean value) {
		SharedPreferences.Editor edit = getPreferences(ctx).edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

}
