/*
 * A key pad whose clicks are passed on to the player after the base class handles them; show and
 * hide only call the base versions.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.view.View;

import com.melneza.ui.KeyPad;

final class OverlayButtonListener extends KeyPad {
    final MelnezaNativePlayer owner;
    
    OverlayButtonListener(final MelnezaNativePlayer owner, final Activity activity, final View rootView) {
        super(activity, rootView);
        this.owner = owner;
    }
    
    @Override
    public final void show() {
        super.show();
    }
    
    @Override
    public final void hide() {
        super.hide();
    }
    
    @Override
    public final void onClick(final View view) {
        // The base handler runs first, so any state it changes is already in place when the
        // owner's onKeyButtonClick gets the view.
        super.onClick(view);
        this.owner.onKeyButtonClick(view);
    }
}
