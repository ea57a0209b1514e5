/*
 * Draws the pro-mode side bar of six icons as a GL component, fades it in and out as the camera
 * state machine changes state, and turns taps on its items into settings-wheel events. The
 * constructor fills the icon list and builds a texture whose tap callback sends
 * SETTINGS_PRO_WHEEL_OPENED with the tapped index. When the state machine enters that state, the
 * event's bundle decides whether the bar is shown or hidden. Fades are driven by an
 * AnimationTracker that onPreDraw advances each frame. The fade collision policy and the IDLE show
 * path share mMaxAlpha, so an alpha set by the policy caps the next fade-in.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.ProSettingWheelUI;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.collision.FadeCollisionPolicy;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ProSideBarTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Widget which displays the pro mode sidebar.
 * This widget handles its display and clicks.
 */
public class ProSideBar extends iGlComponent {
    private static final String TAG = ProSideBar.class.getSimpleName();

    /** Unique identifier for a DEFAULT ID of -1*/
    private static final int DEFAULT_ID = -1;

    /** Unique identifier for fade animations */
    private static final int ANIM_FADE_IN = 1;
    private static final int ANIM_FADE_OUT = 2;

    /** Duration of the fading animations */
    private static final long FADE_DURATION = 200;

    /** Background color for the side bar; fully transparent */
    private static final int BACKGROUND_COLOR = 0;

    /** Alpha for the sidebar */
    private static final float MIN_ALPHA = 0f;
    private static final float MAX_ALPHA = 1f;
    /**
     * Last alpha applied by the collision policy, reset to full when CLOSE is exited; entering
     * IDLE fades the bar up to this value instead of to full.
     */
    private float mMaxAlpha = MAX_ALPHA;

    /** Animation tracker */
    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /** Texture object */
    private ProSideBarTexture mTexture;

    /** Current selected index*/
    private int mIndex = DEFAULT_ID;

    /**
     * Number of side bar slots; it sizes mSideBarIcons and the texture, and a tap whose index is
     * at or above it is ignored.
     */
    private static final int M_SIDE_BAR_MAX_NUMBER = 6;
    private int []mSideBarIcons;

    /**
     * Dims the bar by storing the alpha in mMaxAlpha and applying it to the texture, and turns
     * clicks on or off; every callback uses mTexture, which is assigned before this policy is
     * installed in the constructor.
     */
    private FadeCollisionPolicy mFadeCollisionPolicy = new FadeCollisionPolicy() {
        @Override
        protected void applyAlpha(float alpha) {
            mMaxAlpha = alpha;
            mTexture.setAlpha(alpha);
        }

        @Override
        protected Texture getTexture() {
            return mTexture;
        }

        @Override
        protected void setClickEnable(boolean enabled) {
            mTexture.setClickable(enabled);
        }
    };


    /**
     * Constructor
     *
     * @param textureManager The appropriate {@link iTextureManager}
     * @param renderer The appropriate renderer reference
     */
    public ProSideBar(iTextureManager textureManager,
            iRenderer renderer) {
        super(textureManager, renderer);

        // Icons are filled before the texture is built; loadTexturesDeferred later passes this
        // array to it.
        initiSideBarContent();
        mTexture = new ProSideBarTexture(mRenderer, this, M_SIDE_BAR_MAX_NUMBER) {
            @Override
            protected void onSingleTap(PointF clickPoint, int index) {
                if(index < M_SIDE_BAR_MAX_NUMBER){
                    clickBarItem(index);
                }
            }
        };

        setCollisionPolicy(mFadeCollisionPolicy);
    }


    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean loadTexturesDeferred() {
        // The texture is loaded hidden and given the current orientation and icons; only a later
        // animateShow makes it visible.
        mTexture.setViewSize(mViewSize);
        mTexture.loadTexture();
        mTexture.setBackgroundColor(BACKGROUND_COLOR);
        mTexture.setIcons(mSideBarIcons);
        mTexture.setVisibility(false);
        mTexture.setDisplayOrientation(mOrientation);
        mTexture.updateSideItem();

        return true;
    }

