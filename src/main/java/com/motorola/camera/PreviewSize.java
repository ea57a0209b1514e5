/*
 * Holds a width and height pair used for preview sizes, built from numbers, "WxH" text, a
 * Camera.Size or a Point; a null source gives 0x0. Aspect ratios are computed as the longer side
 * over the shorter side, so portrait and landscape forms of a size compare equal. Two ratios match
 * when they differ by less than ASPECT_TOLERANCE. SIZE_COMPARATOR orders sizes by area, and
 * toString writes the same text the String constructor parses.
 */
package com.motorola.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple class that store the preview size
 */
public class PreviewSize {

  private static final String TAG = PreviewSize.class.getSimpleName();

  public enum AspectRatio {
    STANDARD,
    HD_WIDESCREEN
  }

  // a pre-defined Aspect Ratio for useful Preview Sizes.
  // NOTE: these values are in Landscape Mode. So in Portrait Mode you may want to check the inverse aspect.
  public static final PreviewSize STANDARD_PREVIEW_SIZE = new PreviewSize(4, 3);
  public static final PreviewSize HD_WIDESCREEN_PREVIEW_SIZE = new PreviewSize(16, 9);

  // the default tolerance in determining if we have a match
  public static final float ASPECT_TOLERANCE = 0.03f;

  /**
   * Orders by ascending area: 640x480 (307200) sorts before 1280x720 (921600), while equal areas
   * such as 1280x720 and 720x1280 compare as 0.
   */
  public static final Comparator<PreviewSize> SIZE_COMPARATOR = new Comparator<PreviewSize>() {
    @Override
    public int compare(PreviewSize lhs, PreviewSize rhs) {
      float lSize = lhs.getSize();
      float rSize = rhs.getSize();
      if (lSize == rSize) {
        return 0;
      }

      return lSize < rSize ? -1 : 1;
    }
  };
  private static final String SEPERATOR = "x";

  public int width;
  public int height;

  public PreviewSize() {
    width = 0;
    height = 0;
  }

  public PreviewSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Splits on a regular expression, so "1920x1080" yields 1920 and 1080. Text that does not split
   * into exactly two parts, such as "1920x" whose trailing empty piece split drops, throws
   * IllegalArgumentException directly. A null string or a non-numeric part is also rethrown as
   * IllegalArgumentException.
   */
  public PreviewSize(String size, String regex) {
    try {
      String[] temp = size.split(regex);
      if (temp.length != 2) {
        throw new IllegalArgumentException();
      }
      this.width = Integer.parseInt(temp[0]);
      this.height = Integer.parseInt(temp[1]);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException(e);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public PreviewSize(String s) {
    this(s, SEPERATOR);
  }

  public PreviewSize(Camera.Size size) {
    if (size != null) {
      this.width = size.width;
      this.height = size.height;
    } else {
      this.width = 0;
      this.height = 0;
      if (Util.DEBUG) Log.e(TAG, "PreviewSize was constructed with a NULL Camera.Size");
    }
  }

  public PreviewSize(Point size) {
    if (size != null) {
      this.width = size.x;
      this.height = size.y;
    } else {
      this.width = 0;
      this.height = 0;
      if (Util.DEBUG) Log.d(TAG, "PreviewSize was constructed with a NULL Point");
    }
  }

  public void set(PreviewSize size) {
    this.width = size.width;
    this.height = size.height;
  }

  /**
   * Longer side over shorter, so 1920x1080 and 1080x1920 both give about 1.778; a zero dimension
   * throws instead of dividing by zero.
   */
  public float getAspectRatio() {
    if (getMin() == 0) {
      throw new IllegalArgumentException("dimension is zero");
    }
    return (float) getMax() / (float) getMin();
  }

  public int getMax() {
    return Math.max(width, height);
  }

  public int getMin() {
    return Math.min(width, height);
  }

  /**
   * Multiplies in float, so large dimensions cannot overflow int arithmetic.
   */
  public float getSize() {
    return (float) width * height;
  }

  /** Checks to see if the input PreviewSize is of the same aspect ratio as the instance within a tolerance */
  public boolean isSameAspectRatio(PreviewSize ps) {
    // Both sizes need non-zero dimensions, or getAspectRatio throws. Example: a 4:3 instance gives
    // 1.333 and 1440x1080 gives 1.333, which matches; 1280x720 gives 1.778, outside the open band
    // from 1.303 to 1.363.
    float targetAspect = this.getAspectRatio();
    float aspect = ps.getAspectRatio();
    return ((targetAspect - ASPECT_TOLERANCE < aspect) && (targetAspect + ASPECT_TOLERANCE > aspect));
  }

  /** Checks to see if the input PreviewSize is of a given aspect ratio */
  public static boolean isAspectRatio(PreviewSize ps, AspectRatio targetAspectRatio) {
    // Rejects null and zero-area sizes first, so the getAspectRatio call below cannot throw.
    if ((ps == null) || (ps.getSize() == 0)) {
      return false;
    }
    float aspect = ps.getAspectRatio();
    float targetAspect = 0f;
    switch (targetAspectRatio) {
      case HD_WIDESCREEN:
        targetAspect = HD_WIDESCREEN_PREVIEW_SIZE.getAspectRatio();
        break;
      case STANDARD:
        targetAspect = STANDARD_PREVIEW_SIZE.getAspectRatio();
        break;
      default:
        return false;
    }
    return ((targetAspect - ASPECT_TOLERANCE < aspect) && (targetAspect + ASPECT_TOLERANCE > aspect));
  }

  public static List<PreviewSize> transformFrom(List<Camera.Size> unTransformedSize) {
    List<PreviewSize> sizes = null;
    if (unTransformedSize == null) {
      sizes = Collections.emptyList();
    } else {
      sizes = new ArrayList<>(unTransformedSize.size());
      for (Camera.Size item : unTransformedSize) {
        sizes.add(new PreviewSize(item));
      }
    }
    return sizes;
  }

  /**
   * Entries that fail to parse are logged and skipped, so the result can be shorter than the
   * input; a null list yields an immutable empty list, as in transformFrom.
   */
  public static List<PreviewSize> transformFromString(List<String> unTransformedSize) {
    List<PreviewSize> sizes = null;
    if (unTransformedSize == null) {
      sizes = Collections.emptyList();
    } else {
      sizes = new ArrayList<>(unTransformedSize.size());
      for (String item : unTransformedSize) {
        try {
          sizes.add(new PreviewSize(item));
        } catch (IllegalArgumentException e) {
          if (Util.DEBUG) Log.d(TAG, "not a valid PreviewSize: " + item);
        }
      }
    }
    return sizes;
  }

  public boolean equals(Object object) {
    boolean result = false;
    if (object != null && object instanceof PreviewSize) {
      PreviewSize size = (PreviewSize) object;
      if (this.width == size.width && this.height == size.height) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Depends only on width and height, in line with equals.
   */
  public int hashCode() {
    return 42 * (width+1386) + this.height;
  }

  public String toString() {
    // A size with either side zero, such as the 0x0 from a null Camera.Size, prints as an empty
    // string; otherwise the "WxH" form parses back through the String constructor.
    if (width == 0 || height == 0) {
      return "";
    } else {
      return this.width + SEPERATOR + this.height;
    }
  }
}
