/*
 * Builds and draws a small multi-line text overlay of camera environment readings such as HDR,
 * flash, lux, frame rates, preview size, focus and thermal level. Each reading lives as a string
 * in a constant of the Components enum, which is static and therefore shared by every instance of
 * this class. The enum values change from Notifier events, preview-size setting changes,
 * lens-movement calls and a settings snapshot. updateTexture then joins the values in enum order
 * into one string for the inner TextTexture and raises a dirty flag that isDirty reads and clears.
 * Nothing is rebuilt until loadTexture sets mLoaded, and listeners exist only between
 * onDebugFeatureChange(true) and unloadTexture.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ISettingChangeListener;
import com.motorola.camera.settings.PreviewSizeSetting;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Texture showing environment feedback debug information.
 */
public class EnvFdbkTexture extends Texture implements Notifier.Listener, ISettingChangeListener<PreviewSize>
{
    private static final String TAG = EnvFdbkTexture.class.getSimpleName();

    /**
     * Building blocks of the component strings; a NEWLINE used as a delimiter ends one display
     * line, and EMPTY keeps the next component on the same line.
     */
    private static final String GL_ = "GL ";
    private static final String VF_ = "VF ";
    private static final String VP_ = "VP ";
    private static final String LX = "LX ";
    private static final String ALTM = "ALTM";
    private static final String HDR = "HDR";
    private static final String _FLASH = " FLASH";
    private static final String THRML = "THRML: ";
    private static final String DELIMITER = ".";
    private static final String SUCCESS = " S: ";
    private static final String FOCUS_MOVEMENT = "FOCUS M: ";
    private static final String EMPTY = "";
    private static final String NEWLINE = "\n";
    private static final String _FPS = " FPS";

    /**
     * Multiplied by the surface density and subtracted from the word-wrap width in loadTexture.
     */
    private static final float PADDING = 2;
    private static final float TEXT_SIZE = 12;

    /**
     * Set by updateTexture whenever new text is pushed, and cleared by isDirty.
     */
    private boolean mDirty;
    /**
     * Gates updateTexture, onChange and updateLensMovement, so values can change before loading
     * but no text is built until then.
     */
    private boolean mLoaded;

    // Order is important.
    private enum Components
    {
        /**
         * Each value is followed by its delimiter in declaration order, so the defaults render as
         * an empty line, "LX 0.0", an empty line, "VF  FPS", "GL  FPS", "VP ", "FOCUS M: 0 S: 0"
         * and "THRML: 0".
         */
        HDR(Notifier.TYPE.ENV_HDR, EMPTY, EMPTY),
        /**
         * Shares a line with HDR, so with both active the line reads "HDR FLASH".
         */
        FLASH(Notifier.TYPE.ENV_FLASH_NEEDED, EMPTY, NEWLINE),
        /**
         * LUX_INT and LUX_FR form one line: an integer part of 12 and a fractional part of 345
         * give "LX 12.345".
         */
        LUX_INT(Notifier.TYPE.ENV_LUX_INTPART, LX + "0", EMPTY),
        LUX_FR(Notifier.TYPE.ENV_LUX_FRPART, DELIMITER + "0", NEWLINE),
        ALTM(Notifier.TYPE.ENV_ALTM, EMPTY, NEWLINE),
        VIEW_FRAME_RATE(Notifier.TYPE.VIEWFINDER_FRAME_RATE, VF_ + _FPS, NEWLINE),
        GL_FRAME_RATE(Notifier.TYPE.GL_FRAME_RATE, GL_ + _FPS, NEWLINE),
        /**
         * A null notifier type means registerListeners skips these two constants; they are filled
         * by onChange, updateUiFromSettings and updateLensMovement instead.
         */
        PREVIEW_SIZE(null, VP_, NEWLINE),
        FOCUS_LENS(null, FOCUS_MOVEMENT + "0", EMPTY),
        FOCUS_SUCCESS(Notifier.TYPE.FOCUS, SUCCESS + "0", NEWLINE),
        THERMAL(Notifier.TYPE.ENV_THERMAL_LEVEL, THRML + "0", EMPTY);

        /**
         * Mutable fields on enum constants, so their values outlive any single texture instance
         * until resetValue runs.
         */
        Notifier.TYPE mNotifierType;
        String mValue = EMPTY;
        String mDelimiter;
        String mDefaultValue = EMPTY;

