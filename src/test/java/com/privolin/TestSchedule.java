/*
 * Gives the tests a fixed schedule and an offline switch. install copies the bundled database
 * through DBAdapter and then replaces every schedule row with four known games. appDatabase opens
 * privolin.db read-write for direct SQL. networkOff clears the active network in Robolectric's
 * ConnectivityManager.
 */
package com.privolin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

/** The tests' own games in the app database: week 6 long past, weeks 7 and 8 far ahead. */
final class TestSchedule {

	static void install(Context context) throws Exception {
		DBAdapter adapter = new DBAdapter(context).open();
		// Copying first puts the bundled teams in place, and the delete below then drops the
		// bundled games.
		adapter.copyDataBase();
		adapter.close();
		SQLiteDatabase db = appDatabase(context);
		db.execSQL("delete from schedule");
		String[][] games = { { "6", "2000-01-06 20:30:00", "1", "2" }, { "7", "2099-03-05 20:30:00", "3", "4" },
				{ "7", "2099-03-08 13:00:00", "5", "6" }, { "8", "2099-03-12 20:30:00", "7", "8" } };
		for (String[] game : games) {
			// Bound arguments keep the strings as given; team ids 1 to 8 refer to rows of the
			// bundled teams table.
			db.execSQL("insert into schedule (weekid, gametimeest, hometeamid, awayteamid) values (?, ?, ?, ?)", game);
		}
		db.close();
	}

	static SQLiteDatabase appDatabase(Context context) {
		return SQLiteDatabase.openDatabase(context.getDatabasePath("privolin.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	static void networkOff(Context context) {
		// A null active network makes connectionManager.checkInternetConnection return false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

}
