/*
 * Loads the rows of the bundled country table into Country objects. It opens a readable database
 * on the first call and keeps it in a field for later calls. An empty table gives an empty list.
 */
package com.evdetor.logoquizworldflags.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetor.logoquizworldflags.model.Country;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class CountryDatabase extends SQLiteAssetHelper {
	private SQLiteDatabase database;

	public CountryDatabase(Context context) {
		super(context, "worldflags.db", null, 1);
		// Lets the helper replace the stored database with the bundled copy when the version
		// passed above is raised.
		setForcedUpgrade();
	}

	// Get all countries from database
	public ArrayList<Country> getCountries(Context applicationContext) {
		ArrayList<Country> resultSet = new ArrayList<Country>();
		if (database == null)
			database = getReadableDatabase();
		Cursor cursor = database.query("country", null, null, null, null, null,
				null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			do {
				try {
					// Columns are read by position: 0 is the id, 1 the name, 2 the flag path and 3
					// the code. A null or empty id stays 0. A row whose id text is not a number is
					// caught below and left out of the result.
					long id = 0;
					if (cursor.getString(0) != null
							&& cursor.getString(0).length() > 0)
						id = Long.parseLong(cursor.getString(0));
					resultSet.add(new Country(id, cursor.getString(1),
							cursor.getString(2), // flagpath
							cursor.getString(3))); // code

				} catch (NumberFormatException nfe) {
					nfe.getMessage();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultSet;
	}

}
