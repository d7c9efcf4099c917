/*
 * VideoReader that takes frame size, aspect ratio and serial from the native demuxer. The
 * constructor sets a starting aspect for some profiles and starts the demuxer if recording is
 * allowed; refresh then copies the demuxer's current values into the inherited fields on each
 * call.
 */
package com.melneza.magnezio;

final class DemuxerYuvReader extends VideoReader {

    final VideoRenderer demuxer;

    VideoRenderer renderer;

    DemuxerYuvReader(VideoRenderer demuxer, VideoRenderer renderer) {
        this.demuxer = demuxer;

        /* Default aspect ratio for the configured profile */
        if (MagnezioConfig.profile == 201) {
            this.aspectW = 4.0f;
            this.aspectH = 3.0f;
        }
        else if (MagnezioConfig.profile == MagnezioConfig.PROFILE_102) {
            this.aspectW = 16.0f;
            this.aspectH = 9.0f;
        }

        this.renderer = renderer;

        if (MagnezioConfig.isRecordingAllowed()) {
            // The boolean passed is true unless OpenSL is disabled in the config.
            demuxer.NDKdemuxerStart("", !MagnezioConfig.openSlDisabled);
        }
    }

    @Override
	final boolean hasSize() {
        // Short-circuits when both dimensions are known; otherwise the result is refresh's, which
        // is true.
        return (width != 0 && height != 0) || refresh();
    }

    @Override
	final boolean refresh() {
        // The serial is re-read on every call, even before a size is known.
        this.serial = demuxer.NDKdemuxerGetSerial();

        /* Fetch the dimensions if they are not known yet. */
        if (this.width == 0 || this.height == 0) {
            this.width = demuxer.NDKdemuxerGetWidth();
            this.height = demuxer.NDKdemuxerGetHeight();
        }

        if ((this.width != 0) && (this.height != 0)) {
            /* Log the dimensions only when they change. */
            int newWidth = demuxer.NDKdemuxerGetWidth();
            int newHeight = demuxer.NDKdemuxerGetHeight();
            if ((newWidth != this.width || newHeight != this.height) && MagnezioConfig.debugLogEnabled) {
                Logger.debug("Thread " + Thread.currentThread().getId() + ", ### DemuxerYUVReader.read() : mWidth = " + newWidth + ", mHeight = " + newHeight);
            }
            this.width = newWidth;
            this.height = newHeight;
        }

        // Aspect values from the demuxer replace the constructor's defaults on the first refresh.
        this.aspectW = demuxer.NDKdemuxerGetAspectW();
        this.aspectH = demuxer.NDKdemuxerGetAspectH();

        /* Always reports success */
        return true;
    }
}
