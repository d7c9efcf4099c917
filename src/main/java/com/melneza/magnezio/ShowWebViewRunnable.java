/*
 * Shows the owner's web helper when run, and does nothing when no web helper has been set.
 */
package com.melneza.magnezio;

final class ShowWebViewRunnable implements Runnable {
    final MelnezaNativePlayer owner;
    
    ShowWebViewRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if (this.owner.webHelper != null) {
            this.owner.webHelper.show();
        }
    }
}
