/*
 * Allocates a texture of the given size with no pixel data and attaches it as the colour target of
 * a new frame buffer object, so that drawing between bind and a rebind of frame buffer 0 lands in
 * the texture. FilterPipeline follows that pattern and makes a new instance on each size change.
 * The constructor and release need a current GL context.
 */
package com.velvitra.effect;

import android.opengl.GLES20;

import com.velvitra.render.filter.GLFilter;

/**
 * An off-screen target: an RGBA texture of a fixed size attached to a frame buffer.
 */
class FrameBuffer {
    final int texture;
    private final int frameBuffer;

    FrameBuffer(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The null pixel pointer reserves storage without uploading anything, so the texture holds
        // nothing defined until a frame is drawn into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLFilter.setTextureParams(GLES20.GL_TEXTURE_2D);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Restores the default target so that later draws reach the screen and not this texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
    }

    void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
