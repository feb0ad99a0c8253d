package com.velvitra.effect;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.render.filter.GLFilter;

import java.nio.FloatBuffer;

/**
 * The first pass of each frame, into a texture of its own: the camera's OES texture (smoothed and
 * brightened while beauty is on), the face-swap image over each face, then the sticker overlay
 * bitmap over the whole frame.
 */
public class FaceDrawer {
    private static final String CAMERA_VERTEX_SHADER = ""
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;\n"
            + "}\n";

    /** Beauty: a 3x3 blur two pixels wide that averages only neighbours of a like colour. */
    private static final String CAMERA_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform vec2 uStep;\n"
            + "uniform float uBeauty;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    if (uBeauty > 0.0) {\n"
            + "        vec3 sum = vec3(0.0);\n"
            + "        float weights = 0.0;\n"
            + "        for (int x = -1; x <= 1; x++) {\n"
            + "            for (int y = -1; y <= 1; y++) {\n"
            + "                vec3 c = texture2D(uTexture, vTexCoord + vec2(float(x), float(y)) * uStep * 2.0).rgb;\n"
            + "                float w = 1.0 - clamp(distance(c, color.rgb) * 5.0, 0.0, 1.0);\n"
            + "                sum += c * w;\n"
            + "                weights += w;\n"
            + "            }\n"
            + "        }\n"
            + "        color.rgb = mix(color.rgb, sum / weights, uBeauty);\n"
            + "        color.rgb = min(color.rgb * (1.0 + 0.1 * uBeauty), 1.0);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    private static final float BEAUTY_LEVEL = 0.7f;

    /** Bitmap rows run top-down: these coordinates show an uploaded bitmap upright on FULL_QUAD. */
    private static final FloatBuffer BITMAP_COORDS = GLFilter.floatBuffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);

    private final CameraPass cameraPass = new CameraPass();
    private final GLFilter overlayPass = new GLFilter();
    private FrameBuffer frameBuffer;
    private int overlayTexture;
    private int swapTexture;
    private int width;
    private int height;
    private volatile boolean beauty = true;

    private Bitmap swapBitmap;
    private boolean swapUploaded;
    private int[] swapIndices;
    private int faceWidth;
    private int faceHeight;
    private FloatBuffer swapCoords;

    /** Runs on the GL thread when the surface is created. */
    public void init() {
        cameraPass.init();
        overlayPass.init();
        int[] ids = new int[2];
        GLES20.glGenTextures(2, ids, 0);
        overlayTexture = ids[0];
        swapTexture = ids[1];
        for (int id : ids) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLFilter.setTextureParams(GLES20.GL_TEXTURE_2D);
        }
        synchronized (this) {
            swapUploaded = false;
        }
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        if (frameBuffer != null) {
            frameBuffer.release();
        }
        frameBuffer = new FrameBuffer(width, height);
    }

    public void setBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    /**
     * Sets the face-swap image: the part of bitmap in the rectangle x, y, w, h (fractions of its
     * size) is drawn over the box of each face's landmark points at indices; the landmarks are
     * pixels of a frame of faceWidth x faceHeight.
     */
    public synchronized void setFaceOverlay(Bitmap bitmap, int[] indices, int faceWidth, int faceHeight,
                                            double x, double y, double w, double h) {
        swapBitmap = bitmap;
        swapUploaded = false;
        swapIndices = indices;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
        float left = (float) x;
        float top = (float) y;
        float right = (float) (x + w);
        float bottom = (float) (y + h);
        swapCoords = GLFilter.floatBuffer(left, bottom, right, bottom, left, top, right, top);
    }

    public synchronized void clearFaces() {
        swapBitmap = null;
    }

    public synchronized void drawFrame(int oesTexture, Bitmap overlay, FaceInfo[] faces, float[] texMatrix) {
        frameBuffer.bind();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES20.GL_BLEND);
        cameraPass.texMatrix = texMatrix;
        cameraPass.draw(oesTexture, GLFilter.FULL_QUAD, GLFilter.TEXTURE_COORDS);

        // Uploaded bitmaps hold premultiplied colours.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (swapBitmap != null && swapIndices != null && faces != null) {
            drawFaceSwap(faces);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
        overlayPass.draw(overlayTexture, GLFilter.FULL_QUAD, BITMAP_COORDS);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void drawFaceSwap(FaceInfo[] faces) {
        if (!swapUploaded) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, swapTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, swapBitmap, 0);
            swapUploaded = true;
        }
        for (FaceInfo face : faces) {
            if (face == null || face.landmarks == null) {
                continue;
            }
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
            float right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int index : swapIndices) {
                // A 7-point face lacks the points of the 72-point set.
                if (index * 2 + 1 < face.landmarks.length) {
                    float x = face.landmarks[index * 2];
                    float y = face.landmarks[index * 2 + 1];
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
            if (right <= left || bottom <= top) {
                continue;
            }
            // Frame pixels (y down) to clip space (y up).
            float l = 2f * left / faceWidth - 1f;
            float r = 2f * right / faceWidth - 1f;
            float t = 1f - 2f * top / faceHeight;
            float b = 1f - 2f * bottom / faceHeight;
            overlayPass.draw(swapTexture, GLFilter.floatBuffer(l, b, r, b, l, t, r, t), swapCoords);
        }
    }

    public int getOutputTexture() {
        return frameBuffer.texture;
    }

    /** Frees the GL objects; init and onSizeChanged make them again. */
    public void release() {
        cameraPass.release();
        overlayPass.release();
        GLES20.glDeleteTextures(2, new int[]{overlayTexture, swapTexture}, 0);
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    /** Draws the camera's OES texture, turned by the SurfaceTexture's matrix. */
    private final class CameraPass extends GLFilter {
        float[] texMatrix;

        CameraPass() {
            super(CAMERA_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }

        @Override
        protected void setUniforms() {
            GLFilter.setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            GLES20.glUniformMatrix4fv(uniform("uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glUniform2f(uniform("uStep"), 1f / width, 1f / height);
            GLES20.glUniform1f(uniform("uBeauty"), beauty ? BEAUTY_LEVEL : 0f);
        }
    }
}
