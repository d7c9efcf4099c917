/*
 * Shows a dialog with a single-line text field prefilled from the static initialText. When okay is
 * pressed, it sends the entered text to the native player as EUC-JP bytes. Every plain Button in
 * the inflated layout is wired to onClick, which dismisses the dialog for both okay and cancel.
 */
package com.melneza.magnezio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public final class TextInputDialog extends Dialog
implements View.OnClickListener {

	Activity activity;
	View contentView;
	EditText textInput;

    @SuppressLint("InflateParams")
	public TextInputDialog(Activity activity) {
		super(activity);
        this.activity = activity;

		setTitle(R.string.text_input);
		contentView = this.activity.getLayoutInflater().inflate(R.layout.text_input_dialog, null);
		setClickListenersRecursive(contentView, this);
		setContentView(contentView);

		textInput = findViewById(R.id.textInput);
		textInput.setInputType(InputType.TYPE_CLASS_TEXT);
        textInput.setText(initialText);

        InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Walks the view tree depth-first. A view whose class is exactly Button, not a subclass, gets
	 * the listener. For a leaf view, the cast to ViewGroup throws ClassCastException, which is
	 * caught and ends that branch.
	 */
	private void setClickListenersRecursive(View view, View.OnClickListener listener) {
	    try {
	    	if (view != null && view.getClass() == Button.class)
	    		view.setOnClickListener(listener);
	        ViewGroup group = (ViewGroup)view;
	        for (int i = 0; i < group.getChildCount(); i++) {
	            setClickListenersRecursive(group.getChildAt(i), listener);
	        }
	    }
	    catch (ClassCastException exc) {
	    }
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.okay:
            String inputText = textInput.getText().toString();
            try {
            	// If encoding or the native call throws, for example on an unsupported charset,
            	// the error is only printed and the dialog is still dismissed below.
            	byte[] eucBytes = inputText.getBytes("EUC-JP");
            	MelnezaNativePlayer.NDKinputText(eucBytes);
            }
            catch (Exception exc) {
            	exc.printStackTrace();
            }
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * Must be set before the dialog is constructed, because the constructor reads it only once.
	 */
	public static String initialText;
}
