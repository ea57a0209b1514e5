/*
 * Immutable key that pairs an orientation with a panorama direction and compares by value, so it
 * can serve as a key in hashed collections.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

public class ParamKey {

  public final int mOrientation;
  public final Direction mDirection;

  ParamKey(int orientation, Direction direction) {
    this.mOrientation = orientation;
    this.mDirection = direction;
  }

  // Combines orientation and direction into a single hash code
  @Override
  public int hashCode() {
    // For example, orientation 90 with a direction of ordinal 1 hashes to 9001, and any two keys
    // that are equal always give the same hash.
    return mOrientation * 100 + mDirection.ordinal();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    ParamKey paramKey = (ParamKey) object;
    if (mOrientation != paramKey.mOrientation || mDirection != paramKey.mDirection) {
      return false;
    }
    return true;
  }
}
