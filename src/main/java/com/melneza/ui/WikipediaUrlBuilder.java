/*
 * Builds a Japanese Wikipedia page URL from the encoded query.
 */
package com.melneza.ui;

final class WikipediaUrlBuilder implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		return "http://ja.wikipedia.org/wiki/" + UiUtils.urlEncode(query);
	}
}
