/*
 * A GridLayout that, after the normal grid pass, lays its children out again in one row of equal
 * slices of a static cell size. The size is shared by every instance and is set by getCellSize.
 */
package com.melneza.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class MetaGridLayout extends GridLayout {

    /**
     * Zero until getCellSize runs; onLayout divides it by the column count.
     */
    private static int cellSize = 0;
    
    public MetaGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaGridLayout(Context context) {
        super(context);
    }

    /**
     * The first call computes the size from 24 through PhysicalUnits.millimetersToPixels and caches it;
     * later calls return the cached value whatever activity is passed.
     */
    public static int getCellSize(Activity activity) {
        if (cellSize == 0) {
            cellSize = (int) PhysicalUnits.millimetersToPixels(activity, 24);
        }
        return cellSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass pass runs first, and the loop below then overwrites its child positions.
        super.onLayout(changed, l, t, r, b);
        int columns = getColumnCount();
        // For example, a 240-pixel cell with 4 columns gives 60-pixel slices, so the children
        // start at l, l+60, l+120 and so on. Integer division drops any remainder.
        int cellWidth = cellSize / columns;
        // The layout's full height, which becomes each child's height.
        int y = b - t;
        int x = l;
        int i;
        for (i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, t, x + cellWidth, t + y);
            x += cellWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);        
    }
}
