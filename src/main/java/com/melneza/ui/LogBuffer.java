/*
 * Keeps up to 30 lines for one id, plus the time it was last touched. lineCount stops at the first
 * null, so lines fill from slot 0 without gaps, and removeFirst shifts every line down one slot,
 * freeing the last.
 */
package com.melneza.ui;

import java.util.Date;

final class LogBuffer {
	long lastTime;
	String [] lines = new String [30];
	
	int id;
	
	LogBuffer(final int id) {
		this.id = id;
		lines = new String [30];
	}

	final int totalLength(){
		int l = 0;
		for(int i = 0; i < lines.length; i++){
			if(lines[i] == null) continue; else l += lines [i].length();
		}
		return l;
	}

	final int lineCount(){
		int l = 0; for(int i = 0; i < lines.length; i++){
			if(lines[i] != null) l++; else break;
		}
		return l;
	}
	
	final void touch() { lastTime = new Date().getTime(); }

	final void removeFirst(){
		if(lines.length > 1){
			for(int i = 0; i < lines.length - 1; i++) {
				lines[i] = lines [i + 1]; lines [i + 1] = null;
			}
		}
	}
}
