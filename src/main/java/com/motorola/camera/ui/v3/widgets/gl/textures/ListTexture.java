package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A sub-scene that contains a list of texture objects and fits them into its screen real-estate.
 * The layout of the list is determined by the {@link LayoutSpec}
 */
public class ListTexture extends Texture implements ListAdapter.DataSetObserver {

    private static final String TAG = ListTexture.class.getSimpleName();

    //texture manager
    protected final iTextureManager mTextureManager;

    //component to request renders for
    private iGlComponent mComponent;

    //offscreen FBO that is used as the back-buffer for this list
    protected OffScreenTexture mOffScreenTexture;

    //projection for the FBO
    private float[] mOffScreenProj;

    //the pixels used outside of defined Texture objects in the FBO
    // (set to transparent by default)
    protected float[] mBackgroundColor = new float[4];

    //our dimensions (never smaller than our children)
    protected PointF mSize = new PointF();

    //listener for dimensions changes events
    protected ListSizeChanged mListener = null;

    //flag to indicate if our FBO needs to be drawn (i.e. our draw method has changed)
    protected volatile boolean mDirty = false;
    //flag to indicate our FBO needs to be resized (i.e. the size of our draw method has changed)
    protected volatile boolean mResizeFbo = false;

    //current textures that are waiting for us to draw them constantly
    private Set<Texture> mContinuousTextures;

    //handle used to post UI events
    protected Handler mHandler = new Handler();

    //index of the item that was touch down last
    private static final int NO_ITEM = -1;
    /**
     * Set on touch down only when a click listener exists, and reset to NO_ITEM once a touch-up is
     * reported, so each touch-down gets at most one touch-up.
     */
    private int mTouchDownItem = NO_ITEM;

    //listener for clicks on the list items
    private OnItemClickListener mClickListener = null;

    //the layout-spec to use for arranging list items
    protected LayoutSpec mLayoutSpec = LayoutSpec.getDefaultLayoutSpec();

    //the local items of this list
    protected ListAdapter mAdapter = null;

    /**
     * mHandler is created along with this object, so posts run on the looper of the constructing
     * thread.
     */
    public ListTexture(@NonNull iTextureManager manager, @NonNull iRenderer renderer,
                       @NonNull iGlComponent camera) {
        super(renderer);
        mTextureManager = manager;
        mComponent = camera;
        mOffScreenTexture = new OffScreenTexture(mRenderer);
        mOffScreenProj = new float[16];
        mContinuousTextures = new HashSet<>();
        //don't want this guy drawn directly on the EGL surface, rather in our FBO
        this.setVisibility(false);
    }

    /**
     * Since this texture will be contains as part of another compound texture it needs to know
     * how big it wants to be in the space that is given to it.
     *
     * @return the size of this texture as it exists in texture coordinates (layout sizes)
     */
    @Override
    public PointF getLayoutSize() {
        return mSize;
    }

    @Override
    public synchronized RectWrapper getRect() {
        PointF size = getLayoutSize();
        // Centered on the origin with y growing upward: a 200x100 list gives left -100, top 50,
        // right 100, bottom -50.
        return  new RectWrapper(
                (-size.x / 2.f),
                ( size.y / 2.f),
                ( size.x / 2.f),
                (-size.y  /2.f));
    }

