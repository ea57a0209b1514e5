/*
 * Base class that holds one setting's current value together with the value lists, resource maps
 * and pluggable behaviors that UI and camera code read from it. Every value change goes through
 * setValuePriv, which stores the value and notifies registered listeners. The public setters
 * differ only in which behaviors (persist, replace, UI interaction) run afterwards. Supported
 * values are what the device offers and allowed values are what may be picked now; the
 * getAllowedSupported* methods intersect the two and map each result to a string, summary, toast
 * or icon through maps that subclasses fill in their constructors.
 */
package com.motorola.camera.settings;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Abstract class for keeping both the setting value and configurations pertaining to it
 * 
 * @param <T> The type of the settings' values
 */
public abstract class Setting<T> implements ISetting<T> {

    public static final String PARAM_AUTO_VALUE = "auto";
    public static final String PARAM_FALSE_VALUE = "false";
    public static final String PARAM_OFF_VALUE = "off";
    public static final String PARAM_ON_VALUE = "on";
    public static final String PARAM_TRUE_VALUE = "true";

    /**
     * Simple class name of the concrete subclass, used as the log tag.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Logcat verbosity toggle
     */
    protected boolean mLogging = true;

    /**
     * Constant denoting a setting does not have a name
     */
    public static final int UNDEFINED_NAME = -1;

    //@formatter:off
    protected static final List<Boolean> sBooleanArray = Collections.unmodifiableList(
            new ArrayList<Boolean>() {
                private static final long serialVersionUID = 1L;

                {
                    add(true);
                    add(false);
                }
            });
    //@formatter:on
    protected static final List<String> sAutoOnOffArray = Collections.unmodifiableList(
            new ArrayList<String>() {
                private static final long serialVersionUID = 1L;

                {
                    add(PARAM_AUTO_VALUE);
                    add(PARAM_ON_VALUE);
                    add(PARAM_OFF_VALUE);
                }
            });
    //@formatter:off
    protected static final List<String> sAutoOffArray = Collections.unmodifiableList(
            new ArrayList<String>() {
                private static final long serialVersionUID = 1L;

                {
                    add(PARAM_AUTO_VALUE);
                    add(PARAM_OFF_VALUE);
                }
            });
    //@formatter:on
    protected static final List<String> sOnOffArray = Collections.unmodifiableList(
            new ArrayList<String>() {
                private static final long serialVersionUID = 1L;

                {
                    add(PARAM_ON_VALUE);
                    add(PARAM_OFF_VALUE);
                }
            });
    /**
     * Orders strings by their position in sAutoOnOffArray, so auto < on < off; e.g. compare("off",
     * "auto") compares 2 with 0 and returns 1. Strings outside that list get index -1, sort before
     * all three, and compare equal to each other.
     */
    public static final Comparator<String> sOnOffAutoComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            int lPos = sAutoOnOffArray.indexOf(lhs);
            int rPos = sAutoOnOffArray.indexOf(rhs);

            if (lPos == rPos) {
                return 0;
            }

