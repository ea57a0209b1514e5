/*
 * Draws a grid overlay across the camera preview area, with the grid type taken from the
 * composition guide setting. Textures are loaded and unloaded in the deferred hooks. Entering most
 * transition states hides the grid, and entering IDLE restores it from mEnabled. Leaving INIT_END
 * sets the grid rectangle and reads the setting. Surface changes post a rectangle refresh through
 * mHandler. The preview rectangle is converted from screen pixels into centre-origin coordinates
 * before use.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.GridTexture;

/**
 * Internal implementation of composition guide
 */
public class CompositionGuide extends iGlComponent
{

    private static final String TAG = CompositionGuide.class.getSimpleName();

    /**
     * Padding and line width are in dip and are multiplied by the surface density in the
     * constructor.
     */
    private static final int PADDING = 4; // dip
    private static final float ALPHA = 0.6f;
    private static final int LINE_WIDTH = 1; // dip
    
    /**
     * Compared against the value of the composition guide setting; NONE turns the guide off.
     */
    public static final int NONE = 0;
    public static final int GRID_HALF = 1;
    public static final int GRID_THIRDS = 2;
    public static final int GRID_PHI = 3;
    public static final int GRID_QUARTERS = 4;
    
    /**
     * mRenderer can be used in this initializer because the superclass constructor finishes before
     * subclass field initializers run.
     */
    private GridTexture mGrid = new GridTexture(mRenderer);
    private boolean mEnabled;

    public CompositionGuide(iTextureManager textureManager, iRenderer renderer)
    {
        super(textureManager, renderer);

        mGrid.setPadding(PADDING * mRenderer.getSurfaceDensity());
        mGrid.setAlpha(ALPHA);
        mGrid.setColor(GlToolBox.Color.WHITE);
        mGrid.setLineWidth(LINE_WIDTH * mRenderer.getSurfaceDensity());
        // Hidden until an IDLE entry finds the guide enabled.
        mGrid.setVisibility(false);
    }

    @Override
    protected boolean loadTexturesDeferred()
    {
        mGrid.loadTexture();
        return true;
    }

    @Override
    protected void unloadTextures()
    {
        mGrid.unloadTexture();
    }
    
    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States state)
    {
        switch (state)
        {
            case IDLE:
            {
                // Before textures are initialised the state is ignored, so the grid is not shown
                // on this entry.
                if (!isTexInitialized())
                {
                    return;
                }
                
                // make sure grid is re-enabled based on user settings panel changes
                mGrid.setVisibility(mEnabled);
            }
            break;
            case ERROR:
            case SETTINGS_OPENING:
            case SETTINGS_DRAG_OPENING_START:
            case FIRST_USE:
            case SWITCH_CAMERA_CLOSE:
            case SS_PRE_KPI:
            case CAPTURE_TIMER:
            case MS_CHECK_PRECONDITIONS:
            case PANO_START_PREVIEW:
            {
                if (!isTexInitialized())
                {
                    return;
                }
                
                mGrid.setVisibility(false);
            }
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state)
    {
        switch (state)
        {
            case INIT_END:
            {
                if (!isTexInitialized())
                {
                    return;
                }
                
                mGrid.setRect(getPreviewDisplayRect().mRectF);
                
                setGuideType();
            }
            break;
            case VID_PRE_START_PREVIEW:
            case SETTINGS_UPDATE_START_PREVIEW:
            {
                if (!isTexInitialized())
                {
                    return;
                }
                
                mGrid.setRect(getPreviewDisplayRect().mRectF);
            }
            break;
            // Re-reads the setting; the new enabled flag becomes visible on the next IDLE entry.
            case DEBUG_UI:
            {
                setGuideType();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjectionMatrix, float[] hudOSD)
    {
        mGrid.draw(viewMatrix, cameraProjectionMatrix);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjectionMatrix, float[] hudOSD)
    {
        // Reports the grid's visibility, so a hidden grid returns false here.
        return mGrid.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize surfaceSize)
    {
        // The rectangle update runs later through mHandler and reads mViewSize and the preview
        // rect at that time.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mGrid.setRect(getPreviewDisplayRect().mRectF);
            }
        });
    }

    private void setGuideType()
    {
        int guideType = CameraApp.getInstance().getSettings().getCompositionGuideSetting().getValue();
        // An unrecognised non-NONE value leaves the previous grid type in place, yet still marks
        // the guide enabled; for example, a value of 7 sets mEnabled to true.
        switch (guideType)
        {
            case GRID_HALF:
                mGrid.setGridType(GRID_HALF);
                break;
            case GRID_PHI:
                mGrid.setGridType(GRID_PHI);
                break;
            case GRID_THIRDS:
                mGrid.setGridType(GRID_THIRDS);
                break;
            case GRID_QUARTERS:
                mGrid.setGridType(GRID_QUARTERS);
                break;
        }
        
        mEnabled = guideType != NONE;

    }
    
    private RectWrapper getPreviewDisplayRect()
    {
        RectF previewRect = new RectF(CameraApp.getInstance().getPreviewRect());

        PointF size = new PointF(mViewSize.width, mViewSize.height);

        // Moves the origin to the centre and flips y; for a 1080x1920 view and a preview rect of
        // (0,240,1080,1680), the result is left -540, top 720, right 540, bottom -720.
        return new RectWrapper(previewRect.left - (size.x / 2f),
                size.y - previewRect.top - (size.y / 2f),
                previewRect.right - (size.x / 2f),
                size.y - previewRect.bottom - (size.y / 2f));
    }
}
