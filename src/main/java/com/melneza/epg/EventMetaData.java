/*
 * Holds one programme event's title, text, timing and event id, the ids of its service, an
 * affiliation id and a list of extended events. reset clears the event fields and the list for
 * reuse while the service ids and the affiliation id keep their values. toString renders
 * everything as an XML-like string with the ids in hexadecimal.
 */
package com.melneza.epg;

import java.util.ArrayList;

public final class EventMetaData {
	public ArrayList<ExtendedEvent> extendedEvents;

	public EventMetaData() {
		// Fields that reset leaves alone start at Java defaults: the ids are 0, so
		// hasTransportStreamId is false.
		reset();
	}

	public String transportStreamName;

	public String title;
	public String text;
	public int startTime;
	public int duration;
	public int eventId;

	public int networkId;
	public int transportStreamId;
	public int serviceId;

	public int affiliationId;

	/**
	 * Only ids 0 to 7 have names; any other value, including a negative one, gives "unknown".
	 */
	public static final String affiliationName(final int id) {
		switch (id) {
		case 0:
			return "ＮＨＫ総合";
		case 1:
			return "ＮＨＫ教育";
		case 2:
			return "日本テレビ放送網";
		case 3:
			return "東京放送";
		case 4:
			return "フジテレビジョン";
		case 5:
			return "テレビ朝日";
		case 6:
			return "テレビ東京";
		case 7:
			return "サンテレビジョン";
		}
		return "unknown";
	}

	public final boolean hasTransportStreamId() {
		// Zero means absent here, so a stream id that really is 0 reads as missing.
		return transportStreamId != 0;
	}

	/**
	 * Clears the event fields and starts a fresh extended-event list. The network, transport
	 * stream and service ids and the affiliation id keep their values.
	 */
	public final void reset() {
		// A new list rather than clear(), so a list taken from this object earlier keeps its
		// entries.
		extendedEvents = new ArrayList<ExtendedEvent>();

		transportStreamName = "";

		title = "";
		eventId = 0;
		startTime = 0;
		duration = 0;
		text = "";

	}

	@Override
	public final String toString() {

		// %04x pads to at least four hex digits: service id 1024 prints as 0x0400, and values
		// above 0xffff print wider.
		String result = "<EventMetaData" + " tsName='" + transportStreamName + "'" + " affiliation_id='" + affiliationName(affiliationId) + "'" + " name='" + title + "'" + " text='" + text + "'" + " network_id='" + String.format("0x%04x", networkId) + "'" + " transport_stream_id='" + String.format("0x%04x", transportStreamId) + "'" + " service_id='" + String.format("0x%04x", serviceId) + "'" + " event_id='" + String.format("0x%04x", eventId) + "'" + ">";
		for (int i = 0; i < extendedEvents.size(); ++i) {

		result += "<extended-event name='" + extendedEvents.get(i).name + "' description='" + extendedEvents.get(i).description + "'/>";
		}
		result += "</EventMetaData>";

		return result;
	}
}
