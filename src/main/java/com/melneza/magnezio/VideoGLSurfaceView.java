package com.melneza.magnezio;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Timer;

/**
 * The GL view that draws the engine's YUV frames through a VideoRenderer.
 */
public class VideoGLSurfaceView extends GLSurfaceView {
    VideoRenderer renderer;
    private Timer renderModeTimer;

    public VideoGLSurfaceView(Context context) {
        super(context);
        renderer = new VideoRenderer();
        // The GLES 2.0 context must be requested before setRenderer; GLSurfaceView refuses it
        // afterwards.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    /**
     * Starts the renderer's frame source. Frames are drawn continuously at first; with frame
     * callbacks the mode drops to drawing on request (onVideoFrame) a second later.
     */
    public void init() {
        // Continuous at first, so frames are drawn before any frame callback arrives.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        if (MagnezioConfig.useVideoFrameCallback) {
            // Cancels an earlier timer, so repeated init calls leave only one pending mode switch.
            cancelRenderModeTimer();
            renderModeTimer = new Timer();
            renderModeTimer.schedule(new RenderModeResetTask(this), 1000);
        }
        renderer.start();
    }

    public void stopPlayer() {
        renderer.stop();
    }

    void cancelRenderModeTimer() {
        if (renderModeTimer != null) {
            renderModeTimer.cancel();
            renderModeTimer = null;
        }
    }

    public void onVideoBoundsChanged(float left, float top, float width, float height) {
        renderer.setVideoBounds(left, top, width, height);
    }
}
