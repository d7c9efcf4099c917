/*
 * Lays out a horizontal strip with an inflated MetaGridLayout of action buttons at the left and a
 * SearchField filling the rest. Grid clicks are mapped by view id to home, back, forward, reload
 * and stop calls on the SearchListener, and are ignored while no listener is set. The panel is
 * also passed as the visitor for the grid's views and keeps the replay button when it comes across
 * it. setListener gives one listener to both the grid actions and the search field.
 */
package com.melneza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melneza.magnezio.R;

final class MetaPanel extends LinearLayout implements View.OnClickListener, ViewVisitor {
	/**
	 * Evaluated once when the class loads, so it holds ButtonBar.buttonWidth as it stood at that
	 * moment.
	 */
	public static int sidePadding = ButtonBar.buttonWidth * 2;
	
	MetaGridLayout metaGrid;
	SearchField searchField;
	ImageButton replayButton;
	SearchListener listener;

	Activity activity;
	
	@SuppressLint("InflateParams")
	public MetaPanel(Activity activity) {
		super(activity);
		
		this.activity = activity;
		
        setOrientation(LinearLayout.HORIZONTAL);
        
        metaGrid = (MetaGridLayout) this.activity.getLayoutInflater().inflate(R.layout.metapanel, null);
        UiUtils.setClickListenerRecursive(metaGrid, this, this);
		addView(metaGrid);

        searchField = new SearchField(this.activity); addView(searchField);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.clearFocus(); searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, PhysicalUnits.millimetersToPixels(this.activity, 2.0f));
		// Being focusable lets the panel hold focus, which BrowserToolbar.dispatchKeyEvent checks
		// before it forwards keys.
		setFocusable(true); setFocusableInTouchMode(true);
	}
	
	final String getQuery() { return (searchField != null)? 
		searchField.getText().toString(): ""; }

	@Override
	public final void visit(View v) {
		try {
			// Views that are not ImageButtons throw ClassCastException, which is caught, so they
			// are skipped.
			ImageButton b = (ImageButton) v;
			if(b.getId() == R.id.action_replay)
				replayButton = b;
		} catch(Exception e) {}
	}

	final void setListener(final SearchListener listener){
		this.listener = listener;
		if(searchField != null) searchField.setListener(listener);
	}

	final void setQuery(final String query){
		if(searchField != null) searchField.setText(query);
	}

	@Override
	public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_home: 
        	if(listener != null) listener.onHome(); break;
        case R.id.action_previous_item: 
        	if(listener != null) listener.onBack(); break;
        case R.id.action_next_item:
        	if(listener != null) listener.onForward(); break;
        case R.id.action_replay: 
        	if(listener != null) listener.onReload(); break;
        case R.id.action_cancel:
        	if(listener != null) listener.onStopLoading(); break;
        }
	}

	@Override
	public final void onLayout(boolean c, int l, int t, int r, int b){
		// super.onLayout is not called. The grid gets getCellSize as its width and the field gets
		// the rest; width 600 with cell 100 gives 0 to 100 and 100 to 600.
		int sx = 0; if(metaGrid != null){
			sx = MetaGridLayout.getCellSize(activity);
			metaGrid.layout(0, 0, sx, (b - t)); 
		}
		if(searchField != null){
			searchField.layout(sx, 0, (r - l), (b - t)); 
		}
	}
}
