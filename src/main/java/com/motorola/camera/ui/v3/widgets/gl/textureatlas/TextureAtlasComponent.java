package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureAtlas;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Atlas Component hold information about the texture atlas
 */
public class TextureAtlasComponent extends iGlComponent implements iTextureAtlas
{

    private static final String TAG = TextureAtlasComponent.class.getSimpleName();

    private static final int ATLAS_LOADED_MSG = 1;

    private static final int INVALID_TEX_ID = -1;

    /**
     * Four vertices of five floats each (stride 5) span clip space -1..1. V is 1 at Y=-1 and 0 at
     * Y=1, so the top of the bitmap lands at the top of the quad. For vertex k, getVerticeData
     * overwrites U at index 5k+3 and V at index 5k+4.
     */
    static final float[] VERTICES_DATA = new float[]{
            /* X, Y, Z, U, V */
            -1f, -1f, 0.f, 0.f, 1.f,
            1f, -1f, 0.f, 1.f, 1.f,
            -1f, 1f, 0.f, 0.f, 0.f,
            1f, 1f, 0.f, 1f, 0.f
    };

    /**
     * Display DPI. Needs to be determined at runtime (loadTextures) to know surface dpi
     */
    ResourceTexture.DPI mDisplayDpi;

    /**
     * Atlas DPI result form loading
     */
    ResourceTexture.DPI mAtlasDpi;

    /**
     * The bitmap is loaded is separate thread. Holder will hold the result of that load
     */
    private FutureTask<AtlasHolder> mAtlasFutureTask;

    /**
     * Starts equal to INVALID_TEX_ID, so unloadTextures skips deleting a texture that was never
     * generated.
     */
    private int mId = -1;

    private AtlasMap mAtlasMap;

    public TextureAtlasComponent(iTextureManager textureManager, iRenderer renderer)
    {
        super(textureManager, renderer);
        mAtlasMap = new AtlasMap();
    }

    @Override
    public void onCameraStateEntry(States state)
    {

    }

