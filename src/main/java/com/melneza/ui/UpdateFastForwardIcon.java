/*
 * Posted to the UI thread by TrickplayController to show a fast-forward step on its button. Speeds
 * 1, 2, 4 and 8 each set the matching id and icon, and that id later decides the speed onClick
 * applies. Any other value leaves the button unchanged.
 */
package com.melneza.ui;

import com.melneza.magnezio.R;

final class UpdateFastForwardIcon implements Runnable {
	private final int speed;
	final TrickplayController controller;
	
	UpdateFastForwardIcon(TrickplayController controller, int speed) {
		this.controller = controller;
		this.speed = speed;
	}

	@Override
	public final void run() {
		// For 1, 2, 4 and 8, fastForwardButton must already have been bound by bindClicks.
		switch (speed) {
		case 2:
			controller.fastForwardButton.setId(R.id.action_fast_forwardx2);
			controller.fastForwardButton
					.setImageResource(R.drawable.ic_action_fast_forwardx2);
			break;
		case 4:
			controller.fastForwardButton.setId(R.id.action_fast_forwardx4);
			controller.fastForwardButton
					.setImageResource(R.drawable.ic_action_fast_forwardx4);
			break;
		case 8:
			controller.fastForwardButton.setId(R.id.action_fast_forwardx8);
			controller.fastForwardButton
					.setImageResource(R.drawable.ic_action_fast_forwardx8);
			break;
		case 1:
			controller.fastForwardButton.setId(R.id.action_fast_forward);
			controller.fastForwardButton
					.setImageResource(R.drawable.ic_action_fast_forward);
			break;
		default:
			break;
		}
	}
}
