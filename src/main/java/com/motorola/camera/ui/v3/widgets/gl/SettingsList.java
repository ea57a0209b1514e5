/*
 * Renders the camera settings panel as an OpenGL overlay that slides in from the screen edge, plus
 * a popup list for choosing one value of a multi-valued setting. The element list is built when
 * the camera enters INIT_ENABLE_BG_PROC. It is then filtered per camera facing and device support
 * into the main adapter. Textures are loaded for whatever elements and popup items exist when
 * loadTexturesDeferred runs. Opening and closing follow either a finger drag or a
 * TranslateAnimation between the off and on positions, and the camera preview is dimmed in
 * proportion to how far the panel is out. User actions become Events posted through mHandler to
 * the renderer, and camera state entry and exit callbacks drive which of these paths runs.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.SensorService;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ISettingChangeListener;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.LayoutBounds;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.PopupListItem;
import com.motorola.camera.ui.v3.widgets.gl.textures.ScrollableListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListCategoryElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListLinkElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListPopupElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListToggleElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A GL component that owns two ScrollableListTexture objects, the main list and the value popup.
 * Each list is fed by its own ListAdapter. onSurfaceChanged must run before
 * setListPositionInitial, because the off and on vectors are created there and only mutated
 * afterwards.
 */
public class SettingsList extends iGlComponent {

    /**
     * TAG
     */
    private static final String TAG = SettingsList.class.getSimpleName();

    /**
     * CONSTANTS
     */
    private static final int ANIM_SHOW = 0;
    /**
     * Keys under which AnimationTracker stores the show, hide and popup-fade animations; onRotate
     * cancels every tracked animation, and the popup fade removes its own key when it ends.
     */
    private static final int ANIM_HIDE = 1;
    private static final int ANIM_POPUP = 2;
    /**
     * Panel width in density-independent units; it is always multiplied by mDensity before use, so
     * a density of 3.0 gives a layout width of 960.
     */
    private static final float LIST_WIDTH = 320.0f;
    /**
     * Resolved once, when the class is initialized, so a CameraApp instance must already exist at
     * that point.
     */
    public static final int BACKGROUND_COLOR
            = CameraApp.getInstance().getColor(R.color.wheel_background);
    /**
     * Bounds for the slide speed after a drag ends: the absolute average velocity is clamped into
     * 2..4, so -7 becomes 4 and 0.5 becomes 2.
     */
    private static final float LIST_SLIDE_MIN_VELOCITY = 2.0f;
    private static final float LIST_SLIDE_MAX_VELOCITY = 4.0f;
    /**
     * setBackgroundAlpha maps the panel position onto preview alpha between these two values, from
     * 1.0 when closed down to 0.5 when fully open.
     */
    private static final float PREVIEW_ALPHA_NORMAL = 1.0f;
    private static final float PREVIEW_ALPHA_DARK = 0.5f;
    /**
     * Milliseconds between tapping a popup row and the popup closing, so the new selection mark
     * can be seen briefly.
     */
    private static final int LIST_CLOSE_DELAY = 50;

    /**
     * Members
     */
    private SettingsListElement mSelectedElement;
    /**
     * Direct references to elements that setMainListSettings retitles or removes from the adapter,
     * and that the storage listener refreshes; the same objects also sit in mSettingsElementList.
     */
    private SettingsListElement mStorageSetting;
    private SettingsListElement mQuickDrawSetting;
    private SettingsListElement mPictureSizeSetting;
    private SettingsListElement mFrontMirrorSetting;
    private SettingsListElement mVideoCategoryElement;
    private SettingsListElement mVideoSizeSetting;
    private SettingsListElement mSlowMoSizeSetting;
    private SettingsListElement mDebugUiLink;

    /**
     * Master list of every element ever built; mSettingsListAdapter holds the subset shown for the
     * current camera and device.
     */
    private List<SettingsListElement> mSettingsElementList = new ArrayList<SettingsListElement>();
    /**
     * Pool of reusable popup rows whose size is mMaxPopupItems; the main listener fills rows from
     * the start of this pool and never creates new ones.
     */
    private List<PopupListItem> mPopupElementList = new ArrayList<PopupListItem>();
    private int mMaxPopupItems = 0;
    /**
     * Set on the handler thread when the pool grows and consumed by onPreDraw on the drawing
     * thread; both sides lock on mPopupElementList.
     */
    private Boolean mLoadNewTextures = false;
    /**
     * Derived in onRotate: portrait means orientation 0 or 180, and inverted means 90 or 180.
     */
    private boolean mIsPortrait;
    private boolean mIsInverted;
    private float mDensity;
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Bottom strip height excluded from drawing by the scissor rectangle in onDraw.
     */
    private int mTsbOffset;

    /**
     * Positions of the main list when hidden (off) and fully shown (on)
     */
    private Vector3F mOffPos;
    /**
     * Both vectors are created in onSurfaceChanged and afterwards changed in place by
     * setListPositionInitial, animateShow and animateHide.
     */
    private Vector3F mOnPos;

    /**
     * Drag handling shared by the open and close gestures: it moves the main list along the slide
     * axis for the current orientation and keeps it between mOffPos and mOnPos.
     */
    private class ListDragBehavior extends DragBehavior {
        /**
         * Distance between the on and off positions, captured at drag start; it scales the drag
         * and sets the one-third commit threshold.
         */
        protected float mMaxDistance;

        /**
         * Unpacks the bundle keys "origin", "delta_value" and "enable" and forwards them to the
         * base drag logic with this component.
         */
        public void drag(Bundle bundle) {
            drag((PointF)bundle.getParcelable("origin"), bundle.getFloat("delta_value"),
                    bundle.getBoolean("enable"), SettingsList.this);
        }

        @Override
        public void onDragStart(PointF origin) {
            mMaxDistance = mOnPos.distance(mOffPos);
        }

        @Override
        public void onDragError() {
            dispatchViaHandler(new Event(Event.ACTION.SETTINGS_DRAG_ERROR));
        }

        /**
         * Converts a raw finger delta into world distance along the panel. Portrait uses a gain of
         * 1.5 over the view width; landscape uses 4.0 over the view height. Example in portrait: a
         * delta of 100 on a width of 1080 with mMaxDistance 960 gives 100*1.5/1080*960 ≈ 133.3.
         */
        @Override
        public float onDragDesense(float value) {
            return (mOrientation == 0 || mOrientation == 180) ?
                    (value * 1.5f) / mViewSize.width * mMaxDistance :
                    (value * 4.0f) / mViewSize.height * mMaxDistance;
        }

