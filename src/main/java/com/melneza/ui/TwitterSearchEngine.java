package com.melneza.ui;

final class TwitterSearchEngine implements SearchEngine {
	@Override
	public final String buildSearchUrl(String query) {
		// The query is appended as given, with no encoding.
		return "https://twitter.com/search?src=typd&q="+query;
	}
}
