/*
 * Shows the camera mode picker as a right-aligned vertical list of mode items over a
 * half-transparent black backdrop, drawn with GL textures. Entering the MODE_UI state rebuilds the
 * list from the supported modes in a fixed order, marks the current mode and plays a staggered
 * slide-and-fade entry. Leaving that state refreshes the selection and plays the reverse exit. One
 * AnimationTracker holds every item animation and is advanced each frame in onPreDraw, while the
 * enter and exit flags block touches until those animations end or are cancelled. Item textures
 * are built once per allowed mode and reused on every opening.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.LayoutSpec;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ModeItemTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ModeListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModesComponent extends iGlComponent implements ListTexture.ListSizeChanged {

    /**
     * Each animation kind owns one slot, and an item animation is registered in the tracker under
     * listCount * slot + index. With three items the entry translations take keys 0 to 2, the
     * entry fades 6 to 8, the exit translations 9 to 11 and the exit fades 12 to 14, so keys never
     * collide while index stays below listCount.
     */
    public final static int LIST_ANIM_IN_SCALE = 1;
    private final static int LIST_ANIM_IN_TRANSLATE = 0;
    private static final int LIST_ANIM_IN_ALPHA = 2;
    private static final int LIST_ANIM_OUT_TRANSLATE = 3;
    private static final int LIST_ANIM_OUT_ALPHA = 4;
    private static final float PADDING = 24.f;
    private static final float LIST_ITEM_PADDING = PADDING;
    /**
     * Base step for the animations: fade durations are multiples of it, and translation velocities
     * divide the travel by listCount times it.
     */
    private static final int LIST_ANIM_DURATION = 35;
    private final static String TAG = ModesComponent.class.getSimpleName();
    /**
     * Orders modes by their position in MODES_ORDER. The list is read only when compare runs,
     * after the static block below has filled it. A mode missing from MODES_ORDER gets -1 and
     * sorts ahead of every listed mode.
     */
    private final static Comparator<Integer> UI_COMPARATOR = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            int lPos = MODES_ORDER.indexOf(lhs);
            int rPos = MODES_ORDER.indexOf(rhs);
            return lPos == rPos ? 0 : lPos < rPos ? -1 : 1;
        }
    };
    /**
     * Top-to-bottom display order of the known modes, used by UI_COMPARATOR.
     */
    private static final List<Integer> MODES_ORDER = new ArrayList<Integer>();
    static {
        MODES_ORDER.add(ModeSetting.MODE_PRO);
        MODES_ORDER.add(ModeSetting.MODE_SLOW_MOTION);
        MODES_ORDER.add(ModeSetting.MODE_PANORAMA);
        MODES_ORDER.add(ModeSetting.MODE_VIDEO);
        MODES_ORDER.add(ModeSetting.MODE_NORMAL);
    }
    private final ModeListTexture mListTexture;
    private final ListAdapter mAdapter;
    private FrameTexture mBackgroundTexture;
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    private boolean mIsAnimateEnter;
    private boolean mIsAnimateExit;
    private float mListTextureWidth;
    private float mListTextureHeight;
    /**
     * Keyed by mode value and filled once by initAllowedTextures, so the same item textures are
     * reused each time the list is rebuilt.
     */
    private Map<Integer, ModeItemTexture> mModesMap = new ConcurrentHashMap<Integer, ModeItemTexture>();
    private ModeSetting mModeSetting;

    protected ModesComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mListTexture = new ModeListTexture(textureManager, renderer, this);
        mAdapter = new ListAdapter();
        mListTexture.setAdapter(mAdapter);
        // Item padding scales with surface density; for example, 24 at density 3 gives 72.
        mListTexture.setLayoutSpec(new LayoutSpec.Builder().justify(LayoutSpec.Justify.RIGHT)
                .itemPadding(LIST_ITEM_PADDING * mRenderer.getSurfaceDensity()).build());
        mModeSetting = CameraApp.getInstance().getSettings().getModeSetting();
        mListTexture.setListSizeChangeListener(this);
        mBackgroundTexture = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_50_BLACK, false);
        // Must run after mModeSetting is assigned, because it reads the allowed modes from it.
        initAllowedTextures();
        mListTexture.setOnItemClickListener(new ListTexture.OnItemClickListener() {

            @Override
            public void onItemClick(ListTexture parent, Texture view, int position) {
                // Do Nothing
            }

            @Override
            public void onItemTouchDown(ListTexture parent, Texture view, int position) {
                // Do Nothing
            }

            @Override
            public void onItemTouchUp(ListTexture parent, Texture view, int position) {
                // Do Nothing
            }

            // A touch outside every item dispatches BACK_KEY, which leaves the mode list.
            @Override
            public void onEmptySpaceTouched(ListTexture parent) {
                mRenderer.dispatchEvent(new Event(Event.ACTION.BACK_KEY));
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            // The adapter is cleared and refilled on every entry so the list matches the currently
            // supported modes. Item rotation is reset before the entry animation starts.
            case MODE_UI:
                mAdapter.clear();
                addSupportedTextures();
                resetRotation();
                mListTexture.setVisibility(true);
                mBackgroundTexture.setVisibility(true);
                animateShow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            // Selection flags are refreshed before hiding, so the exit animation shows the current
            // mode as selected.
            case MODE_UI:
                updateTexturesSelection();
                animateHide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRotate(int degree) {
        super.onRotate(degree);

        // Runs only while textures are loaded and the list is showing. Each item gets the shared
        // tracker so its rotation can be animated, then the list content is invalidated.
        if (isTexInitialized() && mListTexture.isVisible()) {
            for (Texture texture : mAdapter) {
                ((ModeItemTexture)texture).onRotate(degree, mAnimationTracker);
            }
            mAdapter.invalidateContent();
        }
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[]hudProjection) {
        // Renders the list into its framebuffer. onDraw then draws the backdrop first, so the list
        // lies on top of it.
        mListTexture.drawFbo(viewMatrix, hudProjection);
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[]hudProjection) {
        mBackgroundTexture.draw(viewMatrix, hudProjection);
        mListTexture.draw(viewMatrix, hudProjection);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[]hudProjection) {
        // Advances every tracked animation; when any of them moved, the list is marked dirty so
        // its framebuffer is redrawn. The return value lets the component draw only while the list
        // is visible.
        if (mAnimationTracker.animationUpdate(viewMatrix)) {
            mListTexture.setDirty();
        }
        return mListTexture.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        mListTexture.onSurfaceChanged(viewSize);
    }

    @Override
    protected boolean loadTexturesDeferred() {
        // Loads every allowed mode item, not only the supported ones, so that any of them can be
        // placed in the list when MODE_UI is entered.
        for(Map.Entry<Integer, ModeItemTexture> entry : mModesMap.entrySet()) {
            ModeItemTexture texture = entry.getValue();
            texture.loadTexture();
        }

        mListTexture.loadTexture();
        mBackgroundTexture.loadTexture();
        // The backdrop is scaled by half the view size and stays hidden until the first step of
        // the entry animation shows it.
        mBackgroundTexture.setPostScale(mViewSize.width / 2.0f, mViewSize.height / 2.0f, 1.0f);
        mBackgroundTexture.setVisibility(false);
        return true;
    }

    @Override
    protected void unloadTextures() {
        if (isTexInitialized()) {
            for(Map.Entry<Integer, ModeItemTexture> entry : mModesMap.entrySet()) {
                ModeItemTexture texture = entry.getValue();
                texture.unloadTexture();
            }
            mListTexture.unloadTexture();
            mBackgroundTexture.unloadTexture();
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Touches are ignored while an entry or exit animation runs, so items cannot be tapped
        // mid-animation.
        return !mIsAnimateEnter && !mIsAnimateExit && mListTexture.onUiEvent(event);
    }

    @Override
    public Vector3F getPosition() {
        // Returns the origin while the list or the view size is not yet known.
        Vector3F pos = new Vector3F();
        if(mListTexture != null && mViewSize != null) {
            float halfWidth = mListTexture.getLayoutSize().x / 2;
            float halfHeight = mListTexture.getLayoutSize().y / 2;
            float padding = PADDING * mRenderer.getSurfaceDensity();
            ModeSwitch modeBtn = (ModeSwitch)mTextureManager.getComponent(TextureManager.DrawOrder.MODE_SWITCH);
            // Places the list center so that its right edge sits one padding inside the right view
            // edge and its bottom sits one padding above the top of the mode switch. Example: at
            // density 2 with width 1080 and a 400-wide list, padding is 48 and x = 540 - 200 - 48
            // = 292.
            pos.set(mViewSize.width / 2.0f - halfWidth - padding, modeBtn.getPosition().y + modeBtn.getLayoutSize().y / 2 + halfHeight + padding, 0);
        }

        return pos;
    }

    @Override
    public void onListSizeChange() {
        // Re-pins the list whenever its size changes, so it keeps its place at the right edge
        // above the mode switch.
        mListTexture.setPostTranslation(getPosition());
    }

    /**
     * Requires the MODE_SWITCH component to be a ModeSwitch. Its height widens the entry travel.
     */
    private float getModeBtnHeight() {
        ModeSwitch modeBtn = (ModeSwitch)mTextureManager.getComponent(TextureManager.DrawOrder.MODE_SWITCH);
        return modeBtn.getLayoutSize().y;
    }

    /**
     * The guard flag is set only by the first translation's start callback. It is cleared by the
     * end of the longest fade or by the cancel of any translation.
     */
    public synchronized void animateShow() {
        if(!mIsAnimateEnter) {
            // Sizes are captured once here. All items start hidden and unclickable until the
            // animation reveals them.
            mListTextureWidth = mListTexture.getLayoutSize().x;
            mListTextureHeight = mListTexture.getLayoutSize().y;
            float padding = LIST_ITEM_PADDING * mRenderer.getSurfaceDensity();
            float startPositionChange = LIST_ITEM_PADDING * mRenderer.getSurfaceDensity() + getModeBtnHeight();
            int listCount = mAdapter.size();
            for (Texture texture : mAdapter) {
                texture.setClickable(false);
                texture.setVisibility(false);
            }
            mAnimationTracker.cancelAnimations();

            for (int i = 0; i < listCount; i++) {
                final int index = i;
                // Step i moves the adapter item counted from the end, so i = 0 moves the last
                // item, which keeps the bottom height.
                final ModeItemTexture modeItemTexture = (ModeItemTexture)mAdapter.get(listCount - 1 - i);

                // Each item starts in the bottom slot and ends i slots higher. With list height
                // 300, item height 60 and padding 24 (density 1), start y is (60 - 300) / 2 =
                // -120, and end y is 30 + i * 84 - 150, giving -120, -36 and 48 for i = 0, 1 and
                // 2.
                float x = mListTextureWidth / 2 - modeItemTexture.getLayoutSize().x / 2;
                float y = modeItemTexture.getLayoutSize().y / 2 +  i * (modeItemTexture.getLayoutSize().y + padding);
                final Vector3F startPosition = new Vector3F(modeItemTexture.getPostTranslation().x,
                        (modeItemTexture.getLayoutSize().y - mListTextureHeight) / 2,
                        0);
                final Vector3F endPosition= new Vector3F(x, y - mListTextureHeight / 2, 0);

                // The travel is the list height plus one padding and the mode switch height, minus
                // one item, spread over listCount base durations. For list 300, item 60, padding
                // 24, switch 100 and three items: (300 + 124 - 60) / 105 ≈ 3.47.
                final float velocity = (mListTextureHeight + startPositionChange - modeItemTexture.getLayoutSize().y)
                        / ((float)(mAdapter.size() * LIST_ANIM_DURATION));


                // Each item keeps the list width it was placed for, so every item re-pins once
                // when that width changes.
                final float[] itemListWidth = {mListTextureWidth};
                final TranslateAnimation translateAnimation = new TranslateAnimation(new AnimationCallbackAdapter(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Only the first translation raises the enter flag and switches the
                        // renderer to continuous drawing.
                        if (index == 0) {
                            mIsAnimateEnter = true;
                            mRenderer.requestRenderContinuesly(ModesComponent.this);
                        }
                    }

                    @Override
                    public void onAnimationStep(Animation animation, int remainingTicks) {
                        super.onAnimationStep(animation, remainingTicks);
                        // When the width differs, both endpoints take the item's current x, so the
                        // slide stays vertical at the new place.
                        if (itemListWidth[0] != mListTexture.getLayoutSize().x) {
                            itemListWidth[0] = mListTexture.getLayoutSize().x;
                            startPosition.set(modeItemTexture.getPostTranslation().x, startPosition.y, startPosition.z);
                            endPosition.set(modeItemTexture.getPostTranslation().x, endPosition.y, endPosition.z);
                        }

                        // The list, the backdrop and the item become visible on the first step, so
                        // nothing shows before the animation drives it.
                        if (!mListTexture.isVisible()) {
                            mListTexture.setVisibility(true);
                        }
                        if (!mBackgroundTexture.isVisible()) {
                            mBackgroundTexture.setVisibility(true);
                        }
                        if (!modeItemTexture.isVisible()) {
                            modeItemTexture.setVisibility(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animation animation) {
                        super.onAnimationCancel(animation);
                        // A cancelled translation drops the enter flag and returns to on-demand
                        // drawing, so touches are accepted again.
                        mIsAnimateEnter = false;
                        mRenderer.requestRenderWhenDirty(ModesComponent.this);
                    }

                },velocity, startPosition, endPosition);

                // The fade targets the item at index, not the one being translated. Its duration
                // grows with index, so the fade at index listCount - 1 lasts longest and its end
                // marks the end of the entry.
                final ModeItemTexture texture = (ModeItemTexture)mAdapter.get(index);
                final FadeAnimation fadeAnimation = new FadeAnimation(new AnimationCallbackAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores clicking on every item and leaves continuous drawing once the
                        // longest fade finishes.
                        if (index == (listCount - 1)) {
                            for (int i = 0; i < listCount; i++) {
                                ((ModeItemTexture)mAdapter.get(i)).setClickable(true);
                            }
                            mIsAnimateEnter = false;
                            mRenderer.requestRenderWhenDirty(ModesComponent.this);
                        }
                    }
                }, (index + 1) * LIST_ANIM_DURATION, 0, 1, Animation.RepeatMode.RESTART, 0);
                fadeAnimation.startAnimation(texture, mOrientation);

                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.startAnimation(modeItemTexture, mOrientation);
                modeItemTexture.animateScale(mAnimationTracker, mOrientation, i, listCount);
                mAnimationTracker.addAnimation(translateAnimation, listCount * LIST_ANIM_IN_TRANSLATE + index);
                mAnimationTracker.addAnimation(fadeAnimation, listCount * LIST_ANIM_IN_ALPHA + index);
            }
        }
    }

    /**
     * Mirrors animateShow in reverse. The exit flag is raised when the translation with index
     * listCount - 1 starts, and that translation is created first. The flag is cleared at the end
     * of the index 0 fade, which lasts longest at listCount base durations.
     */
    public synchronized void animateHide() {
        if(!mIsAnimateExit) {
            mListTextureWidth = mListTexture.getLayoutSize().x;
            mListTextureHeight = mListTexture.getLayoutSize().y;
            float padding = LIST_ITEM_PADDING * mRenderer.getSurfaceDensity();
            int listCount = mAdapter.size();
            for (Texture texture : mAdapter) {
                texture.setClickable(false);
            }
            mAnimationTracker.cancelAnimations();

            for (int i = listCount - 1; i >= 0; i--) {
                final int index = i;
                final ModeItemTexture modeItemTexture = (ModeItemTexture)mAdapter.get(listCount - 1 - i);

                float x = mListTextureWidth / 2 - modeItemTexture.getLayoutSize().x / 2;
                // Each item slides down from its current place by i slots, so i = 0 stays put. For
                // example, with item height 60, padding 24 and i = 2, the item moves 168 lower.
                float y = modeItemTexture.getPostTranslation().y - i  * (modeItemTexture.getLayoutSize().y + padding);

                final Vector3F final_position = new Vector3F(x, y, 0);
                // Spreads the list height minus one item over listCount base durations, without
                // the mode switch term used on entry.
                final float velocity = (mListTextureHeight - modeItemTexture.getLayoutSize().y) / ((float)(listCount * LIST_ANIM_DURATION));

                TranslateAnimation translateAnimation = new TranslateAnimation(new AnimationCallbackAdapter(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (index == (listCount - 1)) {
                            mIsAnimateExit = true;
                            mRenderer.requestRenderContinuesly(ModesComponent.this);
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animation animation) {
                        super.onAnimationCancel(animation);
                        mIsAnimateExit = false;
                        mRenderer.requestRenderWhenDirty(ModesComponent.this);
                    }

                },velocity,
                        modeItemTexture.getPostTranslation(),
                        final_position);

                final ModeItemTexture texture = (ModeItemTexture)mAdapter.get(index);
                FadeAnimation fadeAnimation = new FadeAnimation(new AnimationCallbackAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the list and the backdrop and returns to on-demand drawing after
                        // the longest fade.
                        if (index == 0) {
                            mListTexture.setVisibility(false);
                            mBackgroundTexture.setVisibility(false);
                            mIsAnimateExit = false;
                            mRenderer.requestRenderWhenDirty(ModesComponent.this);
                        }
                    }
                }, (listCount - i) * LIST_ANIM_DURATION, 1, 0, Animation.RepeatMode.RESTART, 0);

                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.startAnimation(modeItemTexture, mOrientation);
                fadeAnimation.startAnimation(texture, mOrientation);
                mAnimationTracker.addAnimation(translateAnimation, listCount * LIST_ANIM_OUT_TRANSLATE + index);
                mAnimationTracker.addAnimation(fadeAnimation, listCount * LIST_ANIM_OUT_ALPHA + index);
            }
        }
    }

    /**
     * Choosing the current mode dispatches BACK_KEY. Any other mode is saved first and then
     * announced through SWITCH_MODE, which carries the previous mode under "premode".
     */
    public void switchMode(int mode) {
        int preMode = mModeSetting.getValue();
        if (mode != preMode) {
            mModeSetting.setValue(mode);
            Bundle bundle = new Bundle();
            bundle.putInt("premode", preMode);
            mRenderer.dispatchEvent(new Event(Event.ACTION.SWITCH_MODE, bundle));
        }
        else {
            mRenderer.dispatchEvent(new Event(Event.ACTION.BACK_KEY));
        }
    }

    // Create list elements for all allowed modes
    private void initAllowedTextures() {
        // strings, values and icons are parallel lists read at the same index, so values and icons
        // must be at least as long as strings. Each item also receives its index i and the shared
        // tracker.
        final List<Integer> strings = mModeSetting.getAllowedStrings();
        final List<Integer> values = mModeSetting.getAllowedValues();
        final List<Integer> icons = mModeSetting.getAllowedIcons();
        final Resources res = CameraApp.getInstance().getResources();
        for (int i = 0; i < strings.size(); i++) {
            mModesMap.put(values.get(i),
                    new ModeItemTexture(this, mRenderer,
                            res.getString(strings.get(i)),
                            icons.get(i),
                            LIST_ANIM_OUT_ALPHA + 1,
                            LIST_ANIM_OUT_ALPHA,
                            LIST_ANIM_OUT_TRANSLATE,
                            i,
                            mAnimationTracker));
        }
    }

    // Add elements to the list view.
    private void addSupportedTextures() {
        // Every supported value must have an item in mModesMap, which is built from the allowed
        // modes; otherwise the lookup yields null.
        List<Integer> supportedList = mModeSetting.getAllowedSupportedValues();
        Collections.sort(supportedList, UI_COMPARATOR);
        List<ModeItemTexture> newModesList = new ArrayList<ModeItemTexture>();
        for (Integer supported : supportedList) {
            ModeItemTexture texture = mModesMap.get(supported);
            texture.setSelection(false);
            texture.layout();
            newModesList.add(texture);
        }

        // newModesList was built in sorted order, so the current mode's index in supportedList is
        // also its index there. When the current mode is not supported, nothing is selected.
        Integer pos = supportedList.indexOf(mModeSetting.getValue());
        if (pos >= 0) {
            newModesList.get(pos).setSelection(true);
        }

        if (!newModesList.isEmpty()) {
            mAdapter.addAll(newModesList);
        }
    }

    // Update the textures selection.
    private void updateTexturesSelection() {
        // Repeats the selection step of addSupportedTextures without layout or adapter changes.
        // Only the selected flag on the shared item textures is updated.
        List<Integer> supportedList = mModeSetting.getAllowedSupportedValues();
        Collections.sort(supportedList, UI_COMPARATOR);
        List<ModeItemTexture> newModesList = new ArrayList<ModeItemTexture>();
        for (Integer supported : supportedList) {
            ModeItemTexture texture = mModesMap.get(supported);
            texture.setSelection(false);
            newModesList.add(texture);
        }

        Integer pos = supportedList.indexOf(mModeSetting.getValue());
        if (pos >= 0) {
            newModesList.get(pos).setSelection(true);
        }
    }

    private void resetRotation() {
        // Passes no tracker, unlike onRotate, and applies the current orientation to each item
        // before the list is shown.
        for (Texture tex : mAdapter) {
            ((ModeItemTexture)tex).onRotate(mOrientation, null);
        }

        mAdapter.invalidateContent();
    }
}
