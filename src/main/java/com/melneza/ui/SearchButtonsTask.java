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
    	// The default provider's button comes first. Each button's index is the child count at the
    	// moment it is created, so the order of adds fixes the indexes.
    	if(SearchEngineFactory.defaultProvider == SearchProvider.Yahoo){
    		final NavButton yh = new YahooButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    		toolbar.addButton(yh);
    		final NavButton gb = new GoogleButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    		toolbar.addButton(gb);
    	}
    	else {
    		final NavButton gb = new GoogleButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    		toolbar.addButton(gb);
    		final NavButton yh = new YahooButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    		toolbar.addButton(yh);        		
    	}
    	final NavButton yb = new YouTubeButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    	toolbar.addButton(yb);
    	final NavButton wob = new WikipediaButton(toolbar, toolbar.activity, toolbar.buttonBar.getChildCount(), listener);
    	toolbar.addButton(wob);
    }
}
