/*
 * On every global layout, treats any gap between the root view's height and the visible window
 * frame as the soft keyboard. It stores the result in layout.keyboardVisible and dismisses the
 * keypad popup while the keyboard shows.
 */
package com.melneza.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener
		implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View rootView;
	int keyboardHeight;
	final HdLayout layout;

	KeyboardVisibilityListener(HdLayout layout, View rootView) {
		this.layout = layout;
		this.rootView = rootView;
	}

	@Override
	public final void onGlobalLayout() {
		Rect rect = new Rect();

		rootView.getWindowVisibleDisplayFrame(rect);

		int rootViewHeight = rootView.getRootView().getHeight();
		int heightDiff = rootViewHeight - (rect.bottom - rect.top);

		keyboardHeight = heightDiff;

		boolean isVisible = keyboardHeight != 0;

		layout.keyboardVisible = isVisible;

		if (isVisible && layout.keyPad != null) {
			layout.keyPad.dismissPopup();
		}
	}
}
