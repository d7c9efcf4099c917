/*
 * A SeekBar that, once given an activity, ignores the width its parent offers and spans the screen
 * width minus 120 pixels from its left edge.
 */
package com.melneza.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TrickplaySeekBar extends SeekBar {

    Activity activity;

    public TrickplaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickplaySeekBar(Context context) {
        super(context);
    }

    final void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        int w = r - l;
        if (activity != null) {
            // For example, a 1920-pixel-wide screen gives a width of 1800, so the bar ends at
            // l+1800. If reading the screen size throws, the parent's width r-l is kept.
            try {
            	w = HdLayout.getScreenSize(activity).x - 120;
            } 
            catch (Exception e) {
            }
        }
        super.layout(l, t, l+w, b);
    }
}