        /**
         * Locks the list texture so that the translation read, the clamp and the write happen as
         * one step relative to other code synchronized on it.
         */
        @Override
        public void onDragApplyValue(float value) {
            synchronized (mSettingsListTexture) {

                Vector3F limitValue = new Vector3F(mSettingsListTexture.getPostTranslation());
                switch (mOrientation) {
                    case 0:
                        // At orientation 0 the on x lies to the right of the off x, so the value
                        // is clamped into [off.x, on.x]. With off.x -1020 and on.x -60, a current
                        // x of -500 and a value of -100 gives -400, which stays inside the range.
                        limitValue.add(new Vector3F(-value, 0, 0));
                        limitValue.set(Math.min(mOnPos.x, Math.max(mOffPos.x, limitValue.x)),
                                mOnPos.y, 0);
                        break;
                    case 90:
                        limitValue.add(new Vector3F(0, value, 0));
                        limitValue.set(mOnPos.x,
                                Math.min(mOnPos.y, Math.max(mOffPos.y, limitValue.y)), 0);
                        break;
                    // At 180 the positions are mirrored, so the roles of min and max swap, giving
                    // the range [on.x, off.x].
                    case 180:
                        limitValue.add(new Vector3F(-value, 0, 0));
                        limitValue.set(Math.min(mOffPos.x, Math.max(mOnPos.x, limitValue.x)),
                                mOnPos.y, 0);
                        break;
                    case 270:
                        limitValue.add(new Vector3F(0, value, 0));
                        limitValue.set(mOnPos.x,
                                Math.min(mOffPos.y, Math.max(mOnPos.y, limitValue.y)), 0);
                        break;
                    // Any other orientation leaves limitValue as a copy of the current
                    // translation, so the list does not move.
                    default:
                        break;
                }

                mSettingsListTexture.setPostTranslation(limitValue);
                // The scroll bar appears only when the list sits exactly at the fully open
                // position.
                mSettingsListTexture.showScrollBar(limitValue.equals(mOnPos));
                setBackgroundAlpha(false);
            }
        }
    }
    /**
     * Opening drag: starts with the list at the off position and visible. On release, the list
     * slides open when it has travelled more than a third of mMaxDistance; otherwise it slides
     * back. Example: with mMaxDistance 960, the threshold is 320.
     */
    private ListDragBehavior mDragOpen = new ListDragBehavior() {
        @Override
        public void onDragStart(PointF origin) {
            super.onDragStart(origin);
            mSettingsListTexture.setPostTranslation(mOffPos);
            show();
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            float travelDistance = mOffPos.distance(mSettingsListTexture.getPostTranslation());
            if (travelDistance > mMaxDistance/3) {
                animateShow(Math.max(LIST_SLIDE_MIN_VELOCITY,
                        Math.min(Math.abs(averageVelocity), LIST_SLIDE_MAX_VELOCITY)));
            } else {
                animateHide(Math.max(LIST_SLIDE_MIN_VELOCITY,
                        Math.min(Math.abs(averageVelocity), LIST_SLIDE_MAX_VELOCITY)));
            }
        }
    };

    /**
     * Closing drag, the mirror of mDragOpen: it starts from the on position, and on release the
     * list closes only when it has moved more than a third of the way toward off.
     */
    private ListDragBehavior mDragClose = new ListDragBehavior() {
        @Override
        public void onDragStart(PointF origin) {
            super.onDragStart(origin);
            mSettingsListTexture.setPostTranslation(mOnPos);
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            float travelDistance = mOnPos.distance(mSettingsListTexture.getPostTranslation());
            if (travelDistance > mMaxDistance/3) {
                animateHide(Math.max(LIST_SLIDE_MIN_VELOCITY,
                        Math.min(Math.abs(averageVelocity), LIST_SLIDE_MAX_VELOCITY)));
            } else {
                animateShow(Math.max(LIST_SLIDE_MIN_VELOCITY,
                        Math.min(Math.abs(averageVelocity), LIST_SLIDE_MAX_VELOCITY)));
            }
        }
    };

