/*
 * Draws a vertical bar of up to six ProButtonTexture items over a solid-color FrameTexture
 * background, and tracks which item was tapped last. A tap on an item first restores the item
 * tapped before it, then hides the new one by setting its alpha to zero, records its index and
 * calls the overridable onSingleTap hook. Callers must set the view size before loadTexture,
 * because loading and button layout read its height; unloadTexture clears it again. Display
 * rotation animates the icons through an AnimationTracker that onPreDraw advances each frame, and
 * updateBtnsTextsPlacement spaces the first mCurrentSize buttons along the bar.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.ProSettingWheelUI;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

public class ProSideBarTexture extends Texture {
    private static final String TAG = ProSideBarTexture.class.getSimpleName();

    public static final int BG_WIDTH = 64;

    protected AnimationTracker mAnimationTracker = new AnimationTracker();

    private static final long ROTATE_ANIM_DURATION = 300L;
    private static final int TEXTURE_BUTTON_MAX_NUMBER = 6;
    private static final int UNSPECIFIED = -1;
    private static final int TOUCH_SLOP = 30;

    /**
     * Alpha that setSideBarItemPriv gives to a disabled (tapped) item and to an enabled item.
     */
    private float mTransparent = 0.0f;
    private float mNotTransparent = 1.0f;

    private FrameTexture mBackgroundTex;
    /**
     * Six holders are built in the constructor. Only the first mCurrentSize are drawn and laid
     * out, but touch, alpha and clickability go to all six.
     */
    private SideBarHolder[] mSideButtons;

    private int mBgColor = Color.TRANSPARENT;
    private boolean mClickable;
    private boolean mLoaded;
    private PreviewSize mViewSize;
    private boolean mIsDisableMFBar = false;

    private iGlComponent mSettingBar;

    /**
     * Index of the item tapped last, or UNSPECIFIED before any tap. Index 0 is special:
     * isWholeFold returns true and updateItemAlpha re-enables every item instead of keeping the
     * tapped one hidden.
     */
    private int mClickIndex = UNSPECIFIED;

    /**
     * Number of items that are drawn, laid out and rotated, and the exact array length setIcons
     * accepts; the constructor takes it as given.
     */
    private int mCurrentSize;

    /**
     * Per-item state: the button, whether it is disabled (hidden after a tap), the sprite to set
     * on load (UNSPECIFIED for none) and the alpha factor that setAlpha multiplies in.
     */
    private static final class SideBarHolder {
        ProButtonTexture mSideItemTex;
        boolean mDisable;
        int mSprite = UNSPECIFIED;
        float mAlpha = 1.0f;
    }

    public ProSideBarTexture(iRenderer renderer, iGlComponent component, int size) {
        super(renderer);
        mSettingBar = component;
        mBackgroundTex = new FrameTexture(mRenderer, new int[] { mBgColor, mBgColor, mBgColor,
                mBgColor }, false);
        mSideButtons = new SideBarHolder[TEXTURE_BUTTON_MAX_NUMBER];
        for (int i = 0; i < TEXTURE_BUTTON_MAX_NUMBER; i++) {
            mSideButtons[i] = new SideBarHolder();
            // Item 4 is built with the third ProButtonTexture argument set to true; apart from
            // that, its tap handling is the same as for the other items.
            if (4 == i) {
                mSideButtons[i].mSideItemTex = new ProButtonTexture(mRenderer, i, true) {
                    @Override
                    protected void onSingleTap(PointF uiPos, int itempos) {
                        // enterSelectedState first re-enables the item tapped before. This item is
                        // then marked disabled and recorded, so updateItemAlpha sets its alpha to
                        // 0 and every other item's alpha to 1.
                        if (itempos <= TEXTURE_BUTTON_MAX_NUMBER) {
                            enterSelectedState();
                            mSideButtons[itempos].mDisable = true;
                            mClickIndex = itempos;
                            updateItemAlpha(true);
                        }
                        // The outer hook runs for every tap, even when the index check fails.
                        ProSideBarTexture.this.onSingleTap(uiPos, itempos);
                    }
                };
            } else {
                mSideButtons[i].mSideItemTex = new ProButtonTexture(mRenderer, i, false) {
                    @Override
                    protected void onSingleTap(PointF uiPos, int itempos) {
                        if (itempos <= TEXTURE_BUTTON_MAX_NUMBER) {
                            enterSelectedState();
                            mSideButtons[itempos].mDisable = true;
                            mClickIndex = itempos;
                            updateItemAlpha(true);
                        }
                        ProSideBarTexture.this.onSingleTap(uiPos, itempos);
                    }
                };
            }
        }
        mCurrentSize = size;
    }

    @Override
    public synchronized void loadTexture() {
        // mViewSize comes from setViewSize and is cleared by unloadTexture, so each load needs a
        // fresh setViewSize.
        if (mViewSize == null) {
            throw new RuntimeException("view size needs to be defined before loading");
        }

        // Width is BG_WIDTH scaled by surface density, e.g. 64 * 3.0 = 192; height is the full
        // view height.
        mScaledSize.set(BG_WIDTH * mRenderer.getSurfaceDensity(), mViewSize.height);
        mBackgroundTex.loadTexture();
        mBackgroundTex.setPostScale(getLayoutSize().x / 2, getLayoutSize().y / 2, 1);
        mBackgroundTex.setVisibility(true);

        for (SideBarHolder holder : mSideButtons) {
            holder.mSideItemTex.loadTexture();
            // A sprite given by setIcons before loading, or kept from an earlier load, is applied
            // here.
            if (holder.mSprite != UNSPECIFIED) {
                holder.mSideItemTex.setIcon(holder.mSprite);
            }
            // The touch slop of 30 is scaled by density, e.g. 90 at density 3.0.
            holder.mSideItemTex.setTouchSlop(TOUCH_SLOP * mRenderer.getSurfaceDensity());
        }
        setClickable(true);
        mLoaded = true;
    }

    @Override
    public void unloadTexture() {
        mBackgroundTex.unloadTexture();
        for (SideBarHolder holder : mSideButtons) {
            holder.mSideItemTex.unloadTexture();
        }
        mViewSize = null;
        mLoaded = false;
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectionMatrix) {
        mAnimationTracker.animationUpdate(viewMatrix);
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The bar's model matrix is combined with the view matrix and passed to the children as
        // their view matrix, so each button draws relative to the bar.
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        mBackgroundTex.draw(mMvpMatrix, projectionMatrix);
        for (int index = 0; index < mCurrentSize; index++) {
            mSideButtons[index].mSideItemTex.draw(mMvpMatrix, projectionMatrix);
        }
    }

    @Override
    public RectWrapper getRect() {
        Vector3F center = getPostTranslation();
        PointF size = getLayoutSize();
        float halfWidth = size.x / 2;
        float halfHeight = size.y / 2;
        // Top is center.y + halfHeight, so y grows upward; e.g. center (0, 0) and size 192 x 1200
        // give left -96, top 600, right 96, bottom -600.
        return new RectWrapper(center.x - halfWidth, center.y + halfHeight,
                center.x + halfWidth, center.y - halfHeight);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        super.setDisplayOrientation(degrees);

        AppSettings settings = CameraApp.getInstance().getSettings();
        // Rotation and relayout happen only in pro mode; otherwise only the base class records the
        // orientation.
        if (settings == null || !settings.getModeSetting().isProMode() ||
                mSideButtons == null || mSideButtons.length == 0) {
            return;
        }

        // Item 0 is skipped and is not rotated here. Each other item gets its own tracker id
        // (index + 100).
        for (int index = 1; index < mCurrentSize; index++) {
            if (mSideButtons[index].mSideItemTex != null) {
                mSideButtons[index].mSideItemTex.setDisplayOrientation(degrees);
                applyRotationAnimation(mSideButtons[index].mSideItemTex, index+100);
            }
        }

        // set position of click button text
        updateBtnsTextsPlacement();
    }

    /**
     * Tallest layout height across all six buttons, not only the drawn ones, used as the slot
     * height for every item; 8 if the array is null.
     */
    private float getMaxHeight() {
        if (mSideButtons == null) {
            return 8F;
        }
        float maxHeight = mSideButtons[0].mSideItemTex.getLayoutSize().y;
        for (int index = 0; index < mSideButtons.length; index++) {
            float temp = mSideButtons[index].mSideItemTex.getLayoutSize().y;
            if (temp > maxHeight) {
                maxHeight = temp;
            }
        }
        return maxHeight;
    }

    private void applyRotationAnimation(final ProButtonTexture iconTexture, int id) {
        float from = iconTexture.getPreRotation().mRot;
        // Takes the shortest turn by wrapping the difference into (-180, 180]. E.g. from 270 to
        // orientation 0: -270 becomes 90, so the icon turns to 360 rather than back through 180;
        // from 0 to 270 the turn is -90.
        float to = mDisplayOrientation - from;
        to = to >= 0 ? to : to + 360;
        to = to > 180 ? to - 360 : to;
        to = from + to;
        RotateAnimation anim = new RotateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps the setting bar rendering every frame while the icon turns.
                mRenderer.requestRenderContinuesly(mSettingBar);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the turn, rendering goes back to on-demand and the pre-rotation is set to
                // the current display orientation, so an end value of 360 is stored as 0.
                mRenderer.requestRenderWhenDirty(mSettingBar);
                iconTexture.
                    setPreRotation(mDisplayOrientation, 0.f, 0.f, 1.f);
            }
        }, ROTATE_ANIM_DURATION, from, to, Animation.RepeatMode.RESTART, 0);
        anim.startAnimation(iconTexture, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, id);
    }

    @Override
    public synchronized void setAlpha(float fractionalAlpha) {
        super.setAlpha(fractionalAlpha);
        mBackgroundTex.setAlpha(fractionalAlpha);
        for (SideBarHolder setting : mSideButtons) {
            // The per-item factor keeps hidden items at zero; e.g. a bar alpha of 0.8 times an
            // item alpha of 0 gives 0, and times 1 gives 0.8.
            float final_alpha = fractionalAlpha * setting.mAlpha;
            setting.mSideItemTex.setAlpha(final_alpha);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
        super.setClickable(clickable);
        for (SideBarHolder setting : mSideButtons) {
            setting.mSideItemTex.setClickable(clickable);
        }
    }

    public void setViewSize(PreviewSize viewSize) {
        mViewSize = viewSize;
    }

    public synchronized void setIcons(int[] resIds) {
        int length = resIds.length;
        // The array must match mCurrentSize exactly; a shorter or longer array throws.
        if (length != mCurrentSize) {
            throw new RuntimeException("Wrong number of array elements");
        }
        for (int index = 0; index < length; index++) {
            // Stored so that loadTexture can apply it after a reload; it is applied right away
            // only when the bar is already loaded.
            mSideButtons[index].mSprite = resIds[index];
            if (mLoaded) {
                mSideButtons[index].mSideItemTex.setIcon(resIds[index]);
            }
        }
    }

    public boolean isWholeFold() {
        // True only after item 0 was the last item tapped.
        return (UNSPECIFIED != mClickIndex && (mClickIndex == 0));
    }

    public void updateSideItem() {
        String strText = "";
        int barWbFlag = Sprites.IC_WB_AUTO;

        if (mSideButtons != null && mSideButtons.length > 0) {
            // Labels items 1 to 5 only; item 0 keeps its current text.
            for (int index = 1; index < mSideButtons.length; index++) {
                switch (index) {
                    case 1:
                        strText = ProSettingWheelUI.mMapKey2Resource
                                .get("EXP");
                        break;
                    case 2:
                        strText = ProSettingWheelUI.mMapKey2Resource.get("ISO");
                        break;
                    case 3:
                        strText = ProSettingWheelUI.mMapKey2Resource
                                .get("SHUTTER");
                        break;
                    case 4:
                        // Item 4 shows the pro_side_bar_auto string as text when
                        // ProSettingWheelUI.mBarWbFlag is IC_WB_AUTO. Otherwise it switches off
                        // text and takes its icon from that flag.
                        if (ProSettingWheelUI.mBarWbFlag == Sprites.IC_WB_AUTO) {
                            strText = CameraApp.getInstance().getString(
                                    R.string.pro_side_bar_auto);
                            mSideButtons[index].mSideItemTex.setIsNeedText(true);
                        } else {
                            mSideButtons[index].mSideItemTex.setIsNeedText(false);
                            barWbFlag = ProSettingWheelUI.mBarWbFlag;
                        }
                        break;
                    case 5:
                        strText = ProSettingWheelUI.mMapKey2Resource.get("MF");
                        break;
                }
                // Double-icon buttons put the label or icon below; other buttons replace their
                // text.
                if (mSideButtons[index].mSideItemTex.isDoubleIcon()) {
                    if (mSideButtons[index].mSideItemTex.isNeedText()) {
                        mSideButtons[index].mSideItemTex.setTextBelow(strText);
                    } else {
                        mSideButtons[index].mSideItemTex.setTextIconBelow(barWbFlag);
                    }

                } else {
                    mSideButtons[index].mSideItemTex.setText(strText);
                }
                // Re-enables the item but leaves its alpha as it is; a hidden item reappears only
                // through setSideBarItemPriv.
                mSideButtons[index].mDisable = false;
            }
        }
        // Positions are recomputed from the current tallest button.
        updateBtnsTextsPlacement();
    }

    public synchronized void setBackgroundColor(int argbColor) {
        mBgColor = argbColor;
        if (mLoaded) {
            mBackgroundTex.setColors(new int[] {
                    mBgColor, mBgColor, mBgColor, mBgColor
            });
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (super.onUiEvent(event)) {
            // The event is mapped into the bar's local space and offered to the buttons in order
            // until one consumes it. The mapped copy is then recycled.
            MotionEvent result = undoMotionEventTransforms(event);
            boolean b = false;
            for (SideBarHolder settingHolder : mSideButtons) {
                b = settingHolder.mSideItemTex.onUiEvent(result);
                if (b) {
                    break;
                }
            }
            result.recycle();
            return b;
        }
        return false;
    }

    /**
     * Hook for subclasses, called on every tap after the bar has updated its own selection state.
     */
    protected void onSingleTap(PointF uiPos, int pos) {
    }

    public void updateItemAlpha(boolean updateAlpha) {
        if (mSideButtons != null) {
            for (int index = 0; index < mSideButtons.length; index++) {
                // When index 0 was tapped, every item is re-enabled; otherwise all items except
                // the tapped one are, so only the tapped item can stay hidden.
                if (mClickIndex == 0) {
                    mSideButtons[index].mDisable = false;
                } else if (mClickIndex != index) {
                    mSideButtons[index].mDisable = false;
                }
                if (updateAlpha) {
                    setSideBarItemPriv(index);
                }
            }
        }
    }

    private void setSideBarItemPriv(int pos) {
        if (mLoaded) {
            // Disabled items get alpha 0 and the others get 1. The value is also stored, so later
            // setAlpha calls keep it. Nothing changes before loading.
            float alpha = mSideButtons[pos].mDisable ? mTransparent : mNotTransparent;
            mSideButtons[pos].mSideItemTex.setAlpha(alpha);
            mSideButtons[pos].mAlpha = alpha;
        }
    }

    /**
     * Updates only the stored factors; the button textures change on the next setAlpha.
     */
    public void resetSideBarAlpha(float alpha) {
        for (SideBarHolder setting : mSideButtons) {
            setting.mAlpha = alpha;
        }
    }

    /**
     * When a non-zero item was tapped earlier, this shows that item again and dispatches
     * SETTINGS_PRO_WHEEL_SELECTED. It does nothing after an item-0 tap, before any tap or without
     * a renderer.
     */
    private void enterSelectedState() {
        if (UNSPECIFIED != mClickIndex && (mClickIndex != 0)) {
            if (mRenderer != null) {
                mSideButtons[mClickIndex].mDisable = false;
                setSideBarItemPriv(mClickIndex);
                mRenderer.dispatchEvent(new Event(Event.ACTION.SETTINGS_PRO_WHEEL_SELECTED));
            }
        }
    }

    /**
     * Does nothing before loading; mViewSize is set whenever mLoaded is true, because loadTexture
     * requires it and unloadTexture clears both.
     */
    private synchronized void updateBtnsTextsPlacement() {
        if (mLoaded) {
            float height = getMaxHeight();
            float totalheight = 0;
            for (int index = 0; index < mCurrentSize; index++) {
                totalheight += height;
            }
            // Two thirds of the view height is shared out: the slots take mCurrentSize *
            // maxHeight, and the rest is split into 2 * mCurrentSize gaps, one above and one below
            // each item.
            float space = (mViewSize.height * 2 / 3 - totalheight) / (mCurrentSize * 2);
            // Starts at the bottom edge plus one gap plus a seventh of the height. Example: height
            // 2100 and five items of max height 200 give total 1000, space (1400 - 1000) / 10 =
            // 40, start -1050 + 40 + 300 = -710, and centers at -570, -290, -10, 270 and 550.
            float yPos = -mViewSize.height / 2F + space + mViewSize.height / 7;
            for (int index = 0; index < mCurrentSize; index++) {
                // Steps to the item's center; the second step moves past its far edge plus the
                // next gap, so centers are maxHeight + 2 * space apart.
                yPos += height / 2F + space;
                if (mSideButtons[index].mSideItemTex != null) {
                    mSideButtons[index].mSideItemTex.setPostTranslation(0, yPos, 0);
                    yPos += height / 2F + space;
                }
            }
        }
    }

    public void showOrHideSideBarMF() {
        if (mSideButtons[5] != null) {
            // Hides item 5 when ProSettingWheelUI.isFrontSupportMF() is false, and shows it again
            // only if this method hid it earlier.
            if (!ProSettingWheelUI.isFrontSupportMF()) {
                mIsDisableMFBar = true;
                mSideButtons[5].mSideItemTex.setVisibility(false);
            } else if (mIsDisableMFBar) {
                mSideButtons[5].mSideItemTex.setVisibility(true);
            }
        }
    }
}
