/*
 * Base view group for the player screen that sizes itself to a box fitted inside the device's real
 * screen size, which it reads from DisplayUtils.getRealSize. onMeasure keeps a 16:9 ratio unless
 * DisplayUtils.useDisplayAspect is set, in which case the box is the whole screen. onLayout places
 * no children, so HdLayout does that. getScale gives the factor that fits the design size on the
 * screen.
 */
package com.melneza.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

class AspectRatioLayout
		extends ViewGroup {
	Activity activity;
	public static float designWidth  = 1920.0f;
	public static float designHeight = 1080.0f;

	AspectRatioLayout(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public static Point getScreenSize(Activity activity) {
		return DisplayUtils.getRealSize(activity);
	}

	/**
	 * Takes the smaller axis ratio so the whole design fits. A 2560x1440 screen gives 1.333 on
	 * both axes; a 2560x1080 screen gives min(1.333, 1.0) = 1.0.
	 */
	public static float getScale(Activity activity) {
		Point p = DisplayUtils.getRealSize(activity);
		float scaleX = p.x / designWidth;
		float scaleY = p.y / designHeight;
		float scale;

		if (scaleX > scaleY) {
			scale = scaleY;
		} else {
			scale = scaleX;
		}
		return scale;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);

		Point screenSize = DisplayUtils.getRealSize(activity);
		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;
		float rectWidth;
		float rectHeight;

		// Without DisplayUtils.useDisplayAspect the measured size is the largest 16:9 box that fits the
		// real screen.
		if (DisplayUtils.useDisplayAspect) {
			rectWidth = screenSize.x;
			rectHeight = screenSize.y;
		} else {
			rectWidth = 16.0f;
			rectHeight = 9.0f;
		}

		int reductionWidth = 0;
		int reductionHeight = 0;

		int right = reductionWidth + screenWidth;
		int bottom = reductionHeight + screenHeight;
		int rviewWidth;
		int rviewHeight;
		int l, t;

		// Compares width and height in box units to find the tight side. A 2400x1080 screen gives
		// 150 against 120, so the else branch keeps height 1080, width 1080*16/9 = 1920 and left
		// (2400-1920)/2 = 240.
		if (right / rectWidth < bottom / rectHeight) {
			l = 0;
			t = 0;
			rviewWidth = right;
			rviewHeight = (int)(rectHeight * rviewWidth / rectWidth);
		} else {
			t = 0;
			rviewHeight = bottom;
			rviewWidth = (int)(rviewHeight * rectWidth / rectHeight);
			l = (reductionWidth + screenWidth - rviewWidth) / 2 + reductionWidth;
		}
		right = l + rviewWidth;
		bottom = t + rviewHeight;
		Rect rect = new Rect(l, t, right, bottom);

		setMeasuredDimension(rect.right - rect.left, rect.bottom - rect.top);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
