/*
 * Runnable that re-lays out the owner toolbar's button bar, then invalidates the toolbar so it
 * redraws.
 */
package com.melneza.ui;

final class ContainerRefresher implements Runnable {
    final BrowserToolbar owner;

    ContainerRefresher(BrowserToolbar owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.buttonBar.layoutButtons();
        owner.invalidate();
    }
}
