/*
 * Floating keypad shown in a non-focusable PopupWindow, inflated in a horizontal or vertical
 * layout. The user can drag it by its KeyPadButton keys or snap it to a corner. Orientation,
 * gravity, position and visibility live in static fields and a static KeyPadState, so a new KeyPad
 * reopens where the last one was. hide saves that state through syncSharedState, and show restores
 * it before placing the popup. onTouch moves the popup while a button is dragged and swallows the
 * release of a long enough drag.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melneza.magnezio.R;

@SuppressWarnings("deprecation")
@SuppressLint("ClickableViewAccessibility")
public class KeyPad
		implements View.OnClickListener, View.OnTouchListener {
	PopupWindow popup;
	ViewGroup container;

	Activity activity;
	View anchor;
	int backgroundColor = Color.argb(0, 0, 0, 0);

	/**
	 * startPoint holds the first touch seen, or -30000 until then. touchPoint is the current press
	 * and lastPoint the previous move. The offsets store the screen-minus-parent position for each
	 * of them.
	 */
	TouchPoint startPoint = new TouchPoint(this);
	KeyPadOffset startOffset = new KeyPadOffset(this);
	TouchPoint touchPoint = new TouchPoint(this);
	TouchPoint lastPoint = new TouchPoint(this);
	KeyPadOffset moveOffset = new KeyPadOffset(this);
	TouchPoint currentPoint = new TouchPoint(this);
	KeyPadOffset delta = new KeyPadOffset(this);

	/**
	 * Static, so every KeyPad in the process shares it; the first constructor creates it.
	 */
	static KeyPadOffset sharedOffset;
	static KeyPadState sharedState;
	static boolean landscape = true;
	static int gravity = Gravity.TOP|Gravity.LEFT;

		boolean dragged = false;
		float totalDistance = 0;

	public KeyPad(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
		if (sharedOffset == null) {
			sharedOffset = new KeyPadOffset(this);
		}
		if (sharedState == null) {
			// The first state takes the static landscape value and TOP|LEFT gravity, with visible
			// false because the popup does not exist yet.
			sharedState = new KeyPadState(this);
			syncSharedState();
		}
		createPopup();
	}

	/**
	 * Every view gets the click listener, but only views whose class is exactly KeyPadButton get
	 * the drag listener. The cast fails on leaf views, which ends the recursion.
	 */
	private void attachListeners(View view) {
		try {
			if (view != null) {
				view.setOnClickListener(this);
				if (view.getClass() == KeyPadButton.class) {
					view.setOnTouchListener(this);
				}
			}
			ViewGroup vg = (ViewGroup) view;

			for (int i = 0; i < vg.getChildCount(); ++i) {
				attachListeners(vg.getChildAt(i));
			}
		} catch (ClassCastException e) {}
	}

	@SuppressLint("RtlHardcoded")
	private static boolean isBottomGravity() {
		// Compares the vertical gravity bits with Gravity.BOTTOM. When they match, vertical
		// offsets count from the bottom edge, so onTouch and onClick flip their sign.
		return (gravity & 0xf0) == Gravity.BOTTOM;
	}

	@SuppressLint("RtlHardcoded")
	private static boolean isRightGravity() {
		return (gravity & 0x0f) == Gravity.RIGHT;
	}

	private void syncSharedState() {
		sharedState.visible = popup != null && popup.isShowing();
		sharedState.landscape = landscape;
		sharedState.gravity = gravity;
		sharedState.lastTouch.copyFrom(startPoint);
		sharedState.position.copyFrom(sharedOffset);
		sharedState.dragOffset.copyFrom(startOffset);
	}

	@SuppressLint("InflateParams")
	private void createPopup() {
		// The inflated container is reused across popups; only the orientation key clears it to
		// force a new layout.
		if (container == null) {
			container = (ViewGroup) activity.getLayoutInflater().inflate(landscape ? R.layout.keypad_h_mini : R.layout.keypad_v_mini, null);
			attachListeners(container);
		}
		// Not focusable, so key events stay with the activity window.
		popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
	}

	/**
	 * Reloads every shared value before showing, so a KeyPad built after another was hidden opens
	 * at that one's position and gravity.
	 */
	public void show() {
		landscape = sharedState.landscape;
		gravity = sharedState.gravity;
		startPoint.copyFrom(sharedState.lastTouch);
		sharedOffset.copyFrom(sharedState.position);
		startOffset.copyFrom(sharedState.dragOffset);
		if (popup == null) {
			createPopup();
		}
		popup.showAtLocation(anchor, gravity, sharedOffset.x, sharedOffset.y);
	}

	/**
	 * Saves state before dismissing, so visible records whether the popup was showing. Dropping
	 * popup makes the next show build a new window.
	 */
	public void hide() {
		syncSharedState();
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
	}

	public final void restoreIfShown() {
		if (sharedState.visible) {
			show();
		}
	}

	/**
	 * Unlike hide, saves no position and marks the keypad hidden, so restoreIfShown leaves it
	 * closed.
	 */
	public final void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
		sharedState.visible = false;
	}

	public final boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	@Override
	public void onClick(View view) {
		// Corner keys pass plus or minus the full screen size, with signs flipped by the current
		// gravity. At TOP|LEFT on 1920x1080, key_tl asks for (-1920, -1080) and key_br for (1920,
		// 1080). A size of -1 keeps the current size.
		Point screenSize = HdLayout.getScreenSize(activity);
		int x = screenSize.x;
		int y = screenSize.y;
		int w = -1;
		int h = -1;

		if (!isRightGravity()) {
			x = -x;
		}
		if (!isBottomGravity()) {
			y = -y;
		}

		switch (view.getId()) {
			case R.id.key_drag:
				// Orientation is flipped and positions are reset before hide saves the state, and
				// the container is cleared after it. show then reinflates the other layout at the
				// start position.
				landscape = !landscape;
			        startPoint.reset();
			        sharedOffset.reset();
			        startOffset.reset();
				hide();
				container = null;
				show();
				break;
			case R.id.key_tl:
				popup.update(x, y, w, h, true);
				break;
			case R.id.key_tr:
				popup.update(-x, y, w, h, true);
				break;
			case R.id.key_bl:
				popup.update(x, -y, w, h, true);
				break;
			case R.id.key_br:
				popup.update(-x, -y, w, h, true);
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				{
					dragged = false;
					totalDistance = 0;
					touchPoint.update(view, event);
					// -30000 marks an unset start point, so only the first press after a reset
					// fixes startOffset.
					boolean initialized = startPoint.viewX != -30000 && startPoint.viewY != -30000;

					if (!initialized) {
						startPoint.copyFrom(touchPoint);
						startPoint.computeOffset(startOffset);
					}
					touchPoint.computeOffset(moveOffset);
					lastPoint.copyFrom(touchPoint);
					break;
				}
			case MotionEvent.ACTION_MOVE:
				{
					currentPoint.update(view, event);

					boolean moved = currentPoint.rawX != lastPoint.rawX || currentPoint.rawY != lastPoint.rawY;

					if (moved) {
						// The new offset is the raw movement since the press plus the shift of the
						// parent's screen origin since the first press, negated on axes anchored
						// right or bottom. Pressing at (500,300) and moving to (540,320) with
						// equal offsets gives (40,20), or (-40,-20) at RIGHT|BOTTOM.
						delta.x = currentPoint.rawX - touchPoint.rawX;
						delta.y = currentPoint.rawY - touchPoint.rawY;
						delta.x += moveOffset.x - startOffset.x;
						delta.y += moveOffset.y - startOffset.y;
						if (isRightGravity()) {
							delta.x = -delta.x;
						}
						if (isBottomGravity()) {
							delta.y = -delta.y;
						}
						popup.update(delta.x, delta.y, -1, -1);
						sharedOffset.copyFrom(delta);
						lastPoint.copyFrom(currentPoint);
						dragged = true;

						// Each move event adds the distance from the press point, not from the
						// last move.
						float dx = touchPoint.rawX - currentPoint.rawX;
						float dy = touchPoint.rawY - currentPoint.rawY;

						totalDistance += FloatMath.sqrt(dy * dy + dx * dx);
					}
					break;
				}
			case MotionEvent.ACTION_UP:
				// Consume the release after a drag so it does not count as a click
				if (dragged && view.getClass() == KeyPadButton.class && DisplayUtils.normalizeByDiagonal(activity, totalDistance) >= 0.1f) {
						// Reached only when DisplayUtils.normalizeByDiagonal gives 0.1 or more for
						// the summed distance. Returning false elsewhere lets the click listener
						// fire.
						return true;
				}
				break;
		}
		return false;
	}
}
