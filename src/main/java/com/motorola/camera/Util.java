/*
 * Build flags fixed once when the class loads, plus static helpers that share no state but those
 * flags: quiet closing, debug logging of gestures and intents, decoding a JPEG under a pixel
 * budget, capture rotation, a fade-out, and two holders for activity results and launch requests.
 * DEBUG gates most of the logging.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Build flags and small helpers shared by the whole app.
 */
public final class Util
{
    private static final String TAG = "CameraUtil";

    public static final boolean USER_BUILD = "user".equals(Build.TYPE);
    public static final boolean TEST_BUILD = Build.TAGS != null && Build.TAGS.contains("test-keys");
    /**
     * True on every build type other than "user", so userdebug and eng builds log.
     */
    public static final boolean DEBUG = !USER_BUILD;
    /**
     * Read once at class load; changing the log property later has no effect until the process
     * restarts.
     */
    public static final boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);
    public static final boolean KPI = true;

    private static final int FADE_OUT_DURATION = 300;

    private Util()
    {
    }

    /**
     * Closes the given stream, if any, and ignores a failure to close it.
     */
    public static void closeSilently(Closeable c)
    {
        // A null is accepted, so callers can pass a stream that never opened.
        if (c == null) return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            if (DEBUG) Log.d(TAG, "close failed", e);
        }
    }

    public static void logGestureData(String tag)
    {
        if (DEBUG) Log.d(TAG, "gesture: " + tag + " at " + System.currentTimeMillis());
    }

    /**
     * Logs an intent: its action, categories, data and extras.
     */
    public static void dump(String tag, Intent intent)
    {
        if (!DEBUG || intent == null) return;
        Log.d(tag, "intent action=" + intent.getAction() + " categories=" + intent.getCategories()
                + " data=" + intent.getData() + " flags=0x" + Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                Log.d(tag, "  extra " + key + "=" + extras.get(key));
            }
        }
    }

    /**
     * Decodes a JPEG, sub-sampled so that the bitmap has at most maxNumOfPixels pixels.
     *
     * @return the bitmap, or null when the data cannot be decoded
     */
    public static Bitmap createBitmap(ByteBuffer jpeg, int maxNumOfPixels)
    {
        if (jpeg == null) return null;
        byte[] data;
        int offset;
        int length = jpeg.remaining();
        // A backed buffer is decoded in place; the offset adds arrayOffset and position so only
        // the remaining bytes are read. Otherwise the bytes are copied through a duplicate, which
        // leaves the caller's buffer position unchanged.
        if (jpeg.hasArray())
        {
            data = jpeg.array();
            offset = jpeg.arrayOffset() + jpeg.position();
        }
        else
        {
            data = new byte[length];
            jpeg.duplicate().get(data);
            offset = 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions and allocates no pixels; a non-positive width or
        // height means the data could not be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int sampleSize = 1;
        // Each step halves both sides, and the long cast keeps the product from overflowing int.
        // Example: 4000x3000 with a budget of 1000000 gives 12000000 at 1, 3000000 at 2 and 750000
        // at 4, so sampleSize ends at 4.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels)
        {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The loop only doubles, so the sample size is always a power of two.
        options.inSampleSize = sampleSize;
        try
        {
            return BitmapFactory.decodeByteArray(data, offset, length, options);
        }
        catch (OutOfMemoryError e)
        {
            Log.e(TAG, "createBitmap: out of memory", e);
            return null;
        }
    }

    /**
     * The rotation of a capture, given the device orientation, the camera facing (0 back, 1 front,
     * as CameraInfo gives it) and the orientation of the camera sensor.
     */
    public static int correctOrientationRelativeToSensor(int deviceOrientation, int cameraFacing,
            int sensorOrientation)
    {
        // A negative device orientation is treated as 0.
        int orientation = (deviceOrientation < 0) ? 0 : deviceOrientation;
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT)
        {
            // The front camera subtracts, and the +360 keeps the result non-negative. Example:
            // sensor 270 and device 90 give (270-90+360)%360 = 180, while the back camera with
            // sensor 90 and device 270 gives 0.
            return (sensorOrientation - orientation + 360) % 360;
        }
        return (sensorOrientation + orientation) % 360;
    }

    /**
     * Fades the view out and leaves it invisible.
     */
    public static void fadeOut(View v)
    {
        // Only a visible view is faded; any other view is left as it is.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        Animation animation = new AlphaAnimation(1F, 0F);
        animation.setDuration(FADE_OUT_DURATION);
        v.startAnimation(animation);
        // The view is marked invisible at once, but it is still drawn while its animation runs, so
        // the fade shows before it disappears.
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * The result the activity returns to the app that launched it.
     */
    public static class ReturnResult
    {
        /**
         * Starts as RESULT_CANCELED, so an activity that never sets a result reports a
         * cancellation.
         */
        private int mResult = Activity.RESULT_CANCELED;
        private Intent mResultIntent;

        public void setResult(int result)
        {
            mResult = result;
        }

        public int getResult()
        {
            return mResult;
        }

        public void setResultData(Intent intent)
        {
            mResultIntent = intent;
        }

        public Intent getResultIntent()
        {
            return mResultIntent;
        }
    }

    /**
     * An activity that the camera asks to be started.
     */
    public static class ActivityLaunchRequestInfo
    {
        public enum LAUNCH_REQUEST_CODE
        {
            NONE, GALLERY, VIDEO_PLAYER, SETTINGS_LOCATION;

            public static LAUNCH_REQUEST_CODE fromInt(int ordinal)
            {
                LAUNCH_REQUEST_CODE[] values = values();
                // Maps an ordinal back to a constant, and any value out of range gives NONE.
                // Example: 2 gives VIDEO_PLAYER and 7 gives NONE. Reordering the constants changes
                // this mapping.
                return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : NONE;
            }
        }

        public Intent intent;
        public String className;
        public LAUNCH_REQUEST_CODE requestCode;
        public int orientation;

        public ActivityLaunchRequestInfo(Intent intent, String className,
                LAUNCH_REQUEST_CODE requestCode, int orientation)
        {
            this.intent = intent;
            this.className = className;
            this.requestCode = requestCode;
            this.orientation = orientation;
        }

        public void setOrientation(int orientation)
        {
            this.orientation = orientation;
        }
    }
}
