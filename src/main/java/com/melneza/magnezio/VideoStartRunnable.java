/*
 * Switches the owner to the Playing state, then tells the event listener, if any, that video
 * streaming started; the state changes even without a listener.
 */
package com.melneza.magnezio;

final class VideoStartRunnable implements Runnable {
    final MelnezaNativePlayer owner;
    
    VideoStartRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.changeState(PlaybackState.Playing);
        
        if (null != this.owner.eventListener) {
            this.owner.eventListener.onVideoStartStreaming();
        }
    }
}
