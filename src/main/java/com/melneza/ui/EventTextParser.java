/*
 * Reads program-guide event data into a SearchResult. Extended event items are sorted by their
 * heading: cast and staff text is split into names, and text that mentions an official page label
 * yields the first URL found, with the event's own text checked last. The same string helpers also
 * shape the toolbar's search query. A separate part keeps three static line buffers keyed by
 * colour id; initBuffers replaces them, and addLine appends to one of them, keeping its newest 30
 * lines.
 */
package com.melneza.ui;

import java.util.ArrayList;
import java.util.Date;

import com.melneza.epg.EventMetaData;
import com.melneza.epg.ExtendedEvent;
import com.melneza.magnezio.AribString;

public final class EventTextParser {

	static final String [] dashVariants = new String [] {
		    "ー", "‐", "‑", "‒", "–", "—", "―", 
	};

	/**
	 * A heading must equal one of these labels exactly, while free text only needs to contain one.
	 */
	static final String [] pageLabels = new String [] {
	    "ホームページ", "番組ページ", "番組ＨＰ", "番組ＵＲＬ", "番組サイト", "公式ページ", "公式ＨＰ", "公式ＵＲＬ", "公式サイト", 
	 };

	public static SearchResult buildResult(final EventMetaData event) {
		SearchResult result = new SearchResult(); result.event = event;

		// Exact heading matches are tested first; headings that merely contain a cast or staff
		// word fall through to the contains test, and every other heading reaches the last branch.
		for(int i = 0; i < event.extendedEvents.size(); i++){
			final ExtendedEvent item = event.extendedEvents.get(i);
			if(item.name.equals("番組概要")){
				applyOfficialUrl(result, item.description); continue;
			}
			else if(item.name.equals("＿＿＿＿") || item.name.equals("おしらせ") ) continue;
			else if(item.name.equals("番組内容")) {
				applyOfficialUrl(result, item.description); continue;
			}
			else if(item.name.equals("出演者")) {
				addNames(result, item.description); continue;
			}
			else if(item.name.equals("原作・脚本")){
				addNames(result, item.description); continue;
			}
			else if(item.name.equals("監督・演出")){
				addNames(result, item.description); continue;
			}
			else if(item.name.equals("音楽")){
				applyOfficialUrl(result, item.description); continue;
			}
			else if(item.name.equals("制作")){
				continue;
			}
			else if(item.name.contains("スタッフ") ||
					item.name.contains("出演") ||
					item.name.contains("原作") ||
					item.name.contains("脚本") ||
					item.name.contains("監督") ||
					item.name.contains("演出")){
				addNames(result, item.description);continue;
			}
			else {
				// Under a page-label heading the description holds the address itself, so it is
				// flattened, converted to ASCII and scanned, but only while no URL has been found.
				final String url = stripWhitespace(item.description); 
				if(result.officialUrl == null){
					boolean hit = false;
					String label = normalizeDashes(item.name);
					for (int k = 0; k < pageLabels.length; k++) {
						if (label.equals(pageLabels[k])) {
							hit = true; break;
						}
					}
					if (hit){
						result.officialUrl = extractUrl(
							AribString.toAscii(url));
					}
				}
				applyOfficialUrl(result, item.description);
			}
		}
		// The event text is searched last, so a URL from any extended item takes priority.
		applyOfficialUrl(result, event.text);
		return result;
	}
	
	/**
	 * Removes line breaks, tabs and the full-width space, but keeps ASCII spaces.
	 */
	private static String stripWhitespace(String url){
		url = replaceAllOccurrences(url, "\r\n", "");
		url = replaceAllOccurrences(url, "\n", "");
		url = replaceAllOccurrences(url, "\r", "");
		url = replaceAllOccurrences(url, "\t", "");
		url = replaceAllOccurrences(url, "　", "");
		return url;
	}

	/**
	 * Returns the text unchanged when the separator is absent; "A▽B" with "▽" gives "A".
	 */
	public static String substringBefore(String text, String separator){
		int pos = text.indexOf(separator);
		if(pos >= 0) text = text.substring(0, pos);
		return text;
	}
	
	/**
	 * Cuts from the first open through the first close, taking the close as one character, and
	 * repeats, so "a[b]c[d]" becomes "ac". It stops when no open is left or when the first close
	 * does not come after the first open.
	 */
	public static String removeBetween(String text, String open, String close){
		while(true){
			String cut = null;
			int a = text.indexOf(open); int b = (a >= 0)? text.indexOf(close)
				: (-1); if(b > a) { cut = text.substring(0, a) + text.substring(b + 1); }
			if(cut == null) break; text = cut;
		}
		return text;
	}

	static LogBuffer [] buffers = null;
	
	/**
	 * Until the first call, addLine finds no buffer and discards its line; each later call drops
	 * every stored line.
	 */
	public static void initBuffers(){
		buffers = new LogBuffer [3];
		buffers [0] = new LogBuffer(BrowserToolbar.OLIVE_ID);
		buffers [1] = new LogBuffer(BrowserToolbar.MAROON_ID);
		buffers [2] = new LogBuffer(BrowserToolbar.TEAL_ID);
	}
	
