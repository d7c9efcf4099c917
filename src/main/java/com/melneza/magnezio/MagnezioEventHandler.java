/*
 * Receives player and broadcast-metadata callbacks and applies them to the shared
 * MagnezioActivity. It fills activity.pendingInfo one field at a time, updates the overlay, video
 * view and tuner state, and starts or stops the activity's timers. Metadata arrives as byte arrays
 * decoded with AribString.aribToUtf. onEventName replaces pendingInfo with a new EventMetaData, so
 * the id, time, text and extended-item callbacks of an event only land in it if they come after
 * its name; notifyEventMetaData then commits it. Stop, reset, queue-full and aspect-ratio handling
 * is posted to the UI thread through runOnUiThread runnables.
 */
package com.melneza.magnezio;

import com.melneza.epg.EventMetaData;
import com.melneza.epg.ExtendedEvent;

final class MagnezioEventHandler implements MelnezaPlayerListener, MelnezaEventListener {
    /**
     * Shared activity whose fields the callbacks read and write directly.
     */
    final MagnezioActivity activity;
    /**
     * Extended item whose name has arrived but whose description has not; null between pairs.
     */
    ExtendedEvent pendingItem;

    MagnezioEventHandler(MagnezioActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null for a null array instead of throwing. Callers that only log use it so that a
     * missing name skips the log line, while other callbacks read data.length directly and so need
     * a non-null array.
     */
    private static String decodeText(byte[] data) {
        if (data != null) {
            return AribString.aribToUtf(data, 0, data.length);
        }
        return null;
    }

    /**
     * Shared by the audio and video stop callbacks. Unless a reset is pending, the stream has
     * ended or playback is paused, a stopping stream starts the idle timer.
     */
    private void updatePlaybackState(boolean isVideoStop) {
        if (!activity.resetPending && !activity.endOfStreamReached && !activity.isPlayerState(PlaybackState.Paused)) {
            activity.startIdleTimer();
        }
        // endOfStreamReached is set by onEOSReached, so this branch runs once a stream ended and
        // video then stopped.
        if (!activity.resetPending && activity.endOfStreamReached && isVideoStop) {
            // compatMode selects which stop runnable is posted to the UI thread.
            if (MagnezioConfig.compatMode) {
                activity.runOnUiThread(new CompatStopRunnable(this));
            } else {
                activity.runOnUiThread(new StopRunnable(this));
            }
        }
    }

    /**
     * Hands the fields gathered so far in pendingInfo to the activity's commitPendingInfo.
     */
    @Override
    public final void notifyEventMetaData() {
        activity.commitPendingInfo();
    }

    @Override
    public final void onAffiliationId(int affiliationId) {
        // This and the other id and time setters write into pendingInfo without a null check, so
        // an EventMetaData must already exist, normally created by onEventName.
        activity.pendingInfo.affiliationId = affiliationId;
    }

    @Override
    public final void onAudioStartStreaming() {
        // Cancels any idle timer that updatePlaybackState started when a stream stopped.
        activity.stopIdleTimer();
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onAudioStartStreaming()");
        }
    }

