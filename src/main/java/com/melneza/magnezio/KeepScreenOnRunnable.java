package com.melneza.magnezio;

import android.view.WindowManager;

/**
 * Despite its name, this sets FLAG_SECURE on the window; it does not keep the screen on.
 */
final class KeepScreenOnRunnable implements Runnable {
    final MagnezioActivity activity;

    KeepScreenOnRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    @Override
	public final void run() {
        /* Marks the window content as secure */
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
