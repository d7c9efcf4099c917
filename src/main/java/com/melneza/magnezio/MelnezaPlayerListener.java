/*
 * Callback interface for player events: surface, size, aspect and stream-type changes, start and
 * stop of audio and video streaming, errors, buffering progress, service and network names,
 * captions with their timestamp, end of stream, and a full network queue.
 */
package com.melneza.magnezio;

public interface MelnezaPlayerListener {
    void onSurfaceChanged();
    void onVideoSizeChanged(int packedSize);
    void onProfileSwitched(int profile);
    void onError(int errorCode);
    void onVideoStartStreaming();
    void onVideoStopStreaming();
    void onAudioStartStreaming();
    void onAudioStopStreaming();
    void onAudioStreamTypeChanged(int audioStreamType);
    void onVideoStreamTypeChanged(int videoStreamType);
    void onServiceName(byte[] serviceName, int serviceIndex);
    void onNetworkName(byte[] networkName);
    void onServiceSwitched(int packedIds);
    void onBufferingUpdate(int percent);
    void onVideoAspectRatioChanged(int aspectRatio);
    void onTimeLooped();
    void onEPGReady();
    void onCaptionShow(long pts, byte[] captionText);
    void onEOSReached();
    void onNetQueueFull();
}
