/*
 * A button whose text is also its fixed query. Activating it first copies that query into the meta
 * panel, then searches with the factory's current engine.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class SearchButton extends EngineButton {
	SearchButton(BrowserToolbar owner, Context context, String text, int id, View.OnClickListener listener, int color) {
        super(owner, context, text, text, id, listener, color);
    }

    @Override
    public void activate() {
    	owner.metaPanel.setQuery(getLabel());
        super.activate();
    }

    @Override
    public SearchEngine createEngine() {
        return SearchEngineFactory.createEngine();
    }
}
