/*
 * Number picker preference for the multi-shot rate. It shows each allowed value divided by ten and
 * converts between picker indices and setting values with a step of five starting at ten.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

import java.util.List;

public class MultiShotRatePreference extends NumberPickerPreference {

  public MultiShotRatePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void loadValues() {
    @SuppressWarnings("unchecked")
    ISetting<Integer> setting = (ISetting<Integer>) CameraApp.getInstance().getSettings().get(getSetting());
    List<Integer> values = setting.getAllowedSupportedValues();
    String[] displayValues = new String[values.size()];
    {
      for (int i = 0; i < values.size(); i++) {
        // An allowed value of 15 is shown as "1.5".
        displayValues[i] = String.valueOf((float) (values.get(i)) / 10);
      }
    }
    setMax(values.size() - 1);
    setMin(0);
    setDisplayedValues(displayValues);
    // A setting value of 20 selects index (20 - 10) / 5 = 2.
    setValue((setting.getValue() - 10)/5);
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    @SuppressWarnings("unchecked")
    ISetting<Integer> setting = (ISetting<Integer>) CameraApp.getInstance().getSettings().get(getSetting());
    // Index 2 writes 2 * 5 + 10 = 20, the inverse of the mapping in loadValues.
    setting.setValueFromUI(newVal * 5 + 10);
  }

}
