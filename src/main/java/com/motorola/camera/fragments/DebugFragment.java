package com.motorola.camera.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

/**
 * Developer-menu screen of feature switches (R.xml.prefs_ui_settings_config or
 * prefs_feature_settings_config). Its preferences are stored in the config preferences
 * (CameraApp.FEATURE_CONFIG_PREF_NAME) under their keys, the R.string.feature_* names, which is
 * where FeatureConfig reads them.
 */
public class DebugFragment extends SettingsFragment {
    private static final String TAG = DebugFragment.class.getSimpleName();

    private static final String EXTRA_XML_RES_ID = "EXTRA_XML_RES_ID";

    private int mXmlResId;

    public static DebugFragment newInstance(int xmlResId) {
        DebugFragment fragment = new DebugFragment();

        final Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_XML_RES_ID, xmlResId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mXmlResId = (args != null) ? args.getInt(EXTRA_XML_RES_ID) : 0;

        // Must be set before any preference is inflated, so the preferences read and write the
        // config file instead of the default shared preferences.
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName(CameraApp.FEATURE_CONFIG_PREF_NAME);
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        loadPreferences();
    }

    /**
     * Inflates the screen again, so every preference shows what is stored now (the config can
     * change while the fragment exists). Before onCreate there is nothing to reload: onCreate
     * loads the screen itself.
     */
    @Override
    public void reloadSettings() {
        if (mXmlResId == 0 || getActivity() == null) {
            return;
        }
        if (Util.DEBUG) Log.d(TAG, "reloadSettings");
        loadPreferences();
    }

    private void loadPreferences() {
        if (mXmlResId == 0) {
            Log.e(TAG, "no preference screen given");
            return;
        }
        // addPreferencesFromResource inflates into the current screen, so the old preferences are
        // removed first.
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removeAll();
        }
        addPreferencesFromResource(mXmlResId);
    }
}
