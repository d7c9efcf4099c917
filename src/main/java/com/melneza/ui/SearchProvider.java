/*
 * Search sites that SearchEngineFactory maps one-to-one onto URL builder classes.
 */
package com.melneza.ui;

public enum SearchProvider {
	Google,
	Yahoo,
	Bing,
	Wikipedia,
	YouTube,
	Twitter
}
