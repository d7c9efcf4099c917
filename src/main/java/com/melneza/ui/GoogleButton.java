package com.melneza.ui;

import android.content.Context;
import android.view.View;

/**
 * Sets Google as the provider before creating its engine.
 */
final class GoogleButton extends DefaultEngineButton {
	final BrowserToolbar owner4;

	GoogleButton(BrowserToolbar owner2, Context context, int id, View.OnClickListener listener) {
        super(owner2, context, "Google", id, listener);
        owner4 = owner2;
    }

    @Override
    public SearchEngine createEngine() {
        // The provider is changed each time an engine is created.
        SearchEngineFactory.setProvider(SearchProvider.Google);
        return new GoogleSearchEngine();
    }
}