    @Override
    protected void unloadTextures() {
        if (isTexInitialized()) {
            mTexture.unloadTexture();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
        case IDLE:
            // In pro mode the items are refreshed and then shown at mMaxAlpha. For example, if the
            // policy set 0.5, resetSideBarAlpha(1) still runs but updateItemAlpha is skipped and
            // the bar fades to 0.5. If the policy set 0, neither runs and the fade ends fully
            // transparent.
            if(ProSettingWheelUI.isProMode()) {

                if(mTexture!=null) {
                    mTexture.setDisplayOrientation(mOrientation);
                    mTexture.updateSideItem();

                    mTexture.showOrHideSideBarMF();
                    if(mMaxAlpha !=MIN_ALPHA) {
                        mTexture.resetSideBarAlpha(MAX_ALPHA);
                    }
                    if(mMaxAlpha == MAX_ALPHA) {
                        mTexture.updateItemAlpha(true);
                    }
                }
                animateShow(mMaxAlpha);
            }
            break;
        case VID_PAUSED:
        case VID_CAPTURING:
            // Entering video pause or capture clears the selected index back to DEFAULT_ID.
            if (mIndex != DEFAULT_ID) {
                mIndex = DEFAULT_ID;
            }
            break;
        case SPECIAL_UPDATE_PARAMETERS:
            if(ProSettingWheelUI.isProMode()){
                // The bundle is read from SETTINGS_PRO_WHEEL_OPENED, not from this state. The bar
                // fades out unless the bundle sets Reset_update_parameters, and a null bundle
                // leaves the bar as it is.
                Bundle bundle = (Bundle)States.SETTINGS_PRO_WHEEL_OPENED.getStateData();
                if (bundle != null &&!bundle.getBoolean("Reset_update_parameters")) {
                    animateHide();
                }
            }
            break;
        case SETTINGS_PRO_WHEEL_OPENED:
            if(ProSettingWheelUI.isProMode()){
                int curClickIndex = DEFAULT_ID;
                boolean needShow = true;
                Bundle bundle = (Bundle)state.getStateData();
                if (bundle != null) {
                    needShow = bundle.getBoolean("Need_Show");
                    curClickIndex = bundle.getInt("Current_click_index");
                }
                // Index 0 is the fold icon, the first slot filled in initiSideBarContent. A null
                // bundle keeps needShow true and the index at -1, so it takes this branch. This
                // branch hides the bar at once, without a fade, and only when the texture reports
                // it is wholly folded; otherwise the bar is left unchanged.
                if(!needShow ||  DEFAULT_ID == curClickIndex || 0 == curClickIndex){
                    if(mTexture!=null && mTexture.isWholeFold()) {
                        mTexture.setVisibility(false);
                    }
                }
                else{
                    if(mTexture!=null) {
                        mTexture.updateSideItem();
                    }
                    animateShow(MAX_ALPHA);
                }
            }
            break;
        case MODE_UI:
        case DRAG_GALLERY:
            // Mode switching and gallery dragging hide the bar immediately, without a fade.
            mTexture.setVisibility(false);
            break;
        case EXPOSURE_COMP_SET:
        case EXPOSURE_COMP_CANCEL_AUTO_FOCUS:
            mTexture.updateSideItem();
            break;
        case PANO_WAIT_FOR_MEMORY:
        case SS_PRE_KPI:
        case SETTINGS_DRAG_OPENING_START:
        case MS_CHECK_PRECONDITIONS:
        case BOUNCE_GALLERY_TAB:
        case BOUNCE_SETTING_TAB:
        case CAPTURE_TIMER:
        case SWITCH_CAMERA_CLOSE:
        case CLOSE:
        case ZOOM_START:
        case SETTING_BAR_LIST_OPENED:
            // Each state listed above fades the bar out.
            animateHide();
            break;
        default:
            // Nothing to do here
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case DTFE_DISABLE_ROI_CLEAR_AREAS:
            case SINGLE_TAP_FOCUS_START:
                mTexture.updateSideItem();
                break;
			case CLOSE:
                // Restoring full alpha here means the next IDLE entry shows the bar fully opaque,
                // even if the policy had dimmed it before the close.
                mMaxAlpha = MAX_ALPHA;
                break;
            default:
                // Nothing to do here
        }
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjectionMatrix,
                       float[] hudProjectionMatrix) {
        mTexture.draw(viewMatrix, hudProjectionMatrix);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjectionMatrix,
            float[] hudProjectionMatrix) {
        mTexture.onPreDraw(viewMatrix, hudProjectionMatrix);
        // Advances any running fade each frame; the returned visibility tells the renderer whether
        // onDraw is needed.
        mAnimationTracker.animationUpdate(viewMatrix);
        return mTexture.isVisible();
    }

