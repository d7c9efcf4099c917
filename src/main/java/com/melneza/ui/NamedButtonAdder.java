package com.melneza.ui;

import android.view.View;

/**
 * Like SearchButtonAdder, but builds a LinkButton with a URL and never calls refreshButtons
 * after adding.
 */
final class NamedButtonAdder implements Runnable {
    final BrowserToolbar owner;
    private final String label;
    private final View.OnClickListener listener;
    private final String url;

    NamedButtonAdder(BrowserToolbar owner, String label, View.OnClickListener listener, String url) {
        this.owner = owner;
        this.label = label;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public final void run() {
        // Position is read when run, not when constructed, so queued adders number buttons in run
        // order.
        LinkButton button = new LinkButton(owner, owner.activity, label, owner.buttonBar.getChildCount(), listener, url);
        owner.addButton(button);
    }
}
