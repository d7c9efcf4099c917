/*
 * Hides the owner's web helper when run, and does nothing when no web helper is set.
 */
package com.melneza.magnezio;

final class HideWebViewRunnable implements Runnable {
    final MelnezaNativePlayer owner;

    HideWebViewRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.webHelper != null) {
            this.owner.webHelper.hide();
        }
    }
}
