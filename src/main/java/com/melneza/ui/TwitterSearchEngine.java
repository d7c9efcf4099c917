/*
 * Builds a Twitter search URL from the URL-encoded query text.
 */
package com.melneza.ui;

final class TwitterSearchEngine implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		return "https://twitter.com/search?src=typd&q="+UiUtils.urlEncode(query);
	}
}
