/*
 * Builds a Yahoo Japan search URL, query encoded as parameter p.
 */
package com.melneza.ui;

final class YahooUrlBuilder implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		return "http://search.yahoo.co.jp/search?p=" + UiUtils.urlEncode(query);
	}
}
