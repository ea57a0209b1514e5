/*
 * Keeps one slot per DrawOrder value for a GL UI component and passes load, draw, surface,
 * rotation, camera-state and input callbacks to the components in those slots. Each onDraw loads
 * components marked INITIALIZE, asks each initialized component through onPreDraw whether it draws
 * this frame, runs the offscreen passes, then clears the default framebuffer and draws in
 * ascending enum order. Deferred loading waits for two flags, preview started and atlas loaded;
 * once both are set, a posted task marks the waiting components INITIALIZE, and the next frame
 * loads them and posts LOADING_COMPLETE. Touch and key events walk the slots in reverse, so the
 * topmost initialized component gets the first chance. The view and projection matrices held here
 * are handed to every component on each draw.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.PhotoRoll;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.TextureAtlasComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class TextureManager implements CameraStateListener, iTextureManager {
    private static final boolean DRAW_PERFORMANCE_LOGGING = false;

    private static final String TAG = TextureManager.class.getSimpleName();
    /**
     * Component draw order, important!
     */
    public static enum DrawOrder {
        /**
         * Each ordinal is both the component's array index and its paint position: earlier values
         * are drawn first and sit underneath, and input dispatch starts from the end of this list,
         * so reordering values changes both layering and event priority.
         */
        CAMERA_PREVIEW,
        TEXTURE_ATLAS,
        COMPOSITION_GUIDE,
        FRONT_FLASH,
        CAMERA_SWITCH,
        MODE_SWITCH,
        PHOTO_ROLL,
        ZOOM_INDICATOR,
        FOCUS_INDICATOR,
        SHUTTER_INDICATOR,
        RECORDING_COUNTER,
        TOUCH_TO_EXPOSE,
        RECORDING_INDICATOR,
        TIMER_COUNTDOWN,
        SETTINGS,
        FACE_DETECT,
        HUD_COMPONENT,
        ALWAYS_AWARE,
        CALIBRATION_ERROR_MESSAGE,
        HELP_SCREENS,
        NAV_BAR_BACKGROUND,
        SHUTTER_BUTTON,
        SETTING_CONTROLS,
        PRO_SIDE_BAR,
        BEAUTY_SLIDERBAR,
        MODES_LIST,
        TIMER_CANCEL,
        TOPBAR_CONTROLS,
        /**
         * Last value, so it is painted on top and is offered touch and key events before all
         * others.
         */
        HOLD_STEADY,
    }

    // Lists to manage the components that require GL updates
    private iGlComponent[] mComponents = new iGlComponent[DrawOrder.values().length];
    /**
     * Rebuilt every frame with the same indices as mComponents; a slot is null when the component
     * is absent, not INITIALIZED, or returned false from onPreDraw.
     */
    private iGlComponent[] mDrawComponents = new iGlComponent[DrawOrder.values().length];

    /**
     * Stays null until the first onSurfaceChanged; while it is null, onUiEvent and onKeyEvent
     * return false without dispatching.
     */
    private PreviewSize mViewSize; // current surface size
    /**
     * Null until setProjection is called, and any value other than ORTHO, null included, selects
     * the perspective matrices.
     */
    private Projection mProjection; // active projection
    private Matrices mMatrices = new Matrices(); // holds computed matrices
    /**
     * setViewMatrix copies into this array instead of replacing it, so the array returned by
     * getViewMatrix keeps reflecting later updates.
     */
    private float[] mVMatrix = new float[16]; // cached view matrix
    private Vector3F mViewMatrixOffset = new Vector3F(); // cached offset
    /**
     * Holds x, y, width, height for glViewport; while null, onDraw leaves the current GL viewport
     * as it is.
     */
    private int[] mViewPort;

    private static final int CLEARED_FLGS = 0x0;
    private static final int PREVIEW_STARTED_FLG = 0x1;
    private static final int ATLAS_LOADED_FLG = 0x2;
    /**
     * Bitmask of PREVIEW_STARTED_FLG and ATLAS_LOADED_FLG; loadTextures and unloadTextures reset
     * it to zero, so after a reload both events must happen again before deferred components are
     * initialized.
     */
    private int mDeferredFlags = CLEARED_FLGS;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed this manager;
     * checkDeferredLoading uses it to run the deferred initialization.
     */
    private Handler mHandler = new Handler();
    private iRenderer mRenderer;
    private long mAverageTime, mWorstTime;
    private int mSampleCount;
    /**
     * Set by the deferred task and cleared by the next onDraw, which posts exactly one
     * LOADING_COMPLETE event for it.
     */
    private boolean mDeferredLoading;

    /**
     * Slot position, not statement order, fixes where a component draws. Only the three
     * conditionally created components can leave a slot null, and every loop in this class skips
     * null slots.
     */
    public TextureManager(iRenderer renderer) {
        mRenderer = renderer;
        mComponents[DrawOrder.FRONT_FLASH.ordinal()] = new FrontFlash(this, renderer);
        mComponents[DrawOrder.CAMERA_PREVIEW.ordinal()] = new CameraPreview(this, renderer);
        mComponents[DrawOrder.TEXTURE_ATLAS.ordinal()] = new TextureAtlasComponent(this, renderer);
        mComponents[DrawOrder.CAMERA_SWITCH.ordinal()] = new CameraSwitch(this, renderer);
        mComponents[DrawOrder.MODE_SWITCH.ordinal()] = new ModeSwitch(this, renderer);
        mComponents[DrawOrder.PHOTO_ROLL.ordinal()] = new PhotoRoll(this, renderer);
        mComponents[DrawOrder.ZOOM_INDICATOR.ordinal()] = new ZoomComponent(this, renderer);
        mComponents[DrawOrder.FOCUS_INDICATOR.ordinal()] = new FocusComponent(this, renderer);
        mComponents[DrawOrder.SHUTTER_INDICATOR.ordinal()] = new ShutterComponent(this, renderer);
        mComponents[DrawOrder.RECORDING_COUNTER.ordinal()] = new RecordingCounter(this, renderer);
        mComponents[DrawOrder.RECORDING_INDICATOR.ordinal()] =
                new RecordingIndicator(this, renderer);
        mComponents[DrawOrder.TIMER_COUNTDOWN.ordinal()] = new TimerCountdown(this, renderer);
        mComponents[DrawOrder.SETTINGS.ordinal()] = new SettingsList(this, renderer);
        mComponents[DrawOrder.FACE_DETECT.ordinal()] = new FaceUiComponent(this, renderer);
        // Without the developer menu, the HUD and composition guide slots stay null.
        if (DeveloperMenu.isMenuEnabled()) {
            mComponents[DrawOrder.HUD_COMPONENT.ordinal()] = new HudComponent(this, renderer);
            mComponents[DrawOrder.COMPOSITION_GUIDE.ordinal()] =
                    new CompositionGuide(this, renderer);
        }
        mComponents[DrawOrder.TOUCH_TO_EXPOSE.ordinal()] = new TouchRoiComponent(this, renderer);
        mComponents[DrawOrder.ALWAYS_AWARE.ordinal()] = new AlwaysAwarePopup(this, renderer);
        // Only debug or test builds get the calibration error message component.
        if (Util.DEBUG || Util.TEST_BUILD) {
            mComponents[DrawOrder.CALIBRATION_ERROR_MESSAGE.ordinal()] =
                    new CalibrationErrorMessageComponent(this, renderer);
        }
        mComponents[DrawOrder.HELP_SCREENS.ordinal()] = new HelpScreens(this, renderer);
        mComponents[DrawOrder.NAV_BAR_BACKGROUND.ordinal()] =
                new NavBarBackground(this, renderer);
        mComponents[DrawOrder.SHUTTER_BUTTON.ordinal()] = new ShutterButton(this, renderer);
        mComponents[DrawOrder.SETTING_CONTROLS.ordinal()] = new SettingTopBar(this, renderer);
        mComponents[DrawOrder.BEAUTY_SLIDERBAR.ordinal()] = new FaceBeautySliderBar(this, renderer);
        mComponents[DrawOrder.MODES_LIST.ordinal()] = new ModesComponent(this, renderer);
        mComponents[DrawOrder.TIMER_CANCEL.ordinal()] = new TimerCancelButton(this, renderer);
        mComponents[DrawOrder.TOPBAR_CONTROLS.ordinal()] =
                new TopBarControlsComponent(this, renderer);
        mComponents[DrawOrder.PRO_SIDE_BAR.ordinal()] = new ProSideBar(this, renderer);
        mComponents[DrawOrder.HOLD_STEADY.ordinal()] = new HoldSteadyIndicator(this, renderer);
    }

    /**
     * Clean up and draw all active components that are in the initialized state
     */
    public synchronized void onDraw() {
        // Until loadTextures has loaded the shaders, a frame does nothing, including deferred
        // texture loads.
        if (!ShaderFactory.isLoaded()) {
            return;
        }

        //
        // Check to see if any components are awaiting load, if so, load them
        //
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            // The deferred task only marks components INITIALIZE; the actual deferred texture load
            // happens here, inside the draw call where GL work is done.
            if (iGlComponent.TextureInitState.INITIALIZE == component.mTexInitState) {
                component.doLoadTexturesDeferred();
            }
        }

        // Cache some matrices
        final float[] vMatrix = getViewMatrix();
        final float[] cpMatrix = getCameraProjectionMatrix();
        final float[] hpMatrix = getHudProjectionMatrix();

        //
        // On-Draw call back, last chance to enable/disable/adjust each component before
        // condensing the drawable components into the draw component array
        //
        for (int i = 0; i < mComponents.length; i++) {
            if (mComponents[i] != null) {
                // onPreDraw is called only on INITIALIZED components, and a false result drops the
                // component from both the offscreen and the screen pass of this frame.
                if (iGlComponent.TextureInitState.INITIALIZED == mComponents[i].mTexInitState) {
                    mDrawComponents[i] =
                            (mComponents[i].onPreDraw(vMatrix, cpMatrix, hpMatrix)) ? mComponents[i]
                                    : null;
                } else {
                    mDrawComponents[i] = null;
                }
            } else {
                mDrawComponents[i] = null;
            }
        }

        // The deferred task sets this flag in the same synchronized block that marks components
        // INITIALIZE, so this frame's first loop has already started their deferred loads when
        // LOADING_COMPLETE is posted through CameraApp.
        if (mDeferredLoading) {
            mDeferredLoading = false;
            CameraApp.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(Event.ACTION.LOADING_COMPLETE));
                }
            });
        }

        //
        // Do any of the rendering tasks that need to take place
        // into any fbo's before the screen viewport is restored
        //
        for (iGlComponent component : mDrawComponents) {
            if (component == null) {
                continue;
            }
            if (iGlComponent.TextureInitState.INITIALIZED == component.mTexInitState) {
                component.onDrawFbo(vMatrix, cpMatrix, hpMatrix);
            }
        }

        //
        // Restore the default framebuffer and clear it
        //
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The viewport is restored only after setViewPort has supplied one.
        if (null != mViewPort) {
            GLES20.glViewport(mViewPort[0], mViewPort[1], mViewPort[2], mViewPort[3]);
        }

        //
        // Draw the components
        //
        resetBlendFunc();
        // Ascending ordinal order, so each later component paints over the earlier ones.
        for (iGlComponent component : mDrawComponents) {
            if (component == null) {
                continue;
            }
            if (iGlComponent.TextureInitState.INITIALIZED == component.mTexInitState) {
                component.onDraw(vMatrix, cpMatrix, hpMatrix);
            }
        }
    }

    /**
     * Clear the deferred flags, load the shaders and the textures of all components
     */
    public synchronized void loadTextures() {
        // Clearing the flags makes deferred initialization wait for a fresh preview start and
        // atlas load; shaders are loaded before any component loads its textures.
        mDeferredFlags = CLEARED_FLGS;
        ShaderFactory.loadShaders();
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            component.doLoadTextures();
        }
    }

    /**
     * Unloads the component textures and clears the shaders and the deferred flags
     */
    public synchronized void unloadTextures() {
        // clear dependent textures first, components might need them to still be around
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            component.doUnloadTextures();
        }
        ShaderFactory.clearShaders();
        mDeferredFlags = CLEARED_FLGS;
    }

    /**
     * Forwarded to every non-null component whatever its texture state.
     */
    public synchronized void onRotate(int rot) {
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            component.onRotate(rot);
        }
    }

    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSurfaceChanged: " + viewSize);
        }
        // A new size reaches every component; a repeated size reaches only the preview and face
        // detect components. The preview slot is always filled by the constructor, while face
        // detect is still null-checked.
        if (!viewSize.equals(mViewSize)) {
            mViewSize = viewSize;
            for (iGlComponent component : mComponents) {
                if (component == null) {
                    continue;
                }
                component.doSurfaceChanged(viewSize);
            }
        } else {
            mComponents[DrawOrder.CAMERA_PREVIEW.ordinal()].doSurfaceChanged(viewSize);
            if (null != mComponents[DrawOrder.FACE_DETECT.ordinal()])
                mComponents[DrawOrder.FACE_DETECT.ordinal()].doSurfaceChanged(viewSize);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // The preview flag is set and checked before the state is forwarded to the components; the
        // check only posts the task, so it runs later on the handler's thread.
        if (States.INIT_START_PREVIEW == state) {
            // deferred loading waits until the preview has started
            mDeferredFlags |= PREVIEW_STARTED_FLG;
            checkDeferredLoading();
        }
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            component.onCameraStateEntry(state);
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        for (iGlComponent component : mComponents) {
            if (component == null) {
                continue;
            }
            component.onCameraStateExit(state);
        }
    }

    /**
     * @return the current camera projection matrix
     */
    @Override
    public float[] getCameraProjectionMatrix() {
        // ORTHO selects the orthographic camera matrix; every other value selects the perspective
        // one.
        return mMatrices.get(mProjection == Projection.ORTHO ? Matrices.Type.CAMERA_ORTHO
                : Matrices.Type.CAMERA_PERSPECTIVE);
    }

    /**
     * @return the current hud projection matrix
     */
    @Override
    public float[] getHudProjectionMatrix() {
        return mMatrices.get(mProjection == Projection.ORTHO ? Matrices.Type.HUD_ORTHO
                : Matrices.Type.HUD_PERSPECTIVE);
    }

    /**
     * @return the current view matrix
     */
    @Override
    public float[] getViewMatrix() {
        return mVMatrix;
    }

    /**
     * sets a new set of projection/scale matrices
     */
    @Override
    public void setProjectionMatrices(Matrices matrices) {
        mMatrices = matrices;
    }

    @Override
    public void setViewMatrix(float[] matrix) {
        // Copies into the cached 16-element array, so the caller keeps ownership of its own array
        // and a longer array would not fit.
        System.arraycopy(matrix, 0, mVMatrix, 0, matrix.length);
    }

    @Override
    public int[] getViewPort() {
        return mViewPort;
    }

    @Override
    public void setViewPort(int[] port) {
        // Stored by reference, so later changes to the caller's array affect the next onDraw.
        mViewPort = port;
    }

    @Override
    public void setProjection(Projection projection) {
        if (Util.DEBUG) {
            Log.d(TAG, "Switching projection: " + projection);
        }
        mProjection = projection;
    }

    @Override
    public Vector3F getViewMatrixOffsetFromOrigin() {
        return mViewMatrixOffset;
    }

    @Override
    public void setViewMatrixOffsetFromOrigin(Vector3F offset) {
        // The new matrix starts from CameraPreview.getViewMatrixOrigin() rather than the current
        // mVMatrix, so the offset is applied to that origin matrix and does not add to a previous
        // offset.
        mViewMatrixOffset = offset;
        float[] newVMatrix = CameraPreview.getViewMatrixOrigin();
        Texture.translate(newVMatrix, offset.x, offset.y, offset.z);
        setViewMatrix(newVMatrix);
    }

    @Override
    public iGlComponent getComponent(DrawOrder component) {
        // Can return null for the developer-menu and debug-only slots.
        return mComponents[component.ordinal()];
    }

    @Override
    public iTextureAtlas getTextureAtlas() {
        // Casts the atlas slot, so the component stored there must implement iTextureAtlas.
        return (iTextureAtlas) mComponents[DrawOrder.TEXTURE_ATLAS.ordinal()];
    }

    @Override
    public void resetBlendFunc() {
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void atlasLoaded() {
        if (Util.DEBUG) {
            Log.d(TAG, "Atlas loaded");
        }
        // The atlas half of the two-flag condition; the order in which the two events arrive does
        // not matter.
        mDeferredFlags |= ATLAS_LOADED_FLG;
        checkDeferredLoading();
    }

    private void checkDeferredLoading() {
        // Runs whenever either event arrives, so a later preview start with both flags still set
        // posts the task again; only components still UNINITIALIZED change, but mDeferredLoading
        // is set again and another LOADING_COMPLETE follows.
        if (CLEARED_FLGS != (mDeferredFlags & ATLAS_LOADED_FLG)
                && CLEARED_FLGS != (mDeferredFlags & PREVIEW_STARTED_FLG)) {
            // Both the preview and the atlas are ready, post the deferred
            // initialization to the handler's thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Locks on the manager so the state changes cannot interleave with onDraw,
                    // loadTextures or unloadTextures.
                    synchronized (TextureManager.this) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "INITIALIZE for deferred loading");
                        }
                        mDeferredLoading = true;
                        // initialize the components awaiting top level elements
                        // to be loaded (e.g. atlas, preview, etc...)
                        for (iGlComponent component : mComponents) {
                            if (component == null) {
                                continue;
                            }
                            // Only UNINITIALIZED components are advanced; components in any other
                            // texture state are left alone.
                            if (iGlComponent.TextureInitState.UNINITIALIZED == component.mTexInitState) {
                                component.setTextureInitState(iGlComponent.TextureInitState.INITIALIZE);
                            }
                        }
                        // Asks for a frame so onDraw runs and performs the loads for the newly
                        // marked components.
                        mRenderer.requestRenderSurface();
                    }
                }
            });
        }
    }

    /**
     * Propagates ui events to the gl components, we iterate backwards
     * to ensure that we receive the most forward draw components first.
     * 
     * @return true if an event was handled
     */
    public boolean onUiEvent(MotionEvent event) {
        if (mViewSize != null) {
            boolean handled = false;
            // The converted event is the one recycled below, so components must not keep it after
            // their onUiEvent returns.
            event = GlToolBox.convertToGlWorldCoords(event, mViewSize);
            if (Util.VERBOSE) {
                Log.v(TAG, "onUiEvent " + event);
            }
            // Walks from the highest ordinal down and stops at the first component that returns
            // true. Only the INITIALIZED state is checked here, so a component whose onPreDraw
            // returned false can still receive events.
            for (int i = mComponents.length - 1; i >= 0; i--) {
                if (mComponents[i] == null) {
                    continue;
                }
                if (iGlComponent.TextureInitState.INITIALIZED == mComponents[i].mTexInitState) {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "sending to " + mComponents[i]);
                    }
                    if (mComponents[i].onUiEvent(event)) {
                        handled = true;
                        break;
                    }
                }
            }
            event.recycle();
            return handled;
        }
        return false;
    }

    /**
     * Same reverse walk and INITIALIZED check as onUiEvent, without coordinate conversion, and it
     * still requires a known view size.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (mViewSize != null) {
            if (Util.VERBOSE) {
                Log.v(TAG, "onKeyEvent " + event);
            }
            for (int i = mComponents.length - 1; i >= 0; i--) {
                if (mComponents[i] == null) {
                    continue;
                }
                if (iGlComponent.TextureInitState.INITIALIZED == mComponents[i].mTexInitState) {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "sending to " + mComponents[i]);
                    }
                    if (mComponents[i].onKeyEvent(keyCode, event)) {
                        handled = true;
                        return handled;
                    }
                }
            }
        }
        return handled;
    }
}
