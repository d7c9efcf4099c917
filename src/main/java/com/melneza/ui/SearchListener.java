package com.melneza.ui;

/**
 * Receives query, search, playback and visibility events from the overlay.
 */
interface SearchListener {
	void onQuery(String query);
	void onSearch(String query, SearchEngine engine);
	void onDismiss();
	void onPlay();
	void onStop();
	void onShow();
	void onHide();
};
