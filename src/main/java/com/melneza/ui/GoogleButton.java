/*
 * A button labelled Google; creating its engine also sets SearchEngineFactory's provider to Google
 * before returning a GoogleSearchEngine.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class GoogleButton extends DefaultEngineButton {
	GoogleButton(BrowserToolbar owner, Context context, int id, View.OnClickListener listener) {
        super(owner, context, "Google", id, listener);
    }

    @Override
    public SearchEngine createEngine() {
        SearchEngineFactory.setProvider(SearchProvider.Google);
        return new GoogleSearchEngine();
    }
}
