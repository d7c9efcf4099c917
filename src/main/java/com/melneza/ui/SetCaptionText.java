package com.melneza.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Sets the caption text over the video on the UI thread, creating its view the first time.
 */
final class SetCaptionText implements Runnable {
	private final String text;
	final HdLayout layout;

	SetCaptionText(HdLayout layout, String text) {
		this.layout = layout;
		this.text = text;
	}

	@Override
	public final void run() {
		// The view is made once and reused, so its gravity, colour and shadow are set only on the
		// first run.
		if (layout.captionView == null) {
			layout.captionView = new TextView(layout.getContext());
			layout.captionView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			layout.captionView.setTextColor(Color.WHITE);
			layout.captionView.setShadowLayer(2, 1, 1, Color.BLACK);
			// Added last, so it is drawn above the layout's earlier children.
			layout.addView(layout.captionView);
		}
		layout.captionView.setText(text);
	}
}
