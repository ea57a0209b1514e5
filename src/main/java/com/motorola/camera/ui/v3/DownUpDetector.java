package com.motorola.camera.ui.v3;

import android.view.MotionEvent;

/**
 * Reports the start and the end of a touch gesture: onDown when the first pointer goes down, and
 * onUp when the last pointer goes up or the gesture is cancelled. Each is reported once per
 * gesture, however many pointers join in between.
 */
public class DownUpDetector {

    public interface DownUpListener {
        void onDown(MotionEvent e);

        void onUp(MotionEvent e);
    }

    private final DownUpListener mListener;

    /**
     * True from the first pointer down until the gesture ends.
     */
    private boolean mStillDown;

    public DownUpDetector(DownUpListener listener) {
        mListener = listener;
    }

    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setState(true, ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(false, ev);
                break;
            default:
                // Moves and extra pointers neither start nor end the gesture.
                break;
        }
    }

    /**
     * @return true while a touch gesture is in progress.
     */
    public boolean isDown() {
        return mStillDown;
    }

    private void setState(boolean down, MotionEvent e) {
        // A repeated down (a lost up) or a stray up does not report twice.
        if (down == mStillDown) {
            return;
        }
        mStillDown = down;
        if (down) {
            mListener.onDown(e);
        } else {
            mListener.onUp(e);
        }
    }
}
