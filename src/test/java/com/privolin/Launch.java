/*
 * Drives the whole app inside Robolectric against a local RegisterServer, then reports which of
 * its two views MainActivity chose.
 */
package com.privolin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.privolin.web.apis;

import registerserver.RegisterServer;

/**
 * The start: plays the Android launcher. It starts splashActivity, waits out the splash, starts the
 * intent that splashActivity sent and prints what the main screen shows. -Doffline=true turns the
 * device's network off. apis.register_api points at the stub register server. It does the host's
 * part only and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Port 0 lets the OS pick a free port, and url() reads the real one back.
		RegisterServer server = new RegisterServer(0);
		apis.register_api = server.url();
		// The finally block stops the server even when start throws, so its HTTP thread does not
		// outlive the run.
		try {
			start();
		} finally {
			server.stop();
		}
	}

	private void start() throws Exception {
		// Boolean.getBoolean reads a JVM system property, so the flag goes to the JVM running the
		// tests; if it is absent or any value but true, the app stays online.
		if (Boolean.getBoolean("offline")) {
			TestSchedule.networkOff(RuntimeEnvironment.getApplication());
		}
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		Intent next;
		// The splash hands over from its own thread after a delay, so this polls the recorded
		// intents every 100 ms; the loop has no limit and waits until one appears.
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			Thread.sleep(100);
		}
		// Passing the splash's intent gives MainActivity the same intent a real launch would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Idling the main looper runs work the activity posted during setup before its views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		// A visible online_view means MainActivity chose the web site, so only the URL the WebView
		// last loaded is printed.
		if (main.online_view.getVisibility() == View.VISIBLE) {
			System.out.println("Online view: " + shadowOf(main.web_view).getLastLoadedUrl());
			return;
		}
		System.out.println("Offline view; alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("Tabs: [" + main.txtWeek1.getText() + "] [" + main.txtWeek2.getText() + "]");
		ListView list = main.findViewById(R.id.lstData);
		ListAdapter adapter = list.getAdapter();
		// getView with a null convertView inflates a fresh row for each position, as
		// MainActivityOfflineTest.assertRow does.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			System.out.println(text(row, R.id.textSeparator) + ": " + text(row, R.id.text) + " v "
					+ text(row, R.id.txtSecondteam) + " at " + text(row, R.id.txtTime) + "; logos "
					+ (row.findViewById(R.id.imgFirstTeamLogo).getBackground() != null ? "shown" : "missing") + ", "
					+ (row.findViewById(R.id.imgSecondTeamLogo).getBackground() != null ? "shown" : "missing"));
		}
	}

	/**
	 * The cast is unchecked, so the id must name a TextView in the row layout.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
