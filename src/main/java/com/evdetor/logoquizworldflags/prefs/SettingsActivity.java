/*
 * Opens a fullscreen settings screen whose content area is replaced by a SettingsFragment; the
 * fragment gets this activity through its activity field before the transaction is committed.
 */
package com.evdetor.logoquizworldflags.prefs;

import android.preference.PreferenceActivity;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SettingsFragment preferenceFragment = new SettingsFragment();
		preferenceFragment.activity = this;
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, preferenceFragment).commit();
	};
}
