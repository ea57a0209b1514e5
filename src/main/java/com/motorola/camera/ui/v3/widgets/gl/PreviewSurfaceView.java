/*
 * Runs the camera preview's OpenGL drawing in a GLSurfaceView whose buffer is sized from the real
 * display size and kept within a pixel budget by stepping down DPI buckets. The constructor sizes
 * the surface and installs a context factory that tries GLES 3.0 and then 2.0. It also installs an
 * inner renderer that sends GL callbacks to a TextureManager. That renderer is also the iRenderer
 * handed to the TextureManager, and it routes requests back to this view, the preview component,
 * the window and CameraApp. setupSurface fills the surface-size and DPI fields that the renderer
 * returns, onSurfaceChanged fills the view size on the GL thread, and onResume/onPause toggle the
 * flag that gates onPreviewStarted.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.BgProcTouchManager;
import com.motorola.camera.ui.v3.uicomponents.IglCameraPreviewComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

/**
 * The PreviewSurfaceView implements the View portion of the OpenGL preview.
 */
public class PreviewSurfaceView extends GLSurfaceView {

    private static final String TAG = PreviewSurfaceView.class.getSimpleName();
    private TextureManager mTextureManager;
    /**
     * Null until setCameraPreviewComponent runs; setSurface checks for null, but the renderer's
     * dispatchEvent, startActivity, checkPermission and getBgProcTouchManager dereference it
     * directly, so it must be set before those are reached.
     */
    private IglCameraPreviewComponent mCameraPreviewComponent;
    /**
     * Written on the GL thread by ContextFactory only when a context is created; stays 0 until
     * then.
     */
    private double mGlesVersion;
    /**
     * True between onResume and onPause; onPreviewStarted ignores calls while it is false.
     */
    private boolean mIsActive;

    // whether the debug config asks for continuous rendering
    private boolean mRenderContinues;

    /**
     * Buffer size given to the SurfaceHolder, which may be smaller than the view when the display
     * exceeds the pixel budget.
     */
    private Point mSurfaceSize;
    /**
     * Size the full real display maps to after capping; equals the real display size when no cap
     * applied.
     */
    private Point mMaxSurfaceSize;
    /**
     * Created in the constructor before onDebugConfigChange, which writes one of its fields and so
     * needs it non-null.
     */
    private SurfaceTextureRenderer mRenderer;
    /**
     * DPI bucket that matches the surface size; its mScale is the density used to rescale touch
     * events.
     */
    private ResourceTexture.DPI mSurfaceDpi;

    /**
     * The context must be an Activity; the cast throws ClassCastException otherwise.
     */
    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Activity app = (Activity) getContext();

        Display screen = app.getWindowManager().getDefaultDisplay();
        DisplayMetrics dmetrics = app.getResources().getDisplayMetrics();
        if (Util.DEBUG) {
            Log.d(TAG, dmetrics.toString());
        }

        Point realRawSize = new Point();
        // The real size includes system decorations, and it is passed as both layout and display
        // size, so the initial surface covers the whole display (scaled down if over budget).
        screen.getRealSize(realRawSize);
        setupSurface(realRawSize, realRawSize, dmetrics.densityDpi);

        // init renderer
        mRenderer = new SurfaceTextureRenderer();

        // Prefer a GLES 3.0 context, fall back to 2.0
        setEGLContextFactory(new ContextFactory());

        // set the renderer
        setRenderer(mRenderer);

