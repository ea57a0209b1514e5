/*
 * Builds and runs a modal alert overlay. The Builder inflates the alert layout into a given root,
 * first removing any earlier alert root, then fills in the popup's title, message, buttons,
 * checkbox and image, either through direct calls or from one AlertPopupData bundle. The popup's
 * grandparent view is the container for the whole alert: showPopup makes it visible and tints the
 * navigation bar, and dismiss hides it and restores the regular colour. A tap on either button
 * runs that button's listener and then dismisses. Taps that reach onClick from anywhere other than
 * the popup or its buttons, and any key event on the container, go through cancel, which runs the
 * negative listener before dismissing.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.settings.ISetting;

public class AlertPopup extends Popup implements View.OnClickListener, View.OnKeyListener {

  /**
   * Each listener is set only when its button is configured; if the negative listener is null,
   * cancel only dismisses.
   */
  private OnClickListener mPositiveClickListener;
  private OnClickListener mNegativeClickListener;

  public interface OnClickListener {
    public void onClick(AlertPopup popup);
  }

  /**
   * Holder for everything the Builder can apply in one call; a zero id or a null field means that
   * part is left unset.
   */
  public static class AlertPopupData {

    public OnClickListener negativeCallback;
    private OnClickListener positiveCallback;

    public int message = 0;
    public CharSequence messageText = null;
    public int title = 0;

    private int positiveButtonText = 0;
    private int negativeButtonText = 0;
    public ISetting<Boolean> dismissFutureDialogSetting = null;

    public int animDrawable = 0;
    public Drawable drawable = null;

    public View view = null;

    /**
     * setAlertPopupData applies a button only when both a nonzero text id and a non-null callback
     * were given here.
     */
    public void setPositiveButton(int text, OnClickListener click) {
      positiveCallback = click;
      positiveButtonText = text;
    }

    public void setNegativeButton(int text, OnClickListener click) {
      negativeCallback = click;
      negativeButtonText = text;
    }

  }

  public static class Builder {

    private AlertPopup mPopup;

    /**
     * Each new Builder creates a fresh popup view, so the popup it returns is configured only
     * through this Builder.
     */
    public Builder(Context context, ViewGroup root){
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // There should only be one alert popup root
      View alertRootView = root.findViewById(R.id.alert_popup_root);
      if(alertRootView != null) {
        root.removeView(alertRootView);
      }
      View view = inflater.inflate(R.layout.alert_popup, root, false);
      root.addView(view);
      mPopup = (AlertPopup) root.findViewById(R.id.popup);
      // Puts the key listener on the popup's grandparent, the same container that showPopup and
      // dismiss toggle.
      mPopup.initializeParent();

      // On devices with a soft TSB, size the spacer to the difference between
      // the raw screen height and the display height
      CameraApp app = CameraApp.getInstance();
      if (app.hasSoftTSB()) {
        FrameLayout navBarSpacer = (FrameLayout) view.findViewById(R.id.navBarSpacer);
        // For example, a raw height of 1920 and a display height of 1794 give a spacer 126 pixels
        // tall.
        navBarSpacer.getLayoutParams().height = app.getRawSize().y - app.getDisplaySize().y;
      }
    }

    public AlertPopup.Builder setAlertPopupData(AlertPopupData popup) {
      // A message resource id takes precedence; messageText is used only when message is 0.
      if (popup.message != 0) {
        mPopup.setMessage(popup.message);
      } else if (popup.messageText != null) {
        mPopup.setMessage(popup.messageText);
      }

      if (popup.title != 0) {
        mPopup.setTitle(popup.title);
      }

      if(popup.positiveButtonText != 0 && popup.positiveCallback != null){
        mPopup.setPositiveButton(popup.positiveButtonText, popup.positiveCallback);
      }

      if(popup.negativeButtonText != 0 && popup.negativeCallback != null){
        mPopup.setNegativeButton(popup.negativeButtonText, popup.negativeCallback);
      }

      if(popup.dismissFutureDialogSetting != null) {
        mPopup.setDismissFutureDialogs(popup.dismissFutureDialogSetting);
      }

      if(popup.view != null){
        mPopup.setAnimView(popup.view);
      }

      // When both animDrawable and drawable are set, drawable is applied last and replaces the
      // animation in the same image view.
      if(popup.animDrawable != 0){
        mPopup.setDrawable(popup.animDrawable);
      }

      if(popup.drawable != null){
        mPopup.setDrawable(popup.drawable);
      }

      return this;
    }

    public AlertPopup.Builder setPositiveButton(int textId, OnClickListener click) {
      mPopup.setPositiveButton(textId, click);
      return this;
    }

    public AlertPopup.Builder setNegativeButton(int textId, OnClickListener click) {
      mPopup.setNegativeButton(textId, click);
      return this;
    }

    public AlertPopup.Builder setTitle(int textId) {
      mPopup.setTitle(textId);
      return this;
    }

    public AlertPopup.Builder setMessage(int messageId) {
      mPopup.setMessage(messageId);
      return this;
    }

    public AlertPopup.Builder setMessage(CharSequence message) {
      mPopup.setMessage(message);
      return this;
    }

    /**
     * Returns the popup already filled in; it does not appear until showPopup is called.
     */
    public AlertPopup create() {
      return mPopup;
    }
  }

  public AlertPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Listening on the popup itself lets onClick swallow taps inside it, so they are not treated
    // as outside taps.
    setOnClickListener(this);
    setFocusable(true);
  }

  /**
   * Acts like pressing the negative button: its listener, if any, runs before the popup is
   * dismissed.
   */
  public void cancel() {
    if (mNegativeClickListener != null) {
      mNegativeClickListener.onClick(this);
    }
    dismiss();
  }

  @Override
  public void showPopup(int orientation) {
    super.showPopup(orientation);
    ((View) getParent().getParent()).setVisibility(VISIBLE);
    StatusBarManager statusBarManager = new StatusBarManager();
    statusBarManager.setNavBarBackgroundColor(
        getContext(),
        getContext().getResources().getColor(R.color.dialog_status_bar_color));
  }

  private void setMessage(int messageId) {
    TextView message = (TextView) findViewById(R.id.message);
    message.setText(messageId);
    message.setVisibility(View.VISIBLE);
  }

  /**
   * Unlike the id variant, this sets LinkMovementMethod, so links in spanned text respond to taps.
   */
  private void setMessage(CharSequence message) {
    TextView textView = (TextView) findViewById(R.id.message);
    textView.setText(message);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setVisibility(View.VISIBLE);
  }

  private void setTitle(int textId) {
    TextView textView = (TextView) findViewById(R.id.alertTitle);
    textView.setText(textId);
    findViewById(R.id.title_template).setVisibility(View.VISIBLE);
  }

  private void setPositiveButton(int textId, OnClickListener click) {
    // button2 is the positive button and button1 the negative one, matching the cases in onClick.
    Button button = (Button) findViewById(R.id.button2);
    button.setText(textId);
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(this);
    mPositiveClickListener = click;
  }

  private void setDismissFutureDialogs(final ISetting<Boolean> setting) {
    if(setting != null) {
      CheckBox checkbox = (CheckBox) findViewById(R.id.dialog_dismiss_checkbox);
      checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The setting stores the opposite of the checkbox: ticking it writes false, and
          // unticking it writes true.
          setting.setValue(!isChecked);
        }
      });
      checkbox.setVisibility(View.VISIBLE);
    }
  }

  private void setDrawable(int animDrawable){
    ImageView image = (ImageView) findViewById(R.id.dialog_drawable);
    AnimationDrawable animation = (AnimationDrawable) CameraApp.getInstance().getResources().getDrawable(animDrawable);
    image.setImageDrawable(animation);
    if(animation instanceof AnimationDrawable) {
      animation.start();
    }
    image.setVisibility(View.VISIBLE);
  }

  private void setDrawable(Drawable drawable){
    ImageView image = (ImageView) findViewById(R.id.dialog_drawable);
    image.setImageDrawable(drawable);
    image.setVisibility(View.VISIBLE);
  }

  /**
   * A view can have only one parent, and addView throws IllegalStateException otherwise, so the
   * view is detached first and then placed in the container that holds the dialog image.
   */
  private void setAnimView(View view) {
    ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null) {
      parent.removeView(view);
    }
    ViewGroup v = (ViewGroup) findViewById(R.id.dialog_drawable).getParent();
    v.addView(view);
  }

  private void initializeParent() {
    View parent = (View) getParent().getParent();
    parent.setOnClickListener(null);
    parent.setOnKeyListener(this);
  }

  private void setNegativeButton(int textId, OnClickListener click) {
    Button button = (Button) findViewById(R.id.button1);
    button.setText(textId);
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(this);
    mNegativeClickListener = click;
  }

  /**
   * Restores the regular navigation bar colour that showPopup replaced with the dialog colour,
   * then hides the container.
   */
  public void dismiss() {
    StatusBarManager statusBarManager = new StatusBarManager();
    statusBarManager.setNavBarBackgroundColor(
        getContext(),
        getContext().getResources().getColor(R.color.status_bar_color));
    ((View) getParent().getParent()).setVisibility(GONE);
    dismissPopup();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.popup:
        break; // Nothing to do, just ignore touches inside the popup's touchable area
      case R.id.button1: // Negative button
        // With no listener set, tapping the button leaves the popup open.
        if (mNegativeClickListener != null) {
          mNegativeClickListener.onClick(this);
          dismiss();
        }
        break;
      case R.id.button2: // Positive button
        if (mPositiveClickListener != null) {
          mPositiveClickListener.onClick(this);
          dismiss();
        }
        break;
      default: // Outside the popup's touchable area
        cancel();
    }
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Every key event on the container, whatever its key code or action, cancels the popup, and
    // returning true consumes it.
    cancel();
    return true;
  }
}
