/*
 * Forwards a click on any view it is attached to to the owner's UI host through activate, and
 * ignores the click when no host is set.
 */
package com.melneza.magnezio;

import android.view.View;

final class PlayerClickListener implements View.OnClickListener {
    final MelnezaNativePlayer owner;

    PlayerClickListener(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        if (this.owner.uiHost != null) {
            this.owner.uiHost.activate();
        }
    }
}
