/*
 * Adds or removes the owner's play overlay. Showing goes through the owner's showPlayOverView, and
 * hiding removes the view from the container; nothing happens when the owner has no overlay.
 */
package com.melneza.magnezio;

final class OverlayToggleRunnable implements Runnable {
    private final boolean canShow;
    final PlayOverView button;

    OverlayToggleRunnable(final PlayOverView button, boolean canShow) {
        this.button = button;
        this.canShow = canShow;
    }

    @Override
    public final void run() {
        if (this.button.owner.playOverView != null) {
            if (this.canShow) {
                this.button.owner.showPlayOverView();
            } else {
                this.button.owner.container.removeView(this.button.owner.playOverView);
            }
        }
    }
}