    @Override
    public void loadTexture() {
        if (Util.VERBOSE)
            Log.v(TAG, "loadTexture " + this);
        Point size = getOnScreenSize();
        // Before the first layout mSize is 0x0, so the FBO starts at 2x2 pixels rather than at
        // zero size.
        if (size.equals(0, 0)) {
            size.x = 2;//default 2x2 pixels
            size.y = 2;
        }
        mOffScreenTexture.setSize(size);
        mOffScreenTexture.setViewScale();//fill the EGL viewport
        mOffScreenTexture.loadTexture();
        mOffScreenTexture.setVisibility(true);

        setupFboProjection();//init our FBO projection

        //get children loaded
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler's thread, so the list's size is not yet known when
                // loadTexture returns.
                onChanged();
            }
        });

        //enable user interaction
        setDraggable(true);
        setClickable(true);
    }

    @Override
    public void unloadTexture() {
        // Only the items are unloaded; the offscreen FBO is left loaded. getAdapter() is null
        // until setAdapter, and this loop does not check for it.
        for (Texture child : getAdapter()) {
            child.unloadTexture();
        }
    }

    @Override
    public void onDirty() {
        //mark dirty
        setDirty();
    }

    @Override
    public void onChanged() {
        //redo our layout and such and tell whomever cares about our change of size.
        doLayout();
        if (mListener != null) {
            mListener.onListSizeChange();
        }
    }

    /**
     * Keep rendering continuously while the given texture needs it
     */
    @Override
    public void requestRenderContinuously(Texture texture) {
        // A HashSet, so adding the same texture twice still needs only one requestRenderWhenDirty
        // to remove it.
        mContinuousTextures.add(texture);
        mRenderer.requestRenderContinuesly(mComponent);
    }

    /**
     * Go back to rendering when dirty once no texture needs continuous rendering
     */
    @Override
    public void requestRenderWhenDirty(Texture texture) {
        mContinuousTextures.remove(texture);
        // Only the last texture to leave switches the renderer back; removing one that was never
        // added changes nothing.
        if (mContinuousTextures.isEmpty()) {
            mRenderer.requestRenderWhenDirty(mComponent);
        }
    }

    /**
     * The frame was resized.  Does nothing by default.
     *
     * @param size - the new frame size
     */
    public void onSurfaceChanged(PreviewSize size) {
    }

    @Override
    public boolean onUiEvent(MotionEvent rawEvent) {
        boolean consumed = false;

        if (isVisible()) {
            // The returned event is recycled below, so neither the items nor super may keep a
            // reference to it.
            MotionEvent event = undoMotionEventTransforms(rawEvent);

            // The first item to consume the event stops the rest, and the list's own drag and tap
            // handling runs only if no item consumed it.
            for (Texture texture : mAdapter) {
                consumed = texture.onUiEvent(event);
                if (consumed) {
                    break;
                }
            }

            if (!consumed) {
                consumed = super.onUiEvent(event);
            }

            event.recycle();
        }

        return consumed;
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        //now pass alpha change to my FBO
        mOffScreenTexture.setAlpha(alpha);
    }

    /**
     * Set the background color.  These are the pixels used outside the useable
     * area of this texture (such as pixels avoided by aspect-ratio changes)
     */
    public void setBackgroundColor(int color) {
        // Scales each 0-255 channel to 0..1, so 0x80FF0000 becomes {1, 0, 0, 0.502}.
        mBackgroundColor[0] = Color.red(color) / 255.0f;
        mBackgroundColor[1] = Color.green(color) / 255.0f;
        mBackgroundColor[2] = Color.blue(color) / 255.0f;
        mBackgroundColor[3] = Color.alpha(color) / 255.0f;
    }

    public synchronized void setDirty() {
        mDirty = true;
    }

    /**
     * Set the {@link LayoutSpec} to use for laying out this menu list
     */
    public void setLayoutSpec(LayoutSpec spec) {
        mLayoutSpec = spec;
    }

    /**
     * Set listener to get notified when the size of this list changes
     */
    public void setListSizeChangeListener(ListSizeChanged listener) {
        mListener = listener;
    }

    /**
     * Set the listener for click events in this list
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Simulate a single tap on this list at the given position
     */
    public void singleTap(PointF position) {
        onSingleTap(position, 0, 0);
    }

    @Override
    public String toString() {
        return TAG + "(" + hashCode() + "){" + super.toString() + " layoutSize:" + getLayoutSize() +
                " offscreenSize:" + getOnScreenSize() + " resize:" + mResizeFbo + " dirty:" +
                mDirty + " FBO:" + mOffScreenTexture + "}";
    }

    @Override
    protected void onDrag(boolean continuous, PointF previousPosition,
                          PointF position, Vector3F originalGlPosition, long downTime,
                          long eventTime) {
        // When the mapped original position falls outside the item the touch began on, the
        // touch-up is sent now and the index cleared, so onTouchUp does not send it again.
        if (mTouchDownItem != NO_ITEM && originalGlPosition != null) {
            PointF originalPosition =
                    new PointF(originalGlPosition.x, originalGlPosition.y);
            Texture item = getAdapter().get(mTouchDownItem);
            RectWrapper rect = item.getRect();
            originalPosition = mapPoint(item, originalPosition);
            if (!rect.contains(originalPosition)) {
                //finger dragged off of the item it started on
                if (mClickListener != null) {
                    mClickListener.onItemTouchUp(this, item, mTouchDownItem);
                    mTouchDownItem = NO_ITEM;
                }
            }
        }
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionM) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The projection is kept out of mMvpMatrix; the FBO's draw takes it as a separate
        // argument.
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mOffScreenTexture.draw(mMvpMatrix, projectionM);
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectionM) {
        super.onPreDraw(viewMatrix, projectionM);
        for (Texture t : getAdapter()) {
            t.onPreDraw(viewMatrix, projectionM);
        }
    }

    @Override
    public void drawFbo(float[] viewMatrix, float[] projectionM) {
        onDrawFbo(viewMatrix, projectionM);
    }

    @Override
    protected synchronized void onDrawFbo(float[] viewMatrix, float[] projectionM) {
        // Resizing first makes the redraw below use the new FBO size and projection.
        if (mResizeFbo) {
            resizeFbo();
        }
        //continuous check
        mDirty |= !mContinuousTextures.isEmpty();
        if (mDirty) {
            onDrawFboContents(viewMatrix, mOffScreenProj);
        }
    }

    /**
     * Order matters: the clear color is set and the FBO bound before glClear, so the clear fills
     * this FBO and not the surface.
     */
    protected void onDrawFboContents(float[] viewMatrix, float[] projectionM) {
        if (mDirty) {
            if (Util.VERBOSE)
                Log.v(TAG, "updating FBO contents for " + this);
            //background
            GLES20.glClearColor(mBackgroundColor[0], mBackgroundColor[1], mBackgroundColor[2],
                    mBackgroundColor[3]);
            //Use this Texture's FBO ID
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenTexture.getFb());
            //clear out any stale pixels
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mOffScreenTexture.setViewPort();
            //draw all the children of this ListTexture into our FBO
            for (Texture texture : getAdapter()) {
                texture.draw(viewMatrix, projectionM);
            }
            mDirty = false;
        }
    }

    @Override
    protected void onSingleTap(PointF position, long downTime, long eventTime) {
        // Items are hit-tested in order, each in its own coordinates, and the first one containing
        // the point wins. With no items, or no hit, the tap counts as empty space.
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture item = getAdapter().get(i);
            PointF point = mapPoint(item, position);
            RectWrapper rect = item.getRect();
            if (rect.contains(point)) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(this, item, i);
                }
                return;
            }
        }

        if (mClickListener != null) {
            //a tap on empty space
            mClickListener.onEmptySpaceTouched(this);
        }
    }

    @Override
    protected void onTouchDown(PointF position, long downTime) {
        // A miss leaves mTouchDownItem unchanged.
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture item = getAdapter().get(i);
            PointF point = mapPoint(item, position);
            RectWrapper rect = item.getRect();
            if (rect.contains(point)) {
                if (mClickListener != null) {
                    //notify
                    mTouchDownItem = i;
                    mClickListener.onItemTouchDown(this, item, i);
                }
                return;
            }
        }
    }

    @Override
    protected void onTouchUp(PointF position, long downTime, long eventTime) {
        if (mTouchDownItem != NO_ITEM) {
            if (mClickListener != null) {
                // With an empty adapter the touch-up is skipped and mTouchDownItem keeps its
                // value.
                if (!getAdapter().isEmpty()) {
                    mClickListener.onItemTouchUp(this, getAdapter().get(mTouchDownItem),
                            mTouchDownItem);
                    mTouchDownItem = NO_ITEM;
                }
            }
        }
    }

    /**
     * If sub-classes want to view the menu items from a different angle than this can
     * be over-ridden.
     *
     * @return the "view" matrix offset to apply to each item in this
     */
    public Vector3F getViewMatrixOffset() {
        return new Vector3F();
    }

    /**
     * Lays the items out again, marks the list for redraw and flags the FBO for a resize when the
     * new on-screen size differs from it.
     */
    protected synchronized void doLayout() {
        layout();
        mDirty = true;
        mResizeFbo = !getOnScreenSize().equals(mOffScreenTexture.getSize());
        if (Util.VERBOSE) Log.v(TAG, "doLayout " + this);
    }

    /**
     * Implementors of this class are allowed to re-layout the items of this list
     * on demand
     */
    protected synchronized void layout() {
        // Transforms are cleared first so measuring and translating start from each item's own
        // size, not from the last layout's offsets.
        float maxWidth = 0;//track the largest drawing width
        float maxHeight = 0;//track the total drawing height

        for (Texture texture : getAdapter()) {
            texture.clearRotation();
            texture.clearTranslation();
            texture.clearScale();
        }

        //get a measure of all the max dimensions of our items
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture texture = getAdapter().get(i);
            if (texture.getLayoutSize() != null) {
                if (maxWidth < texture.getLayoutSize().x) {
                    maxWidth = texture.getLayoutSize().x;
                }
                maxHeight += texture.getLayoutSize().y;
                if (i != getAdapter().size() - 1) {
                    maxHeight += mLayoutSpec.getItemPadding();
                }
            }
        }

        float yTranslate = 0f;//keep track of how far down we've gone with the items
        for (int i = 0; i < getAdapter().size(); i++) {
            Texture texture = getAdapter().get(i);
            if (texture.getLayoutSize() != null) {
                float xTranslate = 0f;
                // LEFT lines up left edges: an item of width 50 in a maxWidth of 100 gets
                // xTranslate 25 - 50 = -25, putting its left edge at -50.
                if (mLayoutSpec.getJustify() == LayoutSpec.Justify.CENTER) {
                    //move to x and y center
                    xTranslate = 0f;
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.LEFT) {
                    //move from center to left based on the largest item from that center point
                    xTranslate = (texture.getLayoutSize().x / 2.f) -
                                 (maxWidth / 2f);
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.RIGHT) {
                    //move from center to right based on the largest item from that center point
                    xTranslate = (maxWidth / 2f) -
                                 (texture.getLayoutSize().x / 2f);
                }
                // Items stack downward from the top edge at maxHeight / 2. With the example above,
                // the item centers land at y 35 and -25, leaving a gap of 10 between 15 and 5.
                texture.setPostTranslation(xTranslate,
                        -yTranslate - (texture.getLayoutSize().y / 2f) +
                                      (maxHeight / 2f), 0);
                yTranslate += texture.getLayoutSize().y;
                //if there is another item after this one, add the padding in
                if (i != getAdapter().size() - 1) {
                    yTranslate += mLayoutSpec.getItemPadding();
                }
            }
        }

        // yTranslate grows by the same rules as maxHeight, so the height stored here matches the
        // measured one.
        mSize.x = maxWidth;
        mSize.y = yTranslate;
    }

    protected ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Set the items contained within this list.  A reference is kept to the given list.
     *
     * @param listTextures - the textures that are contained in this list.
     */
    public void setAdapter(ListAdapter listTextures) {
        mAdapter = listTextures;
        // Until this is called mAdapter is null, and drawing, touch handling and unloadTexture
        // iterate it without a check.
        mAdapter.registerDataSetObserver(this);
    }

    /**
     * @return the actual dimensions this texture/list will consume on the final screen. (pixels)
     */
    public Point getOnScreenSize() {
        // Truncates toward zero: a layout size of 99.7 x 40.2 gives 99 x 40 pixels.
        return new Point((int) mSize.x, (int) mSize.y);
    }

    protected iTextureManager getTextureManager() {
        return mTextureManager;
    }

    /**
     * @return the given point mapped to the coordinates-space of the given texture
     */
    private PointF mapPoint(Texture texture, PointF point) {
        //get the adjustments that we need to make to the incoming click events
        Vector3F translation = texture.getPostTranslation();
        Vector3F listTranslation = getViewMatrixOffset();

        // Only the translations are undone; item rotation and scale are not. An item translated to
        // (0, 35) maps the point (10, 40) to (10, 5).
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        //reverse the transform onto the incoming point so that it is in texture-space
        inverse.preTranslate(-(listTranslation.x + translation.x),
                -(listTranslation.y + translation.y));
        float[] px = {point.x, point.y};
        inverse.mapPoints(px);
        return new PointF(px[0], px[1]);
    }

    protected void resizeFbo() {
        if (mResizeFbo) {
            // Takes the size from the latest layout.
            mOffScreenTexture.setSize(getOnScreenSize());
            mOffScreenTexture.setViewScale();
            mOffScreenTexture.resizeTexture();
            setupFboProjection();
            mResizeFbo = false;
        }
    }

    /**
     * Set up the projection matrix for our FBO, based on its current size
     */
    protected void setupFboProjection() {
        Point size = mOffScreenTexture.getSize();

        // A zero size keeps the previous projection. Near 10 and far 20 keep only geometry between
        // 10 and 20 units in front of the view.
        if (!size.equals(0, 0)) {
            float halfWidth = size.x / 2f;
            float halfHeight = size.y / 2f;

            Matrix.setIdentityM(mOffScreenProj, 0);
            Matrix.orthoM(mOffScreenProj, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, 10, 20);
        }
    }

    /**
     * Listener for clicks on items within this list
     */
    public interface OnItemClickListener {
        void onItemClick(ListTexture parent, Texture clicked, int position);

        void onItemTouchDown(ListTexture parent, Texture clicked, int position);

        void onItemTouchUp(ListTexture parent, Texture clicked, int position);

        void onEmptySpaceTouched(ListTexture parent);
    }

    /**
     * Notifier to know when the size of an ListTexture is altered, having the recipient
     * query the {@link Texture#getLayoutSize()} method for the latest.
     */
    public interface ListSizeChanged {
        void onListSizeChange();
    }
}
