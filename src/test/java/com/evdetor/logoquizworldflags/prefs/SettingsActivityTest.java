/*
 * Opens SettingsActivity from the menu's settings button and works its PreferenceFragment through
 * the list rows. It checks the consent switch against the menu's games buttons, and the language
 * picker against the stored preference and its preview. The menu is kept paused while settings are
 * open, so a later resume of its controller is where it takes up the changes.
 */
package com.evdetor.logoquizworldflags.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdetor.logoquizworldflags.IntroActivity;
import com.evdetor.logoquizworldflags.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private ActivityController<IntroActivity> menu;
	private SettingsActivity settings;

	/** Starts the menu, then the settings screen as its settings button starts it. */
	private void openSettings() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		menu = Robolectric.buildActivity(IntroActivity.class).setup();
		menu.get().findViewById(R.id.settings_button).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		// Pausing the menu, as leaving it would, makes the later menu.resume() run onResume again.
		menu.pause();
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private PreferenceFragment fragment() {
		// The settings activity places its fragment in the content view, so it is looked up there.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference in the given row of the settings list. */
	private void tapRow(int row) {
		ListView list = (ListView) fragment().getView().findViewById(android.R.id.list);
		// The row index serves as both position and id; the looper is idled so the click's posted
		// work runs before the assertions.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsButtonOpensTheConsentSwitchAndTheLanguagePicker() {
		openSettings();
		assertEquals(SettingsActivity.class.getName(), settings.getComponentName().getClassName());
		CheckBoxPreference consent = (CheckBoxPreference) fragment().findPreference(settings.getString(R.string.play_games_key));
		// On fresh preferences the consent switch starts checked.
		assertTrue(consent.isChecked());
		assertTrue(fragment().findPreference(settings.getString(R.string.lang_key)) instanceof FontPickerPreference);
		assertEquals(2, ((ListView) fragment().getView().findViewById(android.R.id.list)).getChildCount());
	}

	@Test
	public void consentSwitchHidesAndShowsTheGamesButtonsWhenTheMenuResumes() {
		openSettings();
		// The first tap unchecks consent and the second checks it again; each time, the menu
		// updates only on resume.
		tapRow(0);
		menu.resume();
		assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.leaderboards_button).getVisibility());
		assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.achievements_button).getVisibility());

		menu.pause();
		tapRow(0);
		menu.resume();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.leaderboards_button).getVisibility());
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.achievements_button).getVisibility());
	}

	@Test
	public void languagePickerStoresTheTappedFlagAndCancelKeepsIt() {
		openSettings();
		// The preview image sits in the picker's own row of the list.
		ImageView preview = (ImageView) fragment().getView().findViewById(R.id.font_picker_preview);
		Drawable before = preview.getDrawable();
		String key = settings.getString(R.string.lang_key);

		tapRow(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		// Four choices are offered; the third stores lang/fr.png, closes the dialog and swaps the
		// preview drawable.
		assertEquals(4, rows.getAdapter().getCount());
		rows.getAdapter().getView(2, null, rows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("lang/fr.png", PreferenceHelper.getStringPreference(settings, key, null));
		assertNotSame(before, preview.getDrawable());

		tapRow(1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog and leaves the stored choice as it was.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("lang/fr.png", PreferenceHelper.getStringPreference(settings, key, null));
	}
}
