/*
 * A button labelled Yahoo!; creating its engine also sets SearchEngineFactory's provider to Yahoo
 * before returning a YahooUrlBuilder.
 */
package com.melneza.ui;

import android.content.Context;
import android.view.View;

final class YahooButton extends DefaultEngineButton {
    YahooButton(BrowserToolbar owner, Context context, int id, View.OnClickListener listener) {
        super(owner, context, "Yahoo!", id, listener);
    }

    @Override
    public final SearchEngine createEngine() {
        SearchEngineFactory.setProvider(SearchProvider.Yahoo);
        return new YahooUrlBuilder();
    }
}
