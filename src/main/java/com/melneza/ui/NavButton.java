/*
 * Base toolbar button. The constructor sets a text size of 2 mm converted to pixels, the id, the
 * click listener and the background colour. Subclasses define activate, and getLabel defaults to
 * the displayed text.
 */
package com.melneza.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

abstract class NavButton extends Button {
	final BrowserToolbar owner;
	
	public abstract void activate();

	NavButton(BrowserToolbar owner, Context context, String text, int id, View.OnClickListener listener, int color) {
		super(context);
		this.owner = owner;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, PhysicalUnits.millimetersToPixels(owner.activity, 2));
		setText(text);
		setId(id);
		setOnClickListener(listener);
		setBackgroundColor(color);
    }

	public String getLabel() {
		return getText().toString();
	}
}
