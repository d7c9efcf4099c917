/*
 * Empties the toolbar's button bar and lays it out again; clearButtons posts this task to the UI
 * thread.
 */
package com.melneza.ui;

final class ClearButtonsTask implements Runnable {
	final BrowserToolbar toolbar;
	ClearButtonsTask(final BrowserToolbar toolbar) { this.toolbar = toolbar; }
    @Override
	public final void run(){
    	toolbar.buttonBar.removeAllViews();   	
    	toolbar.buttonBar.layoutButtons();
    }
}
