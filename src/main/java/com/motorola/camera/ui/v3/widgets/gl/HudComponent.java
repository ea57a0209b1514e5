/*
 * Slides a HUD panel between an on-screen spot and an off-screen spot at the same height, governed
 * by a feature flag, and passes continuous-autofocus lens-movement changes to it. On texture load
 * the panel is hidden at the closed spot; if the feature is enabled it slides open and the
 * autofocus-move listener is added, while ERROR and CLOSE slide it shut. Preview-start and
 * mode-change states refresh the panel from UI settings and re-add the listener, and leaving
 * DEBUG_UI re-reads the flag to open or close it. Every slide uses animation id 1, so a new slide
 * cancels the one before.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.HudTexture;

/**
 * HUD camera component
 *
 */
public class HudComponent extends iGlComponent {

	// Vertical offset above the bottom edge, in dp
	private static final float RECORD_BTN_OFFSET = 85f;
	private static final float SLIDE_VELOCITY = 1.0f;

	private static final String TAG = HudComponent.class.getSimpleName();

	private HudTexture mHudTexture;

	private AnimationTracker mAnimationTracker = new AnimationTracker();

	protected HudComponent(iTextureManager textureManager, iRenderer renderer) {
		super(textureManager, renderer);
		mHudTexture = new HudTexture(mRenderer);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public synchronized boolean loadTexturesDeferred() {
		if (Util.VERBOSE) Log.v(TAG, "loadTexturesDeferred");
		mHudTexture.loadTexture();
		mHudTexture.setVisibility(false);
		// Placed at the closed spot first so an opening slide begins off screen; onRotate then
		// applies the current orientation.
		mHudTexture.setPostTranslation(getScreenPosition(Position.CLOSE));
		onRotate(mOrientation); // Make sure we are in the right place.

		if (isFeatureEnabled()) {
			slide(Position.OPEN);
			setupCafListener(true);
		}

		onDebugConfigChange();

		return true;
	}

	@Override
	protected synchronized void unloadTextures() {
		if (Util.VERBOSE) Log.v(TAG, "unloadTextures");
		if (isTexInitialized()) {
			mHudTexture.unloadTexture();
			setupCafListener(false);
		}
	}

	@Override
	public boolean onPreDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
			// Advances any running slide before the panel's visibility flag is returned.
			mAnimationTracker.animationUpdate(viewMatrix);
			return mHudTexture.mVisible;
	}

	@Override
	public void onDrawFbo(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
		// Both the FBO pass and the normal pass use the origin view matrix rather than the frame's
		// viewMatrix.
		mHudTexture.drawFbo(CameraPreview.getViewMatrixOrigin(), hudProjection);
	}

