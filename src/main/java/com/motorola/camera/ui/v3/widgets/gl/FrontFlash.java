/*
 * Lights the screen as a front-camera flash by fading in a full-screen mask whose padding is
 * filled with FLASH_COLOR, raising screen brightness while it shows. Camera state entries drive
 * it: INIT_OPEN_CAMERA saves the current brightness, and SS_PRECAPTURE_SETUP tags the state data
 * with FRONT_FLASH and schedules a fade-in when the flash is on or auto has decided to fire.
 * Leaving SS_CAPTURE, or entering ERROR, CLOSE or EXIT, restores brightness and hides the mask,
 * but only after a show has started, as recorded in mFlashFired. Lux readings from the Notifier
 * feed checkAuto, which recomputes mAutoShouldFire from the settings and the latest lux value.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.PaddedResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Region;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Front flash component
 *
 */
public class FrontFlash extends iGlComponent implements Notifier.Listener {
	/**
	 * Holds the fade-in under id 1, so a new show cancels one still running; onPreDraw advances it
	 * every frame.
	 */
	protected AnimationTracker mAnimationTracker = new AnimationTracker();

	private static final String TAG = FrontFlash.class.getSimpleName();
	private PaddedResourceTexture mTexture;

	private static final long FADE_DURATION = 300;
	private static final float FADE_MAX_ALPHA = 0.8f;
	private static final float FULL_BRIGHTNESS = 1.0f;
	/**
	 * ARGB colour painted behind the mask sprite, so it fills the padding computed in
	 * setFlashPadding.
	 */
	private static final int FLASH_COLOR = 0xffffd8b7;

	/**
	 * Starts at Integer.MAX_VALUE, so until the first lux reading arrives the check mLux < 16
	 * fails and auto never fires.
	 */
	private int mLux = Integer.MAX_VALUE;
	private boolean mAutoShouldFire;
	private boolean mFlashFired;
	/**
	 * Read on INIT_OPEN_CAMERA, before any flash raises brightness, and written back by hideFlash.
	 */
	private float mStoredBrightness;

	/**
	 * Auto fires only for readings strictly below this value; a reading of exactly 16 does not
	 * fire.
	 */
	private static final int MIN_LUX_FOR_FLASH = 16;

	public static final String FRONT_FLASH = "FRONT_FLASH";

	protected FrontFlash(iTextureManager textureManager, iRenderer renderer) {
		super(textureManager, renderer);
		mTexture = new PaddedResourceTexture(mRenderer);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public synchronized boolean loadTexturesDeferred() {
		// The mask starts hidden at alpha 0 and appears only through animateShow. The lux listener
		// is added here and removed in unloadTextures, so lux updates arrive only while the
		// textures are loaded.
		mTexture.loadTexture();
		mTexture.setResource(Sprites.IC_SW_FLASH_MASK);
		mTexture.setMask(true);
		mTexture.setVisibility(false);
		mTexture.setAlpha(0.0f);
		mTexture.setDisplayOrientation(mOrientation);
		mTexture.setRotation(mOrientation, 0f, 0f, 1f);

		mTexture.setBackgroundColor(FLASH_COLOR);

		setFlashPadding();
		Notifier.getInstance().addListener(
				Notifier.TYPE.ENV_LUX_INTPART, FrontFlash.this);

		return true;
	}

	@Override
	protected synchronized void unloadTextures() {
		if (isTexInitialized()) {
			mTexture.unloadTexture();
			Notifier.getInstance().removeListener(
					Notifier.TYPE.ENV_LUX_INTPART, FrontFlash.this);
		}
	}

	@Override
	public boolean onPreDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {

		mAnimationTracker.animationUpdate(viewMatrix);

		return mTexture.mVisible;
	}

	@Override
	public void onSurfaceChanged(PreviewSize viewSize) {
		setFlashPadding();
	}

	@Override
	public void onRotate(int deg) {
		super.onRotate(deg);
		if (isTexInitialized()) {
			mTexture.setRotation(deg, 0f, 0f, 1f);
			setFlashPadding();
		}
	}

	@Override
	public synchronized void onDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
		mTexture.draw(viewMatrix, hudProjection);
	}

