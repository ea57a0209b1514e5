/*
 * Wraps an optional platform media recorder extension, reached entirely through reflection, to
 * read and write vendor string parameters on a MediaRecorder. The constructor loads the extension
 * class, looks up its get and set methods separately, and then builds an extension instance around
 * the given recorder. Each of these steps can fail on its own and leaves its matching flag false.
 * getParameter and setParameter run only when both the instance and the relevant method are
 * available. The pause helpers build on them using the raw keys held by the Get and Set enums.
 */
package com.motorola.camera.device.framework;

import android.media.MediaRecorder;
import android.util.Log;

import com.motorola.camera.device.execption.MediaRecorderOperationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static com.motorola.camera.Util.DEBUG;
import static com.motorola.camera.Util.VERBOSE;

/**
 * This object is the Java proxy for class MediaRecorderMotExt on the
 * framework. Note that none of the frameworks APIs should be invoked
 * here. This object is intended to overcome compilation issues for
 * non supported devices.
 */
public class MediaRecorderMotExt {
    private static final String TAG = MediaRecorderMotExt.class.getSimpleName();
    private static final String CLS_MEDIA_RECORDER_EXT = "com.motorola.android.media.MediaRecorderExt";
    private static final String MTD_GET_PARAM = "getMotParameter";
    private static final String MTD_SET_PARAM = "setMotParameter";
    private static final String KEY_VALUE_SEPERATOR = "=";

    /**
     * Keys that can be written, each constant carrying the raw parameter name sent to the
     * extension.
     */
    public enum Set {
        PAUSE("mot-pause-recording");

        private final String mKey;

        private Set(String key) {
            mKey = key;
        }
    }
    /**
     * Keys that can be read back, whose raw name is passed unchanged to the get method.
     */
    public enum Get {
        PAUSE_SUPPORTED("mot-pause-recording-values");
        private final String mKey;

        private Get(String key) {
            mKey = key;
        }
    }

    /**
     * This private holder, separate from the package-level MethodWrapper, only stores a resolved
     * Method and whether its lookup succeeded.
     */
    private class MethodWrapper {
        Method mMethod;
        boolean mIsValid;
    }

    private MethodWrapper mGetMtd = new MethodWrapper();
    private MethodWrapper mSetMtd = new MethodWrapper();

    /**
     * Becomes true only once the extension instance is constructed; a failed lookup of either
     * method does not change it.
     */
    private boolean mValid = false;
    private Object mMediaRecorderMotExt;

    public MediaRecorderMotExt(MediaRecorder mediaRecorder) {
        Class cls = null;
        try {
            // When the class is missing, the constructor returns at once, leaving both method
            // holders and mValid false.
            cls = Class.forName(CLS_MEDIA_RECORDER_EXT);
        } catch(ClassNotFoundException e) {
            if (VERBOSE) {
                Log.v(TAG, "not supported");
            }
            return;
        }
        try {
            // getMethod finds only public methods, inherited ones included, that take a single
            // String.
            mGetMtd.mMethod = cls.getMethod(MTD_GET_PARAM, String.class);
            mGetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " not found");
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " has illegal argument");
            }
        }

        try {
            mSetMtd.mMethod = cls.getMethod(MTD_SET_PARAM, String.class);
            mSetMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " not found");
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " illegal argument");
            }
        }

        try {
            // Requires a public constructor taking exactly one MediaRecorder.
            Constructor ctr = cls.getConstructor(MediaRecorder.class);
            mMediaRecorderMotExt = ctr.newInstance(mediaRecorder);
            mValid = true;
            if (VERBOSE) Log.v(TAG, "instantiated");
        } catch (InstantiationException e) {
            if (DEBUG) {
                Log.w(TAG, "not instantiated");
            }
        } catch (IllegalAccessException e) {
            if (DEBUG) {
                Log.w(TAG, "instantiation not allowed");
            }
        } catch (NoSuchMethodException e) {
            if (DEBUG) {
                Log.w(TAG, "constructor not found");
            }
        } catch (InvocationTargetException e) {
            if (DEBUG) {
                Log.w(TAG, "instantiation not allowed");
            }
        }
    }


    /**
     * Get the value of the given key.

     * @param param key to query
     * @return value for queried key
     */
    public String getParameter(Get param) {
        // Stays empty whenever the extension or the get method is unavailable or the call fails,
        // so an empty result covers all of these cases.
        String queryForKey = "";
        if (mValid && mGetMtd.mIsValid) {
            try {
                // A null return from the extension passes through this cast unchanged, which is
                // why isPauseRecordingSupported checks for null.
                queryForKey = (String)mGetMtd.mMethod.invoke(mMediaRecorderMotExt,
                        param.mKey);
                if (VERBOSE) {
                    Log.v(TAG, param.toString() +
                            " supportedValues: [" + queryForKey + "]");
                }
            } catch (IllegalAccessException e) {
                if (DEBUG) {
                    Log.w(TAG, MTD_GET_PARAM + " illegal access");
                }
            } catch (InvocationTargetException e) {
                if (DEBUG) {
                    Log.w(TAG, MTD_GET_PARAM + "." +
                            param.mKey + " invocation error");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, MTD_GET_PARAM + " not supported");
            }
        }
        return queryForKey;
    }

    /**
     * Set the given key with a new value.
     *
     * @param param the key to set
     * @param value the new value for key
     * @throws MediaRecorderOperationException if it can't set KEY
     */
    public void setParameter(Set param, String value)
            throws MediaRecorderOperationException {
        if (mValid && mSetMtd.mIsValid) {
            try {
                // The extension receives one string of the form key=value; for example, PAUSE with
                // "1" sends mot-pause-recording=1.
                mSetMtd.mMethod.invoke(mMediaRecorderMotExt,
                        param.mKey + KEY_VALUE_SEPERATOR + value);
            } catch (IllegalAccessException e) {
                if (DEBUG) {
                    Log.e(TAG, MTD_SET_PARAM + " illegal access");
                }
                throw new MediaRecorderOperationException(e);
            } catch (InvocationTargetException e) {
                if (DEBUG) {
                    Log.e(TAG, MTD_SET_PARAM + ".(" +
                            param.mKey + "," + value + ") invocation error");
                }
                throw new MediaRecorderOperationException(e);
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, MTD_SET_PARAM + " not supported");
            }
            // Unavailability is also reported as an exception, wrapping an empty Throwable because
            // there is no underlying cause.
            throw new MediaRecorderOperationException(new Throwable());
        }
    }

    public boolean isPauseRecordingSupported() {
        // A supported-values string such as "0,1" contains "1" and yields true, while the empty
        // string returned when the extension is unavailable yields false.
        String queryForKey = getParameter(Get.PAUSE_SUPPORTED);
        return  queryForKey != null && queryForKey.contains("1");
    }

    /**
     * Invoke this API to ask the server to pause recording
     *
     * @param enablePause pause the recording if it can
     * @throws MediaRecorderOperationException if it fail to pause
     */
    public void setPauseRecording(boolean enablePause)
            throws MediaRecorderOperationException {
        // true is sent as "1" and false as "0" under the PAUSE key, and any failure surfaces as
        // MediaRecorderOperationException from setParameter.
        setParameter(Set.PAUSE, enablePause ? "1" : "0");
    }
}