    @Override
    public void onCameraStateExit(States state)
    {

    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public boolean loadTextures()
    {
        // Must be read before the load starts, because the background callable captures this
        // value.
        mDisplayDpi = mRenderer.getSurfaceDpi();

        loadAtlasImageIntoMemory();

        return false;
    }

    @Override
    protected boolean loadTexturesDeferred()
    {
        loadAtlasImageIntoGpu();
        return true;
    }

    @Override
    protected void unloadTextures()
    {
        mAtlasMap.clear();

        if (INVALID_TEX_ID != mId)
        {
            GlToolBox.deleteTexture(mId);
            // Resetting the id makes a repeated unload a no-op instead of a second delete.
            mId = INVALID_TEX_ID;
        }
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection)
    {
        // Nothing to draw
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection)
    {
        // Nothing to do here
        return false;
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize)
    {
        // Nothing to do here
    }

    /**
     * Return the normalized vertice data for the given sprite
     *
     * @param id Sprite identifier
     * @return Vertice data describing the sprite square, or null if the sprite is unknown
     */
    private float[] getVerticeData(int id)
    {
        float[] resource = null;

        if (mAtlasMap.containsKey(id))
        {
            RectF rect = getNormalizedAltasRect(id);

            // Prepare a new vertex object for GL
            resource = new float[VERTICES_DATA.length];

            // Copy the original vertices data template
            System.arraycopy(VERTICES_DATA, 0, resource, 0, VERTICES_DATA.length);

            // Set the U and V texture coordinates of each vertex
            resource[3] = resource[13] = rect.left;
            // Vertices 0 and 1 sit at Y=-1 and take rect.bottom as V; vertices 2 and 3 sit at Y=1
            // and take rect.top. For example, with rect (0.25, 0.5, 0.5, 0.75), vertex 0 gets U
            // 0.25 and V 0.75, and vertex 3 gets U 0.5 and V 0.5.
            resource[4] = resource[9] = rect.bottom;
            resource[8] = resource[18] = rect.right;
            resource[14] = resource[19] = rect.top;

            if (Util.VERBOSE) Log.v(TAG, "getVerticeData -> res:" + id + " vertices:" + Arrays.toString(resource));
        }

        return resource;
    }

    @Override
    public RectF getNormalizedAltasRect(int id)
    {
        // An unknown id yields an all-zero rect here, while getSpriteData throws for the same id.
        return mAtlasMap.containsKey(id) ? mAtlasMap.get(id).mFrameRel : new RectF();
    }

    @Override
    public synchronized SpriteData getSpriteData(int id) throws NoSuchElementException
    {
        // After unloadTextures clears the map, every id throws here until the next GPU load
        // installs a new map.
        if (!mAtlasMap.containsKey(id))
        {
            throw new NoSuchElementException("Sprite not found");
        }

        AtlasData atlasData = mAtlasMap.get(id);
        SpriteData resultData = new SpriteData();

        // Copies, so callers cannot alter the entries held in the map.
        resultData.mSourceSize = new Point(atlasData.mSourceSize);
        resultData.mSpriteSize = new Rect(atlasData.mSpriteSourceSize);
        resultData.mAtlasDpi = mAtlasDpi;
        resultData.mVerticeData = getVerticeData(id);

        return resultData;
    }

    @Override
    public Point getAtlasSize()
    {
        return mAtlasMap.getAtlasSize();
    }

    /**
     * Starts loading the atlas bitmap into memory on a separate thread,
     * unless a load is already in progress.
     */
    private void loadAtlasImageIntoMemory()
    {
        if (Util.DEBUG) Log.d(TAG, "loadAtlasImageIntoMemory");
        // A load that is still running is reused rather than restarted. It keeps the DPI it
        // captured first, even if mDisplayDpi has changed since.
        if (null == mAtlasFutureTask || mAtlasFutureTask.isDone())
        {

            mAtlasFutureTask = new FutureTask<AtlasHolder>(new LoadAtlasImageCallable(R.drawable.drawable_atlas_texture, mDisplayDpi));

            Thread t = new Thread(mAtlasFutureTask);
            t.start(); // Begin the load on a separate thread
        }
        else
        {
            if (Util.DEBUG) Log.d(TAG, "Atlas loading has already been started. Probably from resume/pause/resume condition");
        }
    }

    /**
     * load the atlas bitmap into the GPU as ONE large bitmap/texture (b/c of the point of an atlas)
     * <p>
     * Waits for the in-memory load to finish first.
     */
    private synchronized void loadAtlasImageIntoGpu()
    {
        // loadTextures must have run first so that the task exists.
        if (Util.DEBUG && !mAtlasFutureTask.isDone())
        {
            Log.d(TAG, "loadAtlasImageIntoGpu -> need to wait for atlas to load into memory");
        }

        AtlasHolder atlasHolder;
        try
        {
            // Blocks the calling GL thread until the background load finishes. On failure, mId,
            // mAtlasMap and mAtlasDpi are left unchanged.
            atlasHolder = mAtlasFutureTask.get(); // wait for the image to load
        } catch (InterruptedException | ExecutionException e)
        {
            Log.w(TAG, "loadAtlasImageIntoGpu -> Exception while waiting for atlas to load", e);
            return;
        }

        /* Take over the loaded atlas details */
        mAtlasDpi = atlasHolder.mAtlasDpi;
        // The map is replaced only after a successful load, so sprite lookups switch to the new
        // map and DPI in one step.
        mAtlasMap = atlasHolder.mAtlasMap;

        // Bitmap is loaded into memory at this point

        if (Util.DEBUG) Log.d(TAG, "loadAtlasImageIntoGpu -> load GPU");
        long start = SystemClock.elapsedRealtimeNanos();

        // Activate GL_TEXTURE2 for texture load
        GLES20.glActiveTexture(iRenderer.ATLAS_TEXTURE);

        /* Generate texture to hold the atlas bitmap on the GPU*/
        mId = GlToolBox.generateTexture(GLES20.GL_TEXTURE_2D);

        // Active texture object is binded in the above call

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlasHolder.mAtlas, 0); // Load the bitmap from memory into the GL texture
        GlToolBox.checkGlError("texImage2D");

        if (Util.DEBUG) Log.d(TAG, "loadAtlasImageIntoGpu -> loaded (dur:" + (float) (SystemClock.elapsedRealtimeNanos() - start) / 1000f / 1000f + "ms)");
    }

    /**
     * Callable implementation used to load the image as a background task
     */
    class LoadAtlasImageCallable implements Callable<AtlasHolder>
    {

        private final int mResource;
        private ResourceTexture.DPI mDpiToLoad;