        Components(Notifier.TYPE notifierType, String value, String delimiter)
        {
            mNotifierType = notifierType;
            mDelimiter = delimiter;
            mDefaultValue = value;
            mValue = mDefaultValue;
        }

        /**
         * Called for every constant in unloadTexture, so a reload starts from the defaults.
         */
        private void resetValue()
        {
            mValue = mDefaultValue;
        }
    }
    private TextTexture mTexture;

    /**
     * EnvFdbkTexture constructor.
     *
     * @param renderer the iRenderer instance.
     */
    public EnvFdbkTexture(iRenderer renderer)
    {
        super(renderer);
        mTexture = new TextTexture(mRenderer, EMPTY, TEXT_SIZE, Color.YELLOW, 0);
    }

    @Override
    public synchronized void loadTexture()
    {
        mTexture.loadTexture();
        mTexture.setVisibility(true);
        mTexture.setShadowLayer(1f, 1f, 1f, Color.BLACK);

        Point surfaceSize = mRenderer.getSurfaceSize();
        // Wraps text at a quarter of the surface width minus the padding, e.g. width 1080 and
        // density 3 give 270 - 6 = 264.
        int wrappingWidth = (int) ((surfaceSize.x / 4f) - PADDING * mRenderer.getSurfaceDensity());
        mTexture.setWordWrapWidth(wrappingWidth);
        mTexture.setTextAlign(Paint.Align.RIGHT);

        // Fills the values while mLoaded is still false, so the updateTexture call inside it does
        // nothing.
        updateUiFromSettings();

        mLoaded = true;

        // First real text build, now that mLoaded is true.
        updateTexture();

        // Taken after the first setText, so the fixed boundary reflects the text just built.
        PointF layoutSize = getLayoutSize();
        mTexture.setFixedBoundarySize(new Point((int)layoutSize.x, (int)layoutSize.y));
    }

    @Override
    public synchronized void unloadTexture()
    {
        // Runs even when not loaded, so listeners added by onDebugFeatureChange are always
        // removed.
        registerListeners(false);

        if (mLoaded)
        {
            for (Components envComp : Components.values())
            {
                envComp.resetValue();
            }
            mTexture.unloadTexture();
            mLoaded = false;
        }
    }

    @Override
    protected void onDraw(float[] viewM, float[] projM)
    {
        // Only model and view are combined here; the projection is passed separately to the text
        // texture's draw.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewM);
        mTexture.draw(mMvpMatrix, projM);
    }

    @Override
    public synchronized void setAlpha(float alpha)
    {
        mTexture.setAlpha(alpha);
    }

    @Override
    public synchronized void onUpdate(Notifier.TYPE type, Object arg)
    {
        if(Util.VERBOSE) Log.v(TAG, "event: " + type + ": " + arg);

        switch (type)
        {
            case ENV_FLASH_NEEDED:
                // The FLASH, HDR, ALTM and FOCUS events require a Boolean arg, or the cast throws.
                Components.FLASH.mValue = ((Boolean) arg) ? _FLASH : EMPTY;
                break;

            case ENV_LUX_INTPART:
                Components.LUX_INT.mValue = LX + arg;
                break;

            case ENV_LUX_FRPART:
                // The fractional part arrives in thousandths: 345 becomes 0.345 and keeps ".345",
                // and 50 becomes 0.05 and keeps ".05".
                Float fLuxVal = Float.parseFloat(String.valueOf(arg));
                String luxFr = String.valueOf(fLuxVal / 1000);
                Components.LUX_FR.mValue = luxFr.substring(luxFr.indexOf(DELIMITER));
                break;

            case ENV_HDR:
                Components.HDR.mValue = ((Boolean) arg) ? HDR : EMPTY;
                break;

            case ENV_ALTM:
                Components.ALTM.mValue = ((Boolean) arg) ? ALTM : EMPTY;
                break;

            case ENV_THERMAL_LEVEL:
                Components.THERMAL.mValue = THRML + arg;
                break;

            case VIEWFINDER_FRAME_RATE:
                Components.VIEW_FRAME_RATE.mValue = VF_ + arg + _FPS;
                break;

            case GL_FRAME_RATE:
                Components.GL_FRAME_RATE.mValue = GL_ + arg + _FPS;
                break;

            case FOCUS:
                Components.FOCUS_SUCCESS.mValue = SUCCESS + (((Boolean) arg) ? "1" : "0");
                break;
        }

        // Rebuilds the text for every event, including types the switch does not handle.
        updateTexture();
    }

