/*
 * A navigation button that, when activated, passes its label and a newly created engine to the
 * toolbar's search listener.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

abstract class EngineButton extends NavButton {

	/**
	 * Fixed query that serves as the label unless a subclass overrides getLabel.
	 */
	String query;

    EngineButton(BrowserToolbar owner, Context context, String label, String query, int id, View.OnClickListener listener, int color) {
        super(owner, context, label, id, listener, color);
        this.query = query;
    }

    @Override
    public void activate() {
        owner.searchListener.onSearch(getLabel(), createEngine());
    }

    public abstract SearchEngine createEngine();

    @Override
    public String getLabel() {
        return query;
    }
}
