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
	public final boolean onConsoleMessage(ConsoleMessage paramConsoleMessage) {
		return super.onConsoleMessage(paramConsoleMessage);
	}
	

	@Override
	public final boolean onCreateWindow(WebView paramWebView,
			boolean paramBoolean1, boolean paramBoolean2,
			Message paramMessage) {
		return super.onCreateWindow(paramWebView, paramBoolean1,
				paramBoolean2, paramMessage);
	}

	/**
	 * Logs the alert and returns false, so the default WebView handling still runs.
	 */
	@Override
	public final boolean onJsAlert(WebView paramWebView,
			String paramString1, String paramString2,
			JsResult paramJsResult) {
		Log.e(overlay.logTag, "### onJsAlert(" + paramString1 + ", "
				+ paramString2 + ")");
		return false;
	}

	@Override
	public final void onProgressChanged(WebView paramWebView, int paramInt) {
		// Progress values are not passed on; the hook takes no arguments.
		overlay.onProgressUpdate();
	}
}