            return lPos < rPos ? -1 : 1;
        }
    };

    private final AppSettings.SETTING mKey;
    // the currently selected value
    private T mValue;

    private T mMaxValue;
    private T mMinValue;
    /**
     * Range bounds and step for numeric settings; they are only stored here, and nothing in this
     * class checks the value against them.
     */
    private float mStepValue;

    // setting name, String Resource Id
    private int mSettingNameRes = UNDEFINED_NAME;

    // dialog title name, String Resource Id
    private int mSettingDialogTitleRes = UNDEFINED_NAME;

    // all supported values, including those that
    // might be unavailable for selection currently
    private List<T> mSupportedValues = Collections.emptyList();
    // all allowed values, which are a subset of the supported values
    // listed above, but the difference is that the ones listed here
    // are currently available for selection to the user
    private List<T> mAllowedValues = Collections.emptyList();

    /**
     * Resource id per value, used by the string getters and getAllowedSupportedPos; a value with
     * no entry yields a null element.
     */
    private Map<T, Integer> mValueToResMap = new HashMap<T, Integer>();
    private Map<T, String> mValueToSummeryMap = new HashMap<T, String>();
    private Map<T, Integer> mValueToToastResMap = new HashMap<T, Integer>();

    /**
     * Keeping the void behavior marks the setting as not a camera parameter; see
     * isCameraParameter.
     */
    private CameraParamBehavior mCameraBehavior = CameraParamBehavior.VOID_CAMERA_PARAM_BEHAVIOR;
    /**
     * Default persistence does nothing, so a setting that never installs a persist behavior keeps
     * its value only in memory.
     */
    private PersistBehavior<T> mPersistBehavior = new PersistBehavior<T>() {

        public void performRead(ISetting<T> setting) {
            // Do Nothing
        }

        public void performWrite(ISetting<T> setting, T value) {
            // Do Nothing
        }
    };

    /**
     * A plain instance by default; it runs on setValue, setValueFromPersist and setValueFromUI.
     */
    private ReplaceBehavior<T> mReplaceBehavior = new ReplaceBehavior<T>();

    private UiInteractionBehavior<T> mUiInteractionBehavior = new UiInteractionBehavior<T>();

    /**
     * Listeners are held as weak keys, so one that nothing else references can drop out of the
     * set; adding the same listener twice keeps one entry.
     */
    private Set<ISettingChangeListener<T>> mListeners = Collections
            .newSetFromMap(new WeakHashMap<ISettingChangeListener<T>, Boolean>());

    private Map<T, Integer> mIconMap = new HashMap<T, Integer>();

    /**
     * Returned by getDefaultIcon when the current value has no icon entry.
     */
    private int mDefaultIcon = -1;

    public Setting(AppSettings.SETTING key) {
        mKey = key;
        // getDefaultValue is virtual and runs here before any subclass field initializer or
        // constructor body. An override therefore sees its own fields at their default values and
        // the value lists still empty.
        mValue = getDefaultValue();
    }

    void setPersistBehavior(PersistBehavior<T> behavior) {
        mPersistBehavior = behavior;
    }

    void setCameraBehavior(CameraParamBehavior behavior) {
        mCameraBehavior = behavior;
    }

    void setReplaceBehavior(ReplaceBehavior<T> behavior) {
        mReplaceBehavior = behavior;
    }

    void setUiInteractionBehavior(UiInteractionBehavior<T> behavior) {
        mUiInteractionBehavior = behavior;
    }

    void addValueToResourceEntry(T value, Integer res) {
        mValueToResMap.put(value, res);
    }

    void addValueToSummaryEntry(T value, String res) {
        mValueToSummeryMap.put(value, res);
    }

    void addValueToToastResourceEntry(T value, Integer res) {
        mValueToToastResMap.put(value, res);
    }

    void addValueToIconEntry(T value, Integer res) {
        mIconMap.put(value, res);
    }

    void setSettingName(int resource) {
        mSettingNameRes = resource;
    }

    void setSettingDialogTitle(int resource) {
        mSettingDialogTitleRes = resource;
    }

    @Override
    public AppSettings.SETTING getKey() {
        return mKey;
    }

    @Override
    public T getValue() {
        return mValue;
    }

    @Override
    public int getSettingName() {
        return mSettingNameRes;
    }

    @Override
    public int getSettingDialogTitle() {
        return mSettingDialogTitleRes;
    }

    void setSupportedValues(List<T> values) {
        // A null list is replaced by an empty immutable list so getters never return null; a
        // non-null list is kept by reference.
        if (values != null) {
            mSupportedValues = values;
        } else {
            mSupportedValues = Collections.emptyList();
        }
    }

    void setAllowedValues(List<T> values) {
        if (values != null) {
            mAllowedValues = values;
        } else {
            mAllowedValues = Collections.emptyList();
        }
    }

    @Override
    public List<T> getSupportedValues() {
        return mSupportedValues;
    }

    @Override
    public List<T> getAllowedValues() {
        return mAllowedValues;
    }

    @Override
    public List<T> getAllowedSupportedValues() {
        // Keeps the supported order and drops anything not allowed; e.g. supported [auto, on, off]
        // with allowed [on, off] gives [on, off].
        List<T> result = new ArrayList<T>();
        result.addAll(mSupportedValues);
        result.retainAll(mAllowedValues);
        return result;
    }

    @Override
    public List<Integer> getAllowedSupportedStrings() {
        List<T> presentList = getAllowedSupportedValues();
        List<Integer> result = new ArrayList<Integer>(presentList.size());
        for (T value : presentList) {
            // Each result index matches the same index in getAllowedSupportedValues; a value
            // without a resource entry contributes null.
            result.add(mValueToResMap.get(value));
        }
        return result;
    }

    @Override
    public List<Integer> getAllowedStrings() {
        List<T> presentList = getAllowedValues();
        List<Integer> result = new ArrayList<Integer>(presentList.size());
        // Maps every allowed value, including ones the device does not support.
        for (T value : presentList) {
            result.add(mValueToResMap.get(value));
        }
        return result;
    }

    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<T> presentList = getAllowedSupportedValues();
        List<String> result = new ArrayList<String>(presentList.size());
        for (T value : presentList) {
            result.add(mValueToSummeryMap.get(value));
        }
        return result;
    }

    @Override
    public List<Integer> getAllowedSupportedToastStrings() {
        List<T> presentList = getAllowedSupportedValues();
        List<Integer> result = new ArrayList<Integer>(presentList.size());
        for (T value : presentList) {
            result.add(mValueToToastResMap.get(value));
        }
        return result;
    }

    @Override
    public List<Integer> getAllowedSupportedIcons() {
        List<T> presentList = getAllowedSupportedValues();
        List<Integer> result = new ArrayList<Integer>(presentList.size());
        for (T value : presentList) {
            result.add(mIconMap.get(value));
        }
        return result;
    }

    @Override
    public List<Integer> getAllowedIcons() {
        List<T> presentList = getAllowedValues();
        List<Integer> result = new ArrayList<Integer>(presentList.size());
        for (T value : presentList) {
            result.add(mIconMap.get(value));
        }
        return result;
    }

    @Override
    public Integer getDefaultIcon() {
        // Falls back to mDefaultIcon, which is -1 unless setDefaultIcon was called.
        return mIconMap.get(mValue) == null ? mDefaultIcon : mIconMap.get(mValue);
    }

    @Override
    public void setDefaultIcon(int icon) {
        mDefaultIcon = icon;
    }

    @Override
    public int getAllowedSupportedPos(List<Integer> list) {
        // Matches by resource id rather than by value, so the list is expected to hold resource
        // ids. E.g. with list [a, b, c] and the current value mapped to b, the result is 1. A
        // current value with no resource entry never matches.
        Integer activeItem = mValueToResMap.get(mValue);

        int allowedSupportedPos = 0;
        boolean found = false;
        for (Integer current : list) {
            if (current.equals(activeItem)) {
                found = true;
                break;
            }
            allowedSupportedPos++;
        }
        // -1 means the current value's resource id is not in the list.
        if (!found) {
            allowedSupportedPos = -1;
        }
        return allowedSupportedPos;
    }

    @Override
    public void setValue(T value) {
        setValuePriv(value);
        // The persist and then the replace behavior receive the new value; the UI interaction
        // behavior is not run on this path.
        mPersistBehavior.performWrite(this, mValue);
        mReplaceBehavior.performWrite(this, mValue);
    }

    @Override
    public void setValueFromPersist(T value) {
        setValuePriv(value);
        // Skips the persist write, since the value just came from storage; only the replace
        // behavior runs.
        mReplaceBehavior.performWrite(this, value);
    }

    @Override
    public void setValueFromUI(T value) {
        setValuePriv(value);
        mPersistBehavior.performWrite(this, mValue);
        mReplaceBehavior.performWrite(this, mValue);
        // Only the UI path runs the UI interaction behavior, after persist and replace have seen
        // the new value.
        mUiInteractionBehavior.performWrite(this, mValue);
    }

    @Override
    public void setValueWithoutBehavior(T value) {
        // Stores the value and notifies listeners, but runs no behavior.
        setValuePriv(value);
    }

    void setValuePriv(T value) {
        // Logs only when both this instance's flag and the global debug flag are set.
        if (mLogging && Util.DEBUG) {
            Log.d(TAG, "Setting to " + value);
        }
        mValue = value;

        // Listeners are called synchronously on every set, even when the new value equals the old
        // one.
        for (ISettingChangeListener<T> listener : mListeners) {
            listener.onChange(this);
        }
    }

    @Override
    public T getMaxValue() {
        return mMaxValue;
    }

    void setMaxValue(T maxValue) {
        mMaxValue = maxValue;
    }

    @Override
    public T getMinValue() {
        return mMinValue;
    }

    void setMinValue(T minValue) {
        mMinValue = minValue;
    }

    @Override
    public float getStepValue() {
        return mStepValue;
    }

    void setStepValue(float stepValue) {
        mStepValue = stepValue;
    }

    @Override
    public CameraParamBehavior getCameraBehavior() {
        return mCameraBehavior;
    }

    @Override
    public PersistBehavior<T> getPersistBehavior() {
        return mPersistBehavior;
    }

    @Override
    public ReplaceBehavior<T> getReplaceBehavior() {
        return mReplaceBehavior;
    }

    @Override
    public UiInteractionBehavior getUiInteractionBehavior() {
        return mUiInteractionBehavior;
    }

    @Override
    public void registerChangeListener(ISettingChangeListener<T> listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterChangeListener(ISettingChangeListener<T> listener) {
        mListeners.remove(listener);
    }

    @Override
    public UpdateType getUpdateType() {
        // Only a setting with a non-void camera behavior reports PARAM; all others report NONE.
        if (isCameraParameter()) {
            return UpdateType.PARAM;
        }
        return UpdateType.NONE;
    }

    public boolean isCameraParameter() {
        return mCameraBehavior != CameraParamBehavior.VOID_CAMERA_PARAM_BEHAVIOR;
    }

    public String getCheckValue() {
        // String form of the value, or null when no value is set.
        return mValue != null ? mValue.toString() : null;
    }

    public String toString() {
        List<T> supportedValues = getSupportedValues();
        List<T> allowedValues = getAllowedValues();

        // Pads the key to 20 and the value to 15 characters in the US locale so log lines align;
        // null fields print as "null".
        return String.format(Locale.US, "%-20s = %-15s supportedValues:%s allowedValues:%s",
                mKey == null ? "null" : mKey,
                getValue() == null ? "null" : getValue(),
                supportedValues != null ? Arrays.toString(supportedValues.toArray()) : "null",
                allowedValues != null ? Arrays.toString(allowedValues.toArray()) : "null");
    }

    public boolean isSupportedByEitherCamera() {
        // True only with at least two supported values; zero or one leaves nothing to choose
        // between.
        return getSupportedValues().size() > 1;
    }

    /**
     * Empty hooks that subclasses may override; the base class does nothing on a mode change.
     */
    public void onPreModeChange(int mode, int preMode, int cameraId) {
        // do nothing by default
    }

    public void onPostModeChange(int mode, int preMode, int cameraId) {
        // do nothing by default
    }

    /**
     * Each Rect is copied, so changing a copied area's rectangle leaves the source area untouched.
     * A null list gives null, and an empty list gives an empty one.
     */
    public static List<Camera.Area> cloneCameraAreaList(List<Camera.Area> other) {
        final List<Camera.Area> copy;

        if (other == null) {
            copy = null;
        } else {
            copy = new ArrayList<Camera.Area>(other.size());
            for (Camera.Area area : other) {
                copy.add(new Camera.Area(new Rect(area.rect), area.weight));
            }
        }

        return copy;
    }
}
