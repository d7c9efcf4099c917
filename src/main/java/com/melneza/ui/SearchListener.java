package com.melneza.ui;

/**
 * Receives queries and searches, and the page's home, back, forward, reload and stop buttons.
 */
interface SearchListener {
	void onQuery(String query);
	void onSearch(String query, SearchEngine engine);
	void onHome();
	void onReload();
	void onStopLoading();
	void onBack();
	void onForward();
};
