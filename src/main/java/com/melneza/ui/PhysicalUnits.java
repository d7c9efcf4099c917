/*
 * Converts millimeters to pixels using the mean of x and y dpi; 10 mm at 320 dpi is about 126 px.
 */
package com.melneza.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class PhysicalUnits {
	public static float millimetersToPixels(Activity activity, float value) {
		DisplayMetrics metrics = DisplayUtils.getMetrics(activity);
		float dpi = (metrics.xdpi + metrics.ydpi) / 2.0f;
		return value * dpi / 25.4f;
	}
}
