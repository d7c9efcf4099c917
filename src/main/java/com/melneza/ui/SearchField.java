/*
 * A single-line, transparent text field that reports its editor action to a SearchListener as a
 * search with a new engine from SearchEngineFactory. Its static fieldHeight, 8 mm in pixels, is
 * computed on the first getFieldHeight call and then reused, also in BrowserToolbar's height.
 */
package com.melneza.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

final class SearchField extends EditText implements TextView.OnEditorActionListener {
	public static int fieldHeight = 0;
	
	SearchListener listener;
	
	public static int getFieldHeight(Activity activity){
		if(fieldHeight == 0)
			fieldHeight = (int) PhysicalUnits.millimetersToPixels(activity, 8.0f);
		return fieldHeight;
	}

	public SearchField(Activity activity) {
		super(activity);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setOnEditorActionListener(this);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_TEXT
        		);
        setBackgroundColor(Color.TRANSPARENT);
	}

	final void setListener(final SearchListener listener){ this.listener = listener; }

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The Enter key comes down and up: it searches once, on the way down.
		if(listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) listener.onSearch(v.getText().toString(), SearchEngineFactory.createEngine()); 
		// True is returned in every case, even with no listener, so the editor never applies its
		// own action handling.
		return true;
	}
}
