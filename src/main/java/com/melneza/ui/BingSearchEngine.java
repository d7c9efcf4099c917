/*
 * Builds a search URL by appending the URL-encoded query to a fixed search address.
 */
package com.melneza.ui;

final class BingSearchEngine implements SearchEngine {

    @Override
    public String buildSearchUrl(String query) {
        return "http://www.bing.com/search?q=" + UiUtils.urlEncode(query);
    }
}
