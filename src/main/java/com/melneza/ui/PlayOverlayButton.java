/*
 * Play or pause button drawn over the video. setPlaying swaps both its id and its icon, so
 * TrickplayController.onClick treats the next click as the opposite action.
 */
package com.melneza.ui;

import android.widget.ImageButton;

import com.melneza.magnezio.R;

public final class PlayOverlayButton extends ImageButton {
	final void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			setId(R.id.action_pause_over_video);
			setImageResource(R.drawable.ic_action_pause_over_video);
		} else {
			setId(R.id.action_play_over_video);
			setImageResource(R.drawable.ic_action_play_over_video);
		}
	}
	
	@Override
	public final void layout(int left, int top, int right, int bottom) {
		// Only 96-by-96 bounds are applied, the size TrickplayController lays it out at; any other
		// size leaves the bounds unchanged.
		if ((right - left == 96) && (bottom - top == 96))
			super.layout(left, top, right, bottom);
	}

	protected PlayOverlayButton() { super(null); }
}
