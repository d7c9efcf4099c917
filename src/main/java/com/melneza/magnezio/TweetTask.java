/*
 * Posts the first string passed to execute() through TweetDialog.sendTweet on a background thread.
 * Nothing is done with the result.
 */
package com.melneza.magnezio;

import android.os.AsyncTask;

final class TweetTask
extends AsyncTask<String, Void, Object> {
	final TweetDialog dialog;
	
	TweetTask(TweetDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected final Object doInBackground(String... texts) {
		dialog.sendTweet(texts[0]);
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
	}
}
