package com.motorola.camera.ui.v3.widgets.gl.collision;

import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;

/**
 * A CollisionPolicy handles collision check and response of a component hierarchy. A
 * CollisionPolicy is also responsible for disabling the clickability of a hierarchy.
 * <p>
 * Collision checking and calculation for a hierarchy is managed via a CollisionPolicy. The
 * response to a collision is specific to the class implementing the CollisionPolicy.
 */
public abstract class CollisionPolicy
{

	/**
	 * Called to check a hierarchy for collision with another rect.
	 * 
	 * @param self
	 *            the hierarchy to check collision on
	 * @param other
	 *            the rect to check against.
	 * @return true if a collision occurred, false otherwise.
	 */
	public abstract boolean onCollisionCheck(iGlComponent self, RectWrapper other);

	/**
	 * Determines whether this hierarchy should be clickable when determining collisions.
	 * 
	 * @return true if this hierarchy should be clickable; otherwise false.
	 */
	public abstract boolean isClickEnabled();

	/**
	 * Reset any collision state or calculations that may be cached.
	 */
	public abstract void clearCollision();
}
