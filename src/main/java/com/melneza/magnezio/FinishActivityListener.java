/*
 * Dialog button handler that finishes the activity whichever button was pressed, since the which
 * argument is ignored.
 */
package com.melneza.magnezio;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final MagnezioActivity activity;

    FinishActivityListener(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
