/*
 * Builds the browser panel shown above the player as three stacked rows: a scrollable row of
 * remote-style keys, a scrollable bar of navigation buttons, and a MetaPanel with action buttons
 * and a search field. showResult turns a parsed SearchResult into buttons, fills in the search
 * text and picks the first page for the SearchListener to open. Every change to the button bar is
 * handed to activity.runOnUiThread as a small Runnable task, so clearButtons must run before
 * showResult if the bar is to hold only one event's buttons. Row sizes come from static values
 * that getToolbarHeight fills once and that all toolbars share.
 */
package com.melneza.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melneza.epg.EventMetaData;
import com.melneza.magnezio.MelnezaNativePlayer;
import com.melneza.magnezio.R;

final class BrowserToolbar extends LinearLayout implements View.OnClickListener {
	/**
	 * Zero means the sizes have not been computed yet; once set, margin, buttonSize and the cached
	 * height are never reset here.
	 */
	public static int cachedHeight = 0;
	public static int margin = 0,  buttonSize = 0;

	/**
	 * These half-transparent colours also serve as ids: OLIVE, MAROON and TEAL key the log buffers
	 * in EventTextParser, and PURPLE is passed to SearchButtonAdder for name buttons.
	 */
	public static final int GREEN_ID = Color.argb(128, 0x00, 0x80, 0x00);
	public static final int BLUE_ID = Color.argb(128, 0x00, 0x00, 0x80);
	public static final int OLIVE_ID = Color.argb(128, 0x80, 0x80, 0x00);
	public static final int PURPLE_ID = Color.argb(128, 0x80, 0x00, 0x80);
	public static final int MAROON_ID = Color.argb(128, 0x80, 0x00, 0x00);
	public static final int TEAL_ID = Color.argb(128, 0x00, 0x80, 0x80);
	
	/**
	 * Computed once from physical sizes, the first time a toolbar is built.
	 */
	public static int getToolbarHeight(Activity activity){
		if(cachedHeight == 0){
			margin = (int) PhysicalUnits.millimetersToPixels(activity, 0.5f);
			buttonSize = (int) PhysicalUnits.millimetersToPixels(activity, 6.0f);
			// The return values are ignored; the sum below reads the static height fields instead.
			ButtonBar.getButtonHeight(activity);
			SearchField.getFieldHeight(activity);
			// Example: margin 3, buttonSize 36, ButtonBar.buttonHeight 40 and
			// SearchField.fieldHeight 48 give 3 + 36 + 3 + 40 + 48 = 130, the same rows that
			// onLayout stacks.
			cachedHeight = margin + buttonSize + margin + ButtonBar.buttonHeight + SearchField.fieldHeight;
		}
		return cachedHeight;
	}

	/**
	 * Null until setSearchListener is called; while it is null, showResult adds no buttons and
	 * only refreshes the bar.
	 */
	SearchListener searchListener;
	
	MelnezaNativePlayer player;

	Activity activity;
	
	HorizontalScrollView topScroll;
	ViewGroup keyRow;

	HorizontalScrollView bottomScroll;
	ButtonBar buttonBar;
	
	MetaPanel metaPanel; 
	
	public BrowserToolbar(Activity activity) {
		super(activity);

		this.activity = activity;
		getToolbarHeight(activity);
		
        setOrientation(LinearLayout.VERTICAL);
        
        topScroll = new HorizontalScrollView(this.activity);
        topScroll.setBackgroundColor(Color.TRANSPARENT);
        
        // The cast expects the layout's root to be a ViewGroup; when inflation yields null, the
        // key row is never added and onLayout skips it.
        keyRow = (ViewGroup) this.activity.getLayoutInflater().inflate(R.layout.keypad_h_mini_single_row, null);

        if(keyRow != null){
        	// The toolbar is passed as the click listener for the key row, and onClick sends the
        	// known key ids to the player.
        	UiUtils.setClickListenerRecursive(keyRow, this, null);
        	addView(topScroll);
            topScroll.addView(keyRow);
        }
        
        bottomScroll = new HorizontalScrollView(this.activity);
        bottomScroll.setBackgroundColor(Color.TRANSPARENT);
        
        buttonBar = new ButtonBar(this.activity);
        bottomScroll.addView(buttonBar);
        addView(bottomScroll);

        // The label and address of the first button depend on the app_name string resource.
        if(this.activity.getString(R.string.app_name).equals("TVMock")){
        	addNamedButton("TVMock", "http://www.partner.example/");
        }
        else addNamedButton("Magnezio", "http://www.vendor.example/player/");

        metaPanel = new MetaPanel(this.activity);
        addView(metaPanel);
	}

