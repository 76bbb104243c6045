/*
 * Drives GameActivity under Robolectric as a player would, typing into the guess field and
 * clicking buttons, then checks the answer and hint texts, the toasts and the stored place. A
 * second test reads the country list straight from CountryDatabase.
 */
package com.evdetor.logoquizworldflags;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetor.logoquizworldflags.database.CountryDatabase;
import com.evdetor.logoquizworldflags.model.Country;
import com.evdetor.logoquizworldflags.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameActivity game;

	/**
	 * Granting the storage permission first keeps the menu from showing its permission dialog; the
	 * round is then built from the intent the play button starts.
	 */
	private GameActivity startFromMenu() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		IntroActivity menu = Robolectric.buildActivity(IntroActivity.class).setup().get();
		menu.findViewById(R.id.play_button).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(GameActivity.class, play).setup().get();
	}

	private void guess(String text) {
		((EditText) game.findViewById(R.id.guess_field)).setText(text);
		game.findViewById(R.id.guess_button).performClick();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void aRoundSolvesLettersAndNamesAndGoesRoundTheCountries() {
		game = startFromMenu();
		// The flag placeholders are 120 by 80 pixels.
		assertEquals(120, ((BitmapDrawable) ((ImageView) game.findViewById(R.id.flag)).getDrawable()).getIntrinsicWidth());
		// A fresh run starts at place 0, France, with six unsolved letters.
		assertEquals("______", text(R.id.answer));

		guess("");
		assertEquals(game.getString(R.string.guess_empty), ShadowToast.getTextOfLatestToast());
		guess("z");
		assertEquals(game.getString(R.string.guess_wrong), ShadowToast.getTextOfLatestToast());
		guess("f");
		guess("N");
		// Lower-case f and upper-case N both match regardless of case.
		assertEquals("F__n__", text(R.id.answer));

		assertEquals("", text(R.id.hint_text));
		game.findViewById(R.id.hint_button).performClick();
		assertEquals("Starts with Fr, 6 letters", text(R.id.hint_text));

		// The whole name in capitals solves the round, so place becomes 1 and the next country
		// shows five slots and a hidden hint.
		guess("FRANCE");
		assertEquals("_____", text(R.id.answer));
		assertEquals("", text(R.id.hint_text));
		assertEquals(1, PreferenceHelper.getIntPreference(game, GameActivity.PLACE_KEY, 0));

		PreferenceHelper.putIntPreference(game, GameActivity.PLACE_KEY, 4);
		// Place 4, the last of five countries, wraps to 0 once solved; the space shows from the
		// start and is not counted among the 10 letters.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("___ _______", text(R.id.answer));
		game.findViewById(R.id.hint_button).performClick();
		assertEquals("Starts with Ne, 10 letters", text(R.id.hint_text));
		guess("New Zealand");
		assertEquals("______", text(R.id.answer));
		// The default of 4 makes sure the 0 read back was actually stored.
		assertEquals(0, PreferenceHelper.getIntPreference(game, GameActivity.PLACE_KEY, 4));
	}

	@Test
	public void rowsWhoseIdIsNotANumberAreDropped() {
		Application app = RuntimeEnvironment.getApplication();
		CountryDatabase database = new CountryDatabase(app);
		// Expects the row with id x1 left out and the row with an empty id kept, listed after the
		// five countries already there.
		database.getWritableDatabase().execSQL("INSERT INTO country VALUES "
				+ "('x1', 'Nowhere', 'flags/fr.png', 'xx'), ('', 'Blankland', 'flags/fr.png', 'bl')");
		List<String> names = new ArrayList<String>();
		for (Country country : database.getCountries(app))
			names.add(country.getName());
		assertEquals(List.of("France", "Japan", "Brazil", "Canada", "New Zealand", "Blankland"), names);
		database.close();
	}
}
