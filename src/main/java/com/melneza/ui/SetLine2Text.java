/*
 * Posted to the UI thread by setLine2; sets the second text line, and does nothing if bindClicks
 * found no such view.
 */
package com.melneza.ui;

final class SetLine2Text implements Runnable {
	private final String text;
	final TrickplayController controller;
	
	SetLine2Text(TrickplayController controller, String text) {
		this.controller = controller;
		this.text = text;
	}

	@Override
	public final void run() {
		if (controller.line2View != null)
			controller.line2View.setText(text);
	}
}
