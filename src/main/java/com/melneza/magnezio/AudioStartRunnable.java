/*
 * Tells the owner's event listener, if one is set, that audio streaming has started; with no
 * listener, running it does nothing.
 */
package com.melneza.magnezio;

final class AudioStartRunnable implements Runnable {
    final MelnezaNativePlayer owner;

    AudioStartRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (null != this.owner.eventListener) {
            this.owner.eventListener.onAudioStartStreaming();
        }
    }
}
