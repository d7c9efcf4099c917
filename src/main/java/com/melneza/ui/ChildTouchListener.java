/*
 * Forwards every touch on the overlay web view to its touchTarget view and returns whatever that
 * view reports.
 */
package com.melneza.ui;

import android.view.MotionEvent;
import android.view.View;

final class ChildTouchListener implements View.OnTouchListener {
	final OverlayWebView overlay;
	
	ChildTouchListener(OverlayWebView webView) { overlay = webView; }

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return overlay.touchTarget.onTouchEvent(event);
	}
}
