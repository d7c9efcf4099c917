/*
 * Keypad state kept across KeyPad instances: visibility, orientation, gravity, first touch, popup
 * position and drag offset.
 */
package com.melneza.ui;

import android.view.Gravity;

final class KeyPadState {
	final KeyPad owner;

	boolean visible = false;
	boolean landscape = true;
	int gravity = Gravity.RIGHT|Gravity.BOTTOM;
	TouchPoint lastTouch;
	KeyPadOffset position;
	KeyPadOffset dragOffset;

	KeyPadState(KeyPad owner) {
		this.owner = owner;
		lastTouch = new TouchPoint(owner);
		position = new KeyPadOffset(owner);
		dragOffset = new KeyPadOffset(owner);
	}
};
