/*
 * Injects one character key through Instrumentation as a down and up pair;
 * OverlayWebView.onKeyDown runs this on a new thread, not the UI thread.
 */
package com.melneza.ui;

import android.app.Instrumentation;

final class KeyInjector implements Runnable {
	final OverlayWebView overlay;
	private final int keyCode;
	private final Instrumentation instrumentation;
	
	KeyInjector(OverlayWebView webView, Instrumentation instrumentation, int keyCode)
			{ this.overlay = webView; this.instrumentation = instrumentation; this.keyCode = keyCode; }

	@Override
	public final void run() {
		instrumentation.sendCharacterSync(keyCode);
	}
}
