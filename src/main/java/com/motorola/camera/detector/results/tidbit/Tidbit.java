package com.motorola.camera.detector.results.tidbit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the data associated with a single tidbit
 * as processed by the detector subsystem.
 */
public class Tidbit {
    /**
     * Annotation for the source for the tidbit image.
     */
    public @interface SOURCE {}

    /**
     * The Tidbit image originated from a 1-D code
     */
    public static final int SOURCE_1D_CODE = 0;
    /**
     * The Tidbit image originated from a Business Card
     */
    public static final int SOURCE_BUSINESS_CARD = 1;

    /**
     * The Tidbit image originated from a 2-D code
     */
    public static final int SOURCE_2D_CODE = 2;

    /**
     * Set only by the constructor. There is no setter, so the key stays the same for the life of
     * the tidbit.
     */
    private int mKey;

    /**
     * The image to be shown by the UI
     */
    public Bitmap mImage;

    /**
     * The orientation of the image
     */
    public int mImageRotation;

    /**
     * Indicator that the image is cropped or not
     */
    public boolean mIsCropped;

    /**
     * The portion of the original image if cropped
     */
    public Rect mImageRect;

    /**
     * The image source
     */
    public @SOURCE int mSource;

    /**
     * The data associated with the tidbit
     */
    public ITidbitData mData;

    /**
     * The time when the tidbit was created.
     */
    public long mTimestamp;

    /** Contextual Info for the tidbit */
    public AlwaysAwareData mAlwaysAwareData;

    /**
     * Constructor
     *
     * @param key - the tidbit key
     */
    public Tidbit(int key) {
        mKey = key;
        // elapsedRealtime counts from boot and keeps counting through sleep. Compare mTimestamp
        // only with other elapsedRealtime values, not with wall-clock time.
        mTimestamp = SystemClock.elapsedRealtime();
        // Each tidbit starts with its own analytics record, so mAlwaysAwareData is non-null after
        // construction.
        mAlwaysAwareData = new AlwaysAwareData();
    }

    /**
     * Helper function to collect the TidbitAction actions of the data
     *
     * @return an action list of the combined actions.
     */
    public List<TidbitAction> getAllActions() {

        // Returns a new list on each call, never null. It is empty when mData is null or mData has
        // no actions.
        List<TidbitAction> actions = new ArrayList<>();

        if (mData != null) {
            List<TidbitAction> list = mData.getAllActions();
            // Guards against an ITidbitData that returns null instead of an empty list.
            if (list != null && list.size() > 0) {
                actions.addAll(list);
            }
        }

        return actions;
    }

    /**
     * Gets the key for this data
     *
     * @return the key
     */
    public int getKey() {
        return mKey;
    }

    /**
     * Sets the image and rotation
     *
     * @param image - the bitmap
     * @param rotation - the rotation
     */
    public void setImage(Bitmap image, int rotation) {
        mImage = image;
        mImageRotation = rotation;
    }

    /**
     * Sets the cropped image, rect and rotation
     *
     * @param croppedImage - cropped image
     * @param imageRect - the portion from the original image
     * @param rotation - the rotation
     */
    public void setCroppedImage(Bitmap croppedImage, Rect imageRect, int rotation) {
        // Nothing clears mIsCropped or mImageRect. setImage replaces only the bitmap and rotation,
        // so after a crop both stay as they were set here.
        mImage = croppedImage;
        mIsCropped = true;
        mImageRect = imageRect;
        mImageRotation = rotation;
    }

    /**
     * Returns whether the image is cropped or whole
     *
     * @return true if cropped else false
     */
    public boolean isImageCropped () {
        return mIsCropped;
    }

    /**
     * Gets the portion of original image which was used in cropped
     *
     * @return the rect
     */
    public Rect getImageRect () {
        return mImageRect;
    }

    @Override
    public String toString() {
        return "Tidbit{" +
                "mKey=" + mKey +
                ", mImage=" + mImage +
                ", mIsCropped=" + mIsCropped +
                ", mImageRect=" + mImageRect +
                ", mData=" + mData +
                ", mTimestamp=" + mTimestamp +
                '}';
    }
}
