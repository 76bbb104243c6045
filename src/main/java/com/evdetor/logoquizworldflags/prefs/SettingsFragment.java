/*
 * A preference screen filled from R.xml.preferences, with no listeners or behaviour of its own.
 */
package com.evdetor.logoquizworldflags.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evdetor.logoquizworldflags.R;

/**
 * Shows the app's preferences: the Play Games consent switch and the language picker.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {
	/** The activity that shows this fragment, set by it before the fragment is added. */
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
