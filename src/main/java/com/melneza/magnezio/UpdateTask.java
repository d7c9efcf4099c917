package com.melneza.magnezio;

import java.util.TimerTask;

/**
 * Each tick passes the media time since playback started to the tweet overlay and shows the
 * subtitle cues whose time has come.
 */
final class UpdateTask extends TimerTask {
    final MagnezioActivity activity;

    UpdateTask(MagnezioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The division by 90 below turns ticks into milliseconds, so media time runs at 90 kHz;
        // e.g. 900000 ticks since playbackPts is 10000 ms.
        long elapsed = MelnezaNativePlayer.getMediaTime() - activity.playbackPts;
        MagnezioActivity.notifyVideoPosition(elapsed);

        SubtitleCue[] cues = activity.subtitles;
        // Cues must be sorted by time. Every cue that is due is shown in one tick, and the index
        // moves past it.
        while (cues != null && activity.subtitleIndex < cues.length &&
               cues[activity.subtitleIndex].time <= elapsed / 90) {
            activity.videoView.showCaption(cues[activity.subtitleIndex++].text);
        }
    }
}