        public LoadAtlasImageCallable(int resource, ResourceTexture.DPI dpiToLoad)
        {
            this.mResource = resource;
            this.mDpiToLoad = dpiToLoad;
        }

        @Override
        public AtlasHolder call() throws Exception
        {
            if (Util.DEBUG) Log.d(TAG, "Loading atlas bitmap for DPI:" + mDisplayDpi);

            long start = SystemClock.elapsedRealtimeNanos();

            AtlasHolder atlasHolder = getAtlasMap(mDpiToLoad);

            // Fall back to the XHDPI atlas if no bitmap exists for the requested density
            if (null == atlasHolder.mAtlas)
            {
                // Overwriting the field makes the returned holder report XHDPI as its DPI.
                mDpiToLoad = ResourceTexture.DPI.XHDPI_SCALE;
                atlasHolder = getAtlasMap(mDpiToLoad);
            }

            if (Util.DEBUG) Log.d(TAG, "Atlas image loaded (dur:" + (float) (SystemClock.elapsedRealtimeNanos() - start) / 1000f / 1000f + "ms)");

            // Posted before call returns, so atlasLoaded can run while the task is not yet done.
            // The get() in loadAtlasImageIntoGpu covers that gap.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mTextureManager.atlasLoaded();
                }
            });

            return atlasHolder;
        }

        private AtlasHolder getAtlasMap(ResourceTexture.DPI dpi)
        {
            AtlasMap map;
            if (ResourceTexture.DPI.LDPI_SCALE == dpi)
            {
                map = new Atlasmdpi();
                dpi = ResourceTexture.DPI.MDPI_SCALE;
            }
            else if (ResourceTexture.DPI.MDPI_SCALE == dpi)
            {
                map = new Atlasmdpi();
            }
            else if (ResourceTexture.DPI.HDPI_SCALE == dpi)
            {
                map = new Atlashdpi();
            }
            else if (ResourceTexture.DPI.XHDPI_SCALE == dpi)
            {
                map = new Atlasxhdpi();
            }
            else if (ResourceTexture.DPI.HDPI400_SCALE == dpi)
            {
                // The 400 dpi density shares the xxhdpi map, and dpi is rewritten so the bitmap is
                // fetched at the same density the map's coordinates describe.
                map = new Atlasxxhdpi();
                dpi = ResourceTexture.DPI.XXHDPI_SCALE;
            }
            else if (ResourceTexture.DPI.XXHDPI_SCALE == dpi)
            {
                map = new Atlasxxhdpi();
            }
            else if (ResourceTexture.DPI.HDPI560_SCALE == dpi)
            {
                // The 560 dpi density uses the xxxhdpi map and bitmap, for the same reason as the
                // 400 case.
                map = new Atlasxxxhdpi();
                dpi = ResourceTexture.DPI.XXXHDPI_SCALE;
            }
            else if (ResourceTexture.DPI.XXXHDPI_SCALE == dpi)
            {
                map = new Atlasxxxhdpi();
            }
            else
            {
                // Any other density uses the xhdpi map.
                map = new Atlasxhdpi();
            }

            AtlasHolder holder = new AtlasHolder();

            holder.mAtlasMap = map;
            holder.mAtlasDpi = dpi;
            holder.mAtlas = getAtlasBitmapFor(dpi);

            return holder;
        }

        private Bitmap getAtlasBitmapFor(ResourceTexture.DPI dpi)
        {
            Drawable drawableAtlas = null;

            // The three-argument overload, which takes a theme, exists only from API 22.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                drawableAtlas = CameraApp.getInstance().getResources().getDrawableForDensity(mResource, dpi.mDensity);
            }
            else
            {
                drawableAtlas = CameraApp.getInstance().getResources().getDrawableForDensity(mResource, dpi.mDensity, null);
            }

            Bitmap atlas = null;

            // instanceof is false for null, so a missing drawable also yields a null bitmap, which
            // triggers the XHDPI retry in call.
            if (drawableAtlas instanceof BitmapDrawable)
            {
                atlas = ((BitmapDrawable) drawableAtlas).getBitmap();
            }
            else
            {
                Log.w(TAG, "Unable to load atlas bitmap for " + dpi);
            }

            return atlas;
        }
    }

    /*
     * This class holds the result of loading the atlas.
     */
    private class AtlasHolder
    {
        Bitmap      mAtlas;
        AtlasMap    mAtlasMap;
        ResourceTexture.DPI mAtlasDpi;
    }
}
