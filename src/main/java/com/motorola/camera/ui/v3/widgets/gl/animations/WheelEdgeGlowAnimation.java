package com.motorola.camera.ui.v3.widgets.gl.animations;

import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Edge glow that sets its alpha on every texture passed to startAnimation. The states run PULL,
 * PULL_DECAY, RECEDE, IDLE, or ABSORB, RECEDE, IDLE.
 */
public class WheelEdgeGlowAnimation extends Animation<Texture>
{
	private final static String TAG = WheelEdgeGlowAnimation.class.getSimpleName();

	private int mState = STATE_IDLE;
	private float mDuration;
	private long mStartTime;
	private float mGlowAlphaStart;
	private float mGlowAlphaFinish;
	private float mGlowAlpha;
	private final Interpolator mInterpolator;

	private static final float MAX_ALPHA = 1.f;

	private static final int RECEDE_TIME = 1000;
	private static final int PULL_TIME = 167;
	private static final int PULL_DECAY_TIME = 1000;

	private static final float PULL_DISTANCE_ALPHA_GLOW_FACTOR = 1.1f;
	private static final int VELOCITY_GLOW_FACTOR = 16;

	private static final int MIN_VELOCITY = 100;

	private static final float EPSILON = 0.001f;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_ABSORB = 2;
	private static final int STATE_RECEDE = 3;
	private static final int STATE_PULL_DECAY = 4;

	/**
	 * Construct a new WheelEdgeGlowAnimation.
	 */
	public WheelEdgeGlowAnimation(AnimationCallback callback)
	{
		super(callback);
		mInterpolator = new DecelerateInterpolator();
	}

	/**
	 * @return true if the glow is idle.
	 */
	public boolean isFinished()
	{
		return mState == STATE_IDLE;
	}

	/**
	 * Immediately return the glow to the idle state.
	 */
	public void finish()
	{
		mState = STATE_IDLE;
	}

	/**
	 * A user touched the gallery and pulled it in some direction. This effect applies to all
	 * the textures in this animation.
	 * 
	 * @param deltaDistance
	 *            The amount the list moved beyond its limits.
	 */
	public void onPull(float deltaDistance)
	{
		final long now = AnimationUtils.currentAnimationTimeMillis();

		mState = STATE_PULL;
		mStartTime = now;
		mDuration = PULL_TIME;
		// Alpha builds up over repeated pulls and is capped at MAX_ALPHA, e.g. 0.5 plus a delta of
		// 0.2 gives 0.5 + 0.22 = 0.72. Start equals finish, so the pull phase holds the alpha
		// steady for PULL_TIME.
		mGlowAlphaStart = mGlowAlpha = Math.min(MAX_ALPHA, mGlowAlpha
				+ Math.abs(deltaDistance) * PULL_DISTANCE_ALPHA_GLOW_FACTOR);
		mGlowAlphaFinish = mGlowAlpha;
	}

	/**
	 * A user touched the gallery, pulled, and released it.
	 */
	public void onRelease()
	{
		// Only a pull or pull decay is turned into a recede; an absorb or idle glow is left alone.
		if ((mState == STATE_PULL) || (mState == STATE_PULL_DECAY))
		{
			mState = STATE_RECEDE;
			mGlowAlphaStart = mGlowAlpha;
			mGlowAlphaFinish = 0.f;
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			mDuration = RECEDE_TIME;
		}
	}

	/**
	 * A user touched the gallery and flung it. This effect is absorbed by the effect view.
	 * 
	 * @param velocity
	 *            Velocity of the fling as it was on release.
	 */
	public void onAbsorb(int velocity)
	{
		mState = STATE_ABSORB;
		// The sign of the fling is dropped and the value is floored at MIN_VELOCITY. A velocity of
		// 1000 gives a duration of 0.1 + 30 = 30.1 ms.
		velocity = Math.max(MIN_VELOCITY, Math.abs(velocity));

		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mDuration = 0.1f + (velocity * 0.03f);

		// glow depends on velocity
		// values below the starting alpha shouldn't
		// decrease the alpha
		mGlowAlphaStart = 0.5f;
		// Velocity 1000 gives 1000 * 16 * 0.00001 = 0.16, which is raised to 0.5. Velocity 10000
		// gives 1.6, which is clamped to 1.
		mGlowAlphaFinish = Math.max(mGlowAlphaStart, Math.min(velocity * VELOCITY_GLOW_FACTOR
				* .00001f,
				1.f));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean animationUpdate(float[] mvpMatrix)
	{
		update();

		if (Util.VERBOSE)
			Log.v(TAG, "Setting glow state: " + mState + ", alpha: " + mGlowAlpha);

		for (Texture texture : getTextures())
			texture.setAlpha(mGlowAlpha);

		// True while the glow still needs frames.
		return mState != STATE_IDLE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startAnimation(Texture[] textures, int directionFlags)
	{
		setTextures(textures);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startAnimation(Texture textures, int directionFlags)
	{
		setTextures(new Texture[] { textures });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelAnimation()
	{
		super.cancelAnimation();
		// Back to idle so isFinished reports true.
		finish();
	}

	private void update()
	{
		final long time = AnimationUtils.currentAnimationTimeMillis();
		final float t = Math.min((time - mStartTime) / mDuration, 1.f);

		final float interp = mInterpolator.getInterpolation(t);

		mGlowAlpha = mGlowAlphaStart + (mGlowAlphaFinish - mGlowAlphaStart) * interp;

		// EPSILON lets a phase end on the frame where t reaches 1 despite float rounding. The
		// alpha was just computed at the finished phase's end value, so the next phase starts from
		// it.
		if (t >= 1.f - EPSILON)
		{
			// Time to start the next state
			switch (mState)
			{
			case STATE_ABSORB:
				mState = STATE_RECEDE;
				mStartTime = AnimationUtils.currentAnimationTimeMillis();
				mDuration = RECEDE_TIME;

				mGlowAlphaStart = mGlowAlpha;
				mGlowAlphaFinish = 0.f;
				break;

			case STATE_PULL:
				mState = STATE_PULL_DECAY;
				mStartTime = AnimationUtils.currentAnimationTimeMillis();
				mDuration = PULL_DECAY_TIME;

				mGlowAlphaStart = mGlowAlpha;
				mGlowAlphaFinish = 0.f;
				break;

			// Time and alpha endpoints are not reset here. On the next update t is still at least
			// 1 and alpha stays at 0, so the glow goes straight to IDLE.
			case STATE_PULL_DECAY:
				mState = STATE_RECEDE;
				break;

			case STATE_RECEDE:
				mState = STATE_IDLE;
				break;
			}
		}
	}
}
