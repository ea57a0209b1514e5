package com.motorola.camera.fsm.actions;

import android.os.Handler;
import android.os.Message;

import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.IState.EVENTS;

/**
 * This class provides a set of methods that all action classes can use to
 * manipulate the FSM, send messages to the FSM through a handler and manage
 * actions and transitions for various states specific to that set of related
 * actions.
 */
public abstract class BaseActions {

    /** A reference to the parent fsm. */
    protected CameraFSM mCameraFSM;

    /** Message handler that receives messages and delegates these to the FSM to
     * handle state transitions. */
    protected Handler mHandler = new Handler(new Handler.Callback() {

        // The handler binds to the Looper of the thread that constructs this object, so every
        // queued event reaches the FSM on that thread. Constructing it on a thread without a
        // Looper throws.
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is an EVENTS ordinal. An unmatched value arrives as INVALID and is still
            // forwarded to the FSM.
            EVENTS event = EVENTS.getEvent(msg.what);
            // make the exception for a generic notify message type
            if(event == EVENTS.NOTIFY) {
                // sendNotify packs the TYPE ordinal into arg1 and the payload into obj.
                TYPE type = TYPE.getType(msg.arg1);
                Notifier.getInstance().notify(type, msg.obj);
            } else {
                mCameraFSM.handleEvent(event, msg.obj);
            }
            // Returning true keeps Handler.handleMessage from also running.
            return true;
        }
    });

    /**
     * Initialize a new instance of this class.
     * @param cameraFSM A reference to the fsm.
     */
    public BaseActions(CameraFSM cameraFSM) {
        mCameraFSM = cameraFSM;
    }

    /**
     * This method sends the specified message with an optional object back to
     * the FSM.
     *
     * @param what
     *        a unique message type identifier used as the message.what.
     * @param obj
     *        an optional object to send back to the FSM.
     */
    public void sendMessage(EVENTS what, Object obj) {
        // The event is queued rather than handled directly. Even when sent from inside an entry
        // action, the FSM sees it only after the current callback returns.
        mHandler.sendMessage(mHandler.obtainMessage(what.ordinal(), obj));
    }

    /**
     * This method sends the specified message without an object back to the
     * FSM.
     *
     * @param what
     *        a unique message type identifier used as the message.what.
     */
    public void sendMessage(EVENTS what) {
        sendMessage(what, null);
    }

    /**
     * This method sends the specified message with an optional object back to
     * the FSM with a delay specified by time in milliseconds.
     *
     * @param what
     *        a unique message type identifier used as the message.what.
     * @param obj
     *        an optional object to send back to the FSM.
     * @param delay
     *        the time to delay before sending the provided message back to the
     *        FSM.
     */
    public void sendMessageDelayed(EVENTS what, Object obj, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what.ordinal(), obj), delay);
    }

    /**
     * This method removes all messages with the specified message id from the
     * handler queue.
     *
     * @param what
     *        the message what id to remove all instances of from the message
     *        queue.
     */
    public void removeMessages(EVENTS what) {
        // This drops only pending messages posted through this instance's handler, including
        // delayed ones. Each BaseActions subclass has its own handler.
        mHandler.removeMessages(what.ordinal());
    }

    /**
     * Send a message to the notifier.
     * @param type The type of message.
     * @param obj The object to send.
     */
    public void sendNotify(Notifier.TYPE type, Object obj) {
        // arg2 is unused and is always 0.
        mHandler.sendMessage(mHandler.obtainMessage(EVENTS.NOTIFY.ordinal(), type.ordinal(), 0, obj));
    }

    /**
     * This method adds all action callbacks to the parent FSM.
     */
    public abstract void loadActions();

    /**
     * A debugging method to provide a TAG for this class.
     * @return the TAG for this class.
     */
    public abstract String getTag();

}
