/*
 * Shows a hold-steady prompt while an HDR or low-light capture runs: a translucent circle in the
 * action-bar colour, an HDR or low-light icon, a spinning ring and a text label. An HDR_START or
 * LOW_LIGHT_START notification picks the icon, places the parts for the current orientation and
 * starts an endless ring rotation. Leaving SS_CAPTURE, or entering ERROR or CLOSE, hides
 * everything and cancels the spin. The circle's visibility serves as the shown flag: onPreDraw
 * advances animations and onDraw draws the four textures only while the circle is visible.
 * Notifier listeners are added when the textures load and removed when they unload.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.RectF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.CircleTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

/**
 * Keep the phone steady indicator
 *
 */
public class HoldSteadyIndicator extends iGlComponent
		implements CameraStateListener, Notifier.Listener {

	private static final String TAG = HoldSteadyIndicator.class.getSimpleName();

	// Background uses the color of the top action bar
	private static final int BG_COLOR = CameraApp.getInstance()
			.getColor(R.color.action_bar_background);

	public static final String TIME_MS = "time_ms";

	/**
	 * Diameter in dp. Loading scales the circle by CIRCLE_SIZE * density / 2, so at density 3 the
	 * scale is 112.5 on x and y.
	 */
	private static final float CIRCLE_SIZE = 75f;
	private static final float ALPHA = 0.6f;
	private static final float TEXT_SIZE = 16f;
	private static final float TEXT_TO_ICON_PADDING = 30f;
	/**
	 * Milliseconds for one full 360-degree turn of the ring.
	 */
	private static final long ROTATION_TIME = 2000l;

	private CircleTexture mBackground;
	private ResourceTexture mIcon;
	private ResourceTexture mRing;
	private TextTexture mTextTexture;
	// Surface density, saved when the textures are loaded
	private float mDensity;

	private AnimationTracker mAnimationTracker = new AnimationTracker();

	protected HoldSteadyIndicator(iTextureManager textureManager, iRenderer renderer) {
		super(textureManager, renderer);
		mBackground = new CircleTexture(mRenderer, new int [] {BG_COLOR, BG_COLOR, BG_COLOR, BG_COLOR},
				false);
		mIcon = new ResourceTexture(renderer, Sprites.IC_HDR_ON);
		mRing = new ResourceTexture(renderer, Sprites.HOLD_STEADY_RING);
		mTextTexture = new TextTexture(renderer,
				CameraApp.getInstance().getString(R.string.dialog_hold_steady),
				TEXT_SIZE, Color.WHITE, 0);
		mTextTexture.setShadowLayer(1, 1, 1, Color.BLACK);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void onCameraStateEntry(States stateEntry) {
		switch (stateEntry) {
		case ERROR:
		case CLOSE:
			setVisible(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCameraStateExit(States stateExit) {
		if (stateExit.equals(States.SS_CAPTURE)) {
			setVisible(false);
		}
	}

	@Override
	public synchronized boolean loadTexturesDeferred() {
		// Density is captured only here, so updateTranslations needs loaded textures;
		// onSurfaceChanged checks isTexInitialized for this reason.
		mDensity = mRenderer.getSurfaceDensity();
		mBackground.loadTexture();
		mBackground.setPostScale(
				CIRCLE_SIZE * mDensity / 2, CIRCLE_SIZE * mDensity / 2, 1f);
		mIcon.loadTexture();
		mRing.loadTexture();
		mIcon.setAlpha(ALPHA);
		mRing.setAlpha(ALPHA);
		mTextTexture.loadTexture();
		// Starting hidden also cancels any tracked animations.
		setVisible(false);
		Notifier.getInstance().addListener(Notifier.TYPE.HDR_START, this);
		Notifier.getInstance().addListener(Notifier.TYPE.LOW_LIGHT_START, this);
		return true;
	}

	/**
	 * The icon, ring and label are pre-rotated by the orientation. In portrait the circle sits a
	 * quarter of the view height from centre, negated for 180, and the label moves back toward
	 * centre by the circle radius plus 30 dp. For example, height 1920, density 3 and orientation
	 * 0 put the circle at y=480 and the label at 480-112.5-90=277.5. In landscape the circle is
	 * offset by half the gap between view height and preview height, and the label is shifted
	 * along x instead.
	 */
	void updateTranslations() {
		boolean isPortrait = mOrientation == 0 || mOrientation == 180;
		float transDir = mOrientation == 180 || mOrientation == 270 ? -1f
				: 1f;

		mIcon.setPreRotation(new Rotation(mOrientation, 0, 0,
				1f));
		mRing.setPreRotation(new Rotation(mOrientation, 0, 0,
				1f));
		mTextTexture.setPreRotation(new Rotation(mOrientation, 0, 0,
				1f));

		if (isPortrait) {
			mBackground.setPostTranslation(0,
					(float) mViewSize.height * transDir / 4, 0);
			mTextTexture
					.setPostTranslation(
							0,
							(mViewSize.height / 4f - CIRCLE_SIZE * mDensity / 2 - TEXT_TO_ICON_PADDING
									* mDensity)
									* transDir, 0);
		} else {
			RectF previewBounds = new RectF(CameraApp.getInstance()
					.getPreviewRect());
			float edgeWidth = (mViewSize.height - previewBounds.height()) / 2;
			mBackground.setPostTranslation(0, edgeWidth, 0);
			mTextTexture
					.setPostTranslation(
							(CIRCLE_SIZE * mDensity / 2 + TEXT_TO_ICON_PADDING
									* mDensity)
									* transDir, edgeWidth, 0);
		}

		// Copied after the circle is placed, so the icon and ring stay centred on it in both
		// branches.
		mIcon.setPostTranslation(mBackground.getPostTranslation());
		mRing.setPostTranslation(mBackground.getPostTranslation());
	}

	@Override
	protected synchronized void unloadTextures() {
		if (this.isTexInitialized()) {
			Notifier.getInstance().removeListener(Notifier.TYPE.HDR_START, this);
			Notifier.getInstance().removeListener(Notifier.TYPE.LOW_LIGHT_START, this);
			mBackground.unloadTexture();
			mIcon.unloadTexture();
			mRing.unloadTexture();
			mTextTexture.unloadTexture();
		}
	}

	/**
	 * Showing creates a spin from 360 to 0 degrees every 2 s that repeats without end and is
	 * tracked under id 0; hiding cancels every tracked animation. The four textures always switch
	 * visibility together.
	 */
	private void setVisible(boolean visible) {
		if (visible) {
			GeneralAnimation spinRing = new GeneralAnimation(
					new GeneralAnimation.GeneralAnimationCallback() {

						@Override
						public void onAnimationStart(Animation animation) {
							mRenderer.requestRenderContinuesly(
									HoldSteadyIndicator.this);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mRenderer.requestRenderWhenDirty(
									HoldSteadyIndicator.this);
						}

						@Override
						public void applyValue(Animation animation,
								float value) {
							// The animated angle turns the ring about the z axis after its
							// translation.
							mRing.setPostRotation(
									new Rotation(value, 0, 0,
											1f));
						}
					},
					ROTATION_TIME, 360f, 0, Animation.RepeatMode.RESTART,
					Animation.INFINITE);
			spinRing.startAnimation(mRing, mOrientation);
			mAnimationTracker.addAnimation(spinRing, 0);
		} else {
			mAnimationTracker.cancelAnimations();
		}
		mBackground.setVisibility(visible);
		mIcon.setVisibility(visible);
		mRing.setVisibility(visible);
		mTextTexture.setVisibility(visible);
	}

	@Override
	public boolean onPreDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
		boolean motionExist = false;
		// Animations advance only while the indicator is shown, and the return value reports
		// whether it is showing.
		if (mBackground.isVisible()) {
			mAnimationTracker.animationUpdate(viewMatrix);
			motionExist = true;
		}
		return motionExist;
	}

	@Override
	public void onSurfaceChanged(PreviewSize viewSize) {
		if (isTexInitialized()) {
			updateTranslations();
		}
	}

	@Override
	public synchronized void onDraw(final float[] viewMatrix,
			float[] cameraProjection, final float[] hudProjection) {
		if (mBackground.isVisible()) {
			// Drawn with CameraPreview's origin view matrix instead of the frame's viewMatrix.
			mBackground.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
			mIcon.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
			mRing.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
			mTextTexture.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
		}
	}

	@Override
	public void onUpdate(Notifier.TYPE type, Object bundle) {
		switch (type) {
		case HDR_START:
		case LOW_LIGHT_START:
			// The icon follows the notification type, and positions are recomputed before showing
			// so the current orientation applies.
			mIcon.setResource(type == Notifier.TYPE.HDR_START ? Sprites.IC_HDR_ON
					: Sprites.IC_LOW_LIGHT);
			updateTranslations();
			setVisible(true);
			break;
		default:
			break;
		}
	}

}
