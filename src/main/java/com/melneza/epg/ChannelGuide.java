/*
 * Maps an event's network, transport stream and service ids to a web address. A static table is
 * filled on the first lookup, keyed by service id, and later lookups reuse it. Each lookup scans
 * the entries and needs all three ids to match, returning null when none does.
 */
package com.melneza.epg;

import android.util.SparseArray;

public final class ChannelGuide {

	// Channel table keyed by service id, built on first lookup.
	static SparseArray<Channel> channels = null;

	/**
	 * meta must be non-null, since its ids are read while scanning the table.
	 */
	public static String findChannelUrl(final EventMetaData meta) {
		if (channels == null) {
			channels = new SparseArray<Channel>();

			// put() replaces any entry with the same service id, so a repeated service id would
			// drop the earlier channel; every service id listed here is distinct.
			register(new Channel(32592, 32592, 10240, "http://www.nhk.or.jp/", "#nhk"));
			register(new Channel(32593, 32593, 10248, "http://www.nhk.or.jp/e-tele/", "#etv"));
			register(new Channel(32690, 32690, 4112, "http://www.hbc.co.jp/smp/index.html", "#hbc"));
			register(new Channel(32691, 32691, 4120, "http://www.stv.ne.jp/", "#stv"));
			register(new Channel(32692, 32692, 4128, "http://www.htb.co.jp/", "#htb"));
			register(new Channel(32693, 32693, 4136, "http://uhb.jp/", "#uhb"));
			register(new Channel(32694, 32694, 4144, "http://www.tv-hokkaido.co.jp/", "#tvh"));
			// These entries share network id 4 and differ only in stream and service ids, so a
			// network id alone cannot pick one.
			register(new Channel(4, 16625, 101, "http://www.nhk.or.jp/bs/", "#nhkbs1"));
			register(new Channel(4, 16626, 103, "http://www.nhk.or.jp/bs/", "#nhkbsp"));
			register(new Channel(4, 16592, 141, "http://www.bs4.jp/", "#bs4"));
			register(new Channel(4, 16400, 151, "http://www.bs-asahi.co.jp/", "#bsasahi"));

			
			register(new Channel(32736, 32736, 1024, "http://www.nhk.or.jp/", "#nhk"));
			register(new Channel(32737, 32737, 1032, "http://www.nhk.or.jp/e-tele/", "#etv"));
			register(new Channel(32375, 32375, 24632, "http://www.tvk-yokohama.com/", "#tvk"));

			

			register(new Channel(32738, 32738, 1040, "http://www.ntv.co.jp/", "#ntv"));
			register(new Channel(32741, 32741, 1064, "http://www.tv-asahi.co.jp/", "#tvasahi"));
			register(new Channel(32739, 32739, 1048, "http://www.tbs.co.jp/", "#tbs"));

			register(new Channel(32742, 32742, 1072, "http://www.tv-tokyo.co.jp/", "#tvtokyo"));
			register(new Channel(32740, 32740, 1056, "http://www.fujitv.co.jp/", "#fujitv"));
		}

		if (channels != null) {
			// valueAt walks the entries in ascending service-id order. For example, ids 4, 16625
			// and 101 match the first BS entry, while 4, 16626 and 101 match nothing and give
			// null.
			for (int i = 0; i < channels.size(); ++i) {
				final Channel channel = channels.valueAt(i);
				if (channel.networkId == meta.networkId &&
						channel.transportStreamId == meta.transportStreamId &&
						channel.serviceId == meta.serviceId) {
					return channel.url;
				}
			}
		}
		return null;
	}

	/**
	 * Needs channels to be non-null; it is only called inside the initialisation block.
	 */
	private static void register(final Channel channel) {
		channels.put(channel.serviceId, channel);
	}
}
