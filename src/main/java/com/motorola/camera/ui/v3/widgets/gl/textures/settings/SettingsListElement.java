/*
 * Base for the GL-drawn rows of the settings list. It owns a title text, a separator frame and a
 * touch-feedback layer, sizes them from a view size and the surface density, and draws all three
 * with one shared matrix. Callers must call setViewSize before loadTexture. loadTexture reads the
 * density, runs initializeSetting and then loads the children. unloadTexture clears the size, so
 * that order is needed again. Subclasses recompute the height and place the children in
 * updateTranslations, and they post events to the renderer through a Handler.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures.settings;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TouchFeedbackTexture;

import java.util.Map;

public abstract class SettingsListElement extends Texture {

    private static final String TAG = SettingsListElement.class.getSimpleName();

    private static final float HEIGHT = 56f;
    protected static final float PADDING = 16f;
    public static final float PADDING_LEFT_ITEM = 48f;
    protected static final float FONT_SIZE_TITLE = 16f;
    protected static final int TITLE_TEXT_COLOR = CameraApp.getInstance().getColor(R.color.normal_list_item_color);
    private static final float SEPARATOR_ALPHA = 0.7f;
    protected static final float SEPARATOR_SIZE = 1f;

    protected FrameTexture mSeparator;
    protected TextTexture mTitle;
    protected TouchFeedbackTexture mTouchTex;
    protected AppSettings.SETTING mSetting;
    protected float mDensity;
    protected PreviewSize mViewSize;
    protected Object mValue;

    /**
     * The Handler is bound to the thread that builds the element, so dispatchViaHandler delivers
     * events on a later turn of that thread's looper rather than inside the current call.
     */
    protected Handler mHandler = new Handler();

    public SettingsListElement(iRenderer r, String title, boolean separator, AppSettings.SETTING setting) {
        super(r);
        mSetting = setting;
        mSeparator = new FrameTexture(mRenderer, new int[]{-1, -1, -1, -1}, false);
        mSeparator.setAlpha(SEPARATOR_ALPHA);
        mSeparator.setVisibility(separator);

        mTitle = new TextTexture(mRenderer, title, FONT_SIZE_TITLE, TITLE_TEXT_COLOR, 0);
        mTouchTex = new TouchFeedbackTexture(mRenderer);
    }

    @Override
    public void loadTexture() {
        // Layout reads mViewSize everywhere, so loading without setViewSize fails here at once.
        if (mViewSize == null) throw new RuntimeException("view size needs to be defined before loading");
        mDensity = mRenderer.getSurfaceDensity();
        // Subclasses read their setting's current value here, before any child texture loads.
        initializeSetting(true);

        mTitle.loadTexture();
        mSeparator.loadTexture();
        mTouchTex.setPreScale(1f, 1f, 1f);
        // The touch layer takes the row's size as it stands now, which is still the base height;
        // subclasses that change the height resize it again afterwards.
        mTouchTex.setViewSize(new PreviewSize( (int)getLayoutSize().x, (int)getLayoutSize().y) );
        mTouchTex.loadTexture();
        mTouchTex.setInitialAlpha(0.3f);
        mTouchTex.setVisibility(true);
    }

    public TouchFeedbackTexture getTouchTex(){
        return mTouchTex;
    }

    @Override
    public void unloadTexture() {
        mTouchTex.unloadTexture();
        mSeparator.unloadTexture();
        mTitle.unloadTexture();
        mViewSize = null;
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {

        if (isVisible()) {
            // The model and view matrices are combined once, and the same result is used for all
            // three children, so they move together with the row.
            Matrix.setIdentityM(mMvpMatrix, 0);
            Texture.multiplyMatrix(mMvpMatrix, mMMatrix, view);
            mTouchTex.draw(mMvpMatrix, projection);
            mTitle.draw(mMvpMatrix, projection);
            mSeparator.draw(mMvpMatrix, projection);
        }

    }

    @Override
    public void onPreDraw(float[] view, float[] projection) {
        super.onPreDraw(view, projection);
        mTouchTex.onPreDraw(view, projection);
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mViewSize.width, mViewSize.height);
    }

    @Override
    public synchronized RectWrapper getRect() {
        float halfX = getLayoutSize().x / 2f;
        float halfY = getLayoutSize().y / 2f;
        // The rectangle is centered on the origin; for example, a 1080 by 112 row gives (-540, 56,
        // 540, -56).
        return new RectWrapper(-halfX, halfY, halfX, -halfY);
    }

    public void setViewSize(PreviewSize viewSize) {
        // Only the width is kept from the caller. Height is fixed at 56 density units (112 pixels
        // at density 2) until a subclass recomputes it in loadTexture.
        float height = HEIGHT * mRenderer.getSurfaceDensity();
        mViewSize = new PreviewSize(viewSize.width, (int)height);
    }

    public AppSettings.SETTING getSetting() {
        return mSetting;
    }

    public void onClick() {
        // The default click only asks for settings to be re-applied, with update type NONE.
        dispatchViaHandler(new Event(Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                ISetting.UpdateType.NONE));
    }

    /**
     * These are no-op hooks; subclasses that wrap a setting override them to read its value.
     */
    public void refreshValue() {}

    public void initializeSetting(boolean refreshValue) {
    }

    public void showSeparator(boolean show) {
        mSeparator.setVisibility(show);
    }

    protected void dispatchViaHandler(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderer.dispatchEvent(event);
            }
        });
    }

    protected abstract void updateTranslations();

    public void setTitle(String title) {
        mTitle.setText(title);
        // New text changes the title width, so the children are placed again to keep the left
        // alignment.
        updateTranslations();
    }

    public Map<Object, String> getValueStrings() {
        // Returns null here; only rows with a list of choices return a map.
        return null;
    }

    public Object getValue() {
        return mValue;
    }
}