	@Override
	public void onCameraStateEntry(States stateEntry) {
		switch (stateEntry) {
		case INIT_OPEN_CAMERA:
			mStoredBrightness = mRenderer.getScreenBrightness();

			break;
		case SS_PRECAPTURE_SETUP:
			if (isTexInitialized() && isFrontFlashEnabled()) {
				if (Util.DEBUG)
					Log.d(TAG, "show");

				// Any existing Bundle is reused and only gains the key, so other state data
				// survives; a one-entry Bundle is created when there is none.
				Bundle bdl = (Bundle) stateEntry.getStateData();
				if (bdl == null) {
					bdl = new Bundle(1);
				}
				bdl.putBoolean(FRONT_FLASH, true);
				stateEntry.setStateData(bdl);

				// Show the flash shortly after the capture setup
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						animateShow(mTexture);

					}
				}, 100);
			}
			break;
		case SWITCH_CAMERA_CLOSE:
			// Camera switch being requested, cancel any pending auto flash
			mAutoShouldFire = false;
			break;
		case INIT_START_PREVIEW:
		case SWITCH_START_PREVIEW:
		case SETTINGS_UPDATE_START_PREVIEW:
		case SETTINGS_UPDATE_PARAMS:
			// Recomputed from the current settings and the last lux value whenever preview
			// (re)starts or parameters change.
			mAutoShouldFire = false;
			checkAuto();
			break;
		case ERROR:
		case CLOSE:
		case EXIT:
			// The check on mFlashFired means brightness is only reset to the stored value when a
			// show actually started.
			if (isTexInitialized() && mFlashFired) {
				hideFlash();
			}
			mAutoShouldFire = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onCameraStateExit(States stateExit) {
		// Hiding waits for the exit from SS_CAPTURE, so the mask stays lit for the whole capture
		// state.
		if (isTexInitialized() && States.SS_CAPTURE.equals(stateExit)) {
			if (mFlashFired) {
				hideFlash();
			}
		}
	}

	private boolean isFrontFlashEnabled() {
		AppSettings settings = CameraApp.getInstance().getSettings();
		FlashSetting frontFlashSetting = settings.getFlashSetting();

		// Enabled when the SW_TYPE flash setting is "on", or when auto mode has decided the
		// light is low enough.
		return ("on".equals(frontFlashSetting.getValue()) && frontFlashSetting
				.getType() == FlashSetting.SW_TYPE) || mAutoShouldFire;
	}

	/**
	 * Skips when the mask is already visible with alpha within 1e-5 of 0.8, i.e. fully shown.
	 * Otherwise it cancels any running fade, sets full brightness and fades from the current alpha
	 * to 0.8 over 300 ms with deceleration; for example, a hidden mask goes 0.0 to 0.8. The
	 * texture becomes visible only when the animation starts, while mFlashFired is set as soon as
	 * the animation is queued.
	 */
	private synchronized void animateShow(final Texture texture) {
		if (isTexInitialized()
				&& !(texture.isVisible() && Math.abs(texture.getAlpha()
						- FADE_MAX_ALPHA) < 1e-05)) {
			mAnimationTracker.cancelAnimation(1);
			mRenderer.setScreenBrightness(FULL_BRIGHTNESS);

			FadeAnimation fade = new FadeAnimation(new AnimationCallbackAdapter() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Visibility is changed under the component lock, the same lock held by
					// onDraw.
					synchronized (FrontFlash.this) {
						texture.setVisibility(true);
					}
					mRenderer.requestRenderContinuesly(FrontFlash.this);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mRenderer.requestRenderWhenDirty(FrontFlash.this);
				}
			}, FADE_DURATION, texture.getAlpha(), FADE_MAX_ALPHA,
					Animation.RepeatMode.RESTART, 0);

			fade.setInterpolator(new DecelerateInterpolator());

			fade.startAnimation(texture, mOrientation);
			mAnimationTracker
					.addAnimation(fade, 1);
			mFlashFired = true;
		}
	}

	/**
	 * Alpha is reset to 0 so that the next animateShow fades up from zero rather than from the
	 * last value.
	 */
	private synchronized void hideFlash() {
		if (Util.DEBUG)
			Log.d(TAG, "hide");
		mRenderer.setScreenBrightness(mStoredBrightness);
		mTexture.setVisibility(false);
		mTexture.setAlpha(0.0f);
		mFlashFired = false;
	}

	@Override
	public void onUpdate(Notifier.TYPE type, Object bundle) {
		mLux = (Integer) bundle;
		checkAuto();
	}

	private void checkAuto() {
		AppSettings settings = CameraApp.getInstance().getSettings();
		FlashSetting frontFlashSetting = settings.getFlashSetting();

		// Auto applies only when the camera faces front, HDR is not "on" and the SW_TYPE flash
		// setting is "auto".
		boolean frontFlashAuto = (Camera.CameraInfo.CAMERA_FACING_FRONT == settings
				.getCameraFacingSetting().getValue().intValue())
				&& !"on".equals(settings.getHdrSetting().getValue())
				&& "auto".equals(frontFlashSetting.getValue())
				&& FlashSetting.SW_TYPE == frontFlashSetting.getType();

		// Example: front camera, HDR off, software flash set to auto and lux 10 gives true; lux
		// 16, or the initial Integer.MAX_VALUE, gives false.
		mAutoShouldFire = frontFlashAuto && mLux < MIN_LUX_FOR_FLASH;

		if (Util.VERBOSE)
			Log.v(TAG, "checkAuto -> mAutoShouldFile:" + mAutoShouldFire
					+ " = frontFlashAuto:" + frontFlashAuto
					+ " && LUX:" + mLux + "<" + MIN_LUX_FOR_FLASH);
	}

	/**
	 * At 90 or 270 degrees the view's width and height are swapped to match the rotated texture.
	 * Each side gets half of the leftover space, divided by surface density. Example: a 1080x1920
	 * view at 0 degrees, a 400x400 sprite and density 3 give side (1080-400)/6 ≈ 113.3 and top
	 * (1920-400)/6 ≈ 253.3.
	 */
	private void setFlashPadding() {
		PointF displayDimensions = mTexture.getScaledSize();
		float renderScale = mRenderer.getSurfaceDensity();
		int renderedHeight = (mOrientation == 0 || mOrientation == 180) ? mViewSize.height
				: mViewSize.width;
		int renderedWidth = (mOrientation == 0 || mOrientation == 180) ? mViewSize.width
				: mViewSize.height;

		float top = (renderedHeight - displayDimensions.y)
				/ (2 * renderScale);
		float side = (renderedWidth - displayDimensions.x)
				/ (2 * renderScale);
		Region pad = new Region(side, top, side, top);
		mTexture.setPadding(pad);
	}

}
