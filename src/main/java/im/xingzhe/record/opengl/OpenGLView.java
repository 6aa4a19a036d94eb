/*
 * A GLSurfaceView that is also its own renderer. Callers on any thread use setFrameData and
 * setPreviewSize to store a frame and its size under frameLock. On the GL thread, onDrawFrame
 * uploads the stored frame as two textures and draws one full-screen quad through the shader
 * program linked in onSurfaceCreated. A frame is drawn only when the stored size is positive and
 * the array is large enough; otherwise the screen is just cleared. release drops the frame and
 * resets the fps counters.
 */
package im.xingzhe.record.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机预览视图：把 NV21 (YUV420sp) 帧作为 Y 与 UV 两张纹理上传，在片元着色器中转换为 RGB 绘制。
 * Rendering happens on request only; getFpsText reports the frames drawn per second.
 */
public class OpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
                    + "void main() { gl_Position = aPos; vTex = aTex; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float; varying vec2 vTex; uniform sampler2D yTex; uniform sampler2D uvTex;"
                    + "void main() { float y = texture2D(yTex, vTex).r;"
                    + " vec4 uv = texture2D(uvTex, vTex); float v = uv.r - 0.5; float u = uv.a - 0.5;"
                    + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Four vertices of x, y, s, t each, drawn as a triangle strip that covers the whole viewport;
     * t is 1 at the bottom edge and 0 at the top, so the frame's first row shows at the top.
     */
    private static final float[] QUAD = {
            -1, -1, 0, 1,
            1, -1, 1, 1,
            -1, 1, 0, 0,
            1, 1, 1, 0};

    /**
     * Guards frameData and the preview size, which callers write and the GL thread reads during
     * the texture upload.
     */
    private final Object frameLock = new Object();
    private byte[] frameData;
    private int previewWidth;
    private int previewHeight;

    private int program;
    private int[] textures;
    private final FloatBuffer quad;

    private long fpsStart = 0;
    private int fpsFrames = 0;
    private float fps = 0;

    public OpenGLView(Context context) {
        super(context);
        // GL reads vertex data from a direct buffer in native byte order, at 4 bytes per float.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setPreviewSize(int width, int height) {
        synchronized (frameLock) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    /**
     * Keeps a copy of the NV21 frame for the next draw.
     */
    public void setFrameData(byte[] data) {
        synchronized (frameLock) {
            // The array is reused while frames keep the same length, so a steady stream of frames
            // allocates once; the copy lets the caller reuse its own array after return.
            if (frameData == null || frameData.length != data.length) {
                frameData = new byte[data.length];
            }
            System.arraycopy(data, 0, frameData, 0, data.length);
        }
    }

    public String getFpsText() {
        return String.format(Locale.US, "%.1f", fps);
    }

    public void release() {
        synchronized (frameLock) {
            frameData = null;
        }
        fps = 0;
        fpsFrames = 0;
        fpsStart = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int w, h;
        synchronized (frameLock) {
            w = previewWidth;
            h = previewHeight;
            // NV21 needs w*h luma bytes plus w*h/2 interleaved chroma bytes; for 640x480 that is
            // 307200 + 153600 = 460800, so a shorter array is skipped.
            if (frameData == null || w <= 0 || h <= 0 || frameData.length < w * h * 3 / 2) {
                return;
            }
            // Each row is w bytes in both planes, which need not be a multiple of 4; alignment 1
            // stops GL from expecting padded rows.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frameData, 0, w * h));
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            // The chroma plane goes up as w/2 by h/2 two-byte texels, so each texel holds one V,U
            // pair: V lands in luminance, read as .r in the shader, and U in alpha. slice makes
            // the buffer start at the plane's first byte.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2, 0,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(frameData, w * h, w * h / 2).slice());
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "yTex"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uvTex"), 1);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // The 16-byte stride skips a whole vertex; position 0 feeds x, y and position 2 feeds s, t
        // from the same buffer.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Frames are counted over windows of at least one second; 45 frames over 1500 ms gives fps
        // 30.0, and then the window restarts. An fpsStart of 0 means no window has begun.
        long now = System.currentTimeMillis();
        if (fpsStart == 0) {
            fpsStart = now;
        }
        fpsFrames++;
        if (now - fpsStart >= 1000) {
            fps = fpsFrames * 1000f / (now - fpsStart);
            fpsFrames = 0;
            fpsStart = now;
        }
    }
}
