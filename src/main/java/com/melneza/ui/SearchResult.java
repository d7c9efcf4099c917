package com.melneza.ui;

import java.util.ArrayList;

import com.melneza.epg.EventMetaData;

/**
 * Plain holder filled by EventTextParser.buildResult, with channelUrl set later. names stays null until a
 * name is found.
 */
public final class SearchResult {
	public EventMetaData event;

	public String channelUrl;
	public String officialUrl;
	public ArrayList<String> names;
}
