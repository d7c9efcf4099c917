/*
 * Runs autoHide on a forced request, or after 3000 idle ms with no button held.
 */
package com.melneza.ui;

import java.util.Date;

final class AutoHideRunnable
		implements Runnable {
	final HdLayout owner;

	AutoHideRunnable(HdLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.hideRequested || owner.pressCount <= 0 && new Date().getTime() - owner.lastTouchTime >= 3000) {
			owner.autoHide();
		}
	}
}
