/*
 * Timer-thread task that hands each tick to the UI thread through postAutoHide.
 */
package com.melneza.ui;

import java.util.TimerTask;

final class AutoHideTimerTask
		extends TimerTask {
	final HdLayout owner;

	AutoHideTimerTask(HdLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.postAutoHide();
	}
}
