/*
 * Checks MainActivity's online mode. Each test starts a local RegisterServer, points
 * apis.register_api at it and builds the activity with the network up. It then drives the
 * WebView's client by hand: page start and finish, link taps and load errors. Results are read
 * from what the shadow WebView, the dialogs, the started intents and the register server recorded.
 * The @After method stops the server, which frees its port and thread between tests.
 */
package com.privolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privolin.web.apis;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import registerserver.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityOnlineTest {

	/**
	 * This is the page MainActivity must load online; the link test uses it to tell in-site links
	 * from outside ones.
	 */
	private static final String SITE = "https://www.sportsapp.example/";

	private RegisterServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ShadowWebView web;
	private WebViewClient client;

	@Before
	public void startOnline() throws Exception {
		server = new RegisterServer(0);
		// This is set before the activity is built, so any registration it sends reaches this
		// server.
		apis.register_api = server.url();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		web = shadowOf(main.web_view);
		// The tests call this client's callbacks directly, since Robolectric's WebView loads no
		// pages of its own.
		client = web.getWebViewClient();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void onlineStartShowsTheSiteWithBridgeAndLoadingDialog() {
		assertEquals(View.VISIBLE, main.online_view.getVisibility());
		assertEquals(View.GONE, main.offline_view.getVisibility());
		assertEquals(SITE, web.getLastLoadedUrl());
		assertTrue(main.web_view.getSettings().getJavaScriptEnabled());
		assertTrue(web.getJavascriptInterface("Android") instanceof MainActivity.WebAppInterface);

		// Page start shows a "Loading..." ProgressDialog and page finish dismisses it; the dialog
		// is taken as the latest one shown.
		client.onPageStarted(main.web_view, SITE, null);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		client.onPageFinished(main.web_view, SITE);
		assertFalse(loading.isShowing());

		// A link under SITE returns true and loads in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(main.web_view, SITE + "scores"));
		assertEquals(SITE + "scores", web.getLastLoadedUrl());

		// Other hosts also return true, but the WebView stays on its last page and the link goes
		// out as an intent.
		assertTrue(client.shouldOverrideUrlLoading(main.web_view, "http://elsewhere.example/news"));
		assertEquals(SITE + "scores", web.getLastLoadedUrl());
		assertEquals("http://elsewhere.example/news", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageFinishInjectsJqueryThenTheAppScript() throws Exception {
		final List<String> loaded = new ArrayList<String>();
		// This subclass records loadUrl calls instead of loading them, so the javascript: URLs
		// sent on page finish can be read in order.
		WebView page = new WebView(main) {
			@Override
			public void loadUrl(String url) {
				loaded.add(url);
			}
		};
		client.onPageFinished(page, SITE);
		// Exactly two loads are expected, with jQuery's injection before the app script's.
		assertEquals(2, loaded.size());
		assertTrue(loaded.get(0).startsWith("javascript:"));
		// Each asset is sent base64-encoded and decoded in the page with window.atob, so the
		// expected text is the same asset run through Base64 NO_WRAP.
		assertTrue(loaded.get(0).contains("window.atob('" + base64Asset("jquery.min.js") + "')"));
		assertTrue(loaded.get(1).contains("window.atob('" + base64Asset("myjavascriptfile.js") + "')"));
	}

	private String base64Asset(String name) throws Exception {
		InputStream in = main.getAssets().open(name);
		byte[] bytes = in.readAllBytes();
		in.close();
		// NO_WRAP yields one line with no breaks, matching what is embedded in the quoted
		// JavaScript literal.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	@Test
	public void bridgeOpensTheLinkInTheBrowser() {
		((MainActivity.WebAppInterface) web.getJavascriptInterface("Android")).showToast("http://elsewhere.example/news");
		// The bridge call is judged by the intent it starts: a browsable ACTION_VIEW with the link
		// as its data.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://elsewhere.example/news", intent.getDataString());
	}

	@Test
	public void signedInUserIsRegisteredWithThePushRegistrationId() throws Exception {
		// regid is private, so reflection reads it. It starts empty and is filled asynchronously,
		// and the loop idles the main looper so anything posted there gets run; the loop has no
		// limit.
		Field regidField = MainActivity.class.getDeclaredField("regid");
		regidField.setAccessible(true);
		String regid;
		while ((regid = (String) regidField.get(main)).isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Three cookies are set on SITE, and only rk reaches the server, so the others check that
		// it is picked out of the cookie string.
		CookieManager.getInstance().setCookie(SITE, "theme=dark");
		CookieManager.getInstance().setCookie(SITE, "bookmark=scores");
		// rk holds the user id base64-encoded and then URL-encoded: "42" becomes "NDI=" and then
		// "NDI%3D", and both must be undone to send userid 42.
		CookieManager.getInstance().setCookie(SITE,
				"rk=" + URLEncoder.encode(Base64.encodeToString("42".getBytes(), Base64.NO_WRAP), "UTF-8"));
		client.onPageFinished(main.web_view, SITE);
		// Registration goes through a background request, so this polls up to 250 × 20 ms, about
		// five seconds, for the server to record it.
		for (int i = 0; i < 250 && server.registrations.isEmpty(); i++) {
			Thread.sleep(20);
		}
		// The server keeps userid then android_token, so the pair must be the decoded id and the
		// regid read above.
		assertArrayEquals(new String[] { "42", regid }, server.registrations.get(0));
	}

	@Test
	public void withoutTheRkCookieNothingIsSent() throws Exception {
		CookieManager.getInstance().setCookie(SITE, "theme=dark");
		client.onPageFinished(main.web_view, SITE);
		// A fixed half-second wait is used because no event marks that nothing was sent.
		Thread.sleep(500);
		assertTrue(server.registrations.isEmpty());
	}

	@Test
	public void loadErrorFallsBackToTheOfflineSchedule() throws Exception {
		// The schedule goes into this activity's database before the error, because the fallback
		// reads it at that moment.
		TestSchedule.install(main);
		// A load error switches to the offline views, fills the tabs from the schedule and blanks
		// the WebView with about:blank.
		client.onReceivedError(main.web_view, WebViewClient.ERROR_HOST_LOOKUP, "offline", SITE);
		assertEquals(View.VISIBLE, main.offline_view.getVisibility());
		assertEquals(View.GONE, main.online_view.getVisibility());
		assertEquals("Week 7", main.txtWeek1.getText().toString());
		assertEquals("about:blank", web.getLastLoadedUrl());

		SQLiteDatabase db = TestSchedule.appDatabase(main);
		// With week 7 deleted, week 8 is the first upcoming week. The second error then shows Week
		// 8 in the first tab, which shows the tabs are rebuilt from the database on each error.
		db.execSQL("delete from schedule where weekid = 7");
		db.close();
		client.onReceivedError(main.web_view, WebViewClient.ERROR_HOST_LOOKUP, "offline", SITE);
		assertEquals("Week 8", main.txtWeek1.getText().toString());
	}

	@Test
	public void networkLossSeenOnRegainedFocusSwitchesToOffline() throws Exception {
		TestSchedule.install(main);
		TestSchedule.networkOff(main);
		// Regaining window focus rechecks the network; with it off, the activity switches to
		// offline, and its tabs show weeks 7 and 8.
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, main.offline_view.getVisibility());
		assertEquals(View.GONE, main.online_view.getVisibility());
		assertEquals("Week 8", main.txtWeek2.getText().toString());
	}

}
