/*
 * Turns MotionEvents into press, tap, long-press and drag callbacks for one texture's hit area, in
 * the style of Android's View touch handling. onTouch reads the flag bits set by the setters,
 * moves mPressedState through prepressed, pressed and pressed-outside, and posts Runnables on
 * mHandler with delays taken from ViewConfiguration. Those Runnables call the empty protected
 * hooks that a subclass overrides. They run after onTouch returns and read shared fields such as
 * mRawTouchLoc, mOnDownTime and mEventTime at run time, so each post helper stores its values
 * before posting. setTexture must be called before the first event, because hit tests and drag
 * offsets read the texture's rect.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class ButtonTouchBehavior {
    private static final String TAG = ButtonTouchBehavior.class.getSimpleName();

    /**
     * Press-state bits kept in mPressedState: PREPRESSED lasts from touch down until the tap
     * timeout, PRESSED follows it, and PRESSED_OUTSIDE marks a finger that left the slop-expanded
     * hit area. They share bit values with the flags below, so ENABLE_MASK also covers all three.
     */
    private static final int PREPRESSED = 1;
    private static final int PRESSED = 1 << 1;
    private static final int PRESSED_OUTSIDE = 1 << 2;
    private static final int UNPRESSED = 0;

    /**
     * Capability bits kept in mFlags; onTouch ignores every event while all three are clear.
     */
    private static final int DRAGGABLE = 1 << 2;
    private static final int LONG_CLICKABLE = 1 << 1;
    private static final int CLICKABLE = 1;
    private static final int DISABLE = 0;
    private static final int ENABLE_MASK = CLICKABLE | LONG_CLICKABLE | DRAGGABLE;

    /** The texture to base our hit bounds on */
    private Texture mTouchTexture;

    /**
     * Delay before a prepressed touch becomes pressed; the next constant sets how long a quick tap
     * keeps the pressed look after the finger lifts.
     */
    private static final int mTapTimeout = ViewConfiguration.getTapTimeout();
    private static final int mPressedStateDuration = ViewConfiguration
            .getPressedStateDuration();

    /**
     * Combination of CLICKABLE, LONG_CLICKABLE and DRAGGABLE, built by the setters.
     */
    private int mFlags;
    /**
     * Combination of the press-state bits; UNPRESSED (0) means no gesture is in progress, and only
     * ACTION_DOWN is then accepted.
     */
    private int mPressedState;

    private EndLongPress mEndLongPress;

    private EndDrag mEndDrag;

    private PerformSingleTap mPerformSingleTap;

    private PerformTouchUp performTouchUp;

    private PerformTouchDown performTouchDown;

    /**
     * Set by CheckForLongPress once onLongPress(true, ...) has run; it makes ACTION_UP post the
     * long-press end instead of a single tap.
     */
    private boolean mHasPerformedLongPress;

    /**
     * Set by each drag update and cleared by EndDrag or the next touch down; while true, a move
     * keeps dragging without the slop test and ACTION_UP posts no single tap.
     */
    private boolean mHasPerformedDrag;

    /**
     * Per instance, so setLongPressTimeout changes only long-press checks posted afterwards.
     */
    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

    private CheckForTap mPendingCheckForTap;

    private CheckForLongPress mPendingCheckForLongPress;

    private UnsetPressedState mUnsetPressedState;

    /**
     * Event time of the last accepted ACTION_DOWN, passed to every hook.
     */
    private long mOnDownTime = 0;

    /**
     * Time of the latest posted up, tap or end event, or of a long-press start; drag updates reuse
     * whatever value it holds rather than the move's own time.
     */
    private long mEventTime = 0;

    /** Offset from center of user's touch point to center of texture */
    private PointF mTouchOffset = new PointF();

    /** Last raw touch location, saved on touch down and while dragging */
    private PointF mRawTouchLoc = new PointF();

    /**
     * Touch point at ACTION_DOWN; isGreaterThenThreshold measures distance from here.
     */
    private PointF mDragOrigin = new PointF();

    /**
     * Previous drag point, used to build the per-move delta.
     */
    private PointF mLastRawTouchLoc = new PointF();

    /**
     * Point of the last ACTION_UP, passed to onTouchUp.
     */
    private PointF mTouchUp = new PointF();

    /**
     * Every callback goes through this Handler, so callbacks run on the looper of the thread that
     * built this object; returning false leaves each message to its Runnable.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Extra margin around the texture rect that an ACTION_DOWN may land in; with the default 0 the
     * down must hit the rect itself.
     */
    private float mInitialTouchSlop = 0f;

    /**
     * Margin used while moving, both to decide when the finger has left the hit area and as the
     * distance that starts a drag.
     */
    private final float mTouchSlop = ViewConfiguration.get(
            CameraApp.getInstance()).getScaledTouchSlop();

    public void setTexture(Texture texture) {
        mTouchTexture = texture;
    }

    public Texture getTexture() {
        return mTouchTexture;
    }

    public void setClickable(boolean enable) {
        if (enable) {
            mFlags |= CLICKABLE;
        } else {
            mFlags &= ~CLICKABLE;
        }
    }

    public void setLongClickable(boolean enable) {
        if (enable) {
            mFlags |= LONG_CLICKABLE;
        } else {
            mFlags &= ~LONG_CLICKABLE;
        }
    }

    public void setDraggable(boolean enable) {
        if (enable) {
            mFlags |= DRAGGABLE;
        } else {
            mFlags &= ~DRAGGABLE;
        }
    }

    public void setInitialTouchSlop(float slop) {
        mInitialTouchSlop = slop;
    }

    public void setLongPressTimeout(int timeout) {
        mLongPressTimeout = timeout;
    }

    /**
     * The &= clears bits above the three press-state bits, which are the only ones ever set, so
     * this is true while any of prepressed, pressed or pressed-outside is held; CheckForLongPress
     * relies on it.
     */
    public boolean isPressed() {
        return ((mPressedState &= ENABLE_MASK) != UNPRESSED);
    }

    public boolean onTouch(MotionEvent event) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onTouch:" + event + " " + this.toString());
        }

        // Ignore if neither clickable or draggable
        if ((mFlags & ENABLE_MASK) == DISABLE) {
            return false;
        }

        int action = event.getAction();

        // Only continue processing down touches or consecutive move/up events
        if (action != MotionEvent.ACTION_DOWN && (mPressedState & ENABLE_MASK) == UNPRESSED) {
            return false;
        }

        boolean clickable = (mFlags & CLICKABLE) == CLICKABLE;
        boolean longClickable = (mFlags & LONG_CLICKABLE) == LONG_CLICKABLE;
        boolean draggable = (mFlags & DRAGGABLE) == DRAGGABLE;

        // Read before any change below, so the ACTION_UP branch still sees a prepressed touch
        // after removeTapCallback clears that bit.
        boolean prepressed = (mPressedState & PREPRESSED) == PREPRESSED;
        boolean pressed = (mPressedState & PRESSED) == PRESSED;

        if (clickable || longClickable || draggable) {
            PointF touchLoc = new PointF(event.getX(), event.getY());

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The hit test grows the rect by mInitialTouchSlop; a miss returns false and
                // leaves the state as it was.
                if (!isTouched(touchLoc, mInitialTouchSlop)) {
                    return false;
                }

                mRawTouchLoc.set(event.getX(), event.getY());

                postTouchDownRunnable(event.getEventTime());

                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new ButtonTouchBehavior.CheckForTap();
                }

                // Assignment rather than OR drops any pressed-outside bit left from an earlier
                // gesture.
                mPressedState = PREPRESSED;
                mHasPerformedLongPress = false;
                mHasPerformedDrag = false;
                // CheckForTap turns PREPRESSED into PRESSED after the tap timeout unless an up, a
                // move outside or cancel removes it first.
                mHandler.postDelayed(mPendingCheckForTap, mTapTimeout);

                if (draggable) {
                    mDragOrigin.set(mRawTouchLoc);
                    mLastRawTouchLoc.set(mRawTouchLoc);
                    // Stores the offset from the down point to the texture center, so the dragged
                    // texture keeps the grab point under the finger.
                    storeDragOffset(touchLoc);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;

            case MotionEvent.ACTION_UP:
                if (mUnsetPressedState == null) {
                    mUnsetPressedState = new UnsetPressedState();
                }

                // For a touch still inside the area: with no long press yet, the pending check is
                // dropped and a tap is posted unless a drag happened; after a long press, only its
                // end is posted.
                if (pressed || prepressed) {
                    removeTapCallback();
                    if (!mHasPerformedLongPress) {
                        removeLongPressCallback();

                        if (clickable && !mHasPerformedDrag) {
                            postSingleTapRunnable(event.getEventTime());
                        }

                    } else {
                        postEndLongPressRunnable(event.getEventTime());
                    }

                    // A lift before the tap timeout never showed the pressed look, so it is set
                    // now and cleared after mPressedStateDuration; otherwise it is cleared on the
                    // next Handler pass.
                    if (prepressed) {
                        mPressedState |= PRESSED;
                        updateDrawableState();
                        mHandler.postDelayed(mUnsetPressedState, mPressedStateDuration);
                    } else {
                        mHandler.post(mUnsetPressedState);
                    }
                } else if ((mPressedState & PRESSED_OUTSIDE) == PRESSED_OUTSIDE) {
                    // A finger that left the area gets no tap, only the long-press end if one
                    // started, and then the state is reset.
                    if (mHasPerformedLongPress) {
                        postEndLongPressRunnable(event.getEventTime());
                    }
                    mHandler.post(mUnsetPressedState);
                }

                // The drag end is posted whichever branch ran above, so a drag that left the hit
                // area still ends.
                if (mHasPerformedDrag) {
                    postEndDragRunnable(event.getEventTime());
                }

                // Touch-up is posted last, after any tap or end callbacks, with the same event
                // time.
                mTouchUp.set(event.getX(), event.getY());
                postTouchUpRunnable(event.getEventTime());

                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the slop-expanded rect cancels the tap timer, and for a pressed touch
                // also the long-press timer; PRESSED_OUTSIDE keeps later events from being dropped
                // as unpressed.
                if (!isTouched(touchLoc, mTouchSlop)) {
                    removeTapCallback();
                    if (pressed) {
                        removeLongPressCallback();
                        mPressedState &= ~PRESSED;
                        updateDrawableState();
                    }
                    mPressedState |= PRESSED_OUTSIDE;
                }

                if (draggable) {
                    // following condition will pass the event on to enter draggable state
                    // 1. A drag is already in progress
                    // 2. The behavior is only draggable
                    // 3. Movement from the drag origin exceeds the touch slop
                    if (mHasPerformedDrag || !clickable && !longClickable
                            || isGreaterThenThreshold(event)) {
                        // Drag moves ignore the press state, so the texture keeps following the
                        // finger outside its hit area.
                        mRawTouchLoc.set(event.getX(), event.getY());
                        updateDragLocation();
                    }
                }
                break;

            default:
                // Other actions return false and leave the state unchanged.
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Removes both the pending tap check and the pending long-press check.
     */
    public void cancel() {
        // Resets the state before removing the callbacks; no end-drag or end-long-press hook is
        // posted, and mHasPerformedDrag is left for the next down to clear.
        mPressedState = UNPRESSED;
        updateDrawableState();
        removeTapCallback();
        removeLongPressCallback();
    }

    @Override
    public String toString() {
        return "mFlags:" + mFlags + " mPressedState:" + mPressedState + " mHasPerformedLongPress: "
                + mHasPerformedLongPress + " mHasPerformedDrag: " + mHasPerformedDrag;
    }

    /**
     * Called from the Handler with the down point, not the up point, as the tap origin.
     */
    protected void onSingleTap(PointF tapOrigin, long onTouchDownTime, long onTouchUpTime) {
    }

    /**
     * @param longClickStarted - true for long press begins, and false for end of long press event
     * @param longClickOrigin - starting location of the long click. Passed for begin of the long
     *            press event.
     * @param onTouchDownTime - event down time
     * @param eventTime - current event time
     */
    protected void onLongPress(boolean longClickStarted, PointF longClickOrigin,
            long onTouchDownTime, long eventTime) {
    }

    /**
     * Called with true on each drag move and from triggerFocusWhenDragFace, and once with false
     * and null points by EndDrag.
     */
    protected void onDrag(boolean dragStarted, PointF dragOrigin, PointF delta, Vector3F glLocation,
            long onTouchDownTime, long onTouchMoveTime) {
    }

    /**
     * Callback invoked whenever there is a state transition (such as finger drop).
     */
    protected void updateDrawableState() {
    }

    /**
     * Only tapFocusInPreviewArea calls this here.
     */
    protected void onChangePosition(PointF glLocation) {
    }

    /**
     * Called from the Handler after each accepted ACTION_DOWN.
     */
    protected void onTouchDown(PointF onTouchDownLocation, long onTouchDownTime) {
    }

    /**
     * Called from the Handler after each ACTION_UP that arrives while a press state is set.
     */
    protected void onTouchUp(PointF onTouchUpLocation, long onTouchDownTime, long onTouchUpTime) {
    }

    /**
     * Triggers focus dragging started for a drag from Face after - pre-->pressed-->drag complete.
     *
     * @param faceClick for which focus drag needs to be triggered.
     */
    public void triggerFocusWhenDragFace(PointF faceClick) {
        // Starts a drag at the given point with no origin or delta; PRESSED_OUTSIDE then lets
        // later move and up events past onTouch's unpressed check.
        Vector3F glLocation = new Vector3F(faceClick.x, faceClick.y, 0);
        onDrag(true, null, null, glLocation, mOnDownTime, mEventTime);
        mPressedState |= PRESSED_OUTSIDE;
    }

    /**
     * Trigger draw focus brackets at the point a user taps in preview area on touch up.
     */
    public void tapFocusInPreviewArea(PointF tapInPreview) {
        onChangePosition(tapInPreview);
    }

    /**
     * Each post helper creates its Runnable once, reuses it, and stores the time in a shared field
     * that the Runnable reads when it runs.
     */
    private void postTouchDownRunnable(long downTime) {
        if (performTouchDown == null) {
            performTouchDown = new PerformTouchDown();
        }
        mOnDownTime = downTime;
        mHandler.post(performTouchDown);
    }

    private void postTouchUpRunnable(long eventTime) {
        if (performTouchUp == null) {
            performTouchUp = new PerformTouchUp();
        }
        mEventTime = eventTime;
        mHandler.post(performTouchUp);
    }

    private void postSingleTapRunnable(long eventTime) {
        if (mPerformSingleTap == null) {
            mPerformSingleTap = new PerformSingleTap();
        }
        mEventTime = eventTime;
        mHandler.post(mPerformSingleTap);
    }

    private void postEndDragRunnable(long eventTime) {
        if (mEndDrag == null) {
            mEndDrag = new EndDrag();
        }
        mEventTime = eventTime;
        mHandler.post(mEndDrag);
    }

    private void postEndLongPressRunnable(long eventTime) {
        if (mEndLongPress == null) {
            mEndLongPress = new EndLongPress();
        }
        mEventTime = eventTime;
        mHandler.post(mEndLongPress);
    }

    private void removeTapCallback() {
        if (mPendingCheckForTap != null) {
            // Clearing PREPRESSED here means a removed tap check can never promote the touch to
            // pressed.
            mPressedState &= ~PREPRESSED;
            mHandler.removeCallbacks(mPendingCheckForTap);
        }
    }

    /**
     * Removing a Runnable that is not queued has no effect.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Negative inset expands each side: a 100 by 100 rect with threshold 10 accepts points in a
     * 120 by 120 area around the same center.
     */
    private boolean isTouched(PointF glLocation, float threshold) {
        RectWrapper rect = mTouchTexture.getRect();
        rect.inset(-threshold, -threshold); // expand hit area by the given threshold

        if (Util.VERBOSE) {
            Log.v(TAG, "isTouched:" + rect.contains(glLocation) + " " + rect);
        }
        return rect.contains(glLocation);
    }

    private void storeDragOffset(PointF glLocation) {
        RectWrapper rect = mTouchTexture.getRect();
        // Example: center (50, 50) and touch (40, 45) give an offset of (10, 5).
        mTouchOffset.set(rect.centerX() - glLocation.x, rect.centerY() - glLocation.y);
        if (Util.VERBOSE) {
            Log.v(TAG, "touch offset:" + mTouchOffset);
        }
    }

    private void updateDragLocation() {
        PointF delta = new PointF();
        // Delta is previous minus current: a move from (100, 200) to (110, 195) gives (-10, 5).
        delta.set(mLastRawTouchLoc.x - mRawTouchLoc.x, mLastRawTouchLoc.y - mRawTouchLoc.y);
        mLastRawTouchLoc.set(mRawTouchLoc.x, mRawTouchLoc.y);

        // Adding mTouchOffset gives the position the texture center should take.
        Vector3F glLocation = new Vector3F(mRawTouchLoc.x, mRawTouchLoc.y, 0);
        glLocation.add(mTouchOffset.x, mTouchOffset.y, 0);
        onDrag(true, mDragOrigin, delta, glLocation, mOnDownTime, mEventTime);
        mHasPerformedDrag = true;
    }

    /**
     * We don't start the post message immediately, we delay this operation so that we allow the
     * onTouch event to finish, if ACTION_UP occurs before post delayed ends, we will remove this
     * message
     */
    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        // CheckForLongPress fires only if some press bit is still set when the timeout ends.
        mHandler.postDelayed(mPendingCheckForLongPress, mLongPressTimeout);
    }

    private boolean isGreaterThenThreshold(MotionEvent event) {
        float deltaX = mDragOrigin.x - event.getX();
        float deltaY = mDragOrigin.y - event.getY();
        // Euclidean distance: a move of (6, 8) from the origin is 10 and starts a drag when
        // mTouchSlop is below 10.
        double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return dist > mTouchSlop;
    }

    private class UnsetPressedState implements Runnable {

        @Override
        public void run() {
            // Clearing every press bit ends the gesture, so onTouch again waits for ACTION_DOWN.
            mPressedState = UNPRESSED;
            updateDrawableState();
        }
    }

    private class PerformTouchUp implements Runnable {
        @Override
        public void run() {
            onTouchUp(mTouchUp, mOnDownTime, mEventTime);
        }
    }

    private class PerformTouchDown implements Runnable {
        @Override
        public void run() {
            onTouchDown(mRawTouchLoc, mOnDownTime);
        }
    }

    private class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (isPressed()) {
                // The long-press start uses the current uptime rather than an event time, with the
                // down point as origin.
                mEventTime = SystemClock.uptimeMillis();
                onLongPress(true, mRawTouchLoc, mOnDownTime, mEventTime);
                mHasPerformedLongPress = true;

                if (Util.VERBOSE) {
                    Log.v(TAG, "CheckForLongPress:" + ButtonTouchBehavior.this.toString());
                }
            }
        }
    }

    private class EndLongPress implements Runnable {
        @Override
        public void run() {
            onLongPress(false, null, mOnDownTime, mEventTime);
            if (Util.VERBOSE) {
                Log.v(TAG, "EndLongPress:" + ButtonTouchBehavior.this.toString());
            }
        }
    }

    private class EndDrag implements Runnable {
        @Override
        public void run() {
            onDrag(false, null, null, null, mOnDownTime, mEventTime);
            // mHasPerformedDrag stays true until this Runnable runs.
            mHasPerformedDrag = false;
        }
    }

    private class PerformSingleTap implements Runnable {
        @Override
        public void run() {
            onSingleTap(mRawTouchLoc, mOnDownTime, mEventTime);
        }
    }

    private class CheckForTap implements Runnable {
        @Override
        public void run() {
            // The long-press timer starts only here, so its delay counts from the tap timeout, not
            // from touch down.
            mPressedState &= ~PREPRESSED;
            mPressedState |= PRESSED;
            updateDrawableState();
            if ((mFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
                postCheckForLongClick();
            }
        }
    }
}
