/*
 * Checks MainActivity's offline mode against a known schedule. Before each test, setup installs
 * TestSchedule's games, drops the network and then builds the activity, so it starts offline. One
 * test reads the first tab's list. The other switches to the second tab and back. assertRow checks
 * one row by having the adapter build it, and the other tests of the package can use it as well.
 */
package com.privolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityOfflineTest {

	private MainActivity main;

	@Before
	public void startOffline() throws Exception {
		// Order matters: the data and the dropped network must be in place before setup(), because
		// the list is already filled when setup returns.
		TestSchedule.install(RuntimeEnvironment.getApplication());
		TestSchedule.networkOff(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Checks a row's header, teams, logos and time. */
	static void assertRow(ListView list, int position, String header, String home, String away, String time) {
		// A null convertView makes the adapter inflate a new row, so each call checks a fresh view
		// for that position.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(header, ((TextView) row.findViewById(R.id.textSeparator)).getText().toString());
		assertEquals(home, ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals(away, ((TextView) row.findViewById(R.id.txtSecondteam)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
		// These only check that some background was set, not which logo it is.
		assertNotNull(row.findViewById(R.id.imgFirstTeamLogo).getBackground());
		assertNotNull(row.findViewById(R.id.imgSecondTeamLogo).getBackground());
	}

	@Test
	public void offlineStartListsTheGamesOfTheFirstUpcomingWeek() {
		assertEquals(View.VISIBLE, main.offline_view.getVisibility());
		assertEquals(View.GONE, main.online_view.getVisibility());
		assertEquals("You are in offline mode.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Week 7", main.txtWeek1.getText().toString());
		assertEquals("Week 8", main.txtWeek2.getText().toString());
		ListView list = main.findViewById(R.id.lstData);
		// Week 7 has two games in TestSchedule, while week 6 is dated in the past and gives no
		// row.
		assertEquals(2, list.getAdapter().getCount());
		// The header and time come from gametimeest 2099-03-05 20:30:00 with the clock time
		// unchanged, and teams 3 and 4 appear as Baltimore and Buffalo.
		assertRow(list, 0, "Thursday, March 05", "Baltimore", "Buffalo", "20:30");
		assertRow(list, 1, "Sunday, March 08", "Carolina", "Chicago", "13:00");
	}

	@Test
	public void tappingTheSecondTabHighlightsItAndListsItsWeek() {
		main.txtWeek2.performClick();
		// The selected tab takes R.drawable.tab_selected, and the other becomes a plain white
		// ColorDrawable; the cast on the next line relies on that.
		assertEquals(R.drawable.tab_selected, shadowOf(main.txtWeek2.getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, ((ColorDrawable) main.txtWeek1.getBackground()).getColor());
		ListView list = main.findViewById(R.id.lstData);
		ListAdapter adapter = list.getAdapter();
		// Week 8 has a single game: 2099-03-12 20:30 between teams 7 and 8.
		assertEquals(1, adapter.getCount());
		assertRow(list, 0, "Thursday, March 12", "Cincinnati", "Cleveland", "20:30");

		main.txtWeek1.performClick();
		assertEquals(R.drawable.tab_selected, shadowOf(main.txtWeek1.getBackground()).getCreatedFromResId());
		// The adapter is fetched again here instead of reusing the earlier reference, and
		// switching back restores week 7's two games.
		assertEquals(2, list.getAdapter().getCount());
	}

}
