package com.velvitra.render.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GL ES 2.0 program that draws a texture over a quad. As a filter it draws a 2D texture through a
 * colour transform, each colour becoming colorMatrix * rgba + colorOffset; the filters differ only
 * in that matrix and offset (see FilterFactory). Subclasses bring their own shaders and uniforms.
 * init, draw and release must run on a thread with a current GL context.
 */
public class GLFilter {
    private static final String TAG = "GLFilter";

    protected static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String COLOR_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorOffset;\n"
            + "void main() {\n"
            + "    gl_FragColor = clamp(uColorMatrix * texture2D(uTexture, vTexCoord) + uColorOffset,"
            + " 0.0, 1.0);\n"
            + "}\n";

    /** The whole target, as a triangle strip. */
    public static final FloatBuffer FULL_QUAD = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);

    /** The whole texture over FULL_QUAD, the way a frame buffer holds it (rows bottom-up). */
    public static final FloatBuffer TEXTURE_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    private static final float[] IDENTITY = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    private final int textureTarget;
    private float[] colorMatrix;
    private float[] colorOffset;
    protected int program;
    private int outputWidth;
    private int outputHeight;

    protected GLFilter(String vertexShader, String fragmentShader, int textureTarget) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.textureTarget = textureTarget;
    }

    /**
     * @param colorMatrix a 4x4 matrix in column order, as GLSL reads it
     * @param colorOffset r, g, b, a added after the matrix
     */
    public GLFilter(float[] colorMatrix, float[] colorOffset) {
        this(VERTEX_SHADER, COLOR_SHADER, GLES20.GL_TEXTURE_2D);
        this.colorMatrix = colorMatrix;
        this.colorOffset = colorOffset;
    }

    /** Draws the texture's colours unchanged. */
    public GLFilter() {
        this(IDENTITY, new float[4]);
    }

    public void init() {
        program = createProgram(vertexShader, fragmentShader);
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws the texture over the whole output, in the frame buffer that is bound. */
    public void draw(int texture) {
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        draw(texture, FULL_QUAD, TEXTURE_COORDS);
    }

    /** Draws the texture over the quad that vertices give, in the viewport that is set. */
    public void draw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        setUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /** Sets this program's own uniforms before a draw. */
    protected void setUniforms() {
        GLES20.glUniformMatrix4fv(uniform("uColorMatrix"), 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(uniform("uColorOffset"), 1, colorOffset, 0);
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders; they are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Linear sampling and edges clamped, for a texture bound to target. */
    public static void setTextureParams(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
