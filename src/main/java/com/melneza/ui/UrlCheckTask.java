/*
 * Background check of whether a URL answers with HTTP 200. doInBackground probes only the first
 * URL and returns it on success, or null on any other status or any exception. Nothing acts on the
 * result after completion.
 */
package com.melneza.ui;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

final class UrlCheckTask extends AsyncTask {
	final PlayerWebView host;
	
	UrlCheckTask(PlayerWebView playerWebView) {
		host = playerWebView;
	}

	private static String probeUrl(String... urlParams) {
		HttpURLConnection urlc = null;
		try {
			urlc = (HttpURLConnection) new URL(urlParams[0])
					.openConnection();
			if (urlc != null) {
				urlc.connect();

				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return urlParams[0];
				}
			}
		} catch (Exception e) {
		} finally {
			// The connection is closed on every path, failures included.
			if (urlc != null)
				urlc.disconnect();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
	}

	@Override
	protected final Object doInBackground(Object... strings) {
		String[] urlList = (String[]) strings;
		return probeUrl(urlList);
	}
}