    @Override
    public synchronized void onChange(ISetting<PreviewSize> setting)
    {
        // Changes arriving before loading are dropped; loadTexture reads the current size through
        // updateUiFromSettings anyway.
        if (mLoaded)
        {
            if(Util.VERBOSE) Log.v(TAG, "onChange -> " + setting.toString());
            Components.PREVIEW_SIZE.mValue = VP_ + setting.getValue().toString();
            updateTexture();
        }
    }

    /**
     * Updates the lens movement indicator.
     *
     * @param isMoving lens movement status.
     */
    public synchronized void updateLensMovement(boolean isMoving)
    {
        if (mLoaded)
        {
            // Shown as "FOCUS M: 1" while the lens moves and "FOCUS M: 0" otherwise.
            Components.FOCUS_LENS.mValue = FOCUS_MOVEMENT + (isMoving ? "1" : "0");
            updateTexture();
        }
    }

    /**
     * Update the Ui elements.
     */
    public synchronized void updateUiFromSettings()
    {
        if(Util.VERBOSE) Log.v(TAG, "updateUiFromSettings");

        AppSettings settings = CameraApp.getInstance().getSettings();
        // HDR
        HdrSetting setting = settings.getHdrSetting();
        // HDR shows only for the value "on", and flash for "on" or "torch".
        Components.HDR.mValue = "on".equals(setting.getValue()) ? HDR : EMPTY;
        // FLASH
        FlashSetting flashSetting = settings.getFlashSetting();
        Components.FLASH.mValue = ("on".equals(flashSetting.getValue()) || "torch".equals(flashSetting.getValue())) ?
                _FLASH : EMPTY;
        // P-SIZE
        PreviewSizeSetting previewSizeSetting = settings.getPreviewSizeSetting();
        Components.PREVIEW_SIZE.mValue = VP_ + previewSizeSetting.getValue().toString();

        updateTexture();
    }

    @Override
    public PointF getLayoutSize()
    {
        return mTexture.getLayoutSize();
    }

    /**
     * Check if the texture needs re-upload to the GPU. Clears the dirty flag.
     * @return whether the texture was dirty.
     */
    public synchronized boolean isDirty()
    {
        // Read-and-clear: after one true result, further calls return false until updateTexture
        // runs again.
        boolean value = mDirty;
        mDirty = false;
        return value;
    }

    /**
     * Method invoked when any of the Debug features changes.
     *
     * @param enabled whether listeners should be registered.
     */
    public void onDebugFeatureChange(boolean enabled)
    {
        // Adds or removes this instance as listener for each non-null notifier type and for the
        // preview-size setting.
        registerListeners(enabled);
    }

    /* Private API */

    private synchronized void updateTexture()
    {
        if (mLoaded)
        {
            StringBuilder envInfoBuilder = new StringBuilder(128);

            // values() returns the constants in declaration order, which fixes the line layout.
            for (Components comp : Components.values())
            {
                envInfoBuilder.append(comp.mValue)
                        .append(comp.mDelimiter);
            }

            mTexture.setText(envInfoBuilder.toString());

            mDirty = true;
        }
    }

    private synchronized void registerListeners(boolean enabled)
    {
        if (enabled)
        {
            if(Util.VERBOSE) Log.v(TAG, "registerListeners");

            for (EnvFdbkTexture.Components envComp : EnvFdbkTexture.Components.values())
            {
                if (envComp.mNotifierType != null)
                {
                    Notifier.getInstance().addListener(envComp.mNotifierType, this);
                }
            }

            AppSettings settings = CameraApp.getInstance().getSettings();
            // Changes to this setting arrive through onChange.
            settings.getPreviewSizeSetting().registerChangeListener(this);
        }
        else
        {
            if(Util.VERBOSE) Log.v(TAG, "unregisterListeners");

            for (EnvFdbkTexture.Components envComp : EnvFdbkTexture.Components.values())
            {
                if (envComp.mNotifierType != null)
                {
                    Notifier.getInstance().removeListener(envComp.mNotifierType, this);
                }
            }

            AppSettings settings = CameraApp.getInstance().getSettings();
            settings.getPreviewSizeSetting().unregisterChangeListener(this);
        }
    }
}