    private void addNamedButton(final String label, final String url){
    	// runOnUiThread runs the adder at once when called on the UI thread and posts it
    	// otherwise, so buttons still appear in call order.
    	activity.runOnUiThread(new NamedButtonAdder(this, label, this, url)); 
    }
    
	public final void clearButtons(){
		// The clearing task is skipped when the bar is already empty, but the log buffers are
		// reset on every call, which drops the lines kept for the last event.
		if(buttonBar != null && buttonBar.getChildCount() > 0)
			activity.runOnUiThread(new ClearButtonsTask(this));
		EventTextParser.initBuffers();
	}

	final void addButton(final View view){
		// Must run on the UI thread, as the task classes do; scrolling right keeps the newest
		// button in view.
		buttonBar.addView(view);
		bottomScroll.fullScroll(View.FOCUS_RIGHT);
	}

	public final void setPlayer(final MelnezaNativePlayer player){
		this.player = player;
	}

	final void setSearchListener(final SearchListener listener){
		this.searchListener = listener;
		if(metaPanel != null) metaPanel.setListener(listener);
	}

	/**
	 * Buttons are added in this order: official site, channel or affiliation site, info, title
	 * selection, search engines, then names. Navigation prefers the official URL, then a title
	 * search, then the channel URL.
	 */
	public final void showResult(final SearchResult result){
		if(searchListener != null && result != null){
			if (result.officialUrl != null){ 
				addNamedButton(result.event.title, result.officialUrl); 
			}
			if (result.channelUrl != null){ 
				addNamedButton(result.event.transportStreamName, result.channelUrl); 
			}
			else {
				// 0xFF means no affiliation. Only affiliations 0 to 7 map to a site, and others add no button.
				if (result.event.affiliationId != 0xFF) {
					String url = null;
					switch (result.event.affiliationId) {
					case 0:
						url = "http://www.nhk.or.jp/"; break;
					case 1:
						url = "http://www.nhk.or.jp/e-tele/"; break;
					case 2:
						url = "http://www.ntv.co.jp"; break;
					case 3:
						url = "http://www.tbs.co.jp"; break;
					case 4:
						url = "http://www.fujitv.co.jp"; break;
					case 5:
						url = "http://www.tv-asahi.co.jp"; break;
					case 6:
						url = "http://www.tv-tokyo.co.jp"; break;
					case 7:
						url = "http://www.sun-tv.co.jp"; break;
					}
					if (url != null)
						addNamedButton(EventMetaData.affiliationName(result.event.affiliationId), url);
				}
			}
			
			// A fixed info button follows the site buttons; its address is "info:" rather than a
			// web page.
			addNamedButton("番組情報", "info:");
			
			String query = null;
			// The query is the title up to the first ▽ or ◇, with full-width parenthesised and
			// square-bracketed parts removed; for example, "ニュース（字）▽特集" becomes "ニュース".
			if (result.event.title != null) {
				query = EventTextParser.substringBefore(result.event.title, "▽");
				query = EventTextParser.substringBefore(query, "◇");
				query = EventTextParser.removeBetween(query, "（", "）");
				query = EventTextParser.removeBetween(query, "[", "]");
				if(query != null) activity.runOnUiThread(new SetQueryText(this, query));
			}
			
			activity.runOnUiThread(new SearchButtonsTask(this, this));
			
			// Each name gets a purple search button unless a button already in the bar carries the
			// same label; every child is cast to NavButton for this check.
			if(result.names != null){
				for(int i = 0; i < result.names.size(); i++){ 
					String name = result.names.get(i); if(name != null){
						boolean found = false; for(int k = 0; k < buttonBar.getChildCount(); k++){
							NavButton nb = (NavButton) buttonBar.getChildAt(k);
							if(name.equals(nb.getLabel())){ 
								found = true; break; 
							}
						}
						if(!found) activity.runOnUiThread(new SearchButtonAdder(this, name, this, PURPLE_ID));
					}
				}
			}

			if (result.officialUrl != null) searchListener.onQuery(result.officialUrl);
			else if (query != null) searchListener.onSearch(query, null);
			else if (result.channelUrl != null) searchListener.onQuery(result.channelUrl);
		}
		// The bar is refreshed even when there is no result or no listener, for example right
		// after clearButtons.
		refreshButtons();
	}

