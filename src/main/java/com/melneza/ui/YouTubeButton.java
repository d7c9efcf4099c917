/*
 * A button labelled YouTube; creating its engine also sets SearchEngineFactory's provider to
 * YouTube before returning a YouTubeUrlBuilder.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class YouTubeButton extends DefaultEngineButton {
    YouTubeButton(BrowserToolbar owner, Context context, int id, View.OnClickListener listener) {
        super(owner, context, "YouTube", id, listener);
    }

    @Override
    public SearchEngine createEngine() {
        SearchEngineFactory.setProvider(SearchProvider.YouTube);
        return new YouTubeUrlBuilder();
    }
}
