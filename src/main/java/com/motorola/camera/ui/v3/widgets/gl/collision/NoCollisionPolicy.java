package com.motorola.camera.ui.v3.widgets.gl.collision;

import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;

/**
 * Simple implementation of CollisionPolicy that allows component hierarchies to freely
 * move without collision.
 */
public final class NoCollisionPolicy extends CollisionPolicy
{

	/**
	 * Never reports a collision and stays clickable, so hierarchies using it move without blocking
	 * or fading.
	 */
	@Override
	public final boolean onCollisionCheck(iGlComponent self, RectWrapper other)
	{
		return false;
	}

	@Override
	public final boolean isClickEnabled()
	{
		return true;
	}

	@Override
	public final void clearCollision()
	{
		// Nothing to do here
	}
}
