/*
 * Lets the user type a tweet, prefilled with the given hashtags, and posts it on a background
 * TweetTask when okay is pressed. The constructor inflates the layout, wires every exact Button to
 * onClick, and asks for the soft keyboard. sendTweet is the blocking call that the task runs off
 * the UI thread.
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

import twitter4j.Twitter;

public final class TweetDialog extends Dialog
implements View.OnClickListener {

	Activity activity;
	View contentView;
	EditText tweetInput;
	
    @SuppressLint("InflateParams")
	public TweetDialog(Activity activity, String[] hashtags) {
		super(activity);
        this.activity = activity;
        
		setTitle(R.string.tweet);
		contentView = this.activity.getLayoutInflater().inflate(R.layout.tweet_dialog, null);
		setClickListenersRecursive(contentView, this);
		setContentView(contentView);
		
		tweetInput = findViewById(R.id.editTweet);
		tweetInput.setInputType(InputType.TYPE_CLASS_TEXT);
		
		// Each hashtag is followed by a space, so {"#a", "#b"} gives "#a #b ". An empty array
		// gives an empty field, and null leaves the field untouched.
		if (hashtags != null) {
			String ht = "";
			for (int i = 0; i < hashtags.length; i++) {
				ht += hashtags[i] + " ";
			}
			
			tweetInput.setText(ht);
		}
		
        InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputMethodManager.showSoftInput(tweetInput, InputMethodManager.SHOW_IMPLICIT);
	}
    
	/**
	 * The same depth-first, exact-Button walk as in TextInputDialog. Leaf views end the recursion
	 * through the caught ClassCastException.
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
    
    /**
     * Blocking network call, run from TweetTask.doInBackground. It builds a client, checks the
     * stored credentials, then posts. Any exception, including a failed credential check, is only
     * printed, so nothing reports the outcome.
     */
    final void sendTweet(String tweetString) {
    	try{
		    Twitter twitter = TwitterOAuthActivity.createTwitter(getContext());
		    twitter.verifyCredentials();
		    twitter.updateStatus(tweetString);
    	}
    	catch (Exception exc) {
    		exc.printStackTrace();
    	}
    }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.okay:
            String tweetText = tweetInput.getText().toString();
            TweetTask task = new TweetTask(this);
            task.execute(tweetText);
		// Okay has no break, so it falls through to here and the dialog is dismissed right after
		// the task starts.
		case R.id.cancel:
			dismiss();
			break;
		}
	}
}
