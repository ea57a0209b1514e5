/*
 * Draws one selectable row of a top-bar list as a background frame with an icon and a label beside
 * it, and reports touches on it back to the owning component by list index. loadTexture must run
 * before setTopBarControlsLayoutSpec, getRect or anything else that reads getLayoutSize, because
 * the size comes from the background frame and is null until that frame is loaded. Setting a spec
 * lays out the icon and text inside the background's width, measured from the start or the end
 * edge. The owner supplies the index through setPosition; touch down reports it as it stands,
 * while a tap reports it only once it is set.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.TopBarControlsComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TopBarControlsTexture extends Texture {
    private static final String TAG = TopBarControlsTexture.class.getSimpleName();
    private final TextTexture mTextTexture;
    private final ResourceTexture mIconTexture;

    private final String mText;

    private FrameTexture mBgTexture;
    private int mPosition; // The position of this element in the list
    private TopBarControlsSpec mSpec;
    private final int mResId;
    private final iRenderer mRenderer;
    private final TopBarControlsComponent mComponent;

    /**
     * Set as soon as the background has loaded; getLayoutSize reads only the background, so it
     * does not wait for the icon and text.
     */
    AtomicBoolean mInitialized = new AtomicBoolean(false);

    private static final int SELECTED_COLOR = CameraApp.getInstance().getColor(
            R.color.button_active_color);
    private static final int TRANSPARENT_BG = CameraApp.getInstance().getColor(
            R.color.topbar_list_background);
    private static final int TEXT_COLOR = -1;
    /**
     * Marks a row that has not been given an index yet; onSingleTap then logs an error instead of
     * reporting a click.
     */
    private static final int INVALID_POSITION = -1;
    private static final float TEXT_SIZE_SP = 12.0f;

    public TopBarControlsTexture(
            iRenderer renderer, TopBarControlsComponent component, int textId, int resId) {
        super(renderer);
        mPosition = INVALID_POSITION;
        mSpec = null;
        mText = CameraApp.getInstance().getResources().getString(textId);
        mResId = resId;
        mRenderer = renderer;
        mComponent = component;

        mBgTexture = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_40_BLACK, false);
        mTextTexture = new TextTexture(mRenderer, mText, TEXT_SIZE_SP, TEXT_COLOR, 0);
        mIconTexture = new ResourceTexture(mRenderer, mResId);
        setClickable(true);
    }

    public void loadTexture() {
        mBgTexture.loadTexture();
        mInitialized.set(true);

        mTextTexture.loadTexture();
        mTextTexture.setTypeface(TextTexture.SANS_SERIF);
        mIconTexture.loadTexture();
    }

    /**
     * Places the icon and text by post-translation relative to the row centre, using the row width
     * from getLayoutSize, so the background must already be loaded.
     */
    private void layout() {
        if (mSpec == null) {
            throw new UnsupportedOperationException("Layout called without setting spec");
        }

        float padding = mSpec.getPaddingStart();

        mBgTexture.setPreScale(mSpec.getWidth() / 2.0f, mSpec.getHeight() / 2.0f, 1.0f);

        // A zero icon width means the bitmap is not in yet; loading it here makes the offsets
        // below use its real width.
        if (mIconTexture.getLayoutSize().x == 0) {
            mIconTexture.loadResource();
        }

        // Example with row width 200, icon width 40, padding 10, widget width 40, gap 8 and text
        // width 60: icon centre -100 + 20 + 10 = -70, text centre -100 + 30 + 10 + 40 + 8 = -12,
        // so the text's left edge at -42 sits one gap after the widget slot that ends at -50.
        if (mSpec.getDirection() == TopBarControlsSpec.LayoutDirection.START) {
            // Need to layout icon from left
            float iconX = -getLayoutSize().x / 2 + mIconTexture.getLayoutSize().x / 2 + padding;
            mIconTexture.setPostTranslation(iconX, 0, 0);

            // Need to layout text next to the icon
            float textX = -getLayoutSize().x / 2 +
                    mTextTexture.getLayoutSize().x / 2 + padding + mSpec.getWidgetWidth() +
                    mSpec.getGap();
            mTextTexture.setPostTranslation(textX, 0, 0);
        } else {
            // Need to layout icon from right
            float iconX = getLayoutSize().x / 2 - mIconTexture.getLayoutSize().x / 2 - padding;
            mIconTexture.setPostTranslation(iconX, 0, 0);

            // Need to layout text next to the icon
            float textX = getLayoutSize().x / 2 -
                    mTextTexture.getLayoutSize().x / 2 - padding - mSpec.getWidgetWidth() -
                    mSpec.getGap();
            mTextTexture.setPostTranslation(textX, 0, 0);
        }
    }

    @Override
    protected void onDraw(float[] viewMatrix, float[] projMatrix) {
        // The combined matrix is passed to every child, so their own transforms apply relative to
        // this row; the background is drawn first so the icon and text paint over it.
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mBgTexture.draw(mMvpMatrix, projMatrix);
        mIconTexture.draw(mMvpMatrix, projMatrix);
        mTextTexture.draw(mMvpMatrix, projMatrix);
    }

    public void unloadTexture() {
        mTextTexture.unloadTexture();
        mIconTexture.unloadTexture();
        mBgTexture.unloadTexture();
    }

    /**
     * Callers such as layout and getRect dereference the result directly, so they depend on
     * loadTexture having run.
     */
    public PointF getLayoutSize() {
        return  (!mInitialized.get()) ?
                null : new PointF(mBgTexture.getScaledWidth(), mBgTexture.getScaledHeight());
    }

    @Override
    public synchronized RectWrapper getRect() {
        float extentX = getLayoutSize().x / 2;
        float extentY = getLayoutSize().y / 2;
        return new RectWrapper(-extentX, extentY, extentX, -extentY);
    }

    public void setSelected(boolean selection) {
        // Selection only changes the background fill, with the same colour in all four slots; the
        // icon and text keep their colours.
        if (selection) {
            mBgTexture.setColors(
                    new int[] {SELECTED_COLOR, SELECTED_COLOR, SELECTED_COLOR, SELECTED_COLOR});
        } else {
            mBgTexture.setColors(
                    new int[] {TRANSPARENT_BG, TRANSPARENT_BG, TRANSPARENT_BG, TRANSPARENT_BG});
        }
    }

    public void setTopBarControlsLayoutSpec(TopBarControlsSpec spec) {
        this.mSpec = spec;
        // layout throws UnsupportedOperationException when spec is null, so passing null here
        // throws as well.
        layout();
    }

    public TopBarControlsSpec getTopBarControlsLayoutSpec() {
        return mSpec;
    }

    /**
     * A new list on each call, in the same order onDraw uses.
     */
    public List<Texture> getChildTextures() {
        List<Texture> drawables = new ArrayList<Texture>();
        drawables.add(mBgTexture);
        drawables.add(mIconTexture);
        drawables.add(mTextTexture);
        return drawables;
    }

    public boolean onUiEvent(MotionEvent event) {
        // A hidden row returns false, leaving the event unclaimed.
        if (!isVisible()) {
            return false;
        }

        boolean handled;
        // The base hit handling works on a copy mapped into this row's local coordinates; only
        // that copy is recycled, not the caller's event.
        MotionEvent newEvent = undoMotionEventTransforms(event);
        handled = super.onUiEvent(newEvent);
        newEvent.recycle();
        return handled;
    }

    @Override
    protected void onTouchDown(PointF p, long downTime) {
        super.onTouchDown(p, downTime);
        // Reports even while the position is still INVALID_POSITION, unlike onSingleTap.
        mComponent.onItemDown(mPosition);
    }

    @Override
    protected void onSingleTap(PointF p, long startTime, long endTime) {
        if (mPosition != INVALID_POSITION) {
            mComponent.onItemClick(mPosition);
        } else {
            // should not get here unless something is wrong! :)
            Log.e(TAG, "onSingleTap called without position set!");
        }
    }

    /**
     * pos is the index later passed to onItemDown and onItemClick.
     */
    public void setPosition(int pos) {
        this.mPosition = pos;
    }
}
