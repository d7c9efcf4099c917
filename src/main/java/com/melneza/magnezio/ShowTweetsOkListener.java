/*
 * Handles the start prompt's positive button: closes the dialog and posts a StartOAuthRunnable to
 * the activity's UI thread with the fixed request code 100.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowTweetsOkListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final int requestCode;
	ShowTweetsOkListener(Activity activity) {
		this.activity = activity;
		this.requestCode = 100;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.runOnUiThread(new StartOAuthRunnable(this, this.activity, this.requestCode));
	}
}