    @Override
    public void onSurfaceChanged(final PreviewSize viewSize) {
        // The bar is positioned only after its texture is loaded. With a 1080-wide view and a
        // 120-wide bar, the x offset is 540 - 60 = 480 from the centre.
        if (isTexInitialized()) {
            // Align the bar to the right edge of the width, vertically centered.
            mTexture.setPostTranslation(viewSize.width/2f - mTexture.getLayoutSize().x/2, 0, 0);
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        return mTexture.onUiEvent(event);
    }

    @Override
    public void onRotate(int orientation) {
        super.onRotate(orientation);
        if (isTexInitialized()) {
            mTexture.setDisplayOrientation(orientation);
        }
    }

    @Override
    public Vector3F getPosition() {
        return mTexture.getPostTranslation();
    }

    @Override
    public PointF getLayoutSize() {
        return mTexture.getLayoutSize();
    }

    /**
     * Animates the sidebar becoming visible
     */
    public synchronized void animateShow(float maxAlpha) {
        if (isTexInitialized()) {
            // A running fade is cancelled so a show and a hide never compete. The new fade starts
            // from the texture's current alpha, so interrupting a fade-out continues smoothly from
            // that point.
            mAnimationTracker.cancelAnimations();

            // Configure Animation
            GeneralAnimation anim = new GeneralAnimation(
                    new GeneralAnimation.GeneralAnimationCallback() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(mTexture!=null){
                        mTexture.setVisibility(true);
                        // Clickability follows the collision policy rather than being forced on
                        // when the fade starts.
                        mTexture.setClickable(mCollisionPolicy.isClickEnabled());
                    }
                    // Continuous rendering lasts only for the fade; onAnimationEnd switches the
                    // renderer back to drawing when dirty.
                    mRenderer.requestRenderContinuesly(ProSideBar.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRenderer.requestRenderWhenDirty(ProSideBar.this);
                }

                @Override
                public void applyValue(Animation animation, float value) {
                    mTexture.setAlpha(value);
                }
            }, FADE_DURATION, mTexture.getAlpha(), maxAlpha,
            Animation.RepeatMode.RESTART, 0);

            anim.startAnimation(mTexture, mOrientation);
            mAnimationTracker.addAnimation(anim, ANIM_FADE_IN);
        }
    }

    /**
     * Animates hiding the sidebar
     */
    private synchronized void animateHide() {
        if (isTexInitialized()) {
            mAnimationTracker.cancelAnimations();

            // Configure Animation
            GeneralAnimation anim = new GeneralAnimation(
                    new GeneralAnimation.GeneralAnimationCallback() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mTexture.setClickable(false);
                    mRenderer.requestRenderContinuesly(ProSideBar.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide the texture on the handler thread
                    if(!animation.isCanceled()){
                        mHandler.post(new Runnable(){
                            public void run() {
                                synchronized (ProSideBar.this) {
                                    mTexture.setVisibility(false);
                                }
                            }
                        });
                    }

                    mRenderer.requestRenderWhenDirty(ProSideBar.this);
                }

                @Override
                public void applyValue(Animation animation, float value) {
                    mTexture.setAlpha(value);
                }
            }, FADE_DURATION, mTexture.getAlpha(), MIN_ALPHA,
            Animation.RepeatMode.RESTART, 0);

            anim.startAnimation(mTexture, mOrientation);
            mAnimationTracker.addAnimation(anim, ANIM_FADE_OUT);
        }
    }

    /**
     * Handle a sidebar item click.
     * @param index Index of the clicked item.
     */
    private void clickBarItem(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("Current_click_index", index);
        // A tap only sends the event. The bar is shown or hidden later, when the state machine
        // enters SETTINGS_PRO_WHEEL_OPENED and onCameraStateEntry reads the bundle's index.
        mRenderer.dispatchEvent(new Event(Event.ACTION.SETTINGS_PRO_WHEEL_OPENED, bundle));
    }

    /**
     * Initialize the sidebar options
     */
    private void initiSideBarContent(){
        // The order here sets the tap indexes: 0 fold, 1 exposure, 2 ISO, 3 shutter, 4 white
        // balance, 5 MF. The checks against index 0 in onCameraStateEntry rely on fold being
        // first.
        int index =0;
        mSideBarIcons = new int[M_SIDE_BAR_MAX_NUMBER];
        mSideBarIcons[index++] = Sprites.IC_PRO_FOLD;
        mSideBarIcons[index++] = Sprites.IC_SIDE_BAR_EXP;
        mSideBarIcons[index++] = Sprites.IC_SIDE_BAR_ISO;
        mSideBarIcons[index++] = Sprites.IC_SIDE_BAR_SHUTTER;
        mSideBarIcons[index++] = Sprites.IC_SIDE_BAR_WB;
        mSideBarIcons[index++] = Sprites.IC_SIDE_BAR_MF;
    }

    /**
     * Retrieves is the sidebar is visible
     * @return The visibility of sidebar
     */
    public boolean isVisible() {
        return mTexture.isVisible();
    }
}
