/*
 * Posted to the UI thread by setLine1; sets the first text line, and does nothing if bindClicks
 * found no such view.
 */
package com.melneza.ui;

final class SetLine1Text implements Runnable {
	private final String text;
	final TrickplayController controller;
	
	SetLine1Text(TrickplayController controller, String text) {
		this.controller = controller;
		this.text = text;
	}
	
	@Override
	public final void run() {
		if (controller.line1View != null)
			controller.line1View.setText(text);
	}
}
