/*
 * On the GL thread, onSurfaceCreated must run first: it links the program and makes the three
 * plane textures that drawFrame binds as Y, U and V to units 0, 1 and 2. onSurfaceChanged sets the
 * viewport to the whole surface, and updateViewport narrows it to the letterboxed area inside the
 * fractions last given to setVideoBounds. drawFrame then paints the textures over that viewport
 * with one four-vertex strip. When the source has no size it leaves only the black clear.
 */
package com.melneza.magnezio;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a YUV 4:2:0 frame as RGB with a GLES 2.0 shader. The engine uploads the Y, U and V planes
 * of the frame it holds under NDKlockYUV into the textures bound to units 0, 1 and 2.
 */
class MgGLYUVShader {
    private static final String VERTEX_SHADER =
        "attribute vec4 position; attribute vec2 texCoord; varying vec2 coord;\n" +
        "void main() { gl_Position = position; coord = texCoord; }\n";
    /**
     * Each plane is read from its red channel. Luma is offset and scaled, both chroma values are
     * centred on zero, and each output channel is a fixed mix of the three.
     */
    private static final String FRAGMENT_SHADER =
        "precision mediump float; varying vec2 coord;\n" +
        "uniform sampler2D yTex; uniform sampler2D uTex; uniform sampler2D vTex;\n" +
        "void main() {\n" +
        "  float y = 1.1643 * (texture2D(yTex, coord).r - 0.0625);\n" +
        "  float u = texture2D(uTex, coord).r - 0.5; float v = texture2D(vTex, coord).r - 0.5;\n" +
        "  gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.8129 * v, y + 2.017 * u, 1.0);\n" +
        "}\n";
    /**
     * Four vertices, each x, y, s, t: the corners of the clip square with t flipped, so the first
     * texture row lands at the top; drawn as a triangle strip they fill the viewport.
     */
    private static final float[] QUAD = {-1, -1, 0, 1,  1, -1, 1, 1,  -1, 1, 0, 0,  1, 1, 1, 0};

    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private int program;
    private final int[] textures = new int[3];
    /**
     * The default is the whole view.
     */
    private float boundsLeft = 0, boundsTop = 0, boundsWidth = 1, boundsHeight = 1;

    native void NDKlockYUV(boolean lock);

    /**
     * The part of the view the video takes, as fractions of its width and height.
     */
    final void setVideoBounds(float left, float top, float width, float height) {
        boundsLeft = left;
        boundsTop = top;
        boundsWidth = width;
        boundsHeight = height;
    }

    /**
     * Fits the source's aspect ratio into its part of the view, centred.
     */
    final void updateViewport(YuvShaderBase frame) {
        int areaWidth = (int) (frame.getViewWidth() * boundsWidth);
        int areaHeight = (int) (frame.getViewHeight() * boundsHeight);
        int width = areaWidth, height = areaHeight;
        float aspect = frame.getAspectW() / frame.getAspectH();
        // If the area is wider than the ratio, the height is kept and the width cut; otherwise the
        // width is kept and the height cut. For example, a 1920x1080 view with bounds of 0.5 each
        // and a 4:3 source gives a 960x540 area; 960 > 720, so the picture is 720x540.
        if (areaWidth > areaHeight * aspect) {
            width = (int) (areaHeight * aspect);
        } else {
            height = (int) (areaWidth / aspect);
        }
        int x = (int) (frame.getViewWidth() * boundsLeft) + (areaWidth - width) / 2;
        // GL counts y from the bottom, so the top fraction becomes a bottom offset: 1080 - 540 -
        // 540 + 0 = 0, while x = 960 + 120 = 1080.
        int y = frame.getViewHeight() - (int) (frame.getViewHeight() * boundsTop) - areaHeight + (areaHeight - height) / 2;
        GLES20.glViewport(x, y, width, height);
    }

    final void drawFrame(YuvShaderBase frame) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (frame.getSourceWidth() == 0 || frame.getSourceHeight() == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        String[] samplers = {"yTex", "uTex", "vTex"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
        // Both attributes read the same buffer with a 16-byte stride; moving the position to 2
        // makes the texture coordinates start at each vertex's third float.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering without mipmaps, plus clamp-to-edge wrapping, keeps GLES 2.0
            // textures complete at any plane size, since plane sizes need not be powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0, 0, 0, 1);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
