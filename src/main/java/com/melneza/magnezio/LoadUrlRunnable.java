/*
 * Makes sure the container's web view exists, then loads the given URL into it, or hides it when
 * the URL is null.
 */
package com.melneza.magnezio;

final class LoadUrlRunnable implements Runnable {
    final WebViewContainer webViewCont;

    private final String url;

    LoadUrlRunnable(WebViewContainer aWebViewCont, String aUrl) {
        webViewCont = aWebViewCont;
        url = aUrl;
    }

    @Override
	public final void run() {
        // Creates the view only if none exists yet; if webView is still null afterwards, nothing
        // happens.
        webViewCont.createWebView();
        if (webViewCont.webView != null) {
            if (url != null) {
                webViewCont.isWebViewVisible();
                webViewCont.loadUrl(url);
            } else {
                webViewCont.hide();
            }
        }
    }
}
