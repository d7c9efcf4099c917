package com.melneza.magnezio;

/**
 * Shows the web helper when one exists.
 */
final class OverlayUpdateRunnable implements Runnable {
    final MelnezaNativePlayer owner;
    
    OverlayUpdateRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if (this.owner.webHelper != null) {
            this.owner.webHelper.show();
        }
    }
}
