/*
 * A GL button that takes one of three roles according to camera state: switching between front and
 * back cameras when idle, pausing during video capture, and resuming while paused. Camera state
 * callbacks pick the role and its visibility. setButtonState swaps the sprites and moves the
 * button. getButtonEvent turns the current role into the event a click sends. Pause support is
 * probed once in the constructor with a temporary MediaRecorder, and the camera count is read once
 * per instance when the field is initialised.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.framework.MediaRecorderMotExt;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class CameraSwitch extends Button
{
    private static final String TAG                     = CameraSwitch.class.getSimpleName();

    /**
     * Each role selects both the sprite set in setButtonState and the event returned by
     * getButtonEvent.
     */
    private enum ButtonState
    {
          CAMERA_SWITCH
        , VIDEO_PAUSE
        , VIDEO_PAUSED
    }

    /*
     * Button setup
     */
    private static final float  PADDING                 = 24; // dp  
    /**
     * Converted to pixels in the constructor by multiplying with the surface density; at density 3
     * the slop is 12 px.
     */
    private static final float  TOUCH_SLOP              = 4;  // dp

    /*
     * state
     */
    private float               mTsbOffset;
    /**
     * Evaluated once when the instance is created, so later changes in the camera count are not
     * seen here.
     */
    private boolean             mHasMultipleCameras     = Camera.getNumberOfCameras() > 1;
    private boolean             mVideoPauseSupported;
    /**
     * Stays null until setButtonState runs with a known view size.
     */
    private ButtonState         mViewState;

    public CameraSwitch(iTextureManager textureManager, iRenderer renderer)
    {
        super(textureManager, renderer);

        // The recorder exists only to ask whether pause is supported, and it is released straight
        // after the query.
        MediaRecorder recorder = new MediaRecorder();
        MediaRecorderMotExt recorderExt = new MediaRecorderMotExt(recorder);
        mVideoPauseSupported = recorderExt.isPauseRecordingSupported();
        recorder.release();

        mButtonTexture.setTouchSlop(TOUCH_SLOP * mRenderer.getSurfaceDensity());
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public boolean loadTexturesDeferred()
    {
        super.loadTexturesDeferred();

        // The offset is the navigation bar height when a soft TSB is present, otherwise 0; it must
        // be set before setButtonState, which positions the button through getPosition.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB()? mRenderer.getNavBarSize().y : 0;
        
        setButtonState(ButtonState.CAMERA_SWITCH);
        // With a single camera the switch role has nothing to switch to, so clicks stay disabled.
        enableClick(mHasMultipleCameras);
        
        return true;
    }

    @Override
    public void onCameraStateEntry(States state)
    {   
        // States not listed here leave the button's role and visibility unchanged.
        switch (state)
        {
            case MS_CHECK_PRECONDITIONS :
            case PANO_INIT :
            case SETTINGS_OPENING :
            case SETTINGS_DRAG_OPENING_START:
            case SETTINGS_PRO_WHEEL_OPENED :
            case SS_PRE_KPI :
            case SWITCH_CAMERA_CLOSE :
            case FIRST_USE :
            case CAPTURE_TIMER :
            case FIRST_USE_PANORAMA_HELP :
            case ERROR :
            {
                animateHide();
                break;
            }
            
            // The role changes to pause as recording is prepared; without pause support the button
            // stays hidden for the whole recording.
            case VID_PREPARE_CAPTURE :
            {
                if (mVideoPauseSupported)
                {
                    setButtonState(ButtonState.VIDEO_PAUSE);
                    animateShow();
                }
                else
                {
                    animateHide();
                }
                break;
            }
            // The pause role was already set in VID_PREPARE_CAPTURE, so this only makes the button
            // visible again.
            case VID_CAPTURING :
            {
                if (mVideoPauseSupported)
                {
                    animateShow();
                }
                break;
            }
            // The play sprite shows here, and a click now sends VIDEO_RESUME.
            case VID_PAUSED :
            {
                setButtonState(ButtonState.VIDEO_PAUSED);
                break;
            }
            case VID_PAUSED_CLEANUP :
            { 
                setButtonState(ButtonState.VIDEO_PAUSE);
                break;
            }
            case IDLE:
            case VID_IDLE :
            {
                if (mHasMultipleCameras)
                {
                    // Drops any touch still in progress before the role goes back to camera
                    // switch.
                    mButtonTexture.cancelTouch();

                    setButtonState(ButtonState.CAMERA_SWITCH);
                    animateShow();
                }
                else
                {
                    // With one camera the button is hidden at once, without an animation.
                    hide();
                }
                break;
            }
            case CLOSE :
            {
                mButtonTexture.cancelTouch();
                break;
            }
            case PANO_START_PREVIEW:
            {
                // The button is visible during panorama preview but does not respond to clicks.
                if (mHasMultipleCameras)
                {
                    show();
                    enableClick(false);
                }
                break;
            }
            case DRAG_GALLERY:
            case MODE_UI :
            case IDLE_FOLIO :
            {
                hide();
                enableClick(false);
                break;
            }
        }
    }

    @Override
    public void onCameraStateExit(States state)
    {
        switch (state)
        {
            case INIT_WAIT_FOR_LOAD_COMPLETE:
            {
                // Shown only with more than one camera and only when the folio setting is off.
                if (mHasMultipleCameras &&
                    !CameraApp.getInstance().getSettings().getFolioSetting().getValue())
                {
                    show();
                }
            }
            default:
                break;
        }
    }

    @Override
    public Vector3F getPosition()
    {
        Vector3F position = new Vector3F();

        PointF buttonSize = getLayoutSize();
        float padding = mRenderer.getSurfaceDensity() * PADDING;

        // Puts the button in the bottom-left corner of centre-origin coordinates; for a 1080x1920
        // view, a 150x150 button and density 3 (padding 72), x = -540+75+72 = -393 and y =
        // -960+75+72 = -813, plus mTsbOffset.
        position.set(-mViewSize.width / 2.0f + buttonSize.x / 2.0f + padding,
                -mViewSize.height / 2.0f + buttonSize.y / 2.0f + padding + mTsbOffset, 0);

        if (Util.VERBOSE)
            Log.v(TAG, "getPosition:" + position + " buttonSize:" + buttonSize);

        return position;
    }

    @Override
    protected Event getButtonEvent()
    {
        Event event = null;

        switch (mViewState)
        {
            case CAMERA_SWITCH :
            {
                event = new Event(Event.ACTION.FRONT_BACK_SWITCH);
                break;
            }
            case VIDEO_PAUSE :
            {
                event = new Event(Event.ACTION.VIDEO_PAUSE);
                break;
            }
            case VIDEO_PAUSED :
            {
                event = new Event(Event.ACTION.VIDEO_RESUME);
                break;
            }
            default:
                // When no case matches, the method returns null.
                if (Util.DEBUG)
                    Log.d(TAG, "button state is not valid");
        }

        return event;
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize)
    {
        // Recomputed before the base class handles the new surface, so a changed navigation bar
        // size is already in place.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB()? mRenderer.getNavBarSize().y : 0;

        super.onSurfaceChanged(previewSize);
    }
    
    private void setButtonState(ButtonState state)
    {
        // Calls made before the view size is known do nothing and leave mViewState as it was, so a
        // later call with the same role still applies it.
        if (mViewState != state && mViewSize != null)
        {
            switch (state)
            {
                case CAMERA_SWITCH :
                {
                    setButtonResources(Sprites.BTN_BG, Sprites.BTN_BG_PRESS,
                            Sprites.BTN_FF_SWITCH, -1);
                    break;
                }
                case VIDEO_PAUSE :
                {
                    setButtonResources(Sprites.BTN_BG_WHITE, Sprites.BTN_BG_WHITE,
                            Sprites.BTN_PAUSE, -1);
                    break;
                }
                case VIDEO_PAUSED :
                {
                    setButtonResources(Sprites.BTN_BG_WHITE, Sprites.BTN_BG_WHITE,
                            Sprites.BTN_PLAY, -1);
                    break;
                }
            }
            // Position is recomputed after the resources change, because getPosition depends on
            // the layout size.
            mButtonTexture.setPostTranslation(getPosition());
            mViewState = state;
        }
    }
}