        // must initialize before setting render mode below
        onDebugConfigChange();
        // Starts from the debug-configured mode; components can later force continuous rendering
        // through the renderer.
        setRenderMode(mRenderContinues ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    /**
     * @return the texture manager
     */
    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public void setCameraPreviewComponent(IglCameraPreviewComponent component) {
        mCameraPreviewComponent = component;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Always reports the touch as unhandled, so this view never consumes touches itself;
        // forwarded events come in through onUiEvent.
        return false;
    }

    /**
     * Requests that the renderer to be rendered as soon as possible instead of
     * waiting for a predetermined call to drawFrame().
     */
    public void requestRenderSurface() {
        // Our thread will handle this render request as soon as it is free
        requestRender();
    }

    // surfaceTexture may be null
    public void setSurface(SurfaceTexture surfaceTexture) {
        if (mCameraPreviewComponent != null) {
            mCameraPreviewComponent.setSurface(surfaceTexture);
        }
    }

    public void onRotate(int rotationDeg) {
        // Needs no null check because the renderer's constructor creates the TextureManager during
        // this view's constructor.
        mTextureManager.onRotate(rotationDeg);
    }

    public void onPreviewStarted() {
        // Replays the last view size to the TextureManager only while resumed and after GL has
        // reported a size at least once; before that, the renderer's onSurfaceChanged delivers it.
        if (mIsActive && mRenderer.mViewSize != null) {
            mTextureManager.onSurfaceChanged(mRenderer.mViewSize);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marked active only after the GL thread has been resumed by super.onResume.
        mIsActive = true;
    }

    @Override
    public void onPause() {
        // Cleared before the GL thread pauses, so preview-start notices arriving during the pause
        // are ignored.
        mIsActive = false;

        super.onPause();

        if (Util.DEBUG) {
            Log.d(TAG, "onPause");
        }

        // The render mode itself is left as is; the set just starts empty, and the next
        // requestRenderWhenDirty restores the configured mode.
        mRenderer.mRenderContinuesComps.clear();
    }

    /**
     * Rescales touch coordinates from display pixels to surface pixels when the surface bucket
     * density differs from the display density; e.g. display density 3.0 and surface mScale 2.0
     * give scale 0.667, so x=1080 becomes x=720.
     */
    public boolean onUiEvent(MotionEvent event) {
        // account for any changes in surface that we are scaling to
        float displayDensity = CameraApp.getInstance().getResources().getDisplayMetrics().density;
        float surfaceDensity = mRenderer.getSurfaceDensity();
        // The tolerance is one double ulp at 1.0, so practically any difference triggers scaling.
        if (Math.abs(displayDensity - surfaceDensity) > Math.ulp((double) 1.0f)) {
            float scale = surfaceDensity / displayDensity;
            try {
                // MotionEvent.scale is reached by reflection and changes the passed event itself;
                // if the lookup or call fails, the error is logged and the event is passed on
                // unscaled.
                Method scaleMtd = MotionEvent.class.getMethod("scale", float.class);
                scaleMtd.invoke(event, scale);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Log.e(TAG, "MotionEvent.scale failed", e);
            }
        }
        return mTextureManager.onUiEvent(event);
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return mTextureManager.onKeyEvent(keyCode, event);
    }

    /**
     * Only updates the fields; the current render mode changes only when requestRenderWhenDirty
     * next empties the continuous set, and frame-time reporting follows the new flag on the next
     * frame.
     */
    public void onDebugConfigChange() {
        mRenderContinues = FeatureConfig.getBoolean(
                R.string.feature_render_continues, R.bool.pref_camera_render_continues_default);

        mRenderer.mFrameTimeEnable = FeatureConfig.getBoolean(
                R.string.feature_hud_ui, R.bool.pref_camera_hud_ui_default);
    }

    /**
     * Scales layoutSize by the ratio between capped and real display width, applied to both axes;
     * e.g. real 1440x2560 capped to 1080x1920 gives factor 0.75, so a 1440x2392 layout becomes
     * 1080x1794.
     */
    public void setupSurface(Point layoutSize, Point realDisplaySize, int displayDpi) {

        Point surfaceSize = new Point();
        SurfaceConfig surfaceConfig = getMaxSurfaceConfig(realDisplaySize, displayDpi,
                GL_SURFACE_MAX_PIXEL_SIZE);
        // An unchanged size means no cap was applied, so the layout size is used as is.
        if (!surfaceConfig.mSurfaceSize.equals(realDisplaySize)) {
            float scaleFactor = (float) surfaceConfig.mSurfaceSize.x / realDisplaySize.x;
            surfaceSize.set((int) (layoutSize.x * scaleFactor),
                    (int) (layoutSize.y * scaleFactor));
        } else {
            surfaceSize.set(layoutSize.x, layoutSize.y);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "Setting surfaceSize:" + surfaceSize + ", maxSurfaceSize:"
                    + surfaceConfig.mSurfaceSize + ", surfaceDpi:" + surfaceConfig.mSurfaceDpi);
        }

        // A fixed buffer size lets the compositor scale the smaller GL buffer up to the view's
        // on-screen size.
        getHolder().setFixedSize(surfaceSize.x, surfaceSize.y);

        mSurfaceSize = surfaceSize;
        mMaxSurfaceSize = surfaceConfig.mSurfaceSize;
        mSurfaceDpi = surfaceConfig.mSurfaceDpi;

        // Publishes the chosen buffer size to the app settings so other code can read it.
        CameraApp.getInstance().getSettings().getSurfaceSizeSetting().setValue(mSurfaceSize);

    }

    /**
     * Pixel budget of 2,073,600, compared against width times height.
     */
    private final static int GL_SURFACE_MAX_PIXEL_SIZE = 1920 * 1080;

    public static class SurfaceConfig {
        public Point mSurfaceSize;
        public ResourceTexture.DPI mSurfaceDpi;
    }

    /**
     * Returns the screen's own bucket and a copy of its size when within budget; otherwise it
     * moves one bucket lower per pass until the scaled size fits. A lower bucket must exist each
     * time, because stepping below the first enum constant throws ArrayIndexOutOfBoundsException.
     */
    private static SurfaceConfig getMaxSurfaceConfig(Point screenSize, int screenDensity,
            int maxPixels) {
        SurfaceConfig config = new SurfaceConfig();
        ResourceTexture.DPI testDpi = ResourceTexture.DPI.getDpi(screenDensity);
        ResourceTexture.DPI screenDpi = testDpi;
        // If screenDpi.mScale were 4 and the next bucket 3, a 1440x2560 screen would test
        // 1080x1920 = 2,073,600, which fits because the test is <=.
        if ((screenSize.x * screenSize.y) > maxPixels) {
            boolean withinLimit = false;
            Point testSize = new Point();
            // step down the DPI buckets until the scaled surface fits the limit
            while (!withinLimit) {
                testDpi = ResourceTexture.DPI.values()[testDpi.ordinal() - 1];

                // Always scales from the original screen bucket, not the previous test, and
                // truncates each dimension to int.
                testSize.set((int) (screenSize.x / screenDpi.mScale * testDpi.mScale),
                        (int) (screenSize.y / screenDpi.mScale * testDpi.mScale));
                if (Util.VERBOSE) {
                    Log.v(TAG, "testing targetDpi:" + testDpi + " with surface size:" + testSize);
                }

                if ((testSize.x * testSize.y) <= maxPixels) {
                    withinLimit = true;
                } else {
                    withinLimit = false;
                }
            }

            config.mSurfaceSize = testSize;
        } else {
            // A copy, so the caller's Point is not shared with the returned config.
            config.mSurfaceSize = new Point(screenSize);
        }

        // When no stepping happened, this is still the screen's own bucket.
        config.mSurfaceDpi = testDpi;

        return config;
    }

    private class ContextFactory implements EGLContextFactory {

        private final String CONTEXT_FACTORY_TAG = ContextFactory.class.getSimpleName();

        /**
         * The EGL attribute key for the requested client API version.
         */
        private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            if (Util.DEBUG) {
                Log.d(TAG, "createContext");
            }

            // attempt to get an OpenGL ES 3.0 context
            EGLContext context = createContextPriv(egl, display, config, iRenderer.GLES_30);
            // A null result means the 3.0 attempt failed; if 2.0 also fails, null is returned to
            // GLSurfaceView.
            if (context == null) {
                // try for a OpenGL 2.0 context
                context = createContextPriv(egl, display, config, iRenderer.GLES_20);
            }

            return context;

        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            if (Util.DEBUG) {
                Log.d(TAG, "destroyContext");
            }

            // remove all textures here
            if (mTextureManager != null) {
                // Textures are unloaded while the context still exists, because GL objects belong
                // to it; onSurfaceCreated queues reloading for a new context.
                mTextureManager.unloadTextures();
            }

            // A failed destroy is logged and then raised as a RuntimeException with the EGL error
            // code.
            if (!egl.eglDestroyContext(display, context)) {
                Log.e(CONTEXT_FACTORY_TAG, "display:" + display + " context: " + context);
                throw new RuntimeException("eglDestroyContex:" + egl.eglGetError());
            }
        }

        /**
         * Creates the context for a particular version of opengl requested
         *
         * @param glVersion the requested OpenGL ES version
         * @return the new context, or null
         */
        private EGLContext createContextPriv(EGL10 egl, EGLDisplay display, EGLConfig config,
                double glVersion) {
            Log.i(CONTEXT_FACTORY_TAG, "Creating OpenGL ES " + glVersion + " context");
            // The version is truncated to its integer part for the attribute value.
            int[] attrib_list = new int[] {
                    EGL_CONTEXT_CLIENT_VERSION, (int) glVersion, EGL10.EGL_NONE
            };

            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    attrib_list);
            // eglCreateContext signals failure with EGL_NO_CONTEXT; both that and null become
            // null, so callers test a single value.
            if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                // we are good
                mGlesVersion = glVersion;
            } else {
                Log.w(CONTEXT_FACTORY_TAG, "Failed to create OpenGL ES" + glVersion + " context");
                context = null;
            }

