/*
 * Dialog button handler that finishes the activity through activityRef, but only when the activity
 * has a launch URI; otherwise the click does nothing here.
 */
package com.melneza.magnezio;

import android.content.DialogInterface;

final class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final MagnezioActivity activity;

    FinishOnConfirmListener(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        if (activity.hasLaunchUri())
            activity.activityRef.finish();
    }
}
