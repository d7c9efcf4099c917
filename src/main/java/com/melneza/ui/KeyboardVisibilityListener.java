package com.melneza.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener
		implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View rootView;
	int previousHeight;
	final HdLayout outer;

	KeyboardVisibilityListener(HdLayout outer, View rootView) {
		this.outer = outer;
		this.rootView = rootView;
	}

	/**
	 * Treats any gap between the root height and the visible frame as a keyboard, and closes the
	 * keypad popup while it shows.
	 */
	@Override
	public final void onGlobalLayout() {
		Rect rect = new Rect();

		rootView.getWindowVisibleDisplayFrame(rect);

		int rootViewHeight = rootView.getRootView().getHeight();
		int heightDiff = rootViewHeight - (rect.bottom - rect.top);

		previousHeight = heightDiff;

		boolean isVisible = previousHeight != 0;

		outer.keyboardVisible = isVisible;

		if (isVisible && outer.keyPad != null) {
			outer.keyPad.dismissPopup();
		}
	}
}
