/*
 * Builds a YouTube search URL with the encoded query as search_query.
 */
package com.melneza.ui;

final class YouTubeUrlBuilder implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		return "http://www.youtube.com/results?search_query=" + UiUtils.urlEncode(query);
	}
}
