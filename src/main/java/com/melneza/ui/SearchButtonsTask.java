/*
 * Appends four search buttons to the toolbar on the UI thread: Yahoo first when it is the default
 * provider and Google first otherwise, then the other of the two, then YouTube and Wikipedia. Each
 * button is built with the bar's current child count, which is the position addButton then gives
 * it, and with the listener passed in.
 */
package com.melneza.ui;

import android.view.View;

final class SearchButtonsTask implements Runnable {
	private final View.OnClickListener listener;
	final BrowserToolbar toolbar;
	SearchButtonsTask(final BrowserToolbar toolbar, final View.OnClickListener listener) { 
		this.toolbar = toolbar;
		this.listener = listener;
	}
    @Override
	public final void run(){
    	if(SearchEngineFactory.defaultProvider == SearchProvider.Yahoo){
    		toolbar.addButton(new YahooButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    		toolbar.addButton(new GoogleButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    	}
    	else {
    		toolbar.addButton(new GoogleButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    		toolbar.addButton(new YahooButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    	}
    	toolbar.addButton(new YouTubeButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    	toolbar.addButton(new WikipediaButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener));
    }
}
