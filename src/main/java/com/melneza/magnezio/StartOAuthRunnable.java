/*
 * Opens TwitterOAuthActivity for a result from the UI thread, where ShowTweetsOkListener posts it.
 * The extra carries the same action string that cancelOAuth and startStream use for their result
 * broadcasts. The request code comes back with the activity's result.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.Intent;

final class StartOAuthRunnable implements Runnable {
	final ShowTweetsOkListener parent;
	private final Activity activity;
	private final int requestCode;

	StartOAuthRunnable(ShowTweetsOkListener parent, Activity activity, int requestCode) {
		this.parent = parent;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(this.activity, TwitterOAuthActivity.class);
		intent.putExtra("com.melneza.magnezio.TWITTER_OAUTH_EXTRA_ACTION",
				"com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION");
		this.activity.startActivityForResult(intent, this.requestCode);
	}
}
