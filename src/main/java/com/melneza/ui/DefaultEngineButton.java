/*
 * An engine button whose label is the current query from the toolbar's meta panel rather than
 * fixed text. Its engine comes from SearchEngineFactory unless a subclass overrides createEngine
 * for one provider.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

class DefaultEngineButton extends EngineButton {
	DefaultEngineButton(BrowserToolbar owner, Context context, String label, int id, View.OnClickListener listener) {
        super(owner, context, label, null, id, listener, BrowserToolbar.GREEN_ID);
    }

    @Override
    public final String getLabel() {
        return owner.metaPanel.getQuery();
    }

    @Override
    public SearchEngine createEngine() {
        return SearchEngineFactory.createEngine();
    }
}
