/*
 * Draws the live camera preview by sampling an external OES texture, which a SurfaceTexture fills,
 * across a four-vertex strip. loadTexture creates the texture and VBO, then builds the
 * SurfaceTexture either on a helper looper thread (message 1) or directly, and gives it to the
 * renderer. onFrameAvailable sets a flag under this object's lock and asks for a render. The next
 * onDraw latches the frame, reads its transform and draws. setSizes edits the bottom V coordinates
 * and the post scale, and onDraw re-uploads the vertices; unloadTexture releases the surface,
 * deletes the GL objects and stops the helper looper.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.ShaderFactory;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.concurrent.CountDownLatch;

/**
 * Displays the rendered preview frame from the camera on a texture object
 */
public class CameraPreviewTexture extends Texture implements SurfaceTexture.OnFrameAvailableListener  {
    private static final String TAG = CameraPreviewTexture.class.getSimpleName();
    private static final String THREAD_TAG = CameraUpdateThread.class.getSimpleName();

    private static final int POSITION_DATA_SIZE = 3;
    private static final int NORMAL_DATA_SIZE = 2;
    private static final int VBO_POSITION_OFFSET = 0;
    private static final int VBO_NORMAL_OFFSET = POSITION_DATA_SIZE * FLOAT_SIZE_BYTES;

    //GL enum that is not in GLES 2.0
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private int mTextureID;
    private SurfaceTexture mSurface = null;
    private float[] mSTMatrix = new float[16];    // Holds the SurfaceTexture transform matrix
    /**
     * Set by onFrameAvailable and cleared in onDraw after updateTexImage, so each new frame is
     * latched at most once.
     */
    private boolean mUpdateAvailable;
    /**
     * Gates both latching frames in onDraw and render requests in onFrameAvailable.
     */
    private boolean mEnabled = true;

    /**
     * Offsets of the V coordinate of vertex 0 (0*5+4) and vertex 1 (1*5+4) in the interleaved
     * array.
     */
    private static final int BOTTOM_LEFT_V_IDX = 4;
    private static final int BOTTOM_RIGHT_V_IDX = 9;
    /**
     * Static, so every instance shares it and a setSizes call on one instance changes the vertices
     * of all.
     */
    private static float[] mVerticesData = {
             // X, Y, Z, U, V
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 1.0f
    };
    /**
     * Set by setSizes and consumed by onDraw, which does the upload on the drawing thread.
     */
    private boolean mUpdateVbo;
    private int mVbo;
    // 5 floats per vertex, so 20 bytes for the stride
    private static final int VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;

    private int mFrameCount = 0;
    private long mStartTime = System.nanoTime();
    private boolean mFrameTimeEnable; //used to see frame rate change

    private CameraUpdateThread mCameraUpdateThread;
    private boolean mUseCameraUpdateThread = true;

    /**
     * Looper thread that owns the SurfaceTexture; message 1 creates it from mTextureID, and
     * message -1 quits the loop so run returns.
     */
    class CameraUpdateThread extends Thread {
        public Handler mHandler;
        /**
         * Counted down once mHandler exists; loadTexture waits on it before sending message 1.
         */
        public CountDownLatch mLatch = new CountDownLatch(1);

