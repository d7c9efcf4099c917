/*
 * Web view client that ties page events to OverlayWebView. Load start and finish call its hooks
 * and request focus for the page, and errors show a short toast and a log line. Request
 * interception, URL overriding and key routing are delegated to the overlay.
 */
package com.melneza.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class OverlayWebViewClient extends WebViewClient {
	final OverlayWebView overlay;
	
	OverlayWebViewClient(OverlayWebView webView) { overlay = webView; }
	
	@Override
	public final void onLoadResource(WebView view, String url) {}

	@Override
	public final void onPageFinished(WebView webview, String url) {
		webview.requestFocus();
		overlay.onLoadFinished();
	}

	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
		overlay.onLoadStarted();

		webview.requestFocus();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(overlay.activity, "Oh no! " + description,
				Toast.LENGTH_SHORT).show();
		Log.e("Magnezio.OverlayWebView", "description: " + description
				+ ", failingUrl: " + failingUrl);
	}

	@Override
	public final void onScaleChanged(WebView webview, float oldScale,
			float newScale) {
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView webview,
			String url) {
		return overlay.interceptRequest();
	}

	@Override
	public final boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
		// True keeps the key from the WebView. The cast requires the view to be an OverlayWebView,
		// and the value is false only while the overlay passes a key to its superclass.
		return ((OverlayWebView) view).isHandlingKeys();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return overlay.shouldOverrideUrl(url);
	}
}
