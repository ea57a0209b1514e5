/*
 * Dialog preference that edits an integer app setting with a NumberPicker. The dialog view is
 * built on demand, and loadValues then fills the picker's range, labels and current value from the
 * setting named in XML. Every scroll writes the picked value to the setting at once. The dialog's
 * positive button is rerouted so that it persists the value, notifies the change listener and
 * closes the dialog. Subclasses override loadValues and onValueChange to map between picker
 * positions and setting values.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

import java.util.List;

public class NumberPickerPreference extends DialogPreference implements
    NumberPicker.OnValueChangeListener, View.OnClickListener {

  /**
   * Built from the runtime class, so subclasses log under their own name.
   */
  protected final String TAG = getClass().getSimpleName();
  /**
   * Created only in onCreateDialogView; the value accessors below dereference it, so they work
   * only after the dialog view exists.
   */
  private NumberPicker mNumberPicker;
  private AppSettings.SETTING mSetting;
  private Context mContext;
  private String mSuffix;

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    parseAttributes(context, attrs);
  }

  @Override
  protected View onCreateDialogView() {
    LinearLayout dialogLayout = new LinearLayout(mContext);
    dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
    dialogLayout.setGravity(Gravity.CENTER);
    dialogLayout.setPadding(6, 6, 6, 6);

    // Number picker
    mNumberPicker = new NumberPicker(mContext);
    mNumberPicker.setOnValueChangedListener(this);
    mNumberPicker.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams numpickerParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    dialogLayout.addView(mNumberPicker, numpickerParams);

    // build data and attach it into the picker
    loadValues();

    mNumberPicker.setWrapSelectorWheel(false);

    // Suffix for value names
    TextView suffix = new TextView(mContext);
    if (mSuffix != null) {
      suffix.setText(mSuffix);
    }
    suffix.setGravity(Gravity.CENTER_VERTICAL);
    suffix.setTextSize(20);
    LinearLayout.LayoutParams suffixParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    dialogLayout.addView(suffix, suffixParams);

    return dialogLayout;
  }

  @Override
  protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
  }

  @Override
  public void showDialog(Bundle state) {
    super.showDialog(state);
    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      if (positiveButton != null) {
        // Routes the positive button to onClick below instead of its default handler.
        positiveButton.setOnClickListener(this);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (shouldPersist()) {
      // Stores the picker value itself, which in a subclass that maps positions may be an index
      // rather than the setting value.
      persistInt(mNumberPicker.getValue());
    }
    callChangeListener(mNumberPicker.getValue());
    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    @SuppressWarnings("unchecked")
    ISetting<Integer> setting = CameraApp.getInstance().getSettings().get(mSetting);
    // The setting changes on every scroll, whether or not the positive button is ever pressed.
    setting.setValue(newVal);
  }

  protected void loadValues() {
    @SuppressWarnings("unchecked")
    ISetting<Integer> setting = CameraApp.getInstance().getSettings().get(mSetting);
    // The list holds string resource ids, which are resolved to labels below.
    List<Integer> values = setting.getAllowedSupportedStrings();
    String[] displayValues = new String[values.size()];
    {
      for (int i = 0; i < values.size(); i++) {
        displayValues[i] = mContext.getResources().getString(values.get(i));
      }
    }
    // Values
    setMax(setting.getMaxValue());
    setMin(setting.getMinValue());
    setDisplayedValues(displayValues);
    setValue(setting.getValue());
  }

  public void setDisplayedValues(String[] displayValues) {
    mNumberPicker.setDisplayedValues(displayValues);
  }

  public String[] getDisplayedValues() {
    return mNumberPicker.getDisplayedValues();
  }

  public void setValue(int value) {
    mNumberPicker.setValue(value);
  }

  public int getValue() {
    return mNumberPicker.getValue();
  }

  public void setMax(int max) {
    mNumberPicker.setMaxValue(max);
  }

  public int getMax() {
    return mNumberPicker.getMaxValue();
  }

  public void setMin(int min) {
    mNumberPicker.setMinValue(min);
  }

  public int getMin() {
    return mNumberPicker.getMinValue();
  }

  protected AppSettings.SETTING getSetting() {
    return mSetting;
  }

  private void parseAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(
          attrs,
          R.styleable.NumberPickerPreference,
          0,
          0);

      // Index 0 is read as the setting name, and index 1 as the text shown after the picker.
      String value = array.getString(0);
      if (value != null) {
        mSetting = AppSettings.SETTING.getSetting(value);
      }
      mSuffix = array.getString(1);

      array.recycle();
    }
  }

}
