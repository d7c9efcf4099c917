/*
 * Runnable that builds a SearchButton, adds it to the owner toolbar, then asks the toolbar to
 * refresh its buttons.
 */
package com.melneza.ui;

import android.view.View;

final class SearchButtonAdder implements Runnable {
    final BrowserToolbar owner;
    private final String label;
    private final View.OnClickListener listener;
    private final int color;

    SearchButtonAdder(BrowserToolbar owner, String label, View.OnClickListener listener, int color) {
        this.owner = owner;
        this.label = label;
        this.listener = listener;
        this.color = color;
    }

    @Override
    public final void run() {
        // The child count is read when run, not when built: with three buttons already in the bar,
        // 3 is passed.
        SearchButton button = new SearchButton(owner, owner.activity, label, owner.buttonBar.getChildCount(), listener, color);
        owner.addButton(button);
        // Runs after the add so the refresh sees the new button.
        owner.refreshButtons();
    }
}
