/*
 * Shows a short text message over the camera UI and hides it after a fixed delay. Between
 * INIT_START_PREVIEW and ERROR or CLOSE the component listens on the Notifier for SHOW_TOAST
 * updates, whose payload is either literal text or a string resource id. Each update sets the
 * text, shows the view and re-arms a Handler message that fades the view out and removes it 2.5
 * seconds later. Rotation moves the rotated frame to a different edge of its RelativeLayout
 * parent.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

public class ToastUIComponent extends AbstractComponent implements Notifier.Listener {

	private static final String TAG = ToastUIComponent.class.getSimpleName();
	
	/**
	 * Hide delay in milliseconds, as passed to sendEmptyMessageDelayed.
	 */
	private static final int TOAST_DURATION = 2500;
	private final RotateLayout mFrame;
	/**
	 * The frame's own LayoutParams object, kept so that each rotation edits it in place and hands
	 * it back to the frame.
	 */
	private final LayoutParams mLayoutParams;
	private final TextView mText;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this component. Its only
	 * message, what 0, is the hide timer posted by display().
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Util.fadeOut(mParentView);
            remove();
            return true;
        }
    });

	
	protected ToastUIComponent(View parent, EventListener eventHandler) {
        super(parent, eventHandler);        
        mFrame = (RotateLayout) parent.findViewById(R.id.toast_frame);
        mLayoutParams = (LayoutParams)mFrame.getLayoutParams();
        mText = (TextView) parent.findViewById(R.id.toast_message);        
	}	

	@Override
	public void enableClick() {
	}

	@Override
	public void disableClick() {
	}

	@Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case INIT_START_PREVIEW:
                Notifier.getInstance().addListener(TYPE.SHOW_TOAST, this);                
                break;
            // Error and close both stop listening and take down the toast.
            case ERROR:
            case CLOSE:
                Notifier.getInstance().removeListener(TYPE.SHOW_TOAST, this);
                remove();
                break;
            default:
        }
    }

    @Override
    public void onUpdate(TYPE type, Object object) {
        if (TYPE.SHOW_TOAST == type) {
            // Text is shown as given, and an Integer goes to the resource-id overload. Any other
            // payload, including null, matches neither instanceof test and is ignored.
            if (object instanceof String) {
                showToast((String)object);
            }
            if (object instanceof Integer) {
                showToast((Integer)object);
            }
        }
    }
	
    @Override
    public void rotate(int pOrientation) {
        super.rotate(pOrientation);
        // The frame uses mOrientation as it stands after super.rotate. setLayoutParams is called
        // even though the params object is the same one, so that the frame is laid out again with
        // the edited rules.
        mFrame.setOrientation(mOrientation);
        mFrame.setLayoutParams(updateLayoutParams(mLayoutParams));
    }
    
    /**
     * Every branch sets all six placement rules and clears the unused ones with 0, because the
     * same params object still carries the rules from the previous orientation. Without the
     * clearing, a turn from 0 to 90 would leave ALIGN_PARENT_BOTTOM alongside ALIGN_PARENT_RIGHT.
     * 90 pins the toast to the right edge, 180 to the top and 270 to the left, each centred along
     * that edge. 0, and any other value, pins it to the bottom, and only that case uses
     * toast_margin instead of toast_margin_normal.
     */
    private LayoutParams updateLayoutParams(LayoutParams layoutParams) {
        int bottomMargin = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.toast_margin);
        int normalMargin = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.toast_margin_normal);
        switch(mOrientation) {
            case 90:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                layoutParams.bottomMargin = normalMargin;
                break;
            case 180:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.bottomMargin = normalMargin;
                break;
            case 270:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                layoutParams.bottomMargin = normalMargin;
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.bottomMargin = bottomMargin;
                break;
        }        
        return layoutParams;
    }
	
	/**
	 * setText(int) treats the argument as a string resource id, not as a number to print.
	 */
	private void showToast(int stringId) {
        mText.setText(stringId);
        display();
    }
	
	private void showToast(String text) {
	    mText.setText(text);
	    display();
	}
	
	private void display() {
        // Cancelling a pending hide first gives each new toast the full duration. A toast at 0 ms
        // followed by another at 1000 ms is hidden at 3500 ms, not at 2500 ms.
        mHandler.removeMessages(0);
        if (Util.DEBUG) { 
            Log.d(TAG, "showing: " + mText.getText());
        }
        show();        
        mHandler.sendEmptyMessageDelayed(0, TOAST_DURATION);       
    }
}
