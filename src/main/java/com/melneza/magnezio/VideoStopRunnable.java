/*
 * Tells the owner's event listener that video streaming stopped; unlike the start runnable, it
 * leaves the playback state untouched.
 */
package com.melneza.magnezio;

final class VideoStopRunnable implements Runnable {
    final MelnezaNativePlayer owner;

    VideoStopRunnable(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (null != this.owner.eventListener) {
            this.owner.eventListener.onVideoStopStreaming();
        }
    }
}
