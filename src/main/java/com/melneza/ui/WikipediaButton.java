/*
 * A button labelled Wikipedia; creating its engine also sets SearchEngineFactory's provider to
 * Wikipedia before returning a WikipediaUrlBuilder.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class WikipediaButton extends DefaultEngineButton {
    WikipediaButton(BrowserToolbar owner, Context context, int id, View.OnClickListener listener) {
        super(owner, context, "Wikipedia", id, listener);
    }

    @Override
    public SearchEngine createEngine() {
        SearchEngineFactory.setProvider(SearchProvider.Wikipedia);
        return new WikipediaUrlBuilder();
    }
}
