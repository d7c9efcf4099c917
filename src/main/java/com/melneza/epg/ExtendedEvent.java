/*
 * A name and description pair, one per entry in EventMetaData's extended-event list; both start
 * null.
 */
package com.melneza.epg;

public final class ExtendedEvent {
	public String name;
	public String description;
}
