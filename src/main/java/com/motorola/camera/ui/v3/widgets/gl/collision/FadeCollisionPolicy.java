package com.motorola.camera.ui.v3.widgets.gl.collision;

import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Base class for creating collision policies which fade a component hierarchy and is responsible
 * for disabling clicks on the hierarchy.
 * <p>
 * The degree of fading is based on a maximum of the specified padding. Elements within this padding
 * begin to fade as they get closer to intersecting a hierarchy. The padding is adjusted based on
 * the surface density of the renderer hosting this hierarchy.
 */
public abstract class FadeCollisionPolicy extends CollisionPolicy
{

	private static final float DEFAULT_FADE_PADDING = 20;

	/**
	 * Threshold for alpha values where the hierarchy will be unclickable if the alpha falls
	 * below this value.
	 */
	private static final float CLICK_DISABLE_THRESHOLD = 0.2f;

	private float mPadding;
	private boolean mClickEnable;

	public FadeCollisionPolicy()
	{
		this(DEFAULT_FADE_PADDING);
	}

	/**
	 * Create a new FadeCollisionPolicy with the specified padding around the Texture component in
	 * the hierarchy.
	 * 
	 * @param padding
	 *            padding around the Texture, scaled by the surface density.
	 */
	public FadeCollisionPolicy(float padding)
	{
		mPadding = padding;
		mClickEnable = true;
	}

	/**
	 * Set the padding around the Texture component of the hierarchy.
	 * 
	 * @param padding
	 *            padding around the Texture, scaled by the surface density.
	 */
	public void setPadding(float padding)
	{
		mPadding = padding;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCollisionCheck(iGlComponent self, RectWrapper other)
	{
		Texture texture = getTexture();
		RectWrapper rect = texture.getRect();

		// default alpha
		float alpha = 1.f;
		boolean result = false;

		// Only overlap with the unpadded rect counts as a collision, and it makes the hierarchy
		// fully transparent.
		if (RectWrapper.intersects(rect, other))
		{
			// Fully transparent
			result = true;
			alpha = 0;
		}
		else
		{
			// Same density scaling as the block policy, e.g. 20 at density 2 is 40.
			final float padding = mPadding * texture.getRenderer().getSurfaceDensity();
			rect.inset(-padding, -padding);

			// Partially transparent!
			if (rect.intersect(other))
			{
				// Alpha falls linearly with the smaller side of rect after intersect. With padding
				// 40 and a smaller side of 10, alpha is 0.75.
				alpha = 1.0f - Math.min(rect.height(), rect.width()) / padding;
			}
		}

		applyAlpha(alpha);
		// Clicks turn off at alpha 0.2 or below, e.g. a smaller side of 32 or more with padding
		// 40.
		mClickEnable = alpha > CLICK_DISABLE_THRESHOLD;
		setClickEnable(mClickEnable);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isClickEnabled()
	{
		return mClickEnable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearCollision()
	{
		// Only the click flag is reset; the last applied alpha stays until the next check.
		mClickEnable = true;
	}

	/**
	 * Called during {@link #onCollisionCheck(iGlComponent, RectWrapper)} to modify the hierarchy's
	 * alpha. The alpha changes linearly based on the overlap between the other rect and the padded
	 * Texture rect.
	 * 
	 * @param alpha
	 *            of the hierarchy specified by {@link #getTexture()}
	 */
	protected abstract void applyAlpha(float alpha);

	/**
	 * Used in {@link #onCollisionCheck(iGlComponent, RectWrapper)} to determine if the other rect
	 * has crossed the border of the hierarchy.
	 * 
	 * @return the {@link Texture} component in this hierarchy.
	 */
	protected abstract Texture getTexture();

	/**
	 * Set whether click events should occur for this hierarchy.
	 * 
	 * @param clickable
	 *            true if this hierarchy should be clickable; otherwise false.
	 */
	protected abstract void setClickEnable(boolean clickable);
}
