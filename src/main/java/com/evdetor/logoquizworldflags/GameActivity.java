/*
 * Runs the guessing round. showCountry decodes the current country's flag from the assets and
 * splits its name into CharSlot entries, one per character, with a LetterHint built from the
 * letters alone. The guess button hands trimmed text to guess, which solves slots; once none is
 * left unsolved, guess advances place, saves it to the preferences and calls showCountry again.
 * The hint button reveals the hint. onCreate must load countries and place before the first
 * showCountry, and the database it opens is closed in onDestroy.
 */
package com.evdetor.logoquizworldflags;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetor.logoquizworldflags.database.CountryDatabase;
import com.evdetor.logoquizworldflags.model.CharSlot;
import com.evdetor.logoquizworldflags.model.Country;
import com.evdetor.logoquizworldflags.model.LetterHint;
import com.evdetor.logoquizworldflags.prefs.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The round: the player guesses the country of each flag, a letter or the whole name at a time.
 * The place in the list of countries is kept in the preferences.
 */
public class GameActivity extends Activity {
	/** Preference key of the index of the current country. */
	static final String PLACE_KEY = "country_place";

	private CountryDatabase countryDatabase;
	private List<Country> countries;
	/**
	 * Index into countries, read at start and saved after each solved country; it must stay below
	 * countries.size() for countries.get to succeed.
	 */
	private int place;
	private Country country;
	private List<CharSlot> slots;
	/**
	 * A new one is made for each country, so a hint revealed for one flag starts hidden for the
	 * next.
	 */
	private LetterHint hint;

	private ImageView flagView;
	private TextView answerView;
	private TextView hintView;
	private EditText guessField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game);

		flagView = (ImageView) findViewById(R.id.flag);
		answerView = (TextView) findViewById(R.id.answer);
		hintView = (TextView) findViewById(R.id.hint_text);
		guessField = (EditText) findViewById(R.id.guess_field);

		findViewById(R.id.guess_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guess(guessField.getText().toString().trim());
			}
		});
		findViewById(R.id.hint_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hint.setRevealed(true);
				showHint();
			}
		});

		countryDatabase = new CountryDatabase(this);
		countries = countryDatabase.getCountries(getApplicationContext());
		place = PreferenceHelper.getIntPreference(this, PLACE_KEY, 0);
		showCountry();
	}

	@Override
	protected void onDestroy() {
		countryDatabase.close();
		super.onDestroy();
	}

	private void showCountry() {
		country = countries.get(place);
		try {
			// If the asset cannot be opened, the error is only printed and the previous flag stays
			// shown.
			InputStream is = getAssets().open(country.getFlagPath());
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
			flagView.setImageBitmap(BitmapFactory.decodeStream(is, null, o));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String name = country.getName();
		StringBuilder letters = new StringBuilder();
		slots = new ArrayList<CharSlot>();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean letter = Character.isLetter(c);
			CharSlot slot = new CharSlot();
			slot.setLetter(c);
			// Only letters are guessed: spaces and other marks show from the start.
			slot.setSolved(!letter);
			slots.add(slot);
			if (letter)
				letters.append(c);
		}

		hint = new LetterHint();
		// Built from letters only, so the name needs at least two letters; New Zealand gives N, e
		// and a count of 10, with the space left out.
		hint.setFirstLetter(letters.charAt(0));
		hint.setSecondLetter(letters.charAt(1));
		hint.setCount(letters.length());
		showHint();
		showAnswer();
	}

	private void guess(String guess) {
		guessField.setText("");
		if (guess.isEmpty()) {
			Toast.makeText(this, R.string.guess_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean wholeName = guess.equalsIgnoreCase(country.getName());
		boolean right = false;
		for (CharSlot slot : slots) {
			// && binds before ||, so the whole name solves every slot, while a single character
			// solves each slot holding it in either case; any other text solves nothing.
			if (wholeName || guess.length() == 1
					&& Character.toLowerCase(slot.getLetter()) == Character.toLowerCase(guess.charAt(0))) {
				slot.setSolved(true);
				right = true;
			}
		}
		if (!right) {
			Toast.makeText(this, R.string.guess_wrong, Toast.LENGTH_SHORT).show();
			return;
		}
		for (CharSlot slot : slots) {
			if (!slot.isSolved()) {
				showAnswer();
				return;
			}
		}
		// Solved: on to the next country, and back to the first after the last.
		place = (place + 1) % countries.size();
		PreferenceHelper.putIntPreference(this, PLACE_KEY, place);
		showCountry();
	}

	/**
	 * Solved slots show their character and the others an underscore: France with F and n solved
	 * reads F__n__.
	 */
	private void showAnswer() {
		StringBuilder answer = new StringBuilder();
		for (CharSlot slot : slots)
			answer.append(slot.isSolved() ? slot.getLetter() : '_');
		answerView.setText(answer);
	}

	private void showHint() {
		hintView.setText(hint.isRevealed() ? getString(R.string.hint_text,
				hint.getFirstLetter(), hint.getSecondLetter(), hint.getCount()) : "");
	}
}
