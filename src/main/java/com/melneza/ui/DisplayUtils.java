/*
 * Static helpers that read the activity's default display: its size in pixels, its density,
 * whether it is currently taller than wide, and a value scaled against the screen diagonal. Most
 * metrics come from the window manager's default display. getRealSize prefers the display
 * manager's real size on API 17 and later, and falls back to the window metrics otherwise. None of
 * the methods keep state between calls.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

public final class DisplayUtils {
	public static boolean useDisplayAspect = false;

	/**
	 * Divides value by the screen diagonal in density-independent units. For example, a 1080x1920
	 * screen at density 3 is 360x640 dp, a diagonal of about 734, so 73.4 becomes about 0.1.
	 */
	public static float normalizeByDiagonal(Activity activity, float value) {
		final float screenDensity = getDensity(activity);
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		// The resources density and the default display density are read separately. A difference
		// is only logged, and the resources density is still used.
		if (screenDensity != metrics.density) {
			Log.e("", "???density mismatch???");
		}
		
		float width = metrics.widthPixels / screenDensity;
		float height = metrics.heightPixels / screenDensity;
		
		return value / ((float) Math.sqrt(width * width + height * height));
	}

	public static boolean isLegacyDevice() {
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isPortrait(Activity activity) {
		int currentOrientation;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int measuredWidth = metrics.widthPixels, measuredHeight = metrics.heightPixels;
		// devices whose natural orientation is portrait
		if (((rotation == Surface.ROTATION_0)
				|| (rotation == Surface.ROTATION_180)) && (measuredHeight > measuredWidth)
				|| (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (measuredWidth > measuredHeight))) {
			switch (rotation) {
			case Surface.ROTATION_0:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_0:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}
		return currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	}

	@SuppressWarnings("deprecation")
	public static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	@SuppressLint("NewApi")
	public static Point getRealSize(Activity activity) {
		Point realSize = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayManager manager = (DisplayManager)activity.getSystemService(Context.DISPLAY_SERVICE);
			if (manager != null) {
				Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
				if (display != null) {
					realSize = new Point();
					display.getRealSize(realSize);
				}
			}
		}
		
		if (realSize == null) {
			DisplayMetrics metrics = getMetrics(activity);
			realSize = new Point(metrics.widthPixels, metrics.heightPixels);
		}

		return realSize;
	}

	public static float getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}
}
