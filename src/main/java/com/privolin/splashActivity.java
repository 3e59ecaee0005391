/*
 * Shows the splash layout, copies the database through DBAdapter on the UI thread, then waits
 * about two seconds on a background thread before starting MainActivity and finishing itself.
 */
package com.privolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.io.IOException;

public class splashActivity extends Activity {
	public splashActivity activityObj = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
		final DBAdapter db = new DBAdapter(this);
		db.open();
		try {
			// A failed copy is only logged, and the splash still moves on to MainActivity.
			db.copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		db.close();
		Thread splash_thread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Splash screen pause time
					while (waited < 2000) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {

					// This sits in finally, so MainActivity still starts if the wait is
					// interrupted.
					Intent splash_intent = new Intent(splashActivity.this,
							MainActivity.class);
					splash_intent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					splash_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(splash_intent);

					// Finishing the splash keeps Back from returning to it.
					splashActivity.this.finish();
				}
			}
		};
		splash_thread.start();

	}

}
