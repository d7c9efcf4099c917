/*
 * Chrome client for OverlayWebView. Page progress is forwarded to the overlay's onProgressUpdate
 * hook, and JavaScript alerts are logged under the overlay's tag; the other overrides defer to the
 * base class.
 */
package com.melneza.ui;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OverlayChromeClient extends WebChromeClient {
	final OverlayWebView overlay;

	OverlayChromeClient(OverlayWebView webView) {
		overlay = webView;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return super.onConsoleMessage(consoleMessage);
	}
	

	@Override
	public final boolean onCreateWindow(WebView view,
			boolean isDialog, boolean isUserGesture,
			Message resultMsg) {
		return super.onCreateWindow(view, isDialog,
				isUserGesture, resultMsg);
	}

	@Override
	public final boolean onJsAlert(WebView view,
			String url, String message,
			JsResult result) {
		// Returning false leaves the alert to the WebView's default handling once it has been
		// logged.
		Log.e(overlay.logTag, "### onJsAlert(" + url + ", "
				+ message + ")");
		return false;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		overlay.onProgressUpdate();
	}
}
