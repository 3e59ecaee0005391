/*
 * Main screen, which switches between two modes. Online mode shows the site in a WebView that has
 * a JavaScript bridge. Offline mode lists this week's and next week's games, read through
 * DBAdapter. onCreate picks the mode from connectivity, and the mode is checked again whenever the
 * window regains focus. In online mode the WebView client tracks page loads to show a progress
 * dialog, injects two asset scripts after each page, and reads a user id from the rk cookie. Once
 * a positive id is found, it posts that id and the GCM id from RegisterBackground to the server; a
 * load error falls back to offline mode.
 */
package com.privolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privolin.web.apis;
import com.privolin.web.serverResponseParser;
import com.privolin.web.serverResultListener;
import com.privolin.web.serverThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	public LinearLayout offline_view;
	public LinearLayout online_view;
	WebView web_view;
	/**
	 * loadingFinished and redirect let onPageFinished tell a real end of loading from the end of a
	 * page that a redirect replaced.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	private ProgressDialog progressBar;
	private Activity mContext;
	public TextView txtWeek1;
	public TextView txtWeek2;
	private ListView lstData;

	public String gcm_token = "";
	/**
	 * Set from the rk cookie in onPageFinished; it stays 0 until a cookie decodes to a number.
	 */
	public int userid = 0;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROPERTY_APP_VERSION = "appVersion";

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private GoogleCloudMessaging gcm;
	private String regid = "";

	/** Application tag for Logging */
	public static final String TAG = "NFL GCM";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";

	/** The site shown online; only its own pages load in the web view that holds the bridge. */
	private static final String SITE_URL = "https://www.sportsapp.example/";

	/**
	 * Games for the current week and the next week, filled by offline_data and shown through
	 * CustomAdapter.
	 */
	public ArrayList<raw_data> raw_data_arr = new ArrayList<raw_data>();
	public ArrayList<raw_data> next_week_raw_data_arr = new ArrayList<raw_data>();
	private CustomAdapter mAdapter;
	/**
	 * The first and second week ids found in the getTeams results; 0 means no such week.
	 */
	private int current_week = 0;
	private int next_week = 0;

	/**
	 * Last known connectivity. onWindowFocusChanged compares against it so that the view switches
	 * only when connectivity changes.
	 */
	private boolean online_mode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mContext = this;

		CookieSyncManager.createInstance(mContext);
		online_view = findViewById(R.id.online_view);
		offline_view = findViewById(R.id.offline_view);
		txtWeek1 = findViewById(R.id.txtWeek1);
		txtWeek2 = findViewById(R.id.txtWeek2);
		lstData = findViewById(R.id.lstData);
		web_view = findViewById(R.id.web_view);

		// connectionManager decides the starting mode. Online mode starts push registration and
		// loads the site; offline mode shows the notice and the local schedule.
		online_mode = connectionManager.checkInternetConnection(mContext);
		if (online_mode) {
			online_view.setVisibility(View.VISIBLE);
			offline_view.setVisibility(View.GONE);
			pushnotification();
			web_file(SITE_URL, web_view);
		} else {
			online_view.setVisibility(View.GONE);
			offline_view.setVisibility(View.VISIBLE);
			offline_alert();
			offline_data();
		}

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			boolean active_net = connectionManager.checkInternetConnection(mContext);

			// If focus returns and connectivity has not changed, the method returns early, so the
			// page is not reloaded and the offline list is not rebuilt.
			if (online_mode != active_net) {
				online_mode = active_net;
			} else {
				return;
			}

			if (active_net) {
				online_view.setVisibility(View.VISIBLE);
				offline_view.setVisibility(View.GONE);
				pushnotification();
				web_file(SITE_URL, web_view);
			} else {
				online_view.setVisibility(View.GONE);
				offline_view.setVisibility(View.VISIBLE);
				offline_alert();
				offline_data();
			}
		}
	}

	private void offline_alert() {
		try {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled with back or an outside tap; only OK closes it. Any
			// failure while showing it is ignored.
			alt_bld.setMessage("You are in offline mode.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = alt_bld.create();
			alert.show();
		} catch (Exception e) {
		}

	}

	private void offline_data() {

		// The tab listeners are set again on every call. Each builds a new adapter over one of the
		// two week lists.
		txtWeek1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtWeek2.setBackgroundColor(Color.WHITE);
				txtWeek1.setBackgroundResource(R.drawable.tab_selected);
				mAdapter = new CustomAdapter(MainActivity.this, raw_data_arr);
				lstData.setAdapter(mAdapter);
			}
		});
		txtWeek2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				txtWeek1.setBackgroundColor(Color.WHITE);
				txtWeek2.setBackgroundResource(R.drawable.tab_selected);
				mAdapter = new CustomAdapter(MainActivity.this, next_week_raw_data_arr);
				lstData.setAdapter(mAdapter);
			}
		});
		// The lists and week ids are reset so that switching to offline again does not append
		// duplicate rows.
		raw_data_arr.clear();
		next_week_raw_data_arr.clear();
		current_week = 0;
		next_week = 0;
		try {
			DBAdapter db = new DBAdapter(MainActivity.this);
			db.open();
			try {
				Cursor c = db.getTeams();
				int row = c.getCount();
				System.out.println("row+++++" + row);
				if (row > 0) {
					for (int i = 0; i < row; i++) {
						c.moveToPosition(i); // Move to the desired row
						int weekID = c.getInt(0);
						String day = c.getString(1);
						String month = c.getString(2);
						String day_num = c.getString(3);
						String time = c.getString(4);
						String home_tcode = c.getString(5);
						String hometeam = c.getString(6);
						String away_tcode = c.getString(7);
						String awayteam = c.getString(8);

						// The first positive week id becomes the current week, and the first
						// larger id becomes the next week. For rows of weeks 5, 5, 6, the tabs
						// read Week 5 and Week 6. Rows from any other week are dropped.
						if (weekID > 0 && current_week == 0) {
							current_week = weekID;
						}

						if (weekID > current_week && next_week == 0) {
							next_week = weekID;
						}

						raw_data rawObj = new raw_data();
						rawObj.setweekID(weekID + "");
						rawObj.setday(day);
						rawObj.setMonth(month);
						rawObj.setDayNum(day_num);
						rawObj.settime(time);
						rawObj.sethome_tcode(home_tcode);
						rawObj.sethometeam(hometeam);
						rawObj.setaway_tcode(away_tcode);
						rawObj.setawayteam(awayteam);

						if (weekID == current_week) {
							raw_data_arr.add(rawObj);
						} else if (weekID == next_week) {
							next_week_raw_data_arr.add(rawObj);
						}

					}
				}
				c.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.close();
			// With no rows, both tabs read Week 0.
			txtWeek1.setText("Week " + current_week);
			txtWeek2.setText("Week " + next_week);

			mAdapter = new CustomAdapter(MainActivity.this, raw_data_arr);
			lstData.setAdapter(mAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void web_file(String path, WebView web) {
		web.setBackgroundColor(Color.TRANSPARENT);
		web.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to page scripts as the global Android object; scripts can call
		// only its @JavascriptInterface methods.
		web.addJavascriptInterface(new WebAppInterface(this), "Android");
		web.loadUrl(path);
		web.setWebViewClient(new HelloWebViewClient());
	}

	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Pages off the site open in the browser, away from the Android bridge.
			if (!url.startsWith(SITE_URL)) {
				new WebAppInterface(mContext).showToast(url);
				return true;
			}

			// If a new navigation starts before the previous one has finished, it is marked as a
			// redirect, so the next onPageFinished keeps the progress dialog open.
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			web_view.loadUrl(url);
			// Returning true tells the WebView that the load was handled here, by the explicit
			// loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only one progress dialog exists at a time; onPageFinished dismisses it and clears
			// the field.
			loadingFinished = false;
			// SHOW LOADING IF IT ISNT ALREADY VISIBLE
			if (progressBar == null) {
				progressBar = ProgressDialog.show(mContext, null, "Loading...");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {

				try {
					// HIDE LOADING IT HAS FINISHED
					if (progressBar.isShowing()) {
						progressBar.dismiss();
						progressBar = null;
						System.out.println("In Progress");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A finish that follows a redirect only clears the flag, and the dialog stays open
				// until the final page finishes.
				redirect = false;
			}

			// Both scripts are injected on every finished page, jQuery first so that the second
			// script can use it.
			injectScriptFile(view, "jquery.min.js");
			injectScriptFile(view, "myjavascriptfile.js");

			CookieSyncManager.getInstance().sync();
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d("cookie", "Cookies received: " + (cookies != null && cookies.length() > 0));

			// The user id is read again on each finished page, so every page with a positive id
			// triggers another server registration.
			if (cookies != null && cookies.length() > 0) {
				userid = returnUserId(cookies);
			}
			if (userid > 0) {
				registerGCMtoServer();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			online_view.setVisibility(View.GONE);
			offline_view.setVisibility(View.VISIBLE);
			if (online_mode) {
				offline_alert();
			}

			offline_data();
			// Blanks the WebView so its error page is not left in the hidden online view.
			view.loadUrl("about:blank");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Bridge object that page scripts can reach; shouldOverrideUrlLoading also uses it directly
	 * for off-site links.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Open the given URL from the web page in a viewing activity */
		@JavascriptInterface
		public void showToast(String url) {
			try {
				// Opens the URL with ACTION_VIEW. Clearing the component and the selector leaves
				// the target to be chosen by action, category and data. Failures, such as no
				// matching activity, are printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void injectScriptFile(WebView view, String scriptFile) {
		try {
			InputStream input = getAssets().open(scriptFile);

			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			// String-ify the script byte-array using BASE64 encoding !!!
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			// Base64 keeps quotes and newlines out of the single-quoted string in the javascript:
			// URL. In the page, window.atob decodes the text back, and it is appended to head as a
			// script element.
			view.loadUrl("javascript:" + "(function() {" + "var parent = document.getElementsByTagName('head').item(0);"
					+ "var script = document.createElement('script');" + "script.type = 'text/javascript';"
					+ "script.innerHTML = window.atob('" + encoded + "');" + "parent.appendChild(script)" + "})()");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String decodeBase64(String encoded_str) {
		String decoded_str = null;
		try {
			// Returns null when the input is not valid Base64 or decoding fails.
			byte[] data = Base64.decode(encoded_str, Base64.DEFAULT);
			decoded_str = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decoded_str;

	}

	private int returnUserId(String allCookie) {
		int userid = 0;
		// The leading space lets a cookie at the very start of the string match " rk=", while a
		// name that only ends in rk does not match. Because of the one-character shift, the index
		// is where rk= starts in allCookie. For example, "a=1; rk=abc; b=2" gives index 5 and
		// rkCookie "rk=abc".
		int index = (" " + allCookie).indexOf(" rk=");

		try {
			if (index >= 0) {
				String fromRk = allCookie.substring(index);
				index = fromRk.indexOf(";");

				// The value ends at the next semicolon; if there is none, at a space; otherwise at
				// the end of the string.
				if (index == -1) {
					index = fromRk.indexOf(" ");
				}

				String rkCookie;
				if (index == -1) {
					rkCookie = fromRk;
				} else {
					rkCookie = fromRk.substring(0, index);
				}

				// The text after = is URL-decoded, Base64-decoded and parsed as an int. Any
				// failure, including a null result from the decode, leaves userid at 0.
				String decodedId = decodeBase64(URLDecoder.decode(rkCookie.substring(rkCookie.indexOf("=") + 1)));

				try {
					userid = Integer.parseInt(decodedId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				System.out.println("userid++" + userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userid;
	}

	/**
	 * Registers only when Play Services is available and no id is held yet. regid lives only in
	 * this instance, so a new activity registers again.
	 */
	private void pushnotification() {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			if (regid.isEmpty()) {
				new RegisterBackground().execute();
			}
		}
	}

	/**
	 * gcm.register blocks on the network, so it runs off the main thread. The returned message is
	 * not used afterwards.
	 */
	class RegisterBackground extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(mContext);
				}
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;
				Log.d("GCM ID", "Device registered");
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// For a recoverable problem, a dialog offers the fix. In every failing case, returning
		// false skips registration for now.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	serverResultListener mRegisterListener = new serverResultListener() {

		@Override
		public void onComplete(final String result) {
			// Posts to the main looper so the result is handled on the UI thread, whatever thread
			// calls onComplete.
			final Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				public void run() {
					System.out.println("register to GCM response::::::::" + result);
					if (result != null && result.length() > 0) {
						// Only a body that looks like a JSON object is parsed. Success means the
						// response value equals success, ignoring case.
						if (result.startsWith("{") && result.endsWith("}")) {
							JSONObject jsonParser;
							try {
								jsonParser = new JSONObject(result);
								String response_msg = serverResponseParser.getkeyValue_Str(jsonParser, "response");
								if (response_msg.equalsIgnoreCase("success")) {
									System.out.println("successfully registered.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

		}
	};

	// Sends the user id and GCM registration id to the server.
	private void registerGCMtoServer() {
		String url = apis.register_api;

		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("userid", userid + ""));
		nameValuePair.add(new BasicNameValuePair("android_token", regid + ""));
		// isMethodPost requests a POST, and serverThread is given mRegisterListener to receive the
		// reply.
		boolean isMethodPost = true;
		serverThread threadObj = new serverThread(url, nameValuePair, isMethodPost, mRegisterListener);
		threadObj.execute();
	}

}
