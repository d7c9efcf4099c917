package com.melneza.magnezio;

import android.view.WindowManager;

/**
 * Sets FLAG_SECURE on the window, so its content is kept out of screenshots and other displays.
 */
final class SecureWindowRunnable implements Runnable {
    final MagnezioActivity activity;

    SecureWindowRunnable(MagnezioActivity aActivity) {
        activity = aActivity;
    }

    /**
     * Passing the flag as both value and mask sets FLAG_SECURE and leaves the window's other flags
     * untouched.
     */
    @Override
	public final void run() {
        /* Marks the window content as secure */
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
