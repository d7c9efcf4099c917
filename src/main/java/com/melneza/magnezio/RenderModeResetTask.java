/*
 * Timer task that switches the video surface to RENDERMODE_WHEN_DIRTY, so frames are drawn only on
 * requestRender or surface creation.
 */
package com.melneza.magnezio;

import android.opengl.GLSurfaceView;

import java.util.TimerTask;

final class RenderModeResetTask extends TimerTask {
    final VideoGLSurfaceView surfaceView;

    RenderModeResetTask(VideoGLSurfaceView aSurfaceView) {
        this.surfaceView = aSurfaceView;
    }

    @Override
	public final void run() {
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
}
