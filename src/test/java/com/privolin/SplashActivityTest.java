/*
 * Checks splashActivity's start-up. The first run puts the bundled database in place, with 32
 * teams and some games, and after at least two seconds it starts MainActivity and finishes. A
 * later run leaves the app database as it is. awaitHandOver polls the shadow every 50 ms, with no
 * limit, because the handover happens on the splash's own thread.
 */
package com.privolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static Intent awaitHandOver(splashActivity splash) throws InterruptedException {
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			Thread.sleep(50);
		}
		return next;
	}

	@Test
	public void firstRunCopiesTheBundledDatabaseAndHandsOverToMainAfterTwoSeconds() throws Exception {
		long start = System.nanoTime();
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		SQLiteDatabase db = TestSchedule.appDatabase(splash);
		assertEquals(32, DatabaseUtils.queryNumEntries(db, "teams"));
		assertTrue(DatabaseUtils.queryNumEntries(db, "schedule") > 0);
		db.close();

		Intent next = awaitHandOver(splash);
		// The time is measured from before setup, so this checks only that at least two seconds
		// passed; there is no upper bound.
		assertTrue(System.nanoTime() - start >= 2000000000L);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash thread calls finish() just after startActivity.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterStartsKeepTheAppDatabase() throws Exception {
		splashActivity first = Robolectric.buildActivity(splashActivity.class).setup().get();
		SQLiteDatabase db = TestSchedule.appDatabase(first);
		// Emptying schedule marks the file: if the second start copied the bundled database again,
		// the count below would be positive.
		db.execSQL("delete from schedule");
		db.close();
		// This lets the first splash's thread finish before the second splash starts.
		awaitHandOver(first);

		splashActivity second = Robolectric.buildActivity(splashActivity.class).setup().get();
		db = TestSchedule.appDatabase(second);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "schedule"));
		db.close();
		awaitHandOver(second);
	}

}
