/*
 * Renders I420 video on a GLSurfaceView. writeSample copies a frame's three planes into direct
 * buffers under the renderer's lock and marks them dirty. On the GL thread, onSurfaceCreated
 * builds the shader program and three textures. onDrawFrame re-uploads the planes only when they
 * are dirty, then draws a full-viewport quad whose fragment shader converts Y, U and V to RGB. The
 * lock keeps a half-copied frame from being uploaded, and a recreated GL context marks the frame
 * dirty so the last frame is shown again.
 */
package com.garnetor.vdp.utils;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.garnetor.framework.log.XLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频回显：把设备送来的YUV420(I420)帧作为Y、U、V三张纹理交给GPU，由着色器转成RGB画满整个视图。
 * writeSample在UI线程复制一帧，onDrawFrame在GL线程上传并绘制最近的一帧。
 */
public class MyRender implements GLSurfaceView.Renderer {
    private static final String TAG = "MyRender";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    // BT.601 limited range, the same conversion as Avapi.YUV4202RGB565
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D texY;\n" +
            "uniform sampler2D texU;\n" +
            "uniform sampler2D texV;\n" +
            "void main() {\n" +
            "    float y = 1.164 * (texture2D(texY, vTexCoord).r - 0.0625);\n" +
            "    float u = texture2D(texU, vTexCoord).r - 0.5;\n" +
            "    float v = texture2D(texV, vTexCoord).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    // 整个视图的两个三角形（条带），纹理坐标的y向下，与帧的行序一致
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Entries pair by index with VERTICES. The bottom-left corner (-1,-1) takes texture (0,1) and
     * the top-left (-1,1) takes (0,0), so the first uploaded row ends up at the top of the view.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer mVertexBuf;
    private final FloatBuffer mTexCoordBuf;

    /**
     * Stays 0 until a program links; until then onDrawFrame only clears the screen.
     */
    private int mProgram = 0;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private final int[] mSamplerHandles = new int[3];
    /**
     * Texture names for the Y, U and V planes in that order, bound to texture units 0, 1 and 2 to
     * match mSamplerHandles.
     */
    private final int[] mTextures = new int[3];

    // 最近一帧的Y、U、V平面，writeSample与onDrawFrame用this同步
    private ByteBuffer yBuf;
    private ByteBuffer uBuf;
    private ByteBuffer vBuf;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private boolean hasFrame = false;
    // 有新帧（或GL上下文重建）时才重新上传纹理
    private boolean frameDirty = false;

    /**
     * @param surface 显示视频的GLSurfaceView，这里只设定OpenGL ES 2.0，渲染方式保持默认
     * @param devType 设备类型(Constants.DeviceType)；各类型送的都是I420帧，画法相同
     */
    public MyRender(GLSurfaceView surface, int devType) {
        // This must be set before the GLSurfaceView is given its renderer, since the context
        // version is fixed when the GL thread starts.
        surface.setEGLContextClientVersion(2);
        mVertexBuf = toBuffer(VERTICES);
        mTexCoordBuf = toBuffer(TEX_COORDS);
    }

    private static FloatBuffer toBuffer(float[] data) {
        // A direct buffer in native byte order, as glVertexAttribPointer reads it from native
        // memory; each float takes 4 bytes.
        FloatBuffer buf = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(data).position(0);
        return buf;
    }

    /**
     * 复制一帧I420数据（Y平面w*h，随后U、V各(w/2)*(h/2)），下次绘制时显示。数据不足一帧的忽略。
     */
    public void writeSample(byte[] yuv420, int w, int h) {
        if (yuv420 == null || w <= 0 || h <= 0) {
            return;
        }
        // For a 640x480 frame, Y is 307200 bytes and U and V are 76800 each, so at least 460800
        // bytes are needed. With odd sizes the chroma planes round down; 5x3 gives 2 bytes each.
        int ySize = w * h;
        int cSize = (w / 2) * (h / 2);
        if (yuv420.length < ySize + 2 * cSize) {
            return;
        }
        synchronized (this) {
            // Buffers are reallocated only when the frame size changes. Otherwise each frame
            // overwrites the same buffers, so only the latest frame is kept and older unshown ones
            // are dropped.
            if (w != mFrameWidth || h != mFrameHeight || yBuf == null) {
                yBuf = ByteBuffer.allocateDirect(ySize);
                uBuf = ByteBuffer.allocateDirect(cSize);
                vBuf = ByteBuffer.allocateDirect(cSize);
                mFrameWidth = w;
                mFrameHeight = h;
            }
            yBuf.clear();
            // position(0) after put rewinds the buffer so glTexImage2D reads it from the start.
            yBuf.put(yuv420, 0, ySize).position(0);
            uBuf.clear();
            uBuf.put(yuv420, ySize, cSize).position(0);
            vBuf.clear();
            vBuf.put(yuv420, ySize + cSize, cSize).position(0);
            hasFrame = true;
            // hasFrame lets onDrawFrame start drawing, and frameDirty asks it to upload this copy.
            frameDirty = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Runs for every new GL context. Earlier program and texture names do not carry over to
        // it, so they are created again here.
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mSamplerHandles[0] = GLES20.glGetUniformLocation(mProgram, "texY");
        mSamplerHandles[1] = GLES20.glGetUniformLocation(mProgram, "texU");
        mSamplerHandles[2] = GLES20.glGetUniformLocation(mProgram, "texV");

        GLES20.glGenTextures(3, mTextures, 0);
        // Linear filtering smooths scaling to the view size, and clamp-to-edge keeps edge samples
        // from wrapping to the opposite side.
        for (int tex : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        synchronized (this) {
            // The new textures are empty, so the stored frame must be uploaded again on the next
            // draw.
            frameDirty = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad covers the whole viewport, so the frame is stretched to the view without
        // keeping its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Nothing is drawn while no program exists, e.g. after a failed compile or link; the
        // screen is left cleared.
        if (mProgram == 0) {
            return;
        }
        synchronized (this) {
            // Only black is drawn until the first writeSample.
            if (!hasFrame) {
                return;
            }
            if (frameDirty) {
                // 单字节一行的平面宽度不一定是4的倍数
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                // Uploading under the lock keeps writeSample from rewriting the planes mid-upload.
                // The chroma planes are half width and half height.
                uploadPlane(0, yBuf, mFrameWidth, mFrameHeight);
                uploadPlane(1, uBuf, mFrameWidth / 2, mFrameHeight / 2);
                uploadPlane(2, vBuf, mFrameWidth / 2, mFrameHeight / 2);
                frameDirty = false;
            }
        }

        GLES20.glUseProgram(mProgram);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuf);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mTexCoordBuf);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        // Each sampler uniform gets the unit its plane's texture is bound to: texY 0, texU 1, texV
        // 2.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(mSamplerHandles[i], i);
        }
        // Four strip vertices make the two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }

    private void uploadPlane(int index, ByteBuffer plane, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        // GL_LUMINANCE puts each byte into the r, g and b channels, which is why the shader reads
        // only .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static int createProgram(String vertexSrc, String fragmentSrc) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc);
        // Returns 0 when either shader fails to compile, and onDrawFrame then draws nothing.
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the program is logged, deleted and reported as 0.
        if (status[0] != GLES20.GL_TRUE) {
            XLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String src) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A shader that fails to compile is logged, deleted and reported as 0.
        if (status[0] == 0) {
            XLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
