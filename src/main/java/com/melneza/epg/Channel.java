/*
 * Identifies one broadcast service by its network, transport stream and service ids, plus a web
 * address and a tag; ChannelGuide matches all three ids to pick the address.
 */
package com.melneza.epg;

final class Channel {
	public int networkId;
	public int transportStreamId;
	public int serviceId;
	public String url;
	public String tag;

	public Channel(final int netId, 
			final int streamId, 
			final int serviceId, 
			final String url, 
			final String  tag) {
		this.networkId = netId;
		this.transportStreamId = streamId;
		this.serviceId = serviceId;
		this.url = url;
		this.tag = tag;
	}
}
