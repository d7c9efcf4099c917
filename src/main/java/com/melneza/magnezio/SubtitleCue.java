package com.melneza.magnezio;

/**
 * One timed text of a file's subtitle list: its time in milliseconds from the start and its text.
 */
final class SubtitleCue {
    final MagnezioActivity activity;
    /**
     * UpdateTask compares this time to the elapsed media ticks divided by 90.
     */
    long time;
    String text;

    SubtitleCue(MagnezioActivity activity) {
        this.activity = activity;
    }
}
