package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

/**
 * A preference row with a SeekBar from 0 to android:max, showing its value followed by
 * android:text (a unit or suffix). It persists the value as an int under its key and, when
 * app:setting names an AppSettings.SETTING, writes the value to that setting too.
 */
public class SliderBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = SliderBarPreference.class.getSimpleName();

    private int mMax;
    private String mSuffix;
    private AppSettings.SETTING mSetting;
    private int mValue;
    private TextView mValueText;
    private boolean mTracking;

    public SliderBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.setting_bar);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SliderBarPreference);
        mMax = Math.max(0, array.getInt(R.styleable.SliderBarPreference_android_max, 100));
        mSuffix = array.getString(R.styleable.SliderBarPreference_android_text);
        String setting = array.getString(R.styleable.SliderBarPreference_setting);
        boolean hasDefault = array.hasValue(R.styleable.SliderBarPreference_android_defaultValue);
        mValue = array.getInt(R.styleable.SliderBarPreference_android_defaultValue, 0);
        array.recycle();

        if (setting != null) {
            mSetting = AppSettings.SETTING.getSetting(setting);
        }
        if (!hasDefault && mSetting != null) {
            // Without an XML default the slider starts at the setting's current value.
            Object current = CameraApp.getInstance().getSettings().get(mSetting).getValue();
            if (current instanceof Number) {
                mValue = ((Number) current).intValue();
            }
        }
        mValue = clamp(mValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            mValue = clamp(getPersistedInt(mValue));
        } else if (defaultValue instanceof Integer) {
            mValue = clamp((Integer) defaultValue);
            persistInt(mValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mValueText = (TextView) view.findViewById(R.id.seekbar_value);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(mMax);
        seekBar.setProgress(mValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
        showValue(mValue);
    }

    /**
     * @return the value the slider holds.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Stores a new value, if the change listener accepts it: persists it and writes the setting.
     *
     * @param value the new value, clamped to 0..max.
     * @return true if the value was taken.
     */
    public boolean setValue(int value) {
        value = clamp(value);
        if (!callChangeListener(value)) {
            return false;
        }
        mValue = value;
        persistInt(value);
        if (mSetting != null) {
            @SuppressWarnings("unchecked")
            ISetting<Integer> setting = CameraApp.getInstance().getSettings().get(mSetting);
            setting.setValue(value);
        }
        if (Util.DEBUG) Log.d(TAG, getKey() + " set to " + value + " setting:" + mSetting);
        notifyChanged();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows the thumb; a drag is stored when the thumb is let go, a key step at
        // once.
        showValue(progress);
        if (fromUser && !mTracking && !setValue(progress)) {
            seekBar.setProgress(mValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTracking = false;
        if (!setValue(seekBar.getProgress())) {
            seekBar.setProgress(mValue);
        }
    }

    private void showValue(int value) {
        if (mValueText != null) {
            mValueText.setText(mSuffix != null ? value + " " + mSuffix : String.valueOf(value));
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, mMax));
    }
}
