/*
 * Switches the play/pause button between its two looks, changing both its view id and its image,
 * so that a pause action shows while playing and a play action shows otherwise. It touches views,
 * so PlayOverView posts it to the UI thread.
 */
package com.melneza.magnezio;

final class ButtonIconRunnable implements Runnable {
    private final boolean isPlaying;
    final PlayOverView button;

    ButtonIconRunnable(final PlayOverView button, boolean isPlaying) {
        this.button = button;
        this.isPlaying = isPlaying;
    }

    @Override
    public final void run() {
        if (this.isPlaying) {
            this.button.setId(R.id.action_pause_over_video);
            this.button.setImageResource(R.drawable.ic_action_pause_over_video);
        } else {
            this.button.setId(R.id.action_play_over_video);
            this.button.setImageResource(R.drawable.ic_action_play_over_video);
        }
    }
}
