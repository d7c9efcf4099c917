/*
 * Touch position in the parent's coordinates (view offset plus event offset) and in raw screen
 * coordinates. computeOffset stores their difference, which is the parent's screen origin. reset
 * marks only the parent coordinates with -30000, which KeyPad reads as unset.
 */
package com.melneza.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchPoint {
	public int viewX, viewY;
	public int rawX, rawY;
	final KeyPad owner;

	TouchPoint(KeyPad owner) {
		this.owner = owner;
		reset();
	}

	final void reset() {
		viewY = -30000;
		viewX = -30000;
	}

	final void update(View view, MotionEvent event) {
		viewX = (int) view.getX() + (int) event.getX();
		viewY = (int) view.getY() + (int) event.getY();
		rawX = (int) event.getRawX();
		rawY = (int) event.getRawY();
	}

	final void copyFrom(TouchPoint other) {
		viewX = other.viewX;
		viewY = other.viewY;
		rawX = other.rawX;
		rawY = other.rawY;
	}

	final void computeOffset(KeyPadOffset offset) {
		offset.x = rawX - viewX;
		offset.y = rawY - viewY;
	}

	@Override
	public final String toString() {
		return String.format("x: %d, y: %d, rawX: %d, rawY: %d", viewX, viewY, rawX, rawY);
	}
}