    public final void refreshButtons(){
    	if(buttonBar != null) activity.runOnUiThread(new ContainerRefresher(this));
    }

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event){
		// super.dispatchKeyEvent is not called, so keys reach the toolbar only through a focused
		// meta panel; returning false lets PlayerOverlay offer the key to the web view.
		boolean res = false; 
		if(metaPanel != null && metaPanel.hasFocus()){
			res = metaPanel.dispatchKeyEvent(event);
		}
		return res;
	}

	@Override
	public final void onClick(View view) {
        // Remote key ids go to the player. Any other id is read as a button index, and only an id
        // from 0 up to one below the bar's child count activates the clicked view as a NavButton.
        switch (view.getId()) {
        case R.id.key_up: case R.id.key_right: case R.id.key_down: case R.id.key_left: 
        case R.id.key_back: case R.id.key_go:
        case R.id.key_r: case R.id.key_g: case R.id.key_y: case R.id.key_b:
        case R.id.key_tp: case R.id.key_c: case R.id.key_d: 
        	if(player != null) player.onKeyButtonClick(view);  
        break;
    	default: if(buttonBar != null){
    		int vid = view.getId(); if(vid >= 0 && vid < buttonBar.getChildCount()){
    			final NavButton button = (NavButton) view; button.activate();
    		}
        	
        	break;
    	}
        }
	}

	@Override
	public final void onLayout(boolean c, int l, int t, int r, int b){
		super.onLayout(c, l, t, r, b);

		int py = 0;
		
		if (keyRow != null) {
			// Each key is a square of side buttonSize; with buttonSize 36 and 5 keys, the row is
			// 180 wide and key 2 spans 72 to 108. After this row, py moves down by margin +
			// buttonSize + margin.
			topScroll.layout(l, t + py, r, t + py + buttonSize);
			keyRow.layout(0, 0, buttonSize * keyRow.getChildCount(), buttonSize);
			for (int i = 0; i < keyRow.getChildCount(); i++) {
				View k = keyRow.getChildAt(i);
				k.layout(buttonSize * i, 0, buttonSize * i + buttonSize, buttonSize);
			}
			topScroll.invalidate(); topScroll.fullScroll(View.FOCUS_RIGHT); py += margin + buttonSize + margin;
		}
		
		if (bottomScroll != null) {
        	int h = ButtonBar.getButtonHeight(activity);
			bottomScroll.layout(l, t + py, r, t + py + h);
			// The bar's width is ButtonBar.buttonWidth times ButtonBar.padding, plus the left edge
			// l.
			int xp = ButtonBar.buttonWidth * ButtonBar.padding;
			buttonBar.layout(0, 0, xp + l, h);
        	py += h;
		}

        if(metaPanel != null){
			// The meta panel takes whatever height is left, down to b.
			metaPanel.layout(l, py + t, r, b);
        }
	}
}
