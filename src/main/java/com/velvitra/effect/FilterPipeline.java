package com.velvitra.effect;

import android.opengl.GLES20;

import com.velvitra.render.filter.GLFilter;

/**
 * The filter pass: draws a frame texture through the chosen filter into a texture of its own.
 */
public class FilterPipeline {
    private FrameBuffer frameBuffer;

    public void onSizeChanged(int width, int height) {
        release();
        frameBuffer = new FrameBuffer(width, height);
    }

    public void draw(int texture, GLFilter filter) {
        frameBuffer.bind();
        GLES20.glDisable(GLES20.GL_BLEND);
        filter.draw(texture);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getOutputTexture() {
        return frameBuffer.texture;
    }

    public void release() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }
}