            return context;
        }
    }

    // GL thread renderer that also implements iRenderer.
    private class SurfaceTextureRenderer implements Renderer, iRenderer {

        /**
         * Null until the first onSurfaceChanged; written on the GL thread and read by
         * onPreviewStarted, getNavBarSize and getYOffsetIfNotWideScreen.
         */
        private PreviewSize mViewSize;

        /**
         * Set by onDebugConfigChange; when false, onDrawFrame skips all frame-rate work.
         */
        private boolean mFrameTimeEnable;

        private MultisampleConfigChooser mConfigChooser;
        /**
         * Components that have indicated that they are actively rendering
         * continuously. This is used when determining whether or not to switch
         * to RENDERMODE_WHEN_DIRTY, which should only occur after no
         * continuous rendering components remain.
         */
        private Set<iGlComponent> mRenderContinuesComps = Collections
                .newSetFromMap(new WeakHashMap<iGlComponent, Boolean>());

        static final boolean USE_MULTISAMPLING = false;

        /**********************************
         * FrameTime stuff
         *********************************/

        private int mFrameCount = 0;
        /**
         * Start of the current 50-frame window; the first window also counts time from
         * construction until the first frame.
         */
        private long mStartTime = System.nanoTime();

        /**
         * Passes itself as the TextureManager's renderer, so TextureManager callbacks come back
         * through the methods below.
         */
        public SurfaceTextureRenderer() {
            // initialize texture manager
            mTextureManager = new TextureManager(this);
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {

            // Draw through the texture manager, then handle the FrameTime stuff.

            mTextureManager.onDraw();

            // exit quickly if we must
            if (!mFrameTimeEnable) {
                return;
            }

            // we do our best to calculate the FrameRate, it is not exact, but
            // provides a good ballpark idea.
            mFrameCount++;

            // We can take an average of 50 frames
            if (mFrameCount % 50 != 0) {
                return;
            }

            long nowNs = System.nanoTime();
            // e.g. 50 frames over 1.0 s give msPerFrame 20 and a notified rate of 50 fps.
            double elapsedSeconds = (nowNs - mStartTime) / 1000000000.0;
            double msPerFrame = elapsedSeconds * 1000 / mFrameCount;
            if (Util.VERBOSE) {
                Log.v(TAG, "ms / frame: " + msPerFrame + " - fps: " + (1000 / msPerFrame));
            }
            // Broadcasts the rounded frames-per-second value as a boxed Integer.
            Notifier.getInstance().notify(Notifier.TYPE.GL_FRAME_RATE,
                    Integer.valueOf(Math.round(1000 / (float) msPerFrame)));

            // reset counters
            mFrameCount = 0;
            // Restarts the window at the sample time so no elapsed time is counted twice.
            mStartTime = nowNs;
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height) {

            if (Util.DEBUG) {
                Log.d(TAG, "onSurfaceChanged: " + width + "x" + height);
            }

            // Raises the GL thread to display priority; this runs on the GL thread on every
            // surface change.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

            // Set the OpenGL viewport to occupy the same amount of screen
            // real-estate as the UI.
            GLES20.glViewport(0, 0, width, height);

            // Currently the TextureManager handles everything
            int[] viewPort = {
                    0, 0, width, height
            };
            // The same bounds as glViewport, so the TextureManager knows the area it draws into.
            mTextureManager.setViewPort(viewPort);

            // New PreviewSize denoting the view bounds we have.
            mViewSize = new PreviewSize(width, height);

            // Update the state of the application.
            mTextureManager.onSurfaceChanged(mViewSize);
        }

        public MultisampleConfigChooser getMultisampleConfigChooser() {
            return mConfigChooser;
        }

        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            // Read before the assertion below, which aborts surface creation if external-image
            // textures are unsupported.
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);

            if (Util.DEBUG) {
                Log.d(TAG, "onSurfaceCreated");
                Log.d(TAG, "GL Extensions: " + GLES20.glGetString(GLES20.GL_EXTENSIONS));
                String version = glUnused.glGetString(GL10.GL_VERSION);
                Log.d(TAG, "Version:" + version);
            }

            /**
             * Require the OES_EGL_image_external extension
             */
            Assert.assertTrue(extensions.contains("OES_EGL_image_external"));

            // Standard alpha blending, so textures with alpha draw over the preview.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // queueEvent runs loadTextures later on the GL thread, after this callback returns.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mTextureManager.loadTextures();
                }
            });
        }

        @Override
        public void requestRenderSurface() {
            PreviewSurfaceView.this.requestRenderSurface();
        }

        @Override
        public void requestRenderContinuesly(iGlComponent comp) {
            // Adding the same component twice has no effect; the weak-keyed set also drops
            // components that are garbage collected.
            mRenderContinuesComps.add(comp);
            if (mRenderContinuesComps.size() > 0) {
                PreviewSurfaceView.this.setRenderMode(RENDERMODE_CONTINUOUSLY);
            }
        }

        @Override
        public void requestRenderWhenDirty(iGlComponent comp) {
            // Removing an absent component is harmless; the mode changes only when no continuous
            // requester remains, and then goes back to the debug-configured mode.
            mRenderContinuesComps.remove(comp);
            if (mRenderContinuesComps.size() == 0) {
                PreviewSurfaceView.this
                        .setRenderMode(mRenderContinues ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
            }
        }

        @Override
        public void setSurface(SurfaceTexture surfaceTexture) {
            PreviewSurfaceView.this.setSurface(surfaceTexture);
        }

        @Override
        public boolean dispatchEvent(Event event) {
            // Requires setCameraPreviewComponent to have run; otherwise this throws
            // NullPointerException.
            return mCameraPreviewComponent.dispatchEvent(event);
        }

        @Override
        public void startActivity(Util.ActivityLaunchRequestInfo request) {
            mCameraPreviewComponent.startActivity(request);
        }

        @Override
        public void checkPermission(int permissionId) {
            mCameraPreviewComponent.checkPermission(permissionId);
        }

        @Override
        public double getGlesVersion() {
            return mGlesVersion;
        }

        @Override
        public float getScreenBrightness() {
            Activity activity = (Activity) PreviewSurfaceView.this.getContext();
            Window window = activity.getWindow();

            // Returns the window's brightness override, which is negative when no override is set.
            return window.getAttributes().screenBrightness;
        }

        @Override
        public void setScreenBrightness(float brightness) {
            if (Util.DEBUG) {
                Log.d(TAG, "setScreenBrightness: " + brightness);
            }

            Activity activity = (Activity) PreviewSurfaceView.this.getContext();
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            // setAttributes is required for the window to apply the changed brightness; editing
            // the params alone does nothing.
            window.setAttributes(lp);
        }

        @Override
        public iTextureAtlas getTextureAtlas() {
            return mTextureManager != null ? mTextureManager.getTextureAtlas() : null;
        }

        @Override
        public void resetBlendFunc() {
            if (mTextureManager != null) {
                mTextureManager.resetBlendFunc();
            }
        }

        /**
         * Scales the nav bar's pixel size from raw display to view size; e.g. raw 1440x2560, view
         * 1080x1920, nav bar 1440x168 give 1080x126. Returns (0,0) if either dimension is zero or
         * no view size exists yet, and a new PointF each call.
         */
        @Override
        public PointF getNavBarSize() {

            CameraApp app = CameraApp.getInstance();
            Point navBar = app.getNavBarSize();
            PointF scaledNavBarSize = new PointF();
            if (navBar.x > 0 && navBar.y > 0 && mViewSize != null) {

                Point rawSize = app.getRealRawSize();

                // scale based on our translatable rect because that will be
                // scaled from the default surface size (unless we never scaled
                // the surface for some reason)
                float yScale = mViewSize.height / (float) rawSize.y;
                float xScale = mViewSize.width / (float) rawSize.x;
                scaledNavBarSize.set(navBar.x * xScale, navBar.y * yScale);
            }

            return scaledNavBarSize;
        }

        @Override
        public float getYOffsetIfNotWideScreen() {

            PreviewSize previewSize = CameraApp.getInstance().getSettings()
                    .getPreviewSizeSetting().getValue();

            // Requires onSurfaceChanged to have set mViewSize.
            float viewAspectRatio = mViewSize.getAspectRatio();
            float previewAspectRatio = previewSize.getAspectRatio();
            boolean isLandscape =
                    CameraApp.getInstance().getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;

            // in portrait, a preview narrower than the view is centered vertically
            float nonWideScreenScale = 1.0f;

            // The 0.03 margin treats nearly equal ratios as full-height; e.g. view 0.5625 and
            // preview 0.5 give scale 0.889, so a 1920 view height leaves (1920 - 1706.7) / 2 =
            // 106.7 above the preview.
            if (!isLandscape && previewAspectRatio < (viewAspectRatio - .03f)) {
                nonWideScreenScale = previewAspectRatio / viewAspectRatio;
            }

            float screenHeight = (mViewSize.height * nonWideScreenScale);
            return (mViewSize.height - screenHeight) / 2;
        }

        @Override
        public float getTsbOffsetIfNotWideScreen() {
            PreviewSize previewSize = CameraApp.getInstance().getSettings()
                    .getPreviewSizeSetting().getValue();
            return getTsbOffsetIfNotWideScreen(previewSize);
        }

        @Override
        public float getTsbOffsetIfNotWideScreen(PreviewSize previewSize) {

            float yTransDelta = 0f;
            int orientation =
                    CameraApp.getInstance().getResources().getConfiguration().orientation;
            // An offset applies only in portrait, with a non-HD-widescreen preview and hasSoftTSB
            // true; it is then the scaled nav bar height.
            if (orientation == Configuration.ORIENTATION_PORTRAIT &&
                    !PreviewSize.isAspectRatio(previewSize, PreviewSize.AspectRatio.HD_WIDESCREEN) &&
                    CameraApp.getInstance().hasSoftTSB()) {
                PointF scaledNavBarSize = getNavBarSize();
                yTransDelta = scaledNavBarSize.y;
            }

            return yTransDelta;
        }

        @Override
        public PointF getTsbOffsetBasedOnOrientation() {

            PointF tsbOffset;

            if (!CameraApp.getInstance().hasSoftTSB()) {
                tsbOffset = new PointF();
            } else {
                // Keeps only the nav bar height in portrait and only its width in landscape;
                // zeroing is safe because getNavBarSize returns a fresh PointF.
                tsbOffset = getNavBarSize();
                int orientation = CameraApp.getInstance().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    tsbOffset.x = 0.0f;
                } else {
                    tsbOffset.y = 0.0f;
                }
            }

            return tsbOffset;
        }

        @Override
        public Point getSurfaceSize() {
            return mSurfaceSize;
        }

        @Override
        public Point getMaxSurfaceSize() {
            return mMaxSurfaceSize;
        }

        @Override
        public ResourceTexture.DPI getSurfaceDpi() {
            return mSurfaceDpi;
        }

        @Override
        public float getSurfaceDensity() {
            // Compared with the display density in onUiEvent to decide whether touch events need
            // rescaling.
            return mSurfaceDpi.mScale;
        }

        @Override
        public void playHaptic(int hapticConstant) {
            // Haptics go through the view, so the constant must be one performHapticFeedback
            // accepts.
            PreviewSurfaceView.this.performHapticFeedback(hapticConstant);
        }

        @Override
        public BgProcTouchManager getBgProcTouchManager() {
            // Same precondition as dispatchEvent: the preview component must already be set.
            return mCameraPreviewComponent.getBgProcTouchManager();
        }
    }

}
