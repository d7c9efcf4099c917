/*
 * A blue toolbar button that, when activated, passes its fixed URL straight to the search
 * listener's onQuery, with no engine lookup.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class LinkButton 	extends NavButton {

    String url;
    
    LinkButton(BrowserToolbar owner, Context context, String text, int id, View.OnClickListener listener, String url) { 
    	super(owner, context, text, id, listener, BrowserToolbar.BLUE_ID );
    	this.url = url;
    }

    @Override
    public final void activate() {
        owner.searchListener.onQuery(url);
    }
}
