/*
 * Opens the app's SQLite database through a SQLiteOpenHelper, can replace it with a copy bundled
 * as an asset, and runs the schedule queries. open must be called before copyDataBase, getTeams or
 * getWeekID, because those methods use the db handle it sets. close releases the database through
 * the helper. getTeams is the main read: it finds up to two upcoming week ids and returns every
 * game in those weeks, joined with both teams' codes and names.
 */
package com.privolin;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBAdapter {

	// Database fields
	public static final String KEY_ROWID = "_id";

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "privolin.db";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	/**
	 * onCreate creates no tables, so the tables come from the asset that copyDataBase copies.
	 * onUpgrade only logs and then calls onCreate.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("db created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * open the database
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * close the database
	 */
	public void close() {
		DBHelper.close();
	}

	public void copyDataBase() throws IOException {
		// Open your local sqlitedb as the input stream
		try {
			// Fewer than two tables means the bundled data has not been copied yet; otherwise the
			// file is left as it is.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.getCount() < 2) {
				// Overwrites the database file with the asset's bytes, in 1 KB chunks, until read
				// returns no more data.
				InputStream mInput = context.getAssets().open("sqlitedb");
				// Open the empty db as the output stream
				String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
				OutputStream mOutput = new FileOutputStream(outFileName);
				// transfer bytes from the inputfile to the outputfile
				byte[] mBuffer = new byte[1024];
				int mLength;
				while ((mLength = mInput.read(mBuffer)) > 0) {
					mOutput.write(mBuffer, 0, mLength);
				}

				// Close the streams
				mOutput.flush();
				mOutput.close();
				mInput.close();
			}
			c.close();
		} catch (Exception ex) {
			// Any failure, including a missing asset, is printed and swallowed, so callers never
			// receive the declared IOException.
			ex.printStackTrace();
		}
	}

	public Cursor getTeams() throws SQLException {
		// Distinct week ids that have a game after today's date, at most two of them.
		Cursor mCursor = db.rawQuery("select distinct weekid as currentweek from schedule where gametimeest > date('now') limit 2", null);
		System.out.println("count+++"+mCursor.getCount());
		int row = mCursor.getCount();
		String week = "";
		// Builds a quoted, comma-separated list for the IN clause; weeks 5 and 6 give '5','6'.
		for (int i = 0; i < row; i++) {
			mCursor.moveToPosition(i); 
			if(i==0){
				week += "'"+mCursor.getInt(0)+"'";
			}
			else{
				week += ",'"+mCursor.getInt(0)+"'";
			}
		}
		mCursor.close();
		
		// The column order is fixed: week id, weekday name, month name, two-digit day, HH:MM time,
		// home code, home name, away code, away name. MainActivity.offline_data reads these
		// columns by index 0 to 8, so changing the order breaks it. The teams table is joined
		// twice, once for the home side and once for the away side.
		String sql = "select s.weekid, case cast (strftime('%w', s.gametimeest) as integer)  when 0 then 'Sunday'  when 1 then 'Monday'  when 2 then 'Tuesday'  when 3 then 'Wednesday'  when 4 then 'Thursday'  when 5 then 'Friday'  else 'Saturday' end as day_str,case strftime('%m', s.gametimeest) when '01' then 'January' when '02' then 'Febuary' when '03' then 'March' when '04' then 'April' when '05' then 'May' when '06' then 'June' when '07' then 'July' when '08' then 'August' when '09' then 'September' when '10' then 'October' when '11' then 'November' when '12' then 'December' else '' end as month_str,strftime('%d',s.gametimeest) as day_str2,strftime('%H:%M',s.gametimeest) as time_str,t.code as home_tcode, t.teamname as hometeam, ta.code as away_tcode,ta.teamname as awayteam from schedule as s inner join teams t ON s.hometeamid = t.teamid inner join teams ta ON s.awayteamid = ta.teamid where s.weekid IN ("+week+");";
		return db.rawQuery(sql, null);
	}
	
	public Cursor getWeekID() throws SQLException {
		// Runs the same week query as getTeams. When rows exist, the cursor is returned on its
		// last row, so callers must move it before they read.
		Cursor mCursor = db
				.rawQuery(
						"select distinct weekid as currentweek from schedule where gametimeest > date('now') limit 2",
						null);
		System.out.println("count+++"+mCursor.getCount());
		int row = mCursor.getCount();
		for (int i = 0; i < row; i++) {
			mCursor.moveToPosition(i); // Move to the desired row
			System.out.println("count+++"+mCursor.getInt(0));
		}
		
		return mCursor;
	}
	
	public Cursor getVersion() throws SQLException {
		// Reads the SQLite library version from a separate in-memory database. The returned cursor
		// has already been read past its last row.
		SQLiteDatabase sqldb = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
	    Cursor cursor = sqldb.rawQuery("select sqlite_version() AS sqlite_version", null);
	    String sqliteVersion = "";
	    while(cursor.moveToNext()){
	    	sqliteVersion += cursor.getString(0);
	    	System.out.println("sqliteVersion+++"+sqliteVersion);
	    }
		
		return cursor;
	}
	
}
