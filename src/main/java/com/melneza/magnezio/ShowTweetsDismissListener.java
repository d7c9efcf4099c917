/*
 * Broadcasts a failed Twitter OAuth result through TweetStreamController.cancelOAuth whenever the
 * start prompt is dismissed, by any route.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowTweetsDismissListener implements DialogInterface.OnDismissListener {
	private final Activity activity;
	ShowTweetsDismissListener(Activity activity) {
		this.activity = activity;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		TweetStreamController.cancelOAuth(activity);
	}
}
