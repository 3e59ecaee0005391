/*
 * Checks DBAdapter against the schedule TestSchedule installs: getWeekID yields only the two
 * upcoming weeks, 7 and 8, leaving out the past week 6, and getVersion reports a SQLite version
 * string.
 */
package com.privolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	@Test
	public void weekIdsAreTheTwoUpcomingWeeksAndVersionIsSqlites() throws Exception {
		TestSchedule.install(RuntimeEnvironment.getApplication());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor weeks = db.getWeekID();
		assertEquals(2, weeks.getCount());
		weeks.moveToFirst();
		assertEquals(7, weeks.getInt(0));
		weeks.moveToNext();
		assertEquals(8, weeks.getInt(0));

		Cursor version = db.getVersion();
		assertTrue(version.moveToFirst());
		// This accepts strings such as 3.32.2: major version 3 followed by two numeric parts.
		assertTrue(version.getString(0).matches("3\\.\\d+\\.\\d+"));
		db.close();
	}

}
