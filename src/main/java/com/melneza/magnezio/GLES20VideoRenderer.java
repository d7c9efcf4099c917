/*
 * Drives GL drawing of decoded YUV video frames for a GLSurfaceView. start() gets a VideoReader
 * from the subclass through createFrameSource(), and each onDrawFrame call renders through the
 * MgGLYUVShader base, using a ReaderSizeInfo built from this object. In polling mode, a draw call
 * waits in 10 ms steps until the reader's serial changes or stop() is called; in callback mode it
 * draws on every call. Drawing and surface resizing both wrap their work in NDKlockYUV(true) and
 * NDKlockYUV(false).
 */
package com.melneza.magnezio;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class GLES20VideoRenderer extends MgGLYUVShader
implements GLSurfaceView.Renderer, VideoReaderProvider {

	protected int viewWidth = 0;
	protected int viewHeight = 0;

	float aspectWidth = 16.0f;
	float aspectHeight = 9.0f;

	protected VideoReader frameProvider;
	/**
	 * Serial of the last frame drawn. Starting at -1 means the first poll always differs, since a
	 * missing reader yields 0, so the first call draws without waiting.
	 */
	private int lastFrameIndex = -1;
	/**
	 * Written by stop() and read by the wait loop in onDrawFrame. That loop only exits when this
	 * flag is set or the serial changes.
	 */
	private volatile boolean stopped = false;
	private final boolean disabled = false;

	private NoOpHolder eventHandler = null;
	private ReaderSizeInfo frameWatcher = new ReaderSizeInfo(this, this);

	public GLES20VideoRenderer() {
		if (MagnezioConfig.debugLogEnabled) {
			Logger.debug("Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer");
		}
	}

	@Override
	public final VideoReader getReader() {
		return frameProvider;
	}

	public void start() {
		if (frameProvider == null)
			frameProvider = createFrameSource();
		this.stopped = false;
	}

	public final void stop() {
		stopped = true;
		
		// Dropping the reader lets the next start() build a fresh one through createFrameSource().
		frameProvider = null;

		// Reset the video bounds to the full view.
		setVideoBounds(0, 0, 1.0f, 1.0f);
	}

	public abstract VideoReader createFrameSource();

	/**
	 * Holds the native YUV lock while the base class sizes the viewport from frameWatcher and
	 * draws, then releases it. onSurfaceChanged takes the same lock around its refresh and size
	 * update.
	 */
	private void renderFrame() {
		if (frameWatcher != null) {
			NDKlockYUV(true);

			if (frameWatcher != null) {
				super.updateViewport(this.frameWatcher);
			}
			super.drawFrame(this.frameWatcher);
			NDKlockYUV(false);
		}
	}


	@Override
	public void onDrawFrame(GL10 gl) {
	       if (!MagnezioConfig.useVideoFrameCallback) {
				while (!stopped) {
					VideoReader reader = frameProvider;
					if (reader != null) {
						reader.refresh();
					}
					// A null reader counts as serial 0, so if the last drawn serial was also 0 the
					// loop keeps sleeping.
					int frameIndex = 0;
					VideoReader current = this.frameWatcher.readerProvider.getReader();
					if (current != null) {
						frameIndex = current.getSerial();
					}
					// Example: if the last drawn serial is 5 and the reader is still at 5, the
					// loop sleeps 10 ms and polls again. If the reader is at 6, it remembers 6 and
					// leaves the loop to draw.
					if (lastFrameIndex == frameIndex) {
						try {
							Thread.sleep(10); // +10ms
						} catch (InterruptedException exc) {
						}
					} else {
						lastFrameIndex = frameIndex;
						break; // there is at least one updated frame
					}
				}
				// Skips drawing when stop() ended the loop, or while no non-zero size has come
				// from onSurfaceChanged yet.
				if (!stopped && viewWidth != 0 && viewHeight != 0) {
					renderFrame();
				}
	    	}
	        else {
	    		// In callback mode the reader is queried and the frame is drawn with no serial
	    		// check and no view-size guard.
	    		VideoReader reader = frameProvider;
	    		if (reader != null)
	    			reader.hasSize();
				renderFrame();
	    	}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		
		// Same lock as renderFrame, so the refresh and the new view size are set inside the same
		// bracket a draw uses.
		NDKlockYUV(true);
		
		VideoReader reader = frameProvider;
		if (reader != null)
			reader.refresh();

		this.viewWidth = width;
		this.viewHeight = height;

		if (MagnezioConfig.debugLogEnabled) {
			Logger.debug("Thread " + Thread.currentThread().getId() + ", GLES20VideoRenderer.onSurfaceChanged: width=" + width +
					", height=" + height);
		}
		
		NDKlockYUV(false);
	}

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
    	super.onSurfaceCreated(gl, eglConfig);
    	
        gl.glGetString(GL10.GL_RENDERER);
    }


}
