/*
 * Shows a fading list of tiles, one per supported value of a single on-screen setting, while the
 * camera is in SETTING_BAR_LIST_OPENED, and fades it out when that state is left. The constructor
 * builds tiles once for the allowed values of the flash, HDR, timer, stabilization and face beauty
 * settings that exist, and keeps them in a map keyed by category and value. On state entry, the
 * supported tiles are copied from the map into the list adapter. Each tile gets a layout spec
 * derived from the total control count, the current control index and the orientation. Taps write
 * the chosen value back to the setting and dispatch an event, press-downs move the highlight, and
 * rotation or list resizing re-lays out and repositions the list.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture.ListSizeChanged;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TopBarControlSpecFactory;
import com.motorola.camera.ui.v3.widgets.gl.textures.TopBarControlSpecFactory.LayoutType;
import com.motorola.camera.ui.v3.widgets.gl.textures.TopBarControlSpecFactory.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.textures.TopBarControlsSpec;
import com.motorola.camera.ui.v3.widgets.gl.textures.TopBarControlsTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Component to display a list of supported controls.
 */
public class TopBarControlsComponent extends iGlComponent implements ListSizeChanged {
    private static final String TAG = TopBarControlsComponent.class.getSimpleName();

    private static final float MAX_ALPHA = 1.0F;

    public static final int FADE_DURATION = 200;

    /**
     * Sentinel for mSelectedItem before any list has been opened; each open replaces it with the
     * index of the current value.
     */
    private static final int NO_ITEM = -1;

    /**
     * Show and hide fades are both tracked under this one id, so starting either cancels the one
     * still running.
     */
    private static final int ANIMATION_ID = 1;

    /**
     * Keys have the form category name, colon, string resource id, as built by getKey.
     */
    private static final String KEY_DELIMITER = ":";

    private int mSelectedItem = NO_ITEM;

    /**
     * Setting whose values the list currently shows; onItemClick writes to this setting.
     */
    private SETTING mActiveSetting = SETTING.HDR;

    private TopBarControlsSpec mCurrentSpec = null;

    /**
     * Taken from the state bundle; it stays zero until the first open, and onRotate skips layout
     * while it is zero.
     */
    private int mTotalCount;

    private int mCurrentIndex;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    private final ListTexture mControlsList;

    private final ListAdapter mControlsAdapter;

    /**
     * To support OnScreenSettings, each tile will be added to the list.
     * To allow easily modifying a particular tile, the map would be
     * used with a specific key for a particular tile.
     */
    private final ConcurrentMap<String, TopBarControlsTexture>
        mWidgetMap = new ConcurrentHashMap<>();

