/*
 * Turns seek bar movement into player seeks, expressed as fractions of the bar's maximum, and
 * records user activity on the parent layout.
 */
package com.melneza.ui;

import android.widget.SeekBar;

final class TrickplaySeekListener implements SeekBar.OnSeekBarChangeListener {
	final TrickplayController controller;

	TrickplaySeekListener(TrickplayController controller) {
		this.controller = controller;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
		// Clamps to the controller's maximum, which is the bound bar's max or 100 without one. The
		// fraction then uses this bar's own max, so 500 of 1000 seeks to 0.5.
		if (progress > controller.getMaxProgress())
			progress = controller.getMaxProgress();
		if (controller.player != null)
			controller.player.scheduleSeek((float) progress / seekBar.getMax(), isUser);
		if (isUser)
			controller.parent.updateLastTouch();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (controller.player != null)
			controller.player.onSeekStart();
		controller.parent.updateLastTouch();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (controller.player != null)
			controller.player.resumeAfterSeek((float) seekBar.getProgress() / seekBar.getMax());
		controller.parent.updateLastTouch();
	}
}