	private static LogBuffer findBuffer(final int id){
		if(buffers != null) for(int i = 0; i < buffers.length; i++){ 
			if(buffers [i].id == id) return buffers [i];
		}
		return null;
	}

	/**
	 * Example: "役：A、B ほか" becomes "役：A@x@B@x@ほか" and splits into three pieces; the first loses its
	 * part before "：", "ほか" is skipped, and A and B are added.
	 */
	private static void addNames(final SearchResult result, String names){
		names = replaceAllOccurrences(names, "\r\n", " ");
		names = replaceAllOccurrences(names, "\n", " ");
		names = replaceAllOccurrences(names, "\r", " ");
		names = removeBetween(names, "【", "】");
		names = removeBetween(names, "（", "）");
		names = removeBetween(names, "＜", "＞");
		names = replaceAllOccurrences(names, "\t", " ");
		names = replaceAllOccurrences(names, "　", " ");
		while(true){
			if(names.indexOf("  ") < 0) break;
			else names = replaceAllOccurrences(names, "  ", " ");
		}
		if(names.startsWith(" ")) names = names.substring(1);
		if(names.endsWith(" ")) names = names.substring(0, names.length() - 1);
		names = replaceAllOccurrences(names, " ", "@x@");
		names = replaceAllOccurrences(names, "，", "@x@");
		names = replaceAllOccurrences(names, "、", "@x@");
		names = replaceAllOccurrences(names, ",", "@x@");
		String [] segs = names.split("@x@");
		if(segs != null){ for(int i = 0; i < segs.length; i++){
			String s = segs[i]; s = substringAfter(s, "：");
			s = substringAfter(s, "…");
			if(s.equals("ほか")) continue;
			else {
				if(result.names == null) result.names = new ArrayList<String>();
				result.names.add(s);
			}
		}}
	}

	/**
	 * Lines for an id with no buffer are dropped. A buffer holds at most 30 lines: when it is
	 * full, the oldest is removed and the new line goes into slot 29.
	 */
	public static void addLine(final String line, final int id){
		long now = new Date().getTime(); LogBuffer buffer = findBuffer(id);
		if(buffer != null){
			// Idle means more than 15 seconds since the buffer was last touched, measured before
			// this call touches it.
			boolean idle = (now - buffer.lastTime > 15000);
			int ln = buffer.lineCount();
			if(ln < 30) buffer.lines[ln] = line; 
			else { buffer.removeFirst(); buffer.lines[ln - 1] = line; }
			buffer.touch(); int tl = buffer.totalLength();
			if(tl >= 4000 || idle) buffer.touch();
		}
	}

	/**
	 * replaceAll takes a regular expression, but none of these dash characters is special there,
	 * so each one is replaced literally.
	 */
	private static String normalizeDashes(String label){
		for(int i = 1; i < dashVariants.length; i++){
			label = label.replaceAll(dashVariants[i], dashVariants[0]);
		}
		return label;
	}

	/**
	 * Skips only one character past the separator; text without the separator is returned whole.
	 */
	private static String substringAfter(String text, String separator){
		int pos = text.indexOf(separator);
		if(pos >= 0) text = text.substring(pos + 1);
		return text;
	}

	/**
	 * String.replace already replaces every match, and the loop repeats until none is left, so
	 * three spaces with target "  " and replacement " " end as one space. The replacement must not
	 * contain the target, or the loop never ends.
	 */
	private static String replaceAllOccurrences(String text, final String target, String replacement){
		while(true){
			int pos = text.indexOf(target); 
			text = (pos >= 0)? text.replace(target, replacement) : text; if(pos < 0) break;
		}
		return text;
	}

	/**
	 * Only text that contains a page label after dash normalising is searched, and a URL already
	 * in the result is never replaced.
	 */
	private static void applyOfficialUrl(final SearchResult result, final String evText){
		boolean hit = false; String url = null;
		String text = normalizeDashes(evText);
		for(int i = 0; i < pageLabels.length; i++) { if(text.contains(pageLabels[i])) { hit = true; break; }}
		if(hit) url = extractUrl(evText);
		if(url != null){
			if(result.officialUrl == null) result.officialUrl = url;
		}
	}
	
	private static String extractUrl(final String evText){
		String url = null; int pos;
		pos = evText.indexOf("http://");
		if(pos < 0) pos = evText.indexOf("https://");
		if(pos >= 0) url = evText.substring(pos);
		else {
			pos = evText.indexOf("ｈｔｔｐ：／／");
			if(pos < 0) pos = evText.indexOf("ｈｔｔｐｓ：／／");
			if(pos >= 0) {
				url = evText.substring(pos);
				url = stripWhitespace(substringBefore(substringBefore(url, "\r"), "\n"));
				url = AribString.toAscii(url);
			}
		}
		if(url != null){
			url = substringBefore(url, "\r");
			url = substringBefore(url, "\n");
		}
		return url;
	}
}
