/*
 * Routes touches on the overlay back through its own onTouchEvent; enableTouch installs it in
 * place of ChildTouchListener.
 */
package com.melneza.ui;

import android.view.MotionEvent;
import android.view.View;

final class OverlayTouchListener implements View.OnTouchListener {
	final OverlayWebView overlay;
	
	OverlayTouchListener(OverlayWebView webView) { overlay = webView; }

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return overlay.onTouchEvent(event);
	}
}
