/*
 * Tells the owner's event listener that audio streaming has stopped; when no listener is set,
 * running it does nothing at all.
 */
package com.melneza.magnezio;

final class AudioStopRunnable implements Runnable {
    final MelnezaNativePlayer owner;

    AudioStopRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if (null != this.owner.eventListener) {
            this.owner.eventListener.onAudioStopStreaming();
        }
    }
}
