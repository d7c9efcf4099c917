/*
 * Creates a search URL builder for the provider held in shared static state. setProvider changes
 * which builder later createEngine calls return, starting from Yahoo.
 */
package com.melneza.ui;

final class SearchEngineFactory {
	public static final SearchProvider defaultProvider = SearchProvider.Yahoo;

	static SearchProvider provider = defaultProvider;

	public static SearchEngine createEngine() {
		SearchEngine generator;
		switch(provider) {
		case Bing:      generator = new BingSearchEngine();      break;	
		case Google:    generator = new GoogleSearchEngine();    break;	
		case Twitter:   generator = new TwitterSearchEngine();   break;	
		case Wikipedia: generator = new WikipediaUrlBuilder();   break;	
		case Yahoo:     generator = new YahooUrlBuilder();       break;	
		case YouTube:   generator = new YouTubeUrlBuilder();     break;	
		// For a provider not listed above, falls back to the builder for defaultProvider.
		default:
			if (defaultProvider == SearchProvider.Yahoo)
				 generator = new YahooUrlBuilder();
			else generator = new GoogleSearchEngine();
		}
		return generator;
	}

	public static void setProvider(SearchProvider provider) { SearchEngineFactory.provider = provider; }
}
