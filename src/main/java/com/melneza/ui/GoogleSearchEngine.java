/*
 * Builds a google.co.jp search URL from the URL-encoded query text.
 */
package com.melneza.ui;

final class GoogleSearchEngine implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		return "http://www.google.co.jp/search?q="+UiUtils.urlEncode(query);
	}
}
