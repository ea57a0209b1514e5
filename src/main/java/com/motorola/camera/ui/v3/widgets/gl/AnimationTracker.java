package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allows all animations to be updated at a consistent time. This is a convenience class to avoid
 * having all components manage their own animation lists
 */
public class AnimationTracker {

    /**
     * Animations keyed by draw order, so the update function runs them in draw order.
     */
    private Map<Integer, Animation> mAnimationMap = new TreeMap<Integer, Animation>();

    /** List containing indexes that need to be removed from the animation map. */
    private List<Integer> mAnimationsToRemove = new ArrayList<Integer>();

    /**
     * Adds an animation to the map with the given drawOrder value as the index.
     *
     * @param animation
     *            to add
     * @param drawOrder
     *            index of the animation
     */
    public synchronized void addAnimation(Animation animation, Integer drawOrder) {
        // One animation per draw order; adding at an index that is already used replaces the
        // earlier animation.
        mAnimationMap.put(drawOrder, animation);
    }

    /**
     * Calls the animationUpdate method for each animation within their respective order.
     *
     * @param viewMatrix
     *            the viewMatrix used for drawing
     * @return true if there were animations to update, false otherwise
     */
    public synchronized boolean animationUpdate(float[] viewMatrix) {
        // Returns true whenever the map was non-empty on entry, even if every animation finished
        // during this pass.
        boolean hasMoreAnimations = false;

        if (!mAnimationMap.isEmpty()) {
            /** Update all animations, with those returning false being flagged for removal. */
            for (Map.Entry<Integer, Animation> entry : mAnimationMap.entrySet()) {
                if (entry.getValue() == null || !entry.getValue().animationUpdate(viewMatrix)) {
                    // Removal is deferred so the map is not modified while its entry set is being
                    // iterated.
                    mAnimationsToRemove.add(entry.getKey());
                }
            }

            /** Remove any map entries that should be removed. */
            for (Integer index : mAnimationsToRemove) {
                mAnimationMap.remove(index);
            }

            /** Reset the list. */
            mAnimationsToRemove.clear();
            hasMoreAnimations = true;
        }

        return hasMoreAnimations;
    }

    /**
     * Cancel any {@link Animation}'s with the passed in index.
     *
     * @param drawOrder
     *            cancel at this index.
     */
    public synchronized void cancelAnimation(Integer drawOrder) {
        Animation anim = mAnimationMap.get(drawOrder);
        if (anim != null) {
            anim.cancelAnimation();
        }
    }

    /**
     * Cancels all {@link Animation}'s
     */
    public synchronized void cancelAnimations() {
        // Entries stay in the map; only animationUpdate or clearAnimations removes them.
        for (Animation animation : mAnimationMap.values()) {
            animation.cancelAnimation();
        }
    }

    /**
     * Checks if an {@link Animation} is currently stored at the given index..
     *
     * @param drawOrder
     *            index
     * @return true if an {@link Animation} is currently at drawOrder index, false otherwise.
     */
    public synchronized boolean hasAnimation(Integer drawOrder) {
        return mAnimationMap.containsKey(drawOrder);
    }

    /**
     * Removes all animations from the tracker (note, they are not cancelled).
     */
    public synchronized void clearAnimations() {
        mAnimationMap.clear();
    }
}
