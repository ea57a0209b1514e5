/*
 * Renders one row of a popup list as a solid background frame with a left-aligned text label, both
 * drawn under the row's own model transform. loadTexture must run first: it loads both children,
 * reads the surface density, sizes the row to 280 by 56 density-scaled pixels and places the text.
 * setViewSize, setValueAndText and setSelected then move or recolor the children and notify the
 * optional observer through onDirty. An arbitrary value object is kept beside the displayed text
 * for callers to read back.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * A texture for a single item in a popup list.  Supports selected and
 * background colors.
 */
public class PopupListItem extends Texture {
    private static final float TEXT_SIZE_SP = 16.0f;
    private static final float TEXT_PADDING = 16.0f;
    private static final float WIDTH = 280.0f;
    public static final float HEIGHT = 56.0f;
    private static final int TEXT_COLOR = Color.WHITE;
    /**
     * Both colors are read from app resources once, when the class is initialized.
     */
    private static final int SELECTED_COLOR = CameraApp.getInstance().getColor(R.color.button_active_color);
    private static final int DEFAULT_BG_COLOR = CameraApp.getInstance().getColor(R.color.cw_boundary_color);

    private boolean mIsLoaded = false;
    private final iRenderer mRenderer;
    private PreviewSize mViewSize;
    private final FrameTexture mBgTexture;
    private final TextTexture mTextTexture;
    private Object mValue;
    private int mSelectedColor = SELECTED_COLOR;
    private int mBackgroundColor = DEFAULT_BG_COLOR;
    private float mDensity;
    private ListAdapter.DataSetObserver mObserver;

    public PopupListItem(iRenderer renderer) {
        super(renderer);
        mRenderer = renderer;

        // All four corner colors start as the default background, and setSelected later replaces
        // all four at once.
        mBgTexture = new FrameTexture(mRenderer, new int[] {
                DEFAULT_BG_COLOR, DEFAULT_BG_COLOR, DEFAULT_BG_COLOR, DEFAULT_BG_COLOR
        }, false);
        // The label starts empty, and setValueAndText supplies the text.
        mTextTexture = new TextTexture(mRenderer, "", TEXT_SIZE_SP, TEXT_COLOR, 0);
    }

    public void setObserver(ListAdapter.DataSetObserver observer) {
        mObserver = observer;
    }

    @Override
    public synchronized void loadTexture() {
        mBgTexture.loadTexture();
        mTextTexture.loadTexture();
        mTextTexture.setTypeface(TextTexture.SANS_SERIF);
        mDensity = mRenderer.getSurfaceDensity();

        // The size is in density-scaled pixels, so a density of 2.0 gives 560 by 112.
        mViewSize = new PreviewSize((int) (WIDTH * mDensity), (int) (HEIGHT * mDensity));
        layout();

        mIsLoaded = true;
    }

    public void setViewSize(PreviewSize viewSize) {
        mViewSize = viewSize;
        layout();
    }

    public synchronized boolean isLoaded() {
        return mIsLoaded;
    }

    private void layout() {
        // The scale is half the view size on each axis, which matches getRect spanning plus or
        // minus half the width and height around the origin.
        mBgTexture.setPostScale(mViewSize.width / 2f, mViewSize.height / 2f, 1);

        // This sets the text centre so its left edge sits TEXT_PADDING dp inside the row's left
        // edge. For example, with a width of 560, a density of 2 and text 100 wide, the centre is
        // -280 + 32 + 50 = -198, so the text starts at -248.
        mTextTexture.setPostTranslation(-mViewSize.width / 2f + (TEXT_PADDING * mDensity)
                + mTextTexture.getLayoutSize().x / 2, 0, 0);

        if (mObserver != null) mObserver.onDirty();
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    protected void onDraw(float[] vpMatrix, float[] projectionMatrix) {
        android.opengl.Matrix.setIdentityM(mMvpMatrix, 0);
        // Children draw with this combined matrix, so their post-translations and post-scales are
        // relative to the row.
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);

        mBgTexture.draw(mMvpMatrix, projectionMatrix);
        mTextTexture.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public void unloadTexture() {
        mTextTexture.unloadTexture();
        mBgTexture.unloadTexture();
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mViewSize.width, mViewSize.height);
    }

    @Override
    public synchronized RectWrapper getRect() {
        float halfWidth = getLayoutSize().x / 2f;
        float halfHeight = getLayoutSize().y / 2f;
        return new RectWrapper(-halfWidth, halfHeight, halfWidth, -halfHeight);
    }

    public void setValueAndText(Object value, String text) {
        mValue = value;
        mTextTexture.setText(text);
        // This repeats the placement from layout() because new text changes the text width. It
        // needs mViewSize, which is set only by loadTexture or setViewSize.
        mTextTexture.setPostTranslation(-mViewSize.width / 2f + (TEXT_PADDING * mDensity)
                + mTextTexture.getLayoutSize().x / 2, 0, 0);

        if (mObserver != null) mObserver.onDirty();
    }

    /**
     * Nothing is repainted here; the new colors show on the next setSelected call.
     */
    public void setColors(int selected, int background) {
        mSelectedColor = selected;
        mBackgroundColor = background;
    }

    @Override
    public boolean onUiEvent(MotionEvent originalEvent) {
        // Touch events are not consumed here.
        return false;
    }

    public void setSelected(boolean selected) {
        if (selected) {
            mBgTexture.setColors(new int[] {
                    mSelectedColor, mSelectedColor, mSelectedColor, mSelectedColor
            });
        } else {
            mBgTexture.setColors(new int[] {
                    mBackgroundColor, mBackgroundColor, mBackgroundColor, mBackgroundColor
            });
        }

        if (mObserver != null) mObserver.onDirty();
    }
}
