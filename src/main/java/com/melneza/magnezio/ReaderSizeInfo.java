package com.melneza.magnezio;

/**
 * Feeds the shader base with the reader's size and aspect, falling back to zero or the owner's
 * aspect when there is no reader.
 */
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
        int gethWidth = 0;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            gethWidth = reader.getWidth();
        }
        return gethWidth;
    }

    @Override
    final int getSourceHeight() {
        int gethHeight = 0;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            gethHeight = reader.getHeight();
        }
        return gethHeight;
    }

    /**
     * Returns the owner's view width under this name.
     */
    @Override
    final int getPlaneCount() {
        return owner.viewWidth;
    }

    /**
     * Returns the owner's view height under this name.
     */
    @Override
    final int getStride() {
        return owner.viewHeight;
    }

    @Override
    final float getScaleX() {
        float scaleX = owner.aspectWidth;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            scaleX = reader.getAspectW();
        }
        return scaleX;
    }

    @Override
    final float getScaleY() {
        float scaleY = owner.aspectHeight;
        VideoReader reader = readerProvider.getReader();
        if (reader != null) {
            scaleY = reader.getAspectH();
        }
        return scaleY;
    }
}
