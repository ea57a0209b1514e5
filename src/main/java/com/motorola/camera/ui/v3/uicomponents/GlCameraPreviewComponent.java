/*
 * Sizes, shows and hides the camera preview surface view found in the parent layout as the camera
 * state machine moves, and tells it when a preview has started. After handling each state entry or
 * exit itself, it passes the state on to the surface view's texture manager when one exists. It
 * also links the surface view back to the event bus, forwarding events, activity launches and
 * permission checks, and hands over the preview SurfaceTexture through a posted event. updateSize
 * places the surface over the folio area when the folio setting is on, and over the full real
 * display otherwise.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.ui.v3.BgProcTouchManager;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;

/**
 *
 * A UIComponent handling the camera preview.
 *
 */
public class GlCameraPreviewComponent extends AbstractComponent
    implements IglCameraPreviewComponent {
    /** A tag string for debugging */
    private static final String TAG = GlCameraPreviewComponent.class.getSimpleName();

    /**
     * The preview surface.
     */
    private PreviewSurfaceView mPreviewSurfaceView;
    /**
     * Bound to the looper of the thread that builds this component, since no looper is given.
     */
    private Handler mHandler = new Handler();

    /**
     * Constructor.
     *
     * @param view the parent view of the ui component.
     * @param parent the event handler hooked up to the view.
     */
    protected GlCameraPreviewComponent(View view, EventListener parent) {
        super(view, parent);

        // The surface is looked up inside the given view, so that view must contain
        // preview_surface. Registering this component lets the surface view call back into it.
        mPreviewSurfaceView = (PreviewSurfaceView) view.findViewById(R.id.preview_surface);
        mPreviewSurfaceView.setCameraPreviewComponent(this);
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (Util.VERBOSE) Log.v(TAG, "onCameraStateEntry: " + state);

        switch (state) {
            case INIT_START_PREVIEW: {
                updateSize();
                break;
            }
            case GALLERY: {
                FolioSetting folioSetting =
                    CameraApp.getInstance().getSettings().getFolioSetting();
                if (folioSetting.getResizeRequired()) {
                    hide();
                }
                break;
            }
            case EXIT:
                hide();
                break;

            default:
                break;
        }

        // Runs after the switch for every state. The texture manager is checked first because it
        // can be null.
        if (null != mPreviewSurfaceView.getTextureManager()) {
            mPreviewSurfaceView.getTextureManager().onCameraStateEntry(state);
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (Util.VERBOSE) Log.v(TAG, "onCameraStateExit: " + state);

        switch (state) {
            // The preview surface is prepared on ready for preview
            case INIT_START_PREVIEW:
            case SS_START_PREVIEW:
            // These three states resize the surface before reporting that the preview started, so
            // the new size is applied before onPreviewStarted runs.
            case SWITCH_START_PREVIEW: {
                updateSize();
                mPreviewSurfaceView.onPreviewStarted();
                break;
            }
            // The preview surface gets updated on these conditions
            case INIT_OPEN_CAMERA: {
                // The camera preview component is initially hidden
                updateSize();
                // show() sets full alpha and VISIBLE only after the size has been applied.
                show();
                break;
            }
            case MS_START_PREVIEW:
            case MS_START_PREVIEW_NO_MEMORY:
            case PANO_INIT_START_PREVIEW:
            case PANO_START_PREVIEW:
            case SETTINGS_UPDATE_START_PREVIEW:
            case VID_PRE_START_PREVIEW:
            case VID_POST_START_PREVIEW: {
                mPreviewSurfaceView.onPreviewStarted();
                break;
            }

            case DEBUG_UI: {
                mPreviewSurfaceView.onDebugConfigChange();
                break;
            }

            default:
                break;
        }

        if (null != mPreviewSurfaceView.getTextureManager()) {
            mPreviewSurfaceView.getTextureManager().onCameraStateExit(state);
        }
    }

    @Override
    public void setSurface(final SurfaceTexture surfaceTexture) {
        // The event is posted rather than dispatched inline. It reaches the event handler on
        // mHandler's thread in a later looper pass, whatever thread calls setSurface.
        mHandler.post(new Runnable(){
            @Override
            public void run(){
                mEventHandler.dispatchEvent(new Event(Event.ACTION.SET_SURFACE, surfaceTexture));
            }
        });
    }

    @Override
    public boolean dispatchEvent(Event event) {
        return mEventHandler.dispatchEvent(event);
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo req) {
        mEventHandler.startActivity(req);
    }

    @Override
    public void checkPermission(int permissions) {
        mEventHandler.checkPermission(permissions);
    }

    @Override
    public BgProcTouchManager getBgProcTouchManager() {
        return mEventHandler.getBgProcTouchManager();
    }

    @Override
    public void disableClick() {
        // No clickable view to disable
    }

    @Override
    public void enableClick() {
        // No clickable view to enable
    }

    @Override
    public void pause() {
        super.pause();
        mPreviewSurfaceView.onPause();
    }

    @Override
    public void resume() {
        super.resume();
        mPreviewSurfaceView.onResume();
    }

    @Override
    public void rotate(int degree) {
        super.rotate(degree);
        mPreviewSurfaceView.onRotate(degree);
    }

    public boolean onUiEvent(MotionEvent event) {
        return mPreviewSurfaceView.onUiEvent(event);
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return mPreviewSurfaceView.onKeyEvent(keyCode, event);
    }

    /**
     * For a folio rect of (100, 200, 1180, 1280), the surface becomes 1080 by 1080 with a left
     * margin of 100 and a top margin of 200. Without folio, it takes the real raw size at offset
     * (0, 0).
     */
    private void updateSize() {
        Point previewSize;
        Point previewOffset;

        CameraApp app = CameraApp.getInstance();
        FolioSetting folioSetting = app.getSettings().getFolioSetting();
        Point realRawSize = app.getRealRawSize();

        if (folioSetting.getValue()) {
            // Get the size and offset of the folio
            Rect folioSize = folioSetting.getFolioSize();

            previewSize = new Point(
                    folioSize.width(), folioSize.height());
            previewOffset = new Point(folioSize.left, folioSize.top);
        } else {
            // Use the full display for preview if folio is not set
            previewSize = realRawSize;
            previewOffset = new Point(0, 0);
        }

        // Update the preview surface layout
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                mPreviewSurfaceView.getLayoutParams();

        // Changes go into the surface view's existing RelativeLayout params, which are then set
        // back so the new size and offset take effect.
        lp.height = previewSize.y;
        lp.width = previewSize.x;
        lp.topMargin = previewOffset.y;
        lp.leftMargin = previewOffset.x;

        mPreviewSurfaceView.setLayoutParams(lp);

        // Update the underlying preview surface
        mPreviewSurfaceView.setupSurface(previewSize, realRawSize,
                app.getResources().getDisplayMetrics().densityDpi);
        // setupSurface receives the preview size, the full real display size and the display
        // density. requestLayout then asks for a new layout pass with the updated params.
        mPreviewSurfaceView.requestLayout();
    }
}
