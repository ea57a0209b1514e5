/*
 * Loads a JSON object from a raw resource or a file path by reading all bytes into a String and
 * parsing it. A missing source, a read error or a parse error each yields an empty JSONObject
 * instead of null. Callers therefore query without null checks and see a JSONException for absent
 * keys. supportsAlwaysAwareBcr relies on this to read a fixed system file and look for a
 * businessCard detector entry.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonConfig {
    private static final String TAG = JsonConfig.class.getSimpleName();
    /**
     * Absolute path of the system config file read by supportsAlwaysAwareBcr.
     */
    public static final String ALWAYS_AWARE_BCR = "/system/etc/motorola/com.motorola.camera/always_aware_ocr.json";
    private static final String BUSINESS_CARD = "businessCard";
    private static final String KEY_ALWAYS_AWARE = "alwaysAware";
    private static final String KEY_SUPPORTED_DETECTORS = "supportedDetectors";
    private static final String KEY_DETECTOR = "detector";
    
    /**
     * No instances are created; every member is static.
     */
    private JsonConfig(){};
    
    /**
     * A missing resource leaves jsonString null, which buildJSON turns into an empty object. The
     * stream is closed in finally on every path.
     */
    public static JSONObject getConfig(Context context, int resid) {
        InputStream inputStream = null;
        String jsonString = null;

        try {
            inputStream = context.getResources().openRawResource(resid);
            jsonString = readStream(inputStream);
        } catch (Resources.NotFoundException e) {
            if (Util.DEBUG) Log.d(TAG, "could not find resource", e);
        } finally {
            Util.closeSilently(inputStream);
        }
        return buildJSON(jsonString);
    }

    /**
     * A missing file follows the same path as a missing resource: a null string, then an empty
     * object.
     */
    public static JSONObject getConfig(String filename) {
        FileInputStream inputStream = null;
        String jsonString = null;
        
        try {
            inputStream = new FileInputStream(filename);
            jsonString = readStream(inputStream);
        } catch (FileNotFoundException e) {
            if (Util.DEBUG) Log.d(TAG, "could not create stream for " + filename, e);
        } finally {
            Util.closeSilently(inputStream);
        }
        return buildJSON(jsonString);
    }
    
    /**
     * If the file is missing, the object is empty, getJSONObject throws, and the result is false.
     * true needs an entry whose detector equals businessCard. An entry without a detector key
     * throws and ends the scan: a match found before it still returns true, and entries after it
     * are never checked.
     */
    public static boolean supportsAlwaysAwareBcr() {
        JSONObject jObject = getConfig(ALWAYS_AWARE_BCR);
        boolean result = false;
        try {
            JSONObject alwaysAwareObj = jObject.getJSONObject(KEY_ALWAYS_AWARE);
            JSONArray supportedDetectorsArray = alwaysAwareObj.getJSONArray(KEY_SUPPORTED_DETECTORS);

            for (int j = 0; j < supportedDetectorsArray.length(); j++) {
                JSONObject detectorObject = supportedDetectorsArray.getJSONObject(j);
                String detectorName = detectorObject.getString(KEY_DETECTOR);
                if (BUSINESS_CARD.equals(detectorName)) result = true;
            }
        } catch(JSONException e) {
            if (Util.DEBUG) Log.d(TAG, "always aware not supported");
        }
        return result;
    }
 
    /**
     * Copies one byte at a time through a buffered stream into memory. An IOException returns
     * null, which buildJSON treats like a missing source.
     */
    private static String readStream(InputStream inputStream) {
        BufferedInputStream bis = null;
        byte[] buffer = null;
        try {
            bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = bis.read()) != -1) {
                out.write(b);
            }
            buffer = out.toByteArray();
        } catch (IOException e) {
            if (Util.DEBUG) Log.d(TAG, "could not read file", e);
            return null;
        } finally {
            // Closing the buffered wrapper also closes the caller's stream; the caller then closes
            // that stream again in its own finally.
            Util.closeSilently(bis);
        }
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(buffer);
    }
    
    /**
     * Starts from an empty object, so null input or a parse error returns an empty object instead
     * of null.
     */
    private static JSONObject buildJSON(String jsonString) {
        JSONObject jObject = new JSONObject();
        if (jsonString != null) {
            try {
                // nextValue parses only the first JSON value in the text and casts it to an
                // object.
                jObject = (JSONObject)new JSONTokener(jsonString).nextValue();
            } catch (JSONException e) {
                if (Util.DEBUG) Log.d(TAG, "failed to parse", e);    
            }
        }
        return jObject;
    }
}
