/*
 * Turns a raw touch stream into calls on one Listener. Each MotionEvent passed to onTouchEvent
 * goes, in order, to a platform GestureDetector, a ScaleGestureDetector and a DownUpDetector.
 * Their inner listeners reduce MotionEvents to plain coordinates and times before calling the
 * Listener. The detectors share no state, so one touch can raise down/up, tap or scroll, and scale
 * calls together.
 */
package com.motorola.camera.ui.v3;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.motorola.camera.Event;
import com.motorola.camera.Util;

/**
 * This class recognizes various gestures and manages multiple gestures on the same event
 */
public class GestureRecognizer {

    private static final String TAG = GestureRecognizer.class.getSimpleName();

    public interface Listener {

        void onUp(long downTime, long eventTime, Event.TriggerType type, PointF startPosition, KeyEvent keyEvent);

        void onDown(float x, float y, long eventTime);

        boolean onSingleTapUp(float x, float y, long timeOfDown, long timeOfUp);

        void onLongPress(float x, float y, long timeOfDown, long timeOfUp);

        boolean onScroll(float dX, float dY, float totalX, float totalY, PointF firstDown,
                long timeOfDown, long timeOfUp);

        boolean onFling(float velocityX, float velocityY);

        /**
         * Called when scale gesture has been started
         *
         * @param focusX x coordinate of the focal point of gesture
         * @param focusY y coordinate of the focal point of gesture
         * @return True if get used Touch event
         */
        boolean onScaleBegin(float focusX, float focusY);

        boolean onScale(float spanX, float focusX, float focusY, float scaleFactor);

        void onScaleEnd();
    }

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final DownUpDetector mDownUpDetector;
    private final Listener mListener;

    public GestureRecognizer(Context context, Listener listener) {
        mListener = listener;

        mGestureDetector = new GestureDetector(context, new MyGestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());
        mDownUpDetector = new DownUpDetector(new MyDownUpListener());
    }

    /**
     * Forwards the motion event to gesture detectors to recognize the respective
     * gestures. It also handles down up events.
     *
     * @param m The motion event to recognize,
     */
    public void onTouchEvent(MotionEvent m) {
        // The detectors' return values are ignored, so every event reaches all three whether or
        // not an earlier one handled it.
        mGestureDetector.onTouchEvent(m);
        mScaleDetector.onTouchEvent(m);
        mDownUpDetector.onTouchEvent(m);
    }


    /**
     * Returns true if a touch is currently down
     *
     * @return True if a touch is down,
     *         False otherwise.
     */
    public boolean isDown() {
        return mDownUpDetector.isDown();
    }

    private class MyScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (Util.VERBOSE) Log.v(TAG, "onScaleBegin");
            // The Listener's answer decides whether the ScaleGestureDetector keeps tracking this
            // pinch; false makes it ignore the rest of the gesture.
            return mListener.onScaleBegin(detector.getFocusX(),detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (Util.VERBOSE) Log.v(TAG, "onScale");

            // The span argument gets the full current distance between pointers, and scaleFactor
            // is current over previous span, e.g. 200 px to 220 px gives 1.1. Returning false lets
            // the detector keep accumulating from the last handled event.
            return mListener.onScale(
                    detector.getCurrentSpan(),
                    detector.getFocusX(),
                    detector.getFocusY(),
                    detector.getScaleFactor());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (Util.VERBOSE) Log.v(TAG, "onScaleEnd");
            mListener.onScaleEnd();
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (Util.VERBOSE) Log.v(TAG, "onFling");

            // GestureDetector can pass a null first event when it never saw the down; such flings
            // are dropped, and the true result goes nowhere since onTouchEvent ignores it.
            if (e1 == null || e2 == null) {
                Log.w(TAG, "Rx invalid fling event. Throwing it away!");
                return true;
            }
            return mListener.onFling(velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (Util.VERBOSE) Log.v(TAG, "onLongPress");

            if (e == null) {
                Log.w(TAG, "Rx invalid long press event. Throwing it away!");
                return;
            }
            // Passes both the down time and the time the press was recognized, so their difference
            // gives the hold length.
            mListener.onLongPress(e.getX(), e.getY(), e.getDownTime(), e.getEventTime());
        }

        /**
         * dX/dY are the change since the previous scroll call (previous minus current position),
         * while the totals are current minus first-down position. E.g. down at x=100, previous
         * 150, now 160: dX = -10, totalX = 60.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (Util.VERBOSE) Log.v(TAG, "onScroll");

            if (e1 == null || e2 == null) {
                Log.w(TAG, "Rx invalid scroll event. Throwing it away!");
                return true;
            }

            // Handle.
            return mListener.onScroll(distanceX, distanceY, e2.getX() - e1.getX(), e2.getY() - e1.getY(),
                    new PointF(e1.getX(), e1.getY()), e1.getDownTime(), e2.getEventTime()
            );
        }

        /**
         * Forwards the tap position with its down and up times; a null event is dropped.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (Util.VERBOSE) Log.v(TAG, "onSingleTapUp: " + e);

            // Drop if not valid.
            if (e == null) {
                Log.w(TAG, "Rx invalid single tap  event. Throwing it away!");
                return true;
            }
            // Handle.
            return mListener.onSingleTapUp(e.getX(), e.getY(), e.getDownTime(), e.getEventTime());
        }
    }

    private class MyDownUpListener implements DownUpDetector.DownUpListener {

        @Override
        public void onDown(MotionEvent e) {
            if (Util.VERBOSE) Log.v(TAG, "onDown:" + e);
            mListener.onDown(e.getX(), e.getY(), e.getDownTime());
        }

        @Override
        public void onUp(MotionEvent e) {
            if (Util.VERBOSE) Log.v(TAG, "onUp:" + e);
            PointF pointF = new PointF(e.getX(), e.getY());
            // Releases are reported as TriggerType.TOUCH with no KeyEvent, carrying the press's
            // start time and the release point.
            mListener.onUp(e.getDownTime(), e.getEventTime(), Event.TriggerType.TOUCH, pointF, null);
        }
    }
}
