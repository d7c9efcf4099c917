/*
 * A transparent horizontal bar that places its child buttons side by side in fixed-size cells. The
 * cell size is held in static fields shared by every bar and is computed on first use.
 */
package com.melneza.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class ButtonBar extends LinearLayout {

	Activity activity;

    public static int padding = 4;
    /**
     * Zero means the sizes have not been computed yet; getButtonHeight fills in both the height
     * and the width.
     */
    public static int buttonHeight = 0;
    public static int buttonWidth = 0;

    public ButtonBar(Activity context) {
        super(context);
        activity = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.TRANSPARENT);
    }

	/**
	 * Computes the size once through PhysicalUnits.millimetersToPixels; the width is always twice the
	 * height.
	 */
	public static int getButtonHeight(Activity activity) {
		if (buttonHeight == 0) {
        	buttonHeight = (int)PhysicalUnits.millimetersToPixels(activity, 8);
        	buttonWidth = buttonHeight * 2;
        }
		return buttonHeight;
	}

    public final void layoutButtons() {
    	// Sizes the bar to hold exactly all of its children. getButtonHeight must have run first,
    	// because before that both sizes are zero.
    	layout(0, 0, buttonWidth * getChildCount(), buttonHeight);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Makes sure the static sizes are set before the loop uses them.
    	getButtonHeight(activity);
        int x = 0;
        // top and bottom margin 2
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            //adjust width according to field "buttonWidth"
            child.layout(x, 2, x + buttonWidth - 4, buttonHeight - 2);
            // For example, a 60-pixel height gives a 120-pixel width, so child i spans x from
            // 120*i to 120*i+116 and y from 2 to 58.
            x += buttonWidth;
        }
    }
}