    /**
     * Listener used to handle touches on the main list
     */
    ListTexture.OnItemClickListener mMainListener = new ListTexture.OnItemClickListener() {
        // Handles a tap on a main list row. A popup element toggles the popup: if the popup is
        // visible, it is hidden and the selection is dropped. Otherwise, when the element has more
        // than one value, pool rows are filled and positioned, and the popup fades in after a 200
        // ms post. Any other element keeps no selection; the element's own onClick runs first in
        // every case.
        @Override
        public void onItemClick(ListTexture parent, Texture view, int position) {
            mSelectedElement = (SettingsListElement)view;
            mSelectedElement.onClick();

            if (mSelectedElement instanceof SettingsListPopupElement) {
                if (mSettingsPopupListTexture.isVisible()) {
                    mSettingsPopupListTexture.setVisibility(false);
                    mSelectedElement = null;
                } else {
                    // An element with zero or one value shows no popup, but the update event below
                    // is still dispatched.
                    if (mSelectedElement.getValueStrings().size() > 1 ) {
                        mSettingsPopupListAdapter.clear();

                        int i = 0;
                        for (Map.Entry<Object, String> e : mSelectedElement.getValueStrings().entrySet()) {
                            // Stops when the pool runs out, so value strings beyond
                            // mPopupElementList.size() are not listed.
                            if (i == mPopupElementList.size()) {
                                break;
                            }

                            PopupListItem item = mPopupElementList.get(i);
                            item.setValueAndText(e.getKey(), e.getValue());
                            // Marks the row whose key equals the element's current value, so the
                            // current choice is highlighted.
                            item.setSelected(e.getKey().equals(mSelectedElement.getValue()));
                            mSettingsPopupListAdapter.add(item);
                            i++;
                        }

                        // Placement reads mSelectedElement's translation, so it must run while the
                        // selection is still set.
                        updatePopupListTranslation();

                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                FadeAnimation fadeAnimation = new FadeAnimation(
                                        new AnimationCallbackAdapter() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        super.onAnimationStart(animation);

                                        //Reset alpha to 0 and set the popup to visible
                                        mSettingsPopupListTexture.setAlpha(0.0f);
                                        mSettingsPopupListTexture.setVisibility(true);
                                        // Renders continuously while the fade runs and returns to
                                        // dirty-only rendering when it ends.
                                        mSettingsListTexture.requestRenderContinuously(
                                                mSettingsListTexture);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        super.onAnimationEnd(animation);

                                        // Removes the finished fade from the tracker, so a later
                                        // onRotate does not cancel it again.
                                        mAnimationTracker.cancelAnimation(ANIM_POPUP);
                                        mSettingsPopupListTexture.setAlpha(1.0f);
                                        mSettingsListTexture.requestRenderWhenDirty(
                                                mSettingsListTexture);
                                    }
                                }, 200, 0.0f, 1.0f, Animation.RepeatMode.RESTART, 0);

                                fadeAnimation.startAnimation(mSettingsPopupListTexture, mOrientation);
                                mAnimationTracker.addAnimation(fadeAnimation, ANIM_POPUP);
                            }
                        }, 200);
                    } else {
                        mSelectedElement = null;
                    }
                    dispatchViaHandler(new Event(Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                            ISetting.UpdateType.NONE));
                }
            } else {
                mSelectedElement = null;
            }
        }

        @Override
        public void onItemTouchDown(ListTexture parent, Texture view, int position) { }

        @Override
        public void onItemTouchUp(ListTexture parent, Texture view, int position) { }

        // Tapping outside any row hides the popup and sends BACK_KEY, which the state machine
        // receives as a back press.
        @Override
        public void onEmptySpaceTouched(ListTexture parent) {
            mSettingsPopupListTexture.setVisibility(false);
            dispatchViaHandler(new Event(Event.ACTION.BACK_KEY));
        }
    };

    /**
     * Listener used to handle touches on the popup menu
     */
    ListTexture.OnItemClickListener mPopupListener = new ListTexture.OnItemClickListener() {
        // Handles a tap on a popup row. It marks only the tapped row as selected right away. The
        // popup is hidden and the value applied LIST_CLOSE_DELAY ms later. The element is captured
        // in a final local because mSelectedElement is cleared before the posted runnable runs.
        @Override
        public void onItemClick(ListTexture parent, final Texture view, final int position) {
            for (int i = 0; i < mSettingsPopupListAdapter.size(); i++) {
                ((PopupListItem)mSettingsPopupListAdapter.get(i)).setSelected(i == position);
            }

            // If no element is selected, the cast of null yields null, and the null check inside
            // the runnable skips setting a value.
            final SettingsListPopupElement element = (SettingsListPopupElement) mSelectedElement;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSettingsPopupListTexture.setVisibility(false);

                    if (element != null) {
                        element.setListValue(((PopupListItem)view).getValue());
                    }
                }
            }, LIST_CLOSE_DELAY);

            mSelectedElement = null;
        }

        @Override
        public void onItemTouchDown(ListTexture parent, Texture view, int position) { }

        @Override
        public void onItemTouchUp(ListTexture parent, Texture view, int position) { }

        // Unlike the main list, an empty-space tap here only closes the popup and requests a
        // parameter refresh; it does not send BACK_KEY.
        @Override
        public void onEmptySpaceTouched(ListTexture parent) {
            mSettingsPopupListTexture.setVisibility(false);
            dispatchViaHandler(new Event(Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                    ISetting.UpdateType.NONE));
        }
    };

    /**
     * Observer used to refresh the storage setting when it changes.
     */
    ISettingChangeListener mSettingChangeListener = new ISettingChangeListener() {
        // Re-reads the storage element whenever the storage setting changes. It is registered in
        // loadTexturesDeferred and unregistered in unloadTextures.
        @Override
        public void onChange(ISetting setting) {
            mStorageSetting.initializeSetting(true);
        }
    };

    /**
     * Texture for the popup menu
     */
    private ScrollableListTexture mSettingsPopupListTexture
            = new ScrollableListTexture(this, mTextureManager, mRenderer);

    /**
     * Popup menu adapter
     */
    private ListAdapter mSettingsPopupListAdapter = new ListAdapter();

    /**
     * Texture for the main settings list
     */
    private final ScrollableListTexture mSettingsListTexture
            = new ScrollableListTexture(this, mTextureManager, mRenderer);

    /**
     * Main settings adapter
     */
    private ListAdapter mSettingsListAdapter = new ListAdapter();

    /**
     * Constructor for SettingsList
     *
     * @param textureManager - texture manager reference
     * @param renderer - renderer reference
     */
    public SettingsList(iTextureManager textureManager, iRenderer renderer) {
        // The field initializers, including the two list textures built from mTextureManager and
        // mRenderer, run only after this super call returns.
        super(textureManager, renderer);
    }

    /**
     * Builds the fixed element order: General, Photo, Video and Help categories, each followed by
     * its items. It then sizes the popup pool to the largest number of value strings found.
     */
    private void initializeButtonList() {
        CameraApp app = CameraApp.getInstance();
        mSettingsElementList.add(new SettingsListCategoryElement(mRenderer,
                app.getString(R.string.main_setting_category_general),
                false));
        mSettingsElementList.add(new SettingsListToggleElement(mRenderer,
                app.getString(R.string.main_setting_sound_effect), AppSettings.SETTING.SHUTTER_TONE, true));
        mStorageSetting = new SettingsListPopupElement(mRenderer,
                app.getString(R.string.main_setting_storage), AppSettings.SETTING.STORAGE, true);
        mSettingsElementList.add(mStorageSetting);
        mQuickDrawSetting = new SettingsListToggleElement(mRenderer,
                app.getString(R.string.main_setting_quick_launch), AppSettings.SETTING.QUICK_DRAW, true);
        mSettingsElementList.add(mQuickDrawSetting);
        mSettingsElementList.add(new SettingsListToggleElement(mRenderer,
                app.getString(R.string.main_setting_geo_location), AppSettings.SETTING.GEO_LOCATION, false));

        mSettingsElementList.add(new SettingsListCategoryElement(mRenderer,
                app.getString(R.string.main_setting_category_photo), true));
        mPictureSizeSetting = new SettingsListPopupElement(mRenderer,
                app.getString(R.string.main_setting_image_ratio), AppSettings.SETTING.PICTURE_SIZE, true);
        mSettingsElementList.add(mPictureSizeSetting);
        mFrontMirrorSetting = new SettingsListToggleElement(mRenderer,
                app.getString(R.string.main_setting_front_mirror), AppSettings.SETTING.FRONT_MIRROR, true);
        mSettingsElementList.add(mFrontMirrorSetting);
        mSettingsElementList.add(new SettingsListPopupElement(mRenderer,
                app.getString(R.string.main_setting_capture_action), AppSettings.SETTING.CAPTURE_ACTION, false));

        mVideoCategoryElement = new SettingsListCategoryElement(mRenderer,
                app.getString(R.string.main_setting_category_video), true);
        mSettingsElementList.add(mVideoCategoryElement);
        mVideoSizeSetting = new SettingsListPopupElement(mRenderer,
                app.getString(R.string.main_setting_video_size), AppSettings.SETTING.VIDEO_SIZE_UI, false);
        mSettingsElementList.add(mVideoSizeSetting);
        mSlowMoSizeSetting = new SettingsListPopupElement(mRenderer,
                app.getString(R.string.main_setting_slow_motion_size),
                AppSettings.SETTING.SLOW_MOTION_UI_SIZE, false);
        mSettingsElementList.add(mSlowMoSizeSetting);

        mSettingsElementList.add(new SettingsListCategoryElement(mRenderer,
                app.getString(R.string.main_setting_category_help), true));
        mSettingsElementList.add(new SettingsListLinkElement(mRenderer,
                app.getString(R.string.main_setting_help_ui), Event.ACTION.HELP, true));
        mDebugUiLink = new SettingsListLinkElement(mRenderer,
                app.getString(R.string.main_setting_debug_ui), Event.ACTION.DEBUG_MENU, true);
        mSettingsElementList.add(mDebugUiLink);

        // An element that throws NullPointerException during initialization or getValueStrings is
        // skipped and does not count toward the maximum.
        for (SettingsListElement element : mSettingsElementList) {
            try {
                element.initializeSetting(false);
                mMaxPopupItems = Math.max(mMaxPopupItems, element.getValueStrings().size());
            } catch (NullPointerException e) {}
        }

        // Example: if storage has 2 values and picture size has 5, five pool rows are created.
        for (int i = 0; i < mMaxPopupItems; i++) {
            PopupListItem item = new PopupListItem(mRenderer);
            mPopupElementList.add(item);
        }
    }

    /**
     * If debug menu or other dynamic setting increases the number of popup list
     * items, add more now
     */
    private void addMorePopupListItems() {
        // Recomputes the largest value count after a setting may have gained options. Any growth
        // is posted to the handler, which appends rows under the pool lock and flags onPreDraw to
        // load their textures.
        int newMaxItems = 0;
        for (SettingsListElement element : mSettingsElementList) {
            try {
                element.initializeSetting(false);
                newMaxItems = Math.max(newMaxItems, element.getValueStrings().size());
            } catch (NullPointerException e) {}
        }
        // The pool only ever grows here; a smaller count leaves it unchanged.
        if (newMaxItems > mMaxPopupItems) {
            final int maxItems = newMaxItems;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPopupElementList) {
                        // Appends only the missing rows: going from 5 to 8 creates rows 5, 6 and
                        // 7.
                        for (int i = mMaxPopupItems; i < maxItems; i++) {
                            PopupListItem item = new PopupListItem(mRenderer);
                            mPopupElementList.add(item);
                        }
                        mMaxPopupItems = maxItems;
                        mLoadNewTextures = true;
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the visible list from the master list. It then removes entries that do not apply to
     * the current camera facing or device, and finally recomputes the separators.
     */
    private void setMainListSettings() {
        CameraApp app = CameraApp.getInstance();
        mSettingsListAdapter.clear();

        // Refresh data for all the settings.
        for (SettingsListElement setting : mSettingsElementList) {
            // Each element is refreshed before it is added, so the adapter shows current values.
            setting.initializeSetting(true);
        }

        mSettingsListAdapter.addAll(mSettingsElementList);

        // Update labels based on camera facing setting
        if (app.getSettings().getCameraFacingSetting().isBackCamera()) {
            mPictureSizeSetting.setTitle(app.getString(R.string.main_setting_image_ratio));
            mVideoSizeSetting.setTitle(app.getString(R.string.main_setting_video_size));
            mSlowMoSizeSetting.setTitle(app.getString(R.string.main_setting_slow_motion_size));
            mSettingsListAdapter.remove(mFrontMirrorSetting);
        } else {
            mPictureSizeSetting.setTitle(app.getString(R.string.main_setting_image_ratio_front));
            mVideoSizeSetting.setTitle(app.getString(R.string.main_setting_video_size_front));
            mSlowMoSizeSetting.setTitle(app.getString(R.string.main_setting_slow_motion_size_front));
        }

        // Hide slow motion settings if there are no slow motion sizes.
        if (app.getSettings().getSlowMotionUiSetting().getAllowedSupportedValues().size() < 1) {
            mSettingsListAdapter.remove(mSlowMoSizeSetting);
        }

        // Hide quick launch setting if the device doesn't support it.
        if (!SensorService.isSensorSupported("TYPE_CAMERA_ACTIVATE")) {
            mSettingsListAdapter.remove(mQuickDrawSetting);
        }

        //Hide the debug menu link if the menu isn't enabled
        if (!DeveloperMenu.isMenuEnabled()) {
            mSettingsListAdapter.remove(mDebugUiLink);
        }

        // Hide the separator of the first category, the last item and any item above a category.
        for (int i = 0; i < mSettingsListAdapter.size(); i++) {
            SettingsListElement el = (SettingsListElement)mSettingsListAdapter.get(i);

            if ((i == 0 && mSettingsListAdapter.get(i) instanceof  SettingsListCategoryElement)
                || i == mSettingsListAdapter.size() - 1
                || (i < mSettingsListAdapter.size() - 1 && mSettingsListAdapter.get(i + 1)
                        instanceof SettingsListCategoryElement)) {

                    el.showSeparator(false);
            } else {
                el.showSeparator(true);
            }
        }
    }

    /**
     * Re-lays out the panel for a new orientation while keeping it open if it was open. Animations
     * are cancelled, the bounds are reset, and the list returns to off. Then, if it was open, it
     * is placed at on and the scroll and popup follow the selection.
     */
    @Override
    public synchronized void onRotate(int degree) {
        super.onRotate(degree);

        boolean wasOpen = false;

        if (isTexInitialized()) {
            if (mIsPortrait) {
                // The open test uses the old mIsPortrait, because the slide axis of the previous
                // orientation decides which coordinate to compare.
                wasOpen = mSettingsListTexture.getPostTranslation().x == mOnPos.x;
            } else {
                wasOpen = mSettingsListTexture.getPostTranslation().y == mOnPos.y;
            }
        }

        mIsPortrait = mOrientation == 0 || mOrientation == 180;
        mIsInverted = mOrientation == 90 || mOrientation == 180;

        if (isTexInitialized()) {
            mAnimationTracker.cancelAnimations();

            int tsbHeight = (int)mRenderer.getTsbOffsetBasedOnOrientation().y;

            // The layout is LIST_WIDTH*density wide. Its length is the view height minus the
            // bottom strip in portrait, or the view width in landscape.
            mSettingsListTexture.setLayoutBounds(new LayoutBounds((int)(LIST_WIDTH * mDensity),
                    mIsPortrait ? mViewSize.height - tsbHeight : mViewSize.width));

            setListPositionInitial();

            // If the panel was open with a popup showing, the selected row is scrolled back into
            // place and the popup is moved beside it again.
            if (wasOpen) {
                mSettingsListTexture.setPostTranslation(mOnPos);

                if (mSelectedElement != null) {
                    updateScrollPosition();
                    updatePopupListTranslation();
                }
            } else {
                // A closed panel resets its scroll to the top.
                mSettingsListTexture.scrollTo(0);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Loads all GL resources in order: density and strip height first, then the element textures
     * with the main list as their touch observer, then both list textures and the pool rows. After
     * that it lays out through onRotate, subscribes to storage changes and schedules a value
     * refresh.
     */
    @Override
    public boolean loadTexturesDeferred() {
        super.loadTexturesDeferred();

        mDensity = mRenderer.getSurfaceDensity();
        mTsbOffset = (int)mRenderer.getTsbOffsetBasedOnOrientation().y;

        for (SettingsListElement element : mSettingsElementList) {
            // Every element is sized to the panel width and the full view height.
            element.setViewSize(new PreviewSize((int)(LIST_WIDTH * mDensity), mViewSize.height));
            element.loadTexture();
            element.getTouchTex().setObserver(mSettingsListTexture);
        }

        mSettingsListTexture.setOnItemClickListener(mMainListener);
        mSettingsListTexture.setAdapter(mSettingsListAdapter);
        mSettingsListTexture.setVisibility(false);
        mSettingsListTexture.loadTexture();
        mSettingsListTexture.setBackgroundColor(BACKGROUND_COLOR, true);

        for (PopupListItem item : mPopupElementList) {
            item.loadTexture();
        }

        mSettingsPopupListTexture.setOnItemClickListener(mPopupListener);
        mSettingsPopupListTexture.setAdapter(mSettingsPopupListAdapter);
        mSettingsPopupListTexture.setVisibility(false);
        mSettingsPopupListTexture.loadTexture();

        // Lays out with the mDensity read above and places both lists at their initial positions.
        onRotate(mOrientation);

        CameraApp app = CameraApp.getInstance();
        app.getSettings().getStorageSetting().registerChangeListener(mSettingChangeListener);

        updateSettings();

        return true;
    }

    /**
     * Releases every texture and empties both element lists, so initializeButtonList must run
     * again before the panel has content.
     */
    @Override
    protected void unloadTextures() {
        if(isTexInitialized()) {
            CameraApp app = CameraApp.getInstance();
            app.getSettings().getStorageSetting().unregisterChangeListener(mSettingChangeListener);

            mSettingsListTexture.unloadTexture();
            mSettingsPopupListTexture.unloadTexture();

            mSettingsPopupListAdapter.clear();
            mSettingsListAdapter.clear();

            for (SettingsListElement e : mSettingsElementList) {
                e.unloadTexture();
            }

            for (PopupListItem e : mPopupElementList) {
                e.unloadTexture();
            }

            mSettingsElementList.clear();
            mPopupElementList.clear();
        }
    }

    /**
     * Maps camera state machine entries onto panel actions: building and filtering the list,
     * opening and closing, drag and scroll handling, taps and teardown.
     */
    @Override
    public void onCameraStateEntry(States state) {
        switch(state) {
            case INIT_ENABLE_BG_PROC:
                initializeButtonList();
                break;
            case SWITCH_START_PREVIEW:
                setMainListSettings();
                break;
            case CLOSE:
            case ERROR:
                // Teardown restores full preview alpha and hides the lists. It drops all pending
                // handler work, such as a delayed popup fade or queued events, and then empties
                // every list.
                setBackgroundAlpha(true);
                remove();
                mHandler.removeCallbacksAndMessages(null);
                mSettingsListAdapter.clear();
                mSettingsElementList.clear();
                mSettingsPopupListAdapter.clear();
                mPopupElementList.clear();
                break;
            case SETTINGS_OPENING:
                setListPositionInitial();
                animateShow();
                break;
            case SETTINGS_DRAG_OPENING_START:
                setListPositionInitial();
                mSettingsListTexture.scrollTo(0);
                break;
            case SETTINGS_DRAG_OPENING:
                mDragOpen.drag((Bundle)state.getStateData());
                break;
            case SETTINGS_DRAG_CLOSING_START:
            case SETTINGS_DRAG_CLOSING:
                // While the popup is open, a closing drag does not move the panel; it only reports
                // the panel as opened again.
                if (mSettingsPopupListTexture.isVisible()) {
                    dispatchViaHandler(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
                } else {
                    mDragClose.drag((Bundle)state.getStateData());
                }
                break;
            case SETTINGS_DRAG_SPIN:
                handleDragToScroll((Bundle)state.getStateData());
                break;
            case SETTINGS_CHANGING:
                // The tap position arrives in the state data under "location" in screen
                // coordinates; singleTap converts it.
                Bundle b = (Bundle)state.getStateData();
                PointF location = b.getParcelable("location");
                singleTap(location);
                break;
            // Help and the debug UI take over the screen, so the panel jumps off screen without
            // animating; exiting those states slides it back in.
            case SETTINGS_OPENED_HELP:
            case DEBUG_UI:
                mSettingsListTexture.setPostTranslation(mOffPos);
                remove();
                break;
            case SETTINGS_CHANGING_UPDATE_BUTTONS:
                updateSettings();
                break;
            case SETTINGS_CLOSED:
                animateHide();
                break;
            case INIT_END:
                setMainListSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch(state) {
            case SETTINGS_OPENED_HELP:
                animateShow();
                break;
            // The debug menu may enable settings with more values, so the pool is grown and the
            // list rebuilt before the panel slides back in.
            case DEBUG_UI:
                addMorePopupListItems();
                setMainListSettings();
                animateShow();
                break;

            default:
                break;
        }
    }

    /**
     * Advances the tracked animations, prepares both lists, and loads textures for any newly
     * appended pool rows, which must happen on this drawing thread. It returns whether the main
     * list is visible.
     */
    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mAnimationTracker.animationUpdate(viewMatrix);

        mSettingsListTexture.onPreDraw(viewMatrix, hudProjection);
        mSettingsPopupListTexture.onPreDraw(viewMatrix, hudProjection);

        synchronized (mPopupElementList) {
            if (mLoadNewTextures) {
                for (PopupListItem item : mPopupElementList) {
                    if (!item.isLoaded()) {
                        item.loadTexture();
                    }
                }
                mLoadNewTextures = false;
            }
        }

        return mSettingsListTexture.mVisible;
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mSettingsListTexture.drawFbo(viewMatrix, hudProjection);
        mSettingsPopupListTexture.drawFbo(viewMatrix, hudProjection);
    }

    /**
     * The scissor rectangle is measured from the bottom in OpenGL, so it excludes the bottom
     * mTsbOffset pixels. Example: a height of 1920 and a strip of 72 keep y from 72 with a height
     * of 1848.
     */
    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(0, mTsbOffset, mViewSize.width, mViewSize.height - mTsbOffset);

        mSettingsListTexture.draw(viewMatrix, hudProjection);
        mSettingsPopupListTexture.draw(viewMatrix, hudProjection);

        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Creates the off and on vectors for the portrait slide axis. Example: width 1080 and density
     * 3 give a list width of 960, so off.x = -540-480 = -1020 and on.x = -540+480 = -60.
     */
    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mDensity = mRenderer.getSurfaceDensity();
        int tsbHeight = (int)mRenderer.getTsbOffsetBasedOnOrientation().y;

        mOffPos = new Vector3F(-mViewSize.width/2.0f - LIST_WIDTH * mDensity/2, 0.0f, 0.0f);
        mOnPos = new Vector3F(-mViewSize.width/2.0f + LIST_WIDTH * mDensity/2, 0.0f, 0.0f);

        mSettingsListTexture.setLayoutBounds(new LayoutBounds((int)(LIST_WIDTH * mDensity),
                mIsPortrait ? viewSize.height - tsbHeight : viewSize.width));
    }

    /**
     * Back, on key up, closes an open popup. Volume keys are consumed while the panel is visible,
     * so they do not reach other handlers, and they also close the popup. Every other key is
     * reported as unhandled.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mSettingsPopupListTexture.isVisible()) {
            mSettingsPopupListTexture.setVisibility(false);
        } else if (((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
                    && (mSettingsListTexture.isVisible()))  {
            if (mSettingsPopupListTexture.isVisible()) {
                mSettingsPopupListTexture.setVisibility(false);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Converts the screen tap into world coordinates, then undoes the target list's own
     * transforms. The popup, when visible, receives the tap instead of the main list.
     */
    public synchronized void singleTap(PointF touch) {
        PointF worldTouch = GlToolBox.convertToWorldCoords(
                new Vector3F(touch.x, touch.y, 0),
                mViewSize);

        if (mSettingsPopupListTexture.isVisible()) {
            touch = mSettingsPopupListTexture.undoTouchLocationTransforms(worldTouch);
            mSettingsPopupListTexture.singleTap(touch);
        } else {
            touch = mSettingsListTexture.undoTouchLocationTransforms(worldTouch);
            mSettingsListTexture.singleTap(touch);
        }
    }

    /**
     * SETTINGS
     */
    private void updateSettings() {
        // Runs on the handler thread. It refreshes only the rows currently in the adapter, marks
        // the list for redraw, and dispatches the draw-finished event directly, since it is
        // already posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Texture el : mSettingsListAdapter) {
                    ((SettingsListElement)el).refreshValue();
                }

                mSettingsListTexture.setDirty();
                mRenderer.dispatchEvent(new Event(Event.ACTION.SETTINGS_LIST_DRAW_FINISHED_ACTION));
            }
        });
    }

    /**
     * Rotates both lists to the screen orientation and computes the off and on positions for the
     * slide axis of that orientation. It then parks the main list at off. Portrait slides along x
     * and mirrors x at 180. Landscape slides along y: 270 flips y, and 90 adds the strip offset
     * and then flips x.
     */
    private void setListPositionInitial() {
        mSettingsListTexture.setPreRotation(new Rotation(mOrientation, 0.0f, 0.0f, 1));
        mSettingsPopupListTexture.setPreRotation(new Rotation(mOrientation, 0.0f, 0.0f, 1));

        LayoutBounds layoutBounds = mSettingsListTexture.getLayoutBounds();

        float tsbOffset = mRenderer.getTsbOffsetBasedOnOrientation().y;

        if (mIsPortrait) {
            mOffPos.x = -mViewSize.width/2 - layoutBounds.getWidth()/2.0f;
            mOffPos.y = tsbOffset/2;
            mOnPos.y = mOffPos.y;
            mOnPos.x = -mViewSize.width/2 + layoutBounds.getWidth()/2.0f;

            if (mIsInverted) {
                mOffPos.multiply(new Vector3F(-1.0f, 1.0f, 1.0f));
                mOnPos.multiply(new Vector3F(-1.0f, 1.0f, 1.0f));
            }
        } else {
            mOffPos.x = mViewSize.width/2.0f - layoutBounds.getHeight()/2.0f;
            mOffPos.y = -mViewSize.height/2.0f - layoutBounds.getWidth()/2.0f;
            mOnPos.x = mOffPos.x;
            mOnPos.y =  -mViewSize.height/2.0f + layoutBounds.getWidth()/2.0f;

            if (mIsInverted) {
                mOffPos.y += tsbOffset;
                mOnPos.y += tsbOffset;
                mOffPos.multiply(new Vector3F(-1.0f, 1.0f, 1.0f));
                mOnPos.multiply(new Vector3F(-1.0f, 1.0f, 1.0f));
            } else {
                mOffPos.multiply(new Vector3F(1.0f, -1.0f, 1.0f));
                mOnPos.multiply(new Vector3F(1.0f, -1.0f, 1.0f));
            }
        }

        // Leaves the list at the closed position; callers decide whether to animate it in.
        mSettingsListTexture.setPostTranslation(mOffPos.x, mOffPos.y, 0);
    }

    /**
     * Sizes the popup to at most the rows that fit on screen, each 56*density tall. It places the
     * popup beside the selected row, with its edge inset 48*density from the panel edge, and then
     * shifts it so the whole popup stays visible.
     */
    private void updatePopupListTranslation() {
        Vector3F trans = mSelectedElement.getPostTranslation();
        Vector3F listTrans = mSettingsListTexture.getPostTranslation();
        Vector3F listViewOffset = mSettingsListTexture.getViewMatrixOffset();
        Point listSize = mSettingsListTexture.getOnScreenSize();
        float halfViewHeight = mViewSize.height/2.0f;
        float tsbOffset = mRenderer.getTsbOffsetBasedOnOrientation().y;
        int maxVisibleItems;

        if (mIsPortrait) {
            // Example: a height of 1920, a strip of 72 and density 3 fit 1848/168 = 11 rows. With
            // 5 values the minimum below gives 5 rows, which is 840 tall.
            maxVisibleItems = (int)Math.floor((mViewSize.height - tsbOffset)
                    / (56 * mDensity));
        } else {
            maxVisibleItems = (int)Math.floor(mViewSize.width / (56 * mDensity));
        }

        maxVisibleItems = Math.min(mSettingsPopupListAdapter.size(), maxVisibleItems);

        mSettingsPopupListTexture.setLayoutBounds(new LayoutBounds(
            (int)mSettingsPopupListTexture.getLayoutSize().x,
            (int)(maxVisibleItems * 56 * mDensity)));
        float popupListHeight = mSettingsPopupListTexture.getOnScreenSize().y;

        if (mIsPortrait) {
            // Puts the popup's centre at the list's left edge plus 48*density plus half the popup
            // width, so the popup sits near the list's left side; the inverted case mirrors this.
            trans.x = listTrans.x - (mIsInverted ? -1 : 1) * (mSettingsListTexture.getLayoutSize().x
                    /2 - 48 * mRenderer.getSurfaceDensity() - mSettingsPopupListTexture
                    .getLayoutSize().x/2);
            // Follows the selected row's vertical position, corrected by the list's current scroll
            // offset.
            trans.y = listTrans.y + (mIsInverted ? -1 : 1) * (trans.y + listViewOffset.y);

            // Make sure the popup list is fully visible
            float top = trans.y + popupListHeight/2;
            float bot = trans.y - popupListHeight/2;

            // Pushes the popup down if it crosses the top of the view, and up if it falls into the
            // bottom strip.
            if (top > halfViewHeight) {
                trans.y -= top - halfViewHeight;
            }

            if (bot < -halfViewHeight + tsbOffset) {
                trans.y += Math.abs(-bot - (halfViewHeight - tsbOffset));
            }
        } else {
            // In landscape the axes swap: the row position drives x and the inset drives y. Any
            // part beyond half the list's on-screen x size is pulled back toward the centre.
            trans.x = listTrans.x + (mIsInverted ? -1 : 1) * (trans.y + listViewOffset.y);
            trans.y = listTrans.y + (mIsInverted ? -1 : 1) * (mSettingsListTexture.getLayoutSize().x
                    /2 - 48 * mRenderer.getSurfaceDensity() - mSettingsPopupListTexture
                    .getLayoutSize().x/2);

            // Make sure the popup list is fully visible
            float diff = Math.abs(trans.x) + popupListHeight/2
                    - listSize.x/2.0f;

            if (diff > 0) {
                trans.x = trans.x > 0 ? trans.x - diff : trans.x + diff;
            }
        }

        mSettingsPopupListTexture.setPostTranslation(trans.x, trans.y, 0);

        // The scroll bar is shown only when the popup's content is taller than its on-screen
        // height.
        mSettingsPopupListTexture.showScrollBar(
                popupListHeight < mSettingsPopupListTexture.getLayoutSize().y);
    }

    /**
     * Computes the scroll offset from the selected row's position. Example: a layout height of
     * 3000 and a row y of 500 give (1500-500)/3000 ≈ 0.333.
     */
    private void updateScrollPosition() {
        Vector3F selectedPosition = mSelectedElement.getPostTranslation();
        PointF layoutSize = mSettingsListTexture.getLayoutSize();
        float offset = (layoutSize.y/2 - selectedPosition.y)/layoutSize.y;

        mSettingsListTexture.scrollTo(offset);
    }

    /**
     * Hides both lists without animation and turns the main scroll bar off.
     */
    private synchronized void remove() {
        if (mSettingsListTexture != null && mSettingsListTexture.isVisible()) {
            mSettingsListTexture.showScrollBar(false);
            mSettingsListTexture.setVisibility(false);
        }

        if (mSettingsPopupListTexture != null && mSettingsPopupListTexture.isVisible()) {
            mSettingsPopupListTexture.setVisibility(false);
        }
    }

    private synchronized void show() {
        if (mSettingsListTexture != null && !mSettingsListTexture.isVisible()) {
            mSettingsListTexture.setVisibility(true);
        }
    }

    private synchronized void animateShow() {
        animateShow(LIST_SLIDE_MAX_VELOCITY);
    }

    /**
     * Aligns the on position's cross axis with the list's current cross coordinate, so the
     * animation moves only along the slide axis.
     */
    private void animateShow(float velocity) {
        if (Util.DEBUG) Log.d(TAG, "animateShow");

        if (mSettingsListTexture != null) {
            if (mIsPortrait) {
                mOnPos.y = mSettingsListTexture.getPostTranslation().y;
            } else {
                mOnPos.x = mSettingsListTexture.getPostTranslation().x;
            }

            // The list must be visible before the slide begins; otherwise nothing is drawn while
            // it moves.
            mSettingsListTexture.setVisibility(true);

            TranslateAnimation animation = new TranslateAnimation(
                    new AnimationCallbackAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mRenderer.requestRenderContinuesly(SettingsList.this);
                        }

                        @Override
                        public void onAnimationStep(Animation animation, int step) {
                            super.onAnimationStep(animation, step);
                            setBackgroundAlpha(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRenderer.requestRenderWhenDirty(SettingsList.this);
                            dispatchViaHandler(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
                            // The open event is dispatched and the scroll bar shown only once the
                            // list has arrived.
                            mSettingsListTexture.showScrollBar(true);
                        }
                    },
                    velocity,
                    mSettingsListTexture.getPostTranslation(),
                    mOnPos);

            animation.startAnimation(mSettingsListTexture, mOrientation);
            mAnimationTracker.addAnimation(animation, ANIM_SHOW);
        }
    }

    private synchronized void animateHide() {
        animateHide(LIST_SLIDE_MAX_VELOCITY);
    }

    /**
     * The mirror of animateShow: it aligns the off position's cross axis and slides toward off. On
     * arrival it hides the list and reports the panel closed.
     */
    private void animateHide(float velocity) {
        if (Util.DEBUG) Log.d(TAG, "animateHide");

        if (mSettingsListTexture != null) {
            if (mIsPortrait) {
                mOffPos.y = mSettingsListTexture.getPostTranslation().y;
            } else {
                mOffPos.x = mSettingsListTexture.getPostTranslation().x;
            }

            mSettingsListTexture.setVisibility(true);

            TranslateAnimation animation = new TranslateAnimation(
                    new AnimationCallbackAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mSettingsListTexture.showScrollBar(false);
                            mRenderer.requestRenderContinuesly(SettingsList.this);
                        }

                        @Override
                        public void onAnimationStep(Animation animation, int step) {
                            super.onAnimationStep(animation, step);
                            setBackgroundAlpha(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRenderer.requestRenderWhenDirty(SettingsList.this);
                            mSettingsListTexture.setVisibility(false);
                            dispatchViaHandler(new Event(Event.ACTION.SETTINGS_CLOSED_FINISHED_ACTION));
                        }
                    },
                    velocity,
                    mSettingsListTexture.getPostTranslation(),
                    mOffPos);

            animation.startAnimation(mSettingsListTexture, mOrientation);
            mAnimationTracker.addAnimation(animation, ANIM_HIDE);
        }
    }

    /**
     * Drags the popup if it is visible, otherwise the main list, but only when its content is
     * longer than its visible area. While the drag is active (enable true), it returns without
     * completing. A drag that ends, a list that cannot scroll, or a popup drag starting outside
     * the popup dispatches DRAG_SPIN_COMPLETE.
     */
    private void handleDragToScroll(Bundle dragSpinData) {
        if (mSettingsPopupListTexture.isVisible()) {
            if (mSettingsPopupListTexture.getOnScreenSize().y
                    < mSettingsPopupListTexture.getLayoutSize().y) {

                boolean enable = dragSpinData.getBoolean("enable");
                float value = dragSpinData.getFloat("delta_value");
                PointF origin = dragSpinData.getParcelable("origin");

                if (enable) {
                    origin = GlToolBox.convertToWorldCoords(
                               new Vector3F(
                                       origin.x,
                                       origin.y,
                                       0),
                                       mViewSize);

                    RectWrapper rect = mSettingsPopupListTexture.getRect();

                    // Moves the popup's local rectangle by its translation, so the containment
                    // test runs in world coordinates.
                    rect.offset(mSettingsPopupListTexture.getPostTranslation().x,
                            mSettingsPopupListTexture.getPostTranslation().y);

                    if (!rect.contains(origin)) {
                        dispatchViaHandler(new Event(Event.ACTION.DRAG_SPIN_COMPLETE));
                        return;
                    }
                }

                // At 180 and 270 the screen axis points the other way, so the delta is negated.
                if (mOrientation == 180 || mOrientation == 270) {
                    value = -value;
                }

                mSettingsPopupListTexture.doDrag((PointF)dragSpinData.getParcelable("origin"),
                        value, enable);

                if (enable) {
                    return;
                }
            }
        } else {
            if (mSettingsListTexture.getOnScreenSize().y
                    < mSettingsListTexture.getLayoutSize().y) {

                boolean enable = dragSpinData.getBoolean("enable");
                float value = dragSpinData.getFloat("delta_value");

                if (mOrientation == 180 || mOrientation == 270) {
                    value = -value;
                }

                mSettingsListTexture.doDrag((PointF)dragSpinData.getParcelable("origin"),
                        value, enable);

                if (enable) {
                    return;
                }
            }
        }

        dispatchViaHandler(new Event(Event.ACTION.DRAG_SPIN_COMPLETE));
    }

    /**
     * Posting defers the dispatch to the handler's thread, so the event is sent after the current
     * callback or listener has returned.
     */
    private void dispatchViaHandler(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderer.dispatchEvent(event);
            }
        });
    }

    /**
     * Update the alpha of the background preview
     * @param reset - set the alpha back to fully visible
     */
    private void setBackgroundAlpha(boolean reset) {
        // Looks up the preview component by draw order and casts it, so a component of the
        // CAMERA_PREVIEW slot is expected to be a CameraPreview.
        CameraPreview cameraPreview
            = (CameraPreview)mTextureManager.getComponent(
                    TextureManager.DrawOrder.CAMERA_PREVIEW);

        if (reset) {
            cameraPreview.setPreviewAlpha(PREVIEW_ALPHA_NORMAL);
        } else {
            float dragPc;

            // dragPc is 0 at on and 1 at off, and alpha = 0.5 + 0.5*dragPc. Example: with on.x
            // -60, off.x -1020 and the list at -540, dragPc is 480/960 = 0.5, so alpha is 0.75.
            if (mIsPortrait) {
                dragPc = (mOnPos.x - mSettingsListTexture.getPostTranslation().x)
                            / (mOnPos.x - mOffPos.x);
            } else {
                dragPc = (mOnPos.y - mSettingsListTexture.getPostTranslation().y)
                        / (mOnPos.y - mOffPos.y);
            }

            cameraPreview.setPreviewAlpha(PREVIEW_ALPHA_DARK + (dragPc * PREVIEW_ALPHA_DARK));
        }
    }
}
