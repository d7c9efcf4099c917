/*
 * Runnable that loads an HTML string into a WebView as UTF-8 text/html. The null encoding means
 * the string must already be percent-encoded, which onQuery does before posting it.
 */
package com.melneza.ui;

import android.webkit.WebView;

final class HtmlLoadRunnable implements Runnable {
	private final WebView view;
	private final String html;
	final PlayerWebView owner;

    HtmlLoadRunnable(PlayerWebView owner, WebView view, String html) {
        this.owner = owner;
        this.view = view;
        this.html = html;
    }

    @Override
    public final void run() {
        view.loadData(html, "text/html; charset=UTF-8", null);
    }
}
