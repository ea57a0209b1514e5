/*
 * Works out which optional app features this device may use, once, when constructed. The
 * constructor reads the bundled JSON config, picks the first device entry whose comma-separated
 * name list matches this device, then keeps each listed feature whose API level and region rules
 * pass. The result lives in an EnumSet that supports() queries. Bad or unknown entries are skipped
 * one at a time, so one broken entry does not drop the others.
 */
package com.motorola.camera;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFeatures {

    public enum Feature {

        ALWAYS_AWARE_BARCODE,
        ALWAYS_AWARE_BCR,          // feature to run always aware as bcr
        ALWAYS_AWARE_QR,           // feature to run always aware as QR
        PRO_MODE
    }

    private static final String TAG = AppFeatures.class.getSimpleName();

    // JSON keys
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_FEATURES = "features";
    private static final String KEY_FEATURE = "feature";
    private static final String KEY_API = "api";
    private static final String KEY_REGION = "region";
    private static final String UNDERSCORE = "_";
    private static final String COMMA = ",";

    private EnumSet<Feature> mSupportedFeatureSet = EnumSet.noneOf(Feature.class);

    /**
     * Field initializers run before the constructor body, so mDevice and mRegion are set before
     * generateSupportedList reads them.
     */
    private String mDevice = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.TARGET_DEVICE);

    // Here we define the region. E.g North America,
    // today we only support none
    private String mRegion = "";

    public AppFeatures(Context context) {
        generateSupportedList(context);
    }

    public boolean supports(Feature feature){
        return mSupportedFeatureSet.contains(feature);
    }

    /**
     * Rebuilds mSupportedFeatureSet from scratch. If no device entry matches, jFeatures is empty
     * and the set stays empty.
     */
    private void generateSupportedList(Context context){
        long start = SystemClock.uptimeMillis();
        JSONObject json = JsonConfig.getConfig(context, R.raw.app_features);
        JSONArray jFeatures = getJsonFeatures(json);

        mSupportedFeatureSet.clear();
        for(int i = 0; i < jFeatures.length(); i ++) {
            try {
                JSONObject jFeature =  jFeatures.getJSONObject(i);
                // The name is parsed before the support check, so an unknown feature name is
                // logged even when its rules would fail.
                Feature feature = Feature.valueOf(jFeature.getString(KEY_FEATURE));

                if (isFeatureSupported(jFeature)) {
                    mSupportedFeatureSet.add(feature);
                }
            } catch (JSONException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "config file does not contain the key", e);
                }
            } catch (IllegalArgumentException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "config file contains incorrect feature", e);
                }
            }
        }
        if (Util.DEBUG) {
            Log.d(TAG, toString());
            Log.d(TAG, "created in " + (SystemClock.uptimeMillis() - start) + "ms");
        }
    }

    /**
     * Returns the features array of the first matching device entry, or an empty array. A
     * JSONException, for example from a missing key, ends the scan and also gives the empty array.
     */
    private JSONArray getJsonFeatures(JSONObject json){

        // Lets a device named "foo_bar" also match a list entry written as plain "foo".
        String deviceMinusVariant = stripVariant(mDevice);
        JSONArray features = new JSONArray();
        try {

            JSONArray jProducts = json.getJSONArray(KEY_DEVICES);
            for(int i = 0; i < jProducts.length(); i++) {
                JSONObject jProduct = jProducts.getJSONObject(i);
                String deviceList = jProduct.getString(KEY_DEVICE);

                if (containsDeviceName(deviceList, mDevice, deviceMinusVariant)) {
                    features = jProduct.getJSONArray(KEY_FEATURES);
                    break;
                }
            }
        } catch (JSONException e) {
            if (Util.DEBUG) {
                Log.d(TAG,"No features for " + mDevice);
            }
        }
        return features;
    }

    private boolean containsDeviceName(String list, String name, String altName) {
        boolean contains = false;
        if(list != null) {
            // Entries are not trimmed, so in the list "foo, bar" the second name is " bar" and
            // will not match "bar".
            String[] devices = list.split(COMMA);
            for(String device : devices) {
                if(device != null && (device.equals(name) || device.equals(altName)) ) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * A feature passes when the running SDK is at least its "api" value (default 0) and its
     * "region" equals mRegion. With no "region" key the region defaults to mRegion and matches.
     * Example: api 23 on SDK 22 fails.
     */
    private boolean isFeatureSupported(JSONObject feature){
        boolean supported = false;
        if (feature != null) {
            int api = 0;
            String region = mRegion;
            try {
                if(feature.has(KEY_API)) {
                    api = feature.getInt(KEY_API);
                }
                if(feature.has(KEY_REGION)) {
                    region = feature.getString(KEY_REGION);
                }
            } catch (JSONException e) {
                // ignore
            }
            if((Build.VERSION.SDK_INT >= api) && mRegion.equals(region)) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Returns the text before the first underscore, or the name unchanged when it is null.
     */
    private String stripVariant(String name){
        String noVariant = name;
        if(noVariant != null) {
            String[] temp;
            temp = noVariant.split(UNDERSCORE);
            if (temp.length > 0) {
                noVariant = temp[0];
            }
        }
        return noVariant;
    }

    @Override
    public String toString(){
        return "mSupportedFeatureSet = " + mSupportedFeatureSet;
    }

}
