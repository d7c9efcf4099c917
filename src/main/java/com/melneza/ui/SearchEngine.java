/*
 * Turns a search query into a URL for one search site.
 */
package com.melneza.ui;

interface SearchEngine {
	String buildSearchUrl(String query);
}
