/*
 * Sets the owner's longPressed flag and returns false, so the long click is not consumed and
 * default handling still runs.
 */
package com.melneza.ui;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener {
	final PlayerWebView owner;

	LongClickListener(PlayerWebView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.longPressed = true;
        return false;
    }
}