    public TopBarControlsComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);

        // Starting at alpha 0 makes the first show fade in from fully transparent.
        mControlsList = new ListTexture(textureManager, renderer, this);
        mControlsList.setAlpha(0);
        mControlsAdapter = new ListAdapter();
        mControlsList.setAdapter(mControlsAdapter);
        mControlsList.setListSizeChangeListener(this);

        AppSettings settings = CameraApp.getInstance().getSettings();
        // Photo and video variants share one category key, so if both allow the same string id,
        // the later put replaces the earlier tile for that key.
        initTextures(settings.mFlashPhotoBackSetting, SETTING.FLASH.toString());
        initTextures(settings.mFlashVideoBackSetting, SETTING.FLASH.toString());
        initTextures(settings.mHdrPhotoSetting, SETTING.HDR.toString());
        initTextures(settings.mHdrVideoSetting, SETTING.HDR.toString());
        initTextures(settings.mTimerBackSetting, SETTING.TIMER.toString());
        initTextures(settings.mVideoStabilizationSetting,
                SETTING.VIDEO_STABILIZATION.toString());
        initTextures(settings.mFaceBeautySetting,
                SETTING.FACE_BEAUTY.toString());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (state == States.SETTING_BAR_LIST_OPENED) {
            // The previous setting's tiles are dropped before the new ones are added.
            mControlsAdapter.clear();
            Bundle b = (Bundle) state.getStateData();
            // The bundle must carry a count of 1 to 4. A missing key reads as 0, and getSpec then
            // throws from getLayoutType.
            mTotalCount = b.getInt(SettingTopBar.TOTAL_CONTROLS);
            mCurrentIndex = b.getInt(SettingTopBar.CURRENT_CONTROL);
            // The spec is computed before addSupportedTextures because every tile added there
            // receives mCurrentSpec.
            mCurrentSpec = getSpec(mTotalCount,mCurrentIndex);
            mActiveSetting = SETTING.getSetting(b.getInt("setting"));
            addSupportedTextures(mActiveSetting);
            animateShow();
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (state == States.SETTING_BAR_LIST_OPENED) {
            animateHide();
        }
    }

    private void resetTextures() {
        clearTransformation();
        mControlsAdapter.clear();
    }

    /**
     * Fades from the list's current alpha rather than from 0, so a show that interrupts a running
     * hide continues from the partly faded level. Nothing happens until the textures are loaded.
     */
    private synchronized void animateShow() {
        if (isTexInitialized()) {
            // cancel current animation, then start animation
            mAnimationTracker.cancelAnimation(ANIMATION_ID);
            FadeAnimation animation = new FadeAnimation(
                    new AnimationCallbackAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mControlsList.setVisibility(true);
                            mRenderer.requestRenderContinuesly(
                                    TopBarControlsComponent.this);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRenderer.requestRenderWhenDirty(
                                    TopBarControlsComponent.this);
                        }

                    }, FADE_DURATION, mControlsList.getAlpha(), MAX_ALPHA,
                    Animation.RepeatMode.RESTART, 0);
            animation.startAnimation(mControlsList, mOrientation);
            mAnimationTracker.addAnimation(animation, ANIMATION_ID);
        }
    }

    /**
     * Fades from the current alpha to 0 and then hides and empties the list.
     */
    private synchronized void animateHide() {
        // Allow animate hide to be run only if texture is visible
        if (isTexInitialized() && mControlsList.isVisible()) {
            // cancel current animation, then start animation
            mAnimationTracker.cancelAnimation(ANIMATION_ID);
            FadeAnimation anim = new FadeAnimation(
                    new AnimationCallbackAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mRenderer.requestRenderContinuesly(
                                    TopBarControlsComponent.this);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding and clearing happen only after the fade ends, so the tiles
                            // stay drawn while they fade. The work is posted to the handler and
                            // done under the list's lock.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (mControlsList) {
                                        mControlsList.setVisibility(false);
                                        // Also clears the list's scale, translation and rotation,
                                        // so the next open depends on onListSizeChange to place
                                        // the list again.
                                        resetTextures();
                                    }
                                }
                            });
                            mRenderer.requestRenderWhenDirty(
                                    TopBarControlsComponent.this);
                        }
                    }, FADE_DURATION, mControlsList.getAlpha(), 0.0F,
                    Animation.RepeatMode.RESTART, 0);
            anim.startAnimation(mControlsList, mOrientation);
            mAnimationTracker.addAnimation(anim, ANIMATION_ID);
        }
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mControlsList.drawFbo(viewMatrix, hudProjection);
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mControlsList.draw(viewMatrix, hudProjection);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // Animations advance before visibility is reported, so the last frame of a hide is still
        // drawn before the list turns invisible.
        mAnimationTracker.animationUpdate(viewMatrix);
        return mControlsList.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mControlsList.onSurfaceChanged(viewSize);
    }

    @Override
    protected void unloadTextures() {
        if (isTexInitialized()) {
            for (Entry<String, TopBarControlsTexture> entry : mWidgetMap.entrySet()) {
                TopBarControlsTexture texture = entry.getValue();
                texture.unloadTexture();
            }
            mControlsList.unloadTexture();
        }
    }

    @Override
    protected boolean loadTexturesDeferred() {
        for (Entry<String, TopBarControlsTexture> entry : mWidgetMap.entrySet()) {
            TopBarControlsTexture texture = entry.getValue();
            texture.loadTexture();
        }
        mControlsList.loadTexture();
        return true;
    }

    /**
     * Returns the list centre in surface coordinates with the origin at the centre, or a zero
     * vector when the list is empty or no view size is known. Example: a 1080x1920 portrait view,
     * a 600x100 list, top margin 20 and start margin 30 with direction START give y = 960 - 50 -
     * 20 = 890 and x = -540 + 300 + 30 = -210.
     */
    @Override
    public Vector3F getPosition() {
        Vector3F pos = new Vector3F();
        if (mControlsList != null && mViewSize != null && !mControlsAdapter.isEmpty()) {
            float x;
            float y;
            // Consider top bar dimensions
            float xOffset = mControlsList.getLayoutSize().x / 2;
            float yOffset = mControlsList.getLayoutSize().y / 2;

            // The list's layout size is measured before rotation, so at 90 or 270 degrees its half
            // width and half height trade places on screen.
            if (mOrientation == 90 || mOrientation == 270) {
                // Width and height values of mControlsList in landscape is
                // different from portrait orientation.
                float temp = xOffset;
                xOffset = yOffset;
                yOffset = temp;
            }

            // The first tile's spec stands for all tiles, since addSupportedTextures and layout
            // assign the same spec to each one.
            TopBarControlsSpec spec =
                    ((TopBarControlsTexture)mControlsAdapter.get(0)).getTopBarControlsLayoutSpec();

            y = mViewSize.height / 2.0F - yOffset - spec.getListMarginTop();

            if (spec.getListDirection() == TopBarControlsSpec.LayoutDirection.START) {
                x = -mViewSize.width / 2 + xOffset + spec.getListMarginStart();
            } else {
                x = mViewSize.width / 2 - xOffset - spec.getListMarginStart();
            }
            pos.set(x, y, 0);
        }
        return pos;
    }

    /**
     * Rotation and translation are reapplied after every size change, because the centre position
     * depends on the list's new layout size.
     */
    @Override
    public void onListSizeChange() {
        if (!mControlsAdapter.isEmpty()) {
            mControlsList.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
            mControlsList.setPostTranslation(getPosition());
        }
    }

    @Override
    public void onRotate(int degree) {
        super.onRotate(degree);
        // Dont do layout till the total count is set
        if (mTotalCount != 0) {
            clearTransformation();
            layout();
        }
    }

    private void clearTransformation() {
        mControlsList.clearScale();
        mControlsList.clearTranslation();
        mControlsList.clearRotation();
    }

    /**
     * The allowed strings and icons are parallel lists, so the icons list must be at least as long
     * as the strings list. One tile is built for each index.
     */
    private void initTextures(Setting setting, String category) {
        if (setting != null) {
            List<Integer> strings = setting.getAllowedStrings();
            List<Integer> icons = setting.getAllowedIcons();
            for (int i = 0; i < strings.size(); i++) {
                mWidgetMap.put(getKey(category, strings.get(i)), new TopBarControlsTexture(
                        mRenderer, this, strings.get(i), icons.get(i)));
            }
        }
    }

    /*
     * Fills the list with the tiles of the supported values of the given
     * setting and marks the tile of the current value as selected.
     */
    private void addSupportedTextures(SETTING setting) {
        // Every supported string must already have a tile under this setting's category from the
        // constructor, since each map lookup result is used directly. The tiles are ordered by
        // their index in the supported list.
        ISetting s = CameraApp.getInstance().getSettings().get(setting);
        if (s != null) {
            List<Integer> settingsList = s.getAllowedSupportedStrings();
            List<TopBarControlsTexture> newControls = new ArrayList<>();
            for (int i = 0; i < settingsList.size(); i++) {
                Integer control = settingsList.get(i);
                TopBarControlsTexture listTexture =
                    mWidgetMap.get(getKey(setting.toString(), control));
                listTexture.setSelected(false);
                listTexture.setTopBarControlsLayoutSpec(mCurrentSpec);
                listTexture.setPosition(i);
                newControls.add(listTexture);
            }
            // The returned index must fall within the supported list. It is also kept in
            // mSelectedItem, so a later tap on the same tile counts as back.
            Integer pos = s.getAllowedSupportedPos(settingsList);
            newControls.get(pos).setSelected(true);
            mSelectedItem=pos;
            mControlsAdapter.addAll(newControls);
        }
    }

    private String getKey(String category, Integer value) {
        return category + KEY_DELIMITER + value;
    }

    /**
     * The position indexes getAllowedSupportedValues, whose order must match the tile order.
     * Example: with item 1 selected, tapping 2 sets the value and sends ON_SCREEN_SETTING_CHANGE,
     * while tapping 1 sets it again and sends BACK_KEY. Any exception, such as a position out of
     * range, is logged and dropped, and the selection still moves to the tapped position.
     */
    public void onItemClick(int position) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        ISetting s = settings.get(mActiveSetting);
        try {
            s.setValueFromUI(s.getAllowedSupportedValues().get(position));
            Event e ;
            // if the new position and previous position are the same
            // then it is a back event
            if (mSelectedItem != position) {
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("setting", mActiveSetting);
                e = new Event(Event.ACTION.ON_SCREEN_SETTING_CHANGE, bundle);
            } else {
                e = new Event(Event.ACTION.BACK_KEY);
            }
            mRenderer.dispatchEvent(e);
        } catch (Exception exception) {
            Log.d(TAG, "Exception while trying to set state :" + exception.getMessage());
        }
        mSelectedItem=position;
    }

    /**
     * Only the pressed tile is marked selected, and every other tile is cleared. The list is then
     * marked dirty so the highlight is redrawn.
     */
    public void onItemDown(int position) {
        // Set the pressed down state for this component
        for (int i = 0; i < mControlsAdapter.size(); i++) {
            TopBarControlsTexture listTexture = (TopBarControlsTexture)
                    mControlsAdapter.get(i);
            listTexture.setSelected((i == position));
        }
        mControlsList.onDirty();
    }


    /**
     * Uses the orientation current at the time of the call, so layout after a rotation gets the
     * rotated spec.
     */
    private TopBarControlsSpec getSpec(int topControlsCount, int currentControl) {
        LayoutType layoutType = getLayoutType(topControlsCount);
        Rotation rotation = getRotation(mOrientation);
        return TopBarControlSpecFactory.getSpec(mRenderer, currentControl, layoutType,
                rotation);
    }

    /**
     * Gives the shown tiles a spec recomputed for the new orientation, then invalidates the
     * adapter so the list redraws them.
     */
    private void layout() {
        mCurrentSpec = getSpec(mTotalCount,mCurrentIndex);
        for (Texture texture : mControlsAdapter) {
            TopBarControlsTexture listTexture = (TopBarControlsTexture) texture;
            listTexture.setTopBarControlsLayoutSpec(mCurrentSpec);
        }
        mControlsAdapter.invalidateContent();
    }

    /**
     * Only 1 to 4 controls have a layout; any other count, including 0, throws.
     */
    private LayoutType getLayoutType(int topControlsCount) {
        LayoutType layoutType;
        if (topControlsCount == 1) {
            layoutType = LayoutType.LAYOUT_TYPE_1;
        } else if (topControlsCount == 2) {
            layoutType = LayoutType.LAYOUT_TYPE_2;
        } else if (topControlsCount == 3) {
            layoutType = LayoutType.LAYOUT_TYPE_3;
        } else if (topControlsCount == 4) {
            layoutType = LayoutType.LAYOUT_TYPE_4;
        } else {
            throw new UnsupportedOperationException(
                    "Layout type " + topControlsCount + " is not supported");
        }
        return layoutType;
    }

    /**
     * Only the four right angles are mapped; any other degree value throws.
     */
    private Rotation getRotation(int orientation) {
        Rotation rotation;
        if (orientation == 0) {
            rotation = Rotation.ROTATION_0;
        } else if (orientation == 90) {
            rotation = Rotation.ROTATION_90;
        } else if (orientation == 180) {
            rotation = Rotation.ROTATION_180;
        } else if (orientation == 270) {
            rotation = Rotation.ROTATION_270;
        } else {
            throw new UnsupportedOperationException("Rotation " + orientation + " is not supported");
        }
        return rotation;
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Touches are ignored until textures are loaded, and they are otherwise passed to the
        // list.
        return isTexInitialized() && mControlsList.onUiEvent(event);
    }
}
