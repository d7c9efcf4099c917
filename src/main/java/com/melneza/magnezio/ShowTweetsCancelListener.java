/*
 * Handles the start prompt's negative button: cancels the dialog, then broadcasts a failed Twitter
 * OAuth result through TweetStreamController.cancelOAuth.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowTweetsCancelListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	ShowTweetsCancelListener(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TweetStreamController.cancelOAuth(activity);
	}
}