        public CameraUpdateThread() {
            super(THREAD_TAG);
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Takes the texture's lock because onDraw, releaseSurface and
                            // onFrameAvailable use mSurface or state under the same monitor.
                            synchronized(CameraPreviewTexture.this) {
                                mSurface = new SurfaceTexture(mTextureID);
                                mSurface.setOnFrameAvailableListener(CameraPreviewTexture.this);
                                mRenderer.setSurface(mSurface);
                            }
                            break;
                        case -1:
                            getLooper().quit();
                            break;
                        default:
                            break;
                    }
                }
            };
            mLatch.countDown();
            Looper.loop();
        }
    }

    /**
     * Initialize the preview texture
     * @param renderer the renderer that will manage this texture
     */
    public CameraPreviewTexture(iRenderer renderer) {
        super(renderer);
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mMMatrix, 0);
    }

    /**
     * Enable/disable this texture
     * @param enable true/false
     */
    synchronized public void setEnabled(boolean enable) {
        if (Util.DEBUG) Log.d(TAG, "setEnabled: " + enable);
        mEnabled = enable;
    }

    /**
     * Enable reporting the fps
     */
    synchronized public void reportFps(boolean report) {
        mFrameTimeEnable = report;
    }

    @Override
    synchronized public void setSizes(PreviewSize viewSize, PreviewSize previewSize) {
        final float viewAr = viewSize.getAspectRatio();
        final float previewAr = previewSize.getAspectRatio();

        /* Change the vertices do "letterbox" onto available view size, or scale */
        float bottomTopScale = 0;
        // Crops only when the view is narrower in ratio than the preview, e.g. viewAr 1.5 and
        // previewAr 2.0 gives 1 - 0.75 = 0.25, so V runs 0.25 to 1 and three quarters of the
        // texture height is shown; otherwise 0 keeps the full range.
        if (viewAr < previewAr) {
            bottomTopScale = 1 - (viewAr / previewAr);
        }

        mVerticesData[BOTTOM_LEFT_V_IDX] = bottomTopScale;
        mVerticesData[BOTTOM_RIGHT_V_IDX] = bottomTopScale;
        mUpdateVbo = true;

        /* Check the current screen orientation */
        final boolean isLandscape =
            CameraApp.getInstance().getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE;

        /* If our aspect ratio does not match our natural view ratio
         * scale width and height so that it pans/scans rather than stretches. */
        final float thr = 0.03f;
        // The 0.03 margin skips scaling for near-equal ratios. In portrait with previewAr 0.5625
        // and viewAr 0.75, 0.5625 < 0.72 so hScale is 0.75; the half sizes map the -1..1 quad onto
        // the view.
        final float hScale = !isLandscape && previewAr < viewAr-thr ? previewAr/viewAr : 1.0f;
        final float wScale = isLandscape && previewAr < viewAr-thr ? previewAr/viewAr : 1.0f;
        setPostScale(viewSize.width/2.0f * wScale, viewSize.height/2.0f * hScale, 1);
    }

    @Override
    synchronized public void loadTexture() {
        // Started first so its looper can prepare while the GL objects are created below.
        if (mUseCameraUpdateThread) {
            mCameraUpdateThread = new CameraUpdateThread();
            mCameraUpdateThread.start();
        }

        // Unit 1 is the unit that onDraw activates and passes as the TEXTURE sampler.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        mTextureID = GlToolBox.generateTexture(GL_TEXTURE_EXTERNAL_OES);
        mVbo = GlToolBox.generateVbo();
        GlToolBox.setVboFloats(mVbo, mVerticesData);

        // Drops any surface left from an earlier load before a new one is made for the new texture
        // id.
        releaseSurface();

        if (mUseCameraUpdateThread) {
            try {
                // Waiting ensures mHandler has been assigned by the helper thread before it is
                // used.
                mCameraUpdateThread.mLatch.await();
            } catch (InterruptedException e) {
            }
            // The surface is built later on the helper thread; until then mSurface is null and
            // onDraw draws without latching.
            mCameraUpdateThread.mHandler.sendEmptyMessage(1);
        } else {
            mSurface = new SurfaceTexture(mTextureID);
            // listen for new camera frames
            mSurface.setOnFrameAvailableListener(this);
            mRenderer.setSurface(mSurface);
        }
    }

    @Override
    synchronized public void unloadTexture() {
        // The surface is released before its texture is deleted.
        releaseSurface();
        GLES20.glDeleteTextures(1, new int[] { mTextureID }, 0);
        GLES20.glDeleteBuffers(1, new int[] { mVbo }, 0);

        if (mUseCameraUpdateThread) {
            // Stops the helper looper; the next loadTexture starts a fresh thread.
            mCameraUpdateThread.mHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    synchronized protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Latches only when enabled, a frame is pending and the surface exists; otherwise the last
        // latched frame is drawn again.
        if (mEnabled && mUpdateAvailable && mSurface != null) {
            // Copies the newest camera frame into the external texture and then reads the matching
            // texture transform for the ST_MATRIX uniform.
            mSurface.updateTexImage();
            mSurface.getTransformMatrix(mSTMatrix);

            // Frame time stuff
            if (mFrameTimeEnable) {
                mFrameCount++;
                final long now = System.nanoTime();
                // Reports once per second or more, e.g. 30 frames in 1.0 s gives 33.33 ms per
                // frame and a notified rate of round(1000 / 33.33) = 30.
                final double elapsedS = (now - mStartTime) / 1e9;
                if (elapsedS >= 1d) {
                    final double msPerFrame = (elapsedS * 1000) / mFrameCount;
                    if (Util.VERBOSE) Log.v(TAG, "ms / frame: " + msPerFrame +
                                            " - fps: " + (1000/msPerFrame));
                    Notifier.getInstance().notify(Notifier.TYPE.VIEWFINDER_FRAME_RATE,
                                                  Math.round(1000 / (float)msPerFrame));
                    mFrameCount = 0;
                    mStartTime = now;
                }
            }
            mUpdateAvailable = false;
        }
        final Shader cameraShader = ShaderFactory.getShader(ShaderFactory.Shaders.CAMERA_PREVIEW);
        cameraShader.use();

        // Vertex changes from setSizes are uploaded here rather than in setSizes itself.
        if (mUpdateVbo) {
            GlToolBox.setVboFloats(mVbo, mVerticesData);
            mUpdateVbo = false;
        }

        /* Load the vertex buffer object that contains the position */
        ProgramAttribute programAttribute = cameraShader.getProgramAttribute(ProgramAttribute.AttributeKey.POSITION);
        programAttribute.set(POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_POSITION_OFFSET, mVbo);

        /* Load the vertex buffer object that contains the texture coordinates */
        programAttribute = cameraShader.getProgramAttribute(ProgramAttribute.AttributeKey.TEXTURE_COORD);
        programAttribute.set(NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VBO_NORMAL_OFFSET, mVbo);
        cameraShader.pushAttributes();

        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix, projectionMatrix);
        cameraShader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, mMvpMatrix);
        cameraShader.setUniformValue(ProgramUniform.UniformKey.ST_MATRIX, mSTMatrix);
        cameraShader.setUniformValue(ProgramUniform.UniformKey.ALPHA, mAlpha);
        // The sampler uniform takes the unit index, 1 here, not the GL enum.
        cameraShader.setUniformValue(ProgramUniform.UniformKey.TEXTURE,
                GLES20.GL_TEXTURE1 - GLES20.GL_TEXTURE0); /* Note: set to texture1 id */

        /* Draw the texture onto the square */
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinds the array buffer so later draws do not read from this VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (!Util.USER_BUILD) GlToolBox.checkGlError("glDrawArrays");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // The flag is set under the lock, and the render request is made after the lock is
        // released.
        final boolean enabled;
        synchronized(this) {
            mUpdateAvailable = true;
            enabled = mEnabled;
        }
        /* Only request a render update when the camera preview is actually enabled */
        if (enabled) {
            mRenderer.requestRenderSurface();
        }
    }

    private void releaseSurface() {
        if (mSurface != null) {
            // Nulling the field lets onDraw and later releases skip the freed surface.
            mSurface.release();
            mSurface = null;
        }
    }
}
