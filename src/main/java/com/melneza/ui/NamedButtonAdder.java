package com.melneza.ui;

import android.view.View;

/**
 * Like the indexed adder, but builds a LinkButton with a string tag and never calls updateLayout
 * after adding.
 */
final class NamedButtonAdder implements Runnable {
    final BrowserToolbar owner;
    private final String label;
    private final View.OnClickListener listener;
    private final String tag;

    NamedButtonAdder(BrowserToolbar owner, String label, View.OnClickListener listener, String tag) {
        this.owner = owner;
        this.label = label;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Position is read when run, not when constructed, so queued adders number buttons in run
        // order.
        LinkButton button = new LinkButton(owner, owner.activity, label, owner.buttonBar.getChildCount(), listener, tag);
        owner.addButton(button);
    }
}
