package com.melneza.ui;

/**
 * Holds one text value and puts it into the owner's search field when run.
 */
final class SetQueryText implements Runnable {
    final BrowserToolbar owner;
    private final String text;

    /**
     * Only stores the text; the search field changes only when this is run.
     */
    SetQueryText(BrowserToolbar owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // The panel is read at run time, not when this object is built.
        owner.metaPanel.setQuery(text);
    }
}
