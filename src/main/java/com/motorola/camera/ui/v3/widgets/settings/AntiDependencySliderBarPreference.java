/*
 * A slider preference that inverts the disable flag it receives from the preference it depends on.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.motorola.camera.ui.v3.widgets.SliderBarPreference;

/**
 * SliderBar type of preference which behaves oppose to its dependencies
 */
public class AntiDependencySliderBarPreference extends SliderBarPreference {

    public AntiDependencySliderBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        // The inverted flag means this slider is disabled when the usual dependency rule would
        // enable it, and the other way round.
        super.onDependencyChanged(dependency, !disableDependent);
    }
}
