package com.melneza.magnezio;

/**
 * The GL renderer of the engine's video: its frames come from the engine's demuxer.
 */
final class VideoRenderer extends GLES20VideoRenderer {

    native void NDKdemuxerStart(String path, boolean withAudio);
    native int NDKdemuxerGetSerial();
    native int NDKdemuxerGetWidth();
    native int NDKdemuxerGetHeight();
    native float NDKdemuxerGetAspectW();
    native float NDKdemuxerGetAspectH();

    /**
     * Each call makes a new reader over this renderer's native demuxer.
     */
    @Override
    public VideoReader createFrameSource() {
        return new DemuxerYuvReader(this, this);
    }
}
