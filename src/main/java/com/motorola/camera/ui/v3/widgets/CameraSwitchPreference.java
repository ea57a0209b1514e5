/*
 * Switch preference tied to an app setting named in XML, whose custom attributes give the setting,
 * the string that means on, an off string and an optional default. When no saved value is
 * restored, the initial checked state comes from the XML default, or else from the setting's
 * current value. In every case the switch is enabled only while the setting's supported values
 * include the on string.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;

import java.util.List;

public class CameraSwitchPreference extends SwitchPreference {

  private static final String TAG = CameraSwitchPreference.class.getSimpleName();

  @SuppressWarnings("deprecation")
  public CameraSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    parseCustomAttributes(context, attrs);
  }

  @SuppressWarnings("deprecation")
  public CameraSwitchPreference(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.switchPreferenceStyle);
  }

  public CameraSwitchPreference(Context context) {
    this(context, null);
  }

  private AppSettings.SETTING mSetting;
  private String mDefaultValue;
  private String mOnValue; // The string passed in must match exactly to AppSettings
  private String mOffValue;

  public AppSettings.SETTING getSetting() {
    return mSetting;
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    if (Util.DEBUG) {
      Log.d(TAG, "onSetInitialValue " + this.toString() + " restoreValue:" + restoreValue);
    }

    // Stays false when no value is restored and neither an XML default nor a setting is given.
    Boolean finalDefaultValue = false;
    if (!restoreValue) {
      if (mDefaultValue != null) {
        // Checked only when the XML default equals the on string; for example, a default of "on"
        // with an on value of "on" gives true.
        finalDefaultValue = mOnValue.equals(mDefaultValue);
        if (Util.DEBUG) {
          Log.d(TAG, "onSetInitialValue using xml:settingDefaultValue:" + finalDefaultValue);
        }
      } else if (mSetting != null) {
        CameraApp app = CameraApp.getInstance();
        Object v = app.getSettings().get(mSetting).getValue();
        // True only when the current value equals the on string; a null value or a null on string
        // gives false.
        finalDefaultValue = v != null && mOnValue != null && mOnValue.equals(v);
        if (Util.DEBUG) {
          Log.d(TAG, "onSetInitialValue using current setting for default value:" + finalDefaultValue);
        }
      } else {
        if (Util.DEBUG) {
          Log.d(TAG, "onSetInitialValue no default value specified using 'false'");
        }
      }
    }

    if (mSetting != null) {
      CameraApp app = CameraApp.getInstance();
      List<?> supportedValues = app.getSettings().get(mSetting).getSupportedValues();
      // This runs whether or not a saved value was restored.
      setEnabled(supportedValues.contains(mOnValue));
    }
    super.onSetInitialValue(restoreValue, finalDefaultValue);
  }

  @SuppressWarnings("boxing")
  @Override
  public String toString() {
    return this.getKey() + ":" + this.isChecked() + " SETTING:" + mSetting + " settingDefaultValue:"
        + mDefaultValue + " settingOnValue:" + mOnValue + " settingOffValue:" + mOffValue;
  }

  private void parseCustomAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(
          attrs,
          R.styleable.CameraSwitchPreference,
          0,
          0);

      // Index 0 is read as the setting name, 1 as the on value, 2 as the off value and 3 as the
      // default value.
      String value = array.getString(0);
      if (value != null) {
        mSetting = AppSettings.SETTING.getSetting(value);
      }

      mOnValue = array.getString(1);
      mOffValue = array.getString(2);
      mDefaultValue = array.getString(3);

      // NOTE: Validate the data we are getting from the XML
      assert (mOnValue != null);

      // Recycling hands the TypedArray back for reuse, so it must not be read afterwards.
      array.recycle();
    }
  }
}
