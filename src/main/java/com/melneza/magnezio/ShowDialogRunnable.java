/*
 * Creates a text input dialog on the owner's activity, stores it in the owner and shows it; each
 * run replaces any earlier dialog reference.
 */
package com.melneza.magnezio;

final class ShowDialogRunnable implements Runnable {
    final MelnezaNativePlayer owner;

    ShowDialogRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.textInputDialog = new TextInputDialog(this.owner.activity);
        this.owner.textInputDialog.show();
    }
}
