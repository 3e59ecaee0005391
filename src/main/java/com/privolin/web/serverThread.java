/*
 * Runs one form-encoded HTTP request on its own thread and reports the reply to a callback. The
 * constructor fixes the URL, params, method and listener. execute() starts the thread. run() then
 * builds the form, opens the connection, writes the body for POST, reads the reply and calls the
 * listener exactly once, even after an exception.
 */
package com.privolin.web;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends the params form-encoded, as a POST body or as a GET query, off the main thread, and hands
 * the response body (empty on failure) to the listener from that thread.
 */
public class serverThread extends Thread {

	private final String url;
	private final ArrayList<NameValuePair> params;
	private final boolean isMethodPost;
	private final serverResultListener listener;

	public serverThread(String url, ArrayList<NameValuePair> params, boolean isMethodPost, serverResultListener listener) {
		this.url = url;
		this.params = params;
		this.isMethodPost = isMethodPost;
		this.listener = listener;
	}

	/**
	 * This only starts the thread, and a second call throws IllegalThreadStateException, so each
	 * instance sends one request.
	 */
	public void execute() {
		start();
	}

	@Override
	public void run() {
		String result = "";
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes before every pair but the first, so (userid, 42) and
				// (android_token, t) become userid=42&android_token=t with no trailing '&'.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			// For GET the form always follows a '?', so an empty params list still gives url +
			// "?".
			HttpURLConnection conn = (HttpURLConnection) new URL(isMethodPost ? url : url + "?" + form).openConnection();
			if (isMethodPost) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			in.close();
			result = body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result is still the empty string when any step threw, so a listener cannot tell a
		// failure from an empty reply.
		listener.onComplete(result);
	}

}
