package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.motorola.camera.R;

/**
 * Base of the in-layout popups: a RotateLayout that is shown turned to the UI orientation and
 * hidden again. It grows in when shown and shrinks out when dismissed.
 */
public class Popup extends RotateLayout {

    public Popup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the popup turned to the given orientation.
     *
     * @param orientation the UI orientation in degrees.
     */
    public void showPopup(int orientation) {
        setOrientation(orientation);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_popup_grow_fade_in));
    }

    /**
     * Hides the popup. The view is gone at once; the parent still draws the shrink animation
     * started just before, as long as the container itself is shown.
     */
    protected void dismissPopup() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_popup_shrink_fade_out);
        startAnimation(animation);
        setVisibility(GONE);
    }
}
