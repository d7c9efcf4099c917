package com.melneza.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Makes the view focusable on first touch, then passes the touch on as a click.
 */
final class TouchFocusListener implements View.OnTouchListener {
	final PlayerWebView owner;

    TouchFocusListener(PlayerWebView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.setFocusable(true);
        owner.setFocusableInTouchMode(true);
        owner.requestFocus();
        // A gesture clicks once, as it ends; the click result is returned as whether the touch
        // was consumed.
        return event.getAction() == MotionEvent.ACTION_UP && owner.performClick();
    }
}
