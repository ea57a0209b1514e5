package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for actions to execute on a tidbit.  Each type of action will derive from this class.
 *
 */
public class TidbitAction<T> implements ITidbitAction<T> {
    private static final String TAG = TidbitAction.class.getSimpleName();
    /**
     * Read once when the class loads. CameraApp must already exist before TidbitAction is first
     * used, and a later locale change does not update the delimiter.
     */
    private static final String KEY_VAL_DELIM = CameraApp.getInstance().getString(R.string.aware_copy_delim_key_value);

    /**
     * The action type.
     */
    public enum Type {
        CLIPBOARD,
        INTENT,
        MULTI_INTENT,
        WIFI_AP,
    }

    /**
     * The action resource
     */
    public enum Resource {
        /**
         * Each constant pairs a label string resource, an icon value, and the check-in code taken
         * from its analytics action.
         */
        CONTACT (R.string.aware_action_contact, 46, AlwaysAwareData.Actions.ADD_CONTACT),
        COPY (R.string.aware_action_copy, 55, AlwaysAwareData.Actions.COPY),
        DIAL (R.string.aware_action_dial, 53, AlwaysAwareData.Actions.CALL),
        EMAIL (R.string.aware_action_email, 56, AlwaysAwareData.Actions.EMAIL),
        EVENT (R.string.aware_action_event, 52, AlwaysAwareData.Actions.ADD_EVENT),
        LOCATION (R.string.aware_action_location, 69, AlwaysAwareData.Actions.MAP),
        SEARCH (R.string.aware_action_search, 74, AlwaysAwareData.Actions.SEARCH),
        SHARE (R.string.aware_action_share, 75, AlwaysAwareData.Actions.SHARE),
        SMS (R.string.aware_action_sms, 84, AlwaysAwareData.Actions.SMS),
        WEB (R.string.aware_action_web, 96, AlwaysAwareData.Actions.WEB),
        WIFI (R.string.aware_action_wifi, 54, AlwaysAwareData.Actions.WIFI);

        private final int mText;
        private final int mIcon;
        private final int mCheckinCode;

        private Resource(int text, int res, AlwaysAwareData.Actions checkInData) {
            mText = text;
            mIcon = res;
            // The check-in code is copied when the constant is built; later changes to the
            // analytics action are not seen.
            mCheckinCode = checkInData.mCheckInData;
        }

        public int getIcon() {
            return mIcon;
        }

        public int getText() {
            return mText;
        }

        public int getCheckinCode() {return mCheckinCode;}
    }

    /** The Action type */
    public final Type mType;
        
    /** The Action icon/resource */
    public final Resource mResource;

    /** The data linked to the action */
    private T mData;

    /**
     * Constructor that takes the action type, the resource, and the data to be associated
     * with the resource.
     * 
     * @param type the type
     * @param resource the resource
     * @param data the data
     */
    TidbitAction(Type type, Resource resource, T data) {
        // Package-private, so actions are created only through the subclasses in this package.
        mType = type;
        mResource = resource;
        mData = data;
    }

    /**
     * Whether the tidbit action is supported on this device
     *
     * @param intent the intent
     * @return true if the action is supported else false
     */
    public final static boolean isSupported(Intent intent) {
        boolean supported = false;

        PackageManager pm = CameraApp.getInstance().getBaseContext().getPackageManager();
        
        // Queried with no flags. The action counts as supported when at least one activity can
        // handle the intent.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps.size() > 0) {
            supported = true;
        } else {
            if (Util.DEBUG) Log.d(TAG, "intent not supported " + intent);
        }

        return supported;
    }

    private static TidbitAction getShareAction(String text) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Newer API levels use FLAG_ACTIVITY_NEW_DOCUMENT; older ones get the raw flag value below
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(0x00080000);
        }
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        TidbitAction action = null;
        // Returns null when no app accepts a text/plain send.
        if (isSupported(intent)) {
            action = new IntentAction(TidbitAction.Resource.SHARE, intent);
        }

        return action;
    }

    @Override
    public T getData() {
        return mData;
    }

    /** Add list of values to copyList
     * @param copyList - the string list in which values are to be copied
     * @param key - key for which values are to be added
     * @param values - the values to be added in copy pasteboard
     * @param valueDelim - delimeter for values
     */
    public static void addToCopyString(ArrayList<String> copyList, String key, String[] values, String valueDelim) {
        // Adds nothing for a null list or null or empty values. key is not checked. For example,
        // key "K", values {"1","2"} and delim ", " give "K" + KEY_VAL_DELIM + "1, 2".
        if (copyList == null || values == null || values.length == 0) return;

        StringBuilder s = new StringBuilder();
        s.append(key + KEY_VAL_DELIM);
        for (int i = 0; i < values.length; i++) {
            s.append(values[i]);
            if (i < values.length - 1 ) {
                s.append(valueDelim);
            }
        }

        copyList.add(s.toString());
    }

    /** Add key value in copyList
     * @param copyList - the string list in which values are to be copied
     * @param key - key for which values are to be added
     * @param value - value to be added in copy pasteboard
     */
    public static void addToCopyString(ArrayList<String> copyList, String key, String value) {
        // A null or empty value adds no line at all, so optional fields leave no trace in the
        // copied text.
        if (copyList == null || value == null || value.isEmpty()) return;

        StringBuilder s = new StringBuilder();
        s.append(key + KEY_VAL_DELIM);
        s.append(value);

        copyList.add(s.toString());
    }
}
