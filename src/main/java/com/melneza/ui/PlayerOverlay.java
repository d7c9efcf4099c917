/*
 * Stacks a BrowserToolbar over a PlayerWebView, and the web view also serves as the toolbar's
 * SearchListener; the toolbar is left out when MelnezaNativePlayer.NDKforSocionext() is true.
 * Instances come only from create, which returns null once the activity has requested landscape,
 * and the static supported flag then stays false for every later call. show clears the toolbar,
 * parses the event, attaches a channel URL, logs the event text and hands the result to the
 * toolbar. Keys go to the toolbar first, and to the web view when the toolbar does not take them.
 */
package com.melneza.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melneza.epg.ChannelGuide;
import com.melneza.epg.EventMetaData;
import com.melneza.epg.ExtendedEvent;
import com.melneza.magnezio.AribString;
import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.WebCommandHandler;

final class PlayerOverlay extends LinearLayout {
	static boolean supported = true;

	static {
		AribString.toAscii("ｈｔｔｐ：／／ｈｉｃｂｃ．ｃｏｍ／ｔｖ／ｋｅｗｐｉｅ／ｉｎｄｅｘ．ｈｔｍ");
	}
	
	BrowserToolbar toolbar; 
	PlayerWebView webView; 
	ScrollView scrollView;
	
	Activity activity;
	
	private PlayerOverlay(Activity activity) {
		super(activity);

		this.activity = activity;
		
        setOrientation(LinearLayout.VERTICAL);
        
        if(!MelnezaNativePlayer.NDKforSocionext()){
	        toolbar = new BrowserToolbar(this.activity);
	        addView(toolbar);
        }

        webView = new PlayerWebView(this.activity);
        if(toolbar != null) toolbar.setSearchListener(webView);

        ViewGroup vg = webView; 
        
        if(scrollView != null){
	        scrollView.setBackgroundColor(Color.TRANSPARENT);
	        
	        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
	            		android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
	            		android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	
	        scrollView.addView(webView);
	        vg = scrollView;
        }
        
        addView(vg);
	}
	
	public final SearchListener getSearchListener() { return webView; }


	public final void show(final EventMetaData meta){
		// Events without a transport stream id leave the toolbar as it was.
		if(meta.hasTransportStreamId()){
			if (toolbar != null) {
				// Clearing first also resets the log buffers, so the olive buffer holds only the
				// lines this event adds below.
				toolbar.clearButtons();
				SearchResult result = EventTextParser.buildResult(meta);
				if (result != null) {
					String url = ChannelGuide.findChannelUrl(meta);
					// When the guide has a channel URL, showResult adds a channel button in place
					// of the affiliation button.
					if (url != null) result.channelUrl = url;
				}
				for (int i = 0; i < meta.extendedEvents.size(); i++) {
					ExtendedEvent item = meta.extendedEvents.get(i);
					if (item.name.equals("番組内容"))
						EventTextParser.addLine(item.description, BrowserToolbar.OLIVE_ID);
				}
				String title = meta.title + " " + meta.text;
				EventTextParser.addLine(title, BrowserToolbar.OLIVE_ID);
				toolbar.showResult(result);
			}
        }
	}

	public final void setPlayer(MelnezaNativePlayer player) {
		if(webView != null) webView.setPlayer(player);
		if(toolbar != null) toolbar.setPlayer(player);
	}

	final void addMessage(final String msg){
		EventTextParser.addLine(msg, BrowserToolbar.MAROON_ID);
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event){
		// When unsupported, no key is taken, and super.dispatchKeyEvent is never called here.
		boolean res = false; if(supported){
			if(toolbar != null) res = toolbar.dispatchKeyEvent(event);
			if(!res && webView != null) res = webView.dispatchKeyEvent(event);
		}
		return res;
	}
	
	static PlayerOverlay create(Activity activity, final WebCommandHandler commandHandler){
		PlayerOverlay view = null;
		if(activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			supported = false;
		if(supported){ 
			view = new PlayerOverlay(activity); 
			if(view.webView != null) 
				view.webView.setCommandHandler(commandHandler);
		}
		return view;
	}

	@Override
	public final void onLayout(boolean c, int l, int t, int r, int b){
		super.onLayout(c, l, t, r, b);

		android.util.Log.i("MagnezioMetaLayout", "onLayout(" + l + ", " + t + ", " + r + ", " + b + ")");

		final int px = 0;

		int py = 0, ww = r - l;

		// Example: height 800, margin 3 and toolbar height 200 place the toolbar from 3 to 203 and
		// the web view from 203 to 803, one margin past the overlay's bottom.
		final int margin = (int) PhysicalUnits.millimetersToPixels(activity, 0.5f);
		
		if(toolbar != null){ 
			final int h = BrowserToolbar.getToolbarHeight(activity);
			toolbar.layout(px, py + margin, px + ww, py + margin + h); py += h;
		}

		if(scrollView != null || webView != null){
			if(scrollView != null){
				scrollView.layout(px, py + margin, r - l, margin + b - t);
				webView.layout(0, 0, r - l, b - t);
			}
			else webView.layout(px, py + margin, r - l, margin + b - t);
		}
	}
}
