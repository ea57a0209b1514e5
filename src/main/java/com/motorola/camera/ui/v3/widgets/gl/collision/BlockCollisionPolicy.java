package com.motorola.camera.ui.v3.widgets.gl.collision;

import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Base class for creating collision policies which block or disable another component based on a
 * collision.
 */
public abstract class BlockCollisionPolicy extends CollisionPolicy
{

	/**
	 * Unscaled padding; it is multiplied by the surface density at each check.
	 */
	private static final float DEFAULT_PADDING = 20;

	private float mPadding;

	public BlockCollisionPolicy()
	{
		mPadding = DEFAULT_PADDING;
	}

	/**
	 * Create a new BlockCollisionPolicy with the specified padding around the hierarchy's Texture
	 * for all {@link #getTexture() texture components}.
	 * 
	 * @param padding
	 *            padding around the Texture, scaled by the surface density.
	 */
	public BlockCollisionPolicy(float padding)
	{
		mPadding = padding;
	}

	/**
	 * Set the padding added to the hierarchy's Texture for all {@link #getTexture() texture
	 * components}.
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
		final float padding = mPadding * texture.getRenderer().getSurfaceDensity();
		// A negative inset grows the rect on every side, e.g. padding 20 at density 2 adds 40 to
		// each edge.
		rect.inset(-padding, -padding);
		return RectWrapper.intersects(rect, other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isClickEnabled()
	{
		// Blocking never disables clicks on this hierarchy.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearCollision()
	{
		// Nothing to do
	}

	/**
	 * Retrieve the Texture component for this hierarchy.
	 * 
	 * @return The Texture component in this hierarchy of components.
	 */
	protected abstract Texture getTexture();
}
