/*
 * Runnable that loads a URL into a WebView when run, so callers can post navigation to the UI
 * thread with runOnUiThread.
 */
package com.melneza.ui;

import android.webkit.WebView;

final class UrlLoadRunnable implements Runnable {
	private final WebView view;
	private final String url;
	final PlayerWebView owner;

	UrlLoadRunnable(PlayerWebView owner, WebView view, String url) {
		this.owner = owner;
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        view.loadUrl(url);
    }
}
