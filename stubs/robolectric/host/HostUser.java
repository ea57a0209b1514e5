package host;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The user's hand on the phone: touches on the screen and presses of the hardware keys, delivered
 * to the activity's window as the system delivers them, with simulated time passing on the
 * host's loopers in between.
 */
public final class HostUser {

    private final Host mHost;
    private long mDownTime;
    private float mX;
    private float mY;

    public HostUser(Host host) {
        mHost = host;
    }

    private Activity activity() {
        return mHost.activity();
    }

    /** A finger goes down at (x, y) in screen pixels. */
    public void press(float x, float y) {
        mDownTime = SystemClock.uptimeMillis();
        mX = x;
        mY = y;
        touch(MotionEvent.ACTION_DOWN);
    }

    /** The finger that went down lifts where it is. */
    public void release() {
        touch(MotionEvent.ACTION_UP);
    }

    /** A tap: down, 50 ms, up. */
    public void tap(float x, float y) {
        press(x, y);
        mHost.run(50);
        release();
    }

    /** Holds the finger down at (x, y) for the given time, then lifts it. */
    public void hold(float x, float y, long ms) {
        press(x, y);
        mHost.run(ms);
        release();
    }

    private void touch(int action) {
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action,
                mX, mY, 0);
        activity().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short press of a hardware key. */
    public void key(int keyCode) {
        long down = SystemClock.uptimeMillis();
        activity().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
        mHost.run(50);
        activity().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, keyCode, 0));
    }
}