	@Override
	public synchronized void onDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
		mHudTexture.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
	}

	@Override
	public synchronized void onSurfaceChanged(PreviewSize viewSize) {
		// Nothing yet.
	}

	@Override
	public void onCameraStateEntry(States stateEntry) {
		switch (stateEntry) {
		case SWITCH_START_PREVIEW:
		case INIT_START_PREVIEW:
		case VID_PRE_START_PREVIEW:
		case VID_POST_START_PREVIEW:
		case MODE_CHANGING_SETUP:
			synchronized (this) {
				if (isTexInitialized()) {
					mHudTexture.updateFromUiSettings();
					setupCafListener(true);
				}
			}
			break;
		case SETTINGS_UPDATE_PARAMS:
		case VID_POSTCAPTURE_CLEANUP:
		case MS_POSTCAPTURE_CLEANUP:
			// These states only re-add the listener; the panel is not refreshed from UI settings
			// here.
			setupCafListener(true);
			break;
		case ERROR:
		case CLOSE:
			synchronized (this) {
				if (isTexInitialized()) {
					if (isFeatureEnabled()) {
						slide(Position.CLOSE);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCameraStateExit(States stateExit) {
		if (States.DEBUG_UI.equals(stateExit)) {
			onDebugConfigChange();
		} else if (States.SPECIAL_UPDATE_PARAMETERS == stateExit) {
			synchronized (this) {
				if (isTexInitialized()) {
					mHudTexture.updateFromUiSettings();
					setupCafListener(true);
				}
			}
		}
	}

	/**
	 * There are three cases: a visible panel with the flag off slides closed and drops the
	 * listener; a hidden panel with the flag on slides open and adds the listener; otherwise
	 * visibility is simply set to match the flag.
	 */
	private synchronized void onDebugConfigChange() {
		if (mHudTexture != null) {
			boolean featureEnabled = isFeatureEnabled();
			if (mHudTexture.isVisible() && !featureEnabled) {
				slide(Position.CLOSE);
				setupCafListener(false);
			} else if (!mHudTexture.isVisible() && featureEnabled) {
				slide(Position.OPEN);
				setupCafListener(true);
			} else {
				mHudTexture.setVisibility(isFeatureEnabled());
			}

			mHudTexture.onDebugFeatureChange();
		}
	}

	private boolean isFeatureEnabled() {
		return FeatureConfig.getBoolean(R.string.feature_hud_ui,
				R.bool.pref_camera_hud_ui_default);
	}

	/**
	 * The animation runs from the opposite spot to the target, so OPEN moves from the closed spot
	 * to the open one. The panel turns visible at the start of an opening slide and invisible at
	 * the end of a closing slide, so it is drawn for the whole motion. Continuous rendering starts
	 * at once and ends when the slide finishes.
	 */
	private synchronized void slide(final Position position) {
		if (Util.VERBOSE) Log.v(TAG, "slide: " + position);
		mAnimationTracker.cancelAnimation(1);

		TranslateAnimation transAnim = new TranslateAnimation(new AnimationCallbackAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mHudTexture != null && position == Position.OPEN) {
					mHudTexture.setVisibility(true);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mHudTexture != null && position == Position.CLOSE) {
					mHudTexture.setVisibility(false);
				}
				mRenderer.requestRenderWhenDirty(HudComponent.this);
			}
		}, SLIDE_VELOCITY, position == Position.OPEN ? getScreenPosition(Position.CLOSE)
				: getScreenPosition(Position.OPEN),
					position == Position.OPEN ? getScreenPosition(Position.OPEN)
								  : getScreenPosition(Position.CLOSE));

		transAnim.startAnimation(mHudTexture, mOrientation);
		mAnimationTracker.addAnimation(transAnim, 1);
		mRenderer.requestRenderContinuesly(this);
	}

	/**
	 * With the origin at the view centre, x is half the view width minus half the panel width for
	 * OPEN and plus half for CLOSE: width 1080 and panel 300 give 390 open and 690 closed. y puts
	 * the panel's lower edge at -height/2, then raises it by 85 dp, plus the nav-bar height when a
	 * soft TSB is present. Height 1920, panel 200, density 3 and no nav bar give
	 * -960+100+255=-605; z is always -1.
	 */
	private Vector3F getScreenPosition(Position entry) {
		Vector3F retVal = new Vector3F();

		PointF layoutSize = mHudTexture.getLayoutSize();

		float edgeWidth = mViewSize.width / 2f
				- (entry == Position.OPEN ? layoutSize.x / 2 : -(layoutSize.x / 2));

		float yTop = -mViewSize.height / 2f + layoutSize.y / 2;

		CameraApp app = CameraApp.getInstance();
		float yAdjust = app.hasSoftTSB() ?
				mRenderer.getNavBarSize().y : 0;

		retVal.set(edgeWidth, yAdjust + yTop + RECORD_BTN_OFFSET * mRenderer.getSurfaceDensity(), -1);

		return retVal;
	}

	private synchronized void setupCafListener(boolean enable) {
		if (enable) {
            CameraService.addAutoFocusMoveListener(mCAFListener);
        } else {
            CameraService.removeAutoFocusMoveListener(mCAFListener);
        }
	}

	private enum Position {
		OPEN, CLOSE
	}

	/**
	 * Passes on only changes in lens movement. mLastValue starts false, so an initial false
	 * callback is dropped, and it updates even when the feature is off and nothing is forwarded.
	 */
	private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {
		private boolean mLastValue = false;
		@Override
		public void onEventCallback(int what, Boolean value) {
			if (mLastValue != value) {
				mLastValue = value;
				if (mHudTexture != null && isFeatureEnabled()) {
                    mHudTexture.updateLensMovement(value);
                }
			}
		};
	};
}
