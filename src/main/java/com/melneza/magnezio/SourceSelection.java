package com.melneza.magnezio;

/**
 * A source: the tuner channel code, the URL or path, and the tuner and video in use.
 */
final class SourceSelection {
    final MagnezioActivity activity;
    /**
     * Fields hold 0 and null until the activity sets them.
     */
    int channel;
    String url;
    int tuner;
    int video;

    SourceSelection(MagnezioActivity activity) {
        this.activity = activity;
    }
}