    @Override
    public final void onAudioStopStreaming() {
        // Passes false, so an audio stop can start the idle timer but never posts the
        // end-of-stream stop; only a video stop does that.
        updatePlaybackState(false);
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onAudioStopStreaming()");
        }
    }

    @Override
    public final void onAudioStreamTypeChanged(int streamType) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onAudioStreamTypeChanged(" + streamType + ")");
        }
    }

    @Override
    public final void onBufferingUpdate(int percentage) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onBufferingUpdate(" + percentage + ")");
        }
    }

    @Override
    public final void onCaptionExtracted(byte[] data, int length) {
        // The caption is sent to TweetStreamController even when there is no video view, and any
        // decoding or display exception is printed and swallowed inside the callback.
        try {
            String caption = AribString.aribToUtf(data, 0, length);
            TweetStreamController.onCaption(caption);
            if (activity.videoView != null) {
                activity.videoView.showCaption(caption);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onCaptionShow(long timestamp, byte[] data) {
        String caption;
        // When the first byte is 12, that byte is skipped and the remaining length-1 bytes are
        // decoded; for example, a 5-byte array decodes bytes 1 to 4. The array must hold at least
        // one byte because data[0] is read first.
        if (data[0] == 12) {
            if (MagnezioConfig.debugLogEnabled) {
                Logger.infoWithTag("MagnezioCallbacks", "clearCaption");
            }
            caption = AribString.aribToUtf(data, 1, data.length - 1);
        } else {
            caption = decodeText(data);
        }
        // The decoded caption is used only for this debug log.
        if (MagnezioConfig.debugLogEnabled && caption != null) {
            Logger.infoWithTag("MagnezioCallbacks", "onCaptionShow: pts=" + timestamp + ", encodedCaption[" + caption.length() + "] = " + caption);
        }
    }

    @Override
    public final void onDuration(int duration) {
        activity.pendingInfo.duration = duration;
    }

    @Override
    public final void onEOSReached() {
        // The flag is not set while a reset is pending, so a stream end during a reset cannot
        // later trigger the stop in updatePlaybackState. This handler only ever sets the flag and
        // never clears it.
        if (!activity.resetPending) {
            activity.endOfStreamReached = true;
        }
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onEOSReached()");
        }
    }

    @Override
    public final void onEPGReady() {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onEPGReady()");
        }
    }

    @Override
    public final void onError(int errorCode) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onError(" + errorCode + ")");
        }
        // Only error code -985 has an effect, and only while an idle timer exists;
        // IdleResetRunnable then runs on the UI thread. Other codes are only logged.
        if (errorCode == -985 && activity.idleTimer != null) {
            activity.runOnUiThread(new IdleResetRunnable(this));
        }
    }

    @Override
    public final void onEventId(int eventId) {
        activity.pendingInfo.eventId = eventId;
    }

    @Override
    public final void onEventName(byte[] data) {
        try {
            activity.pendingInfo = new EventMetaData();
            activity.pendingInfo.title = AribString.aribToUtf(data, 0, data.length);
            if (activity.overlay != null) {
                activity.overlay.setLine1(activity.pendingInfo.title);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onItemDescription(byte[] data) {
        // Closes the item that onItemDescriptionName opened. The item is appended only if
        // pendingInfo exists, and pendingItem is cleared in every case, so a second description
        // with no new name is ignored.
        if (pendingItem != null) {
            pendingItem.description = AribString.aribToUtf(data, 0, data.length);
            if (activity.pendingInfo != null) {
                activity.pendingInfo.extendedEvents.add(pendingItem);
            }
            pendingItem = null;
        }
    }

    @Override
    public final void onItemDescriptionName(byte[] data) {
        // Opens a new item; an earlier item still waiting for its description is replaced and
        // never appended.
        pendingItem = new ExtendedEvent();
        pendingItem.name = AribString.aribToUtf(data, 0, data.length);
    }

    @Override
    public final void onNetQueueFull() {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onNetQueueFull()");
        }
        // NetQueueRunnable is posted every time, whether or not logging is on.
        activity.runOnUiThread(new NetQueueRunnable(this));
    }

    @Override
    public final void onNetworkId(int networkId) {
        activity.pendingInfo.networkId = networkId;
    }

    @Override
    public final void onNetworkName(byte[] data) {
        String message = decodeText(data);
        if (MagnezioConfig.debugLogEnabled && message != null) {
            Logger.infoWithTag("MagnezioCallbacks", "onNetworkName: " + message);
        }
    }

    @Override
    public final void onProfileSwitched(int profile) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onProfileSwitched: int profile = " + profile);
        }
    }

    @Override
    public final void onServiceId(int serviceId) {
        activity.pendingInfo.serviceId = serviceId;
    }

    @Override
    public final void onServiceName(byte[] data, int remoteKeyId) {
        String message = decodeText(data);
        if (MagnezioConfig.debugLogEnabled && message != null) {
            Logger.infoWithTag("MagnezioCallbacks", "onServiceName: " + message + ", int remoteKeyID = " + remoteKeyId);
        }
    }

    @Override
    public final void onServiceSwitched(int packedIds) {
        // The int packs two 16-bit values, with the service id in the upper half and the pid in
        // the lower half; for example, 0x00400100 gives serviceId 64 and pid 256. Both values are
        // only logged.
        int serviceId = (packedIds >> 16) & 0xFFFF;
        int pid = packedIds & 0xFFFF;
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onServiceSwitched: int serviceId = " + serviceId + ", int pid = " + pid);
        }
    }

    @Override
    public final void onStartTime(int startTime) {
        activity.pendingInfo.startTime = startTime;
    }

    @Override
    public final void onSurfaceChanged() {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onSurfaceChanged()");
        }
    }

    @Override
    public final void onText(byte[] data) {
        // Carriage returns and line feeds are removed, so multi-line text becomes one line; for
        // example, "A\r\nB" becomes "AB".
        activity.pendingInfo.text = AribString.aribToUtf(data, 0, data.length).replace("\r", "").replace("\n", "");
    }

    @Override
    public final void onTimeLooped() {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onTimeLooped()");
        }
    }

    @Override
    public final void onTransportStreamId(int transportStreamId) {
        activity.pendingInfo.transportStreamId = transportStreamId;
    }

    @Override
    public final void onTsName(byte[] data) {
        try {
            activity.pendingInfo.transportStreamName = AribString.aribToUtf(data, 0, data.length);
            if (activity.overlay != null) {
                activity.overlay.setLine2(activity.pendingInfo.transportStreamName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * These tuner error, start-tuning and finish events have no effect.
     */
    @Override
    public final void onTunerError() {
    }

    @Override
    public final void onTunerFinishReceiving() {
    }

    @Override
    public final void onTunerFinishTuning() {
    }

    @Override
    public final void onTunerInfo(String info) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onTunerInfo(" + info + ")");
        }
        // Keeps only the latest tuner info string on the activity.
        activity.tunerInfo = info;
    }

    @Override
    public final void onTunerReachable() {
        // Marks a channel switch as pending, and calls switchToTvnbChannel only when the current
        // tuner differs from the requested one.
        activity.channelSwitchPending = true;
        if (activity.currentSource.tuner != activity.requestedSource.tuner) {
            activity.switchToTvnbChannel();
        }
    }

    @Override
    public final void onTunerStartReceiving() {
        // Once receiving starts, the requested tuner becomes the current one, so a later
        // onTunerReachable for the same request does not switch again.
        activity.currentSource.tuner = activity.requestedSource.tuner;
    }

    @Override
    public final void onTunerStartTuning() {
    }

    @Override
    public final void onTunerUnreachable() {
        // Clears the pending switch flag that onTunerReachable set.
        activity.channelSwitchPending = false;
    }

    @Override
    public final void onVideoAspectRatioChanged(int ratio) {
        // The ratio is passed to a runnable that applies it on the UI thread.
        activity.runOnUiThread(new AspectRatioRunnable(this, ratio));
    }

    @Override
    public final void onVideoSizeChanged(int packedSize) {
        // The upper 16 bits hold the height and the lower 16 bits the width; for example,
        // 0x02D00500 gives height 720 and width 1280. Both values are only logged.
        int videoHeight = (packedSize >> 16) & 0xFFFF;
        int videoWidth = packedSize & 0xFFFF;
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onVideoSizeChanged(" + videoHeight + ", " + videoWidth + ")");
        }
    }

    @Override
    public final void onVideoStartStreaming() {
        // In order: the requested video becomes current, the idle timer is cancelled, the update
        // timer starts and the saved resume state is applied. onVideoStopStreaming stops the
        // update timer again.
        activity.currentSource.video = activity.requestedSource.video;
        activity.stopIdleTimer();
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onVideoStartStreaming()");
        }
        activity.startUpdateTimer();
        activity.applyResumeState();
    }

    @Override
    public final void onVideoStopStreaming() {
        // Passing true lets an ended stream post the stop runnable. The update and position timers
        // are then stopped.
        updatePlaybackState(true);
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onVideoStopStreaming()");
        }
        activity.stopUpdateTimer();
        activity.stopPositionTimer();
    }

    @Override
    public final void onVideoStreamTypeChanged(int videoStreamType) {
        if (MagnezioConfig.debugLogEnabled) {
            Logger.infoWithTag("MagnezioCallbacks", "onVideoStreamTypeChanged(" + videoStreamType + ")");
        }
    }
}
