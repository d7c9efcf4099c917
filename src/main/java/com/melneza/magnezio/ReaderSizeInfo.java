/*
 * Supplies YuvShaderBase with source and view dimensions. Source size and aspect come from
 * whatever reader the provider returns at call time; view size comes from the GLES20VideoRenderer
 * owner.
 */
package com.melneza.magnezio;

final class ReaderSizeInfo extends YuvShaderBase {
    final GLES20VideoRenderer owner;
    VideoReaderProvider readerProvider;

    ReaderSizeInfo(GLES20VideoRenderer aOwner, VideoReaderProvider aReaderProvider) {
        super(aOwner);

        owner = aOwner;
        readerProvider = aReaderProvider;
    }

    @Override
    final int getSourceWidth() {
        int width = 0;
        // The reader is fetched anew on each call, so a replaced reader takes effect at once; with
        // no reader the width is 0.
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            width = reader.getWidth();
        }
        return width;
    }

    @Override
    final int getSourceHeight() {
        int height = 0;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            height = reader.getHeight();
        }
        return height;
    }

    @Override
    final int getViewWidth() {
        return owner.viewWidth;
    }

    @Override
    final int getViewHeight() {
        return owner.viewHeight;
    }

    @Override
    final float getAspectW() {
        // The owner's aspect is the fallback, used only when the provider has no reader.
        float aspectW = owner.aspectWidth;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            aspectW = reader.getAspectW();
        }
        return aspectW;
    }

    @Override
    final float getAspectH() {
        float aspectH = owner.aspectHeight;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            aspectH = reader.getAspectH();
        }
        return aspectH;
    }
}
