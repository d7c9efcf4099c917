package com.melneza.magnezio;

import android.view.KeyEvent;

/**
 * Sends a key of the key pad to the player as a press: key down, then key up; primaryStream is
 * always true.
 */
final class KeyPressRunnable implements Runnable {
    private final int keyCode;
    private final boolean remoteKeypad;
    private final boolean primaryStream;
    final MelnezaNativePlayer owner;

    KeyPressRunnable(final MelnezaNativePlayer owner, int keyCode, boolean remoteKeypad) {
        this.owner = owner;
        this.keyCode = keyCode;
        this.remoteKeypad = remoteKeypad;
        // Always true; no constructor argument sets it.
        this.primaryStream = true;
    }

    @Override
    public final void run() {
        // Down, then up, in that order, so the player sees one complete press of the same key.
        this.owner.sendKey(KeyEvent.ACTION_DOWN, this.keyCode, this.remoteKeypad);
        this.owner.sendKey(KeyEvent.ACTION_UP, this.keyCode, this.remoteKeypad);
    }
}
