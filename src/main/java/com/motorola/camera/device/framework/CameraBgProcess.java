/*
 * Drives an optional background-processing library that is reached only through reflection, and
 * works as a no-op when that library class cannot be loaded. A static initializer loads the
 * library class and its nested listener interface once. Each instance builds one method wrapper
 * per library call and keys them by method name. connect must come first: it wraps the caller's
 * BgProcCallback in a dynamic proxy that implements the library listener, calls the library's
 * static connect, and keeps the returned object as mInstance. Later calls invoke on that object.
 * Callbacks coming back through the proxy are routed by method name to BgProcCallback, and
 * onDisconnect clears mInstance.
 */
package com.motorola.camera.device.framework;

import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.FaceBeauty;

import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection-based wrapper around the camera background processing library.
 */
public class CameraBgProcess {
    private static final String TAG = CameraBgProcess.class.getSimpleName();

    /**
     * Fully qualified library class that is loaded reflectively; if it is missing, every public
     * operation returns without doing anything.
     */
    private static final String CAMERA_BG_PROC_CLS = "com.motorola.camerabgproc.JCameraBgProc";
    /**
     * Simple name of the nested interface inside the library class; the callback proxy implements
     * this interface.
     */
    private static final String BG_PROC_CALLBACK_CLS = "Listener";

    public static final int PROG_IND_INVALID = 0;
    public static final int PROG_IND_START = 1;
    public static final int PROG_IND_FRAME_DONE = 2;
    public static final int PROG_IND_STOP = 3;

    public static final int PROG_UC_INVALID = 0;
    public static final int PROG_UC_BEST_SHOT = 1;
    public static final int PROG_UC_HDR = 2;
    public static final int PROG_UC_FLASH_EYE = 3;
    public static final int PROG_UC_LOW_LIGHT = 4;
    public static final int PROG_UC_SUPER_RES = 5;

    /**
     * Values the reportTouchEvent javadoc names for eventType; they are passed to the library
     * unchanged.
     */
    public static final int TOUCH_CANCEL = 0;
    public static final int TOUCH_DOWN = 1;
    public static final int TOUCH_UP = 2;

    /**
     * Source-retention marker for int parameters; it is dropped at compile time, so nothing checks
     * the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TOUCH_EVENT_TYPES {}

    /**
     * Set by the static initializer. Both stay null when the library class is absent, and
     * BG_PROC_CALLBACK also stays null when no nested class is named Listener.
     */
    private static Class CAMERA_BG_PROC = null;
    private static Class BG_PROC_CALLBACK = null;
    /**
     * Becomes true as soon as the library class loads, even if the Listener interface is not
     * found; connect checks that case separately.
     */
    private static boolean mValid = false;

    static {
        try {
            CAMERA_BG_PROC = Class.forName(CAMERA_BG_PROC_CLS);
            // Scans the nested classes for the simple name "Listener" and stops at the first
            // match.
            for (Class innerClass : CAMERA_BG_PROC.getDeclaredClasses()) {
                if (BG_PROC_CALLBACK_CLS.equals(innerClass.getSimpleName())) {
                    BG_PROC_CALLBACK = innerClass;
                    break;
                }
            }
            Log.w(TAG, "BGPROC Supported");
            mValid = true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "BGPROC Not Supported");
            mValid = false;
        }
    }

    /**
     * Filled once in the constructor; isMethodSupported reads it by library method name.
     */
    private Map<String, MethodWrapper> mMethodMap = new HashMap<>();
    /**
     * Library-side object returned by connect. Null means not connected, and every call except
     * connect throws NullPointerException while it is null. The onDisconnect callback resets it to
     * null.
     */
    private Object mInstance;
    /**
     * Overrides invoke because the library's connect is static and expects a Listener, not the
     * caller's BgProcCallback. The wrapper is looked up with BG_PROC_CALLBACK as its single
     * parameter type.
     */
    private final MethodWrapper CONNECT = new MethodWrapper(CAMERA_BG_PROC, CONNECT_MTD, TAG, BG_PROC_CALLBACK) {
        @Override
        public void invoke(Object instance) {
            Object response;
            try {
                // Created as an inner instance so that the handler can reach this object's
                // mInstance when onDisconnect arrives.
                DynamicBgProcCallbackProxy dynamicBgProcCallback =
                        CameraBgProcess.this.new DynamicBgProcCallbackProxy((BgProcCallback) instance);
                // The proxy implements only the library's Listener interface and uses that
                // interface's class loader, so the library receives an object of a type it
                // recognizes.
                Object bgProcCallback = Proxy.newProxyInstance(
                        BG_PROC_CALLBACK.getClassLoader(),
                        new Class[] {BG_PROC_CALLBACK},
                        dynamicBgProcCallback);
                // A null target is what Method.invoke needs for a static method; the returned
                // value becomes the handle that later calls use.
                response = mMethod.invoke(null,bgProcCallback);
                if (Util.DEBUG) {
                    Log.d(TAG, CONNECT + " invoked, response:" + response);
                }
                CameraBgProcess.this.mInstance = response;
            } catch (IllegalAccessException|InvocationTargetException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, mMethod.toString() + " failure", e);
                }
            }
        }
    };

    private final MethodWrapper DISCONNECT = new MethodWrapper(CAMERA_BG_PROC, DISCONNECT_MTD, TAG);

    /**
     * The listed types give the library signature (sequence id, multishot flag, video descriptor,
     * metadata descriptor), in the same order that prepareSnapshot passes its arguments.
     */
    private final MethodWrapper PREPARE_SNAPSHOT =
            new MethodWrapper(CAMERA_BG_PROC, PREPARE_SNAPSHOT_MTD, TAG, int.class, boolean.class,
                    FileDescriptor.class, FileDescriptor.class);

    private final MethodWrapper APPLY_VFW_CONFIG =
            new MethodWrapper(CAMERA_BG_PROC, APPLY_VFW_CONFIG_MTD, TAG, byte[].class);

    private final MethodWrapper REPORT_TOUCH_EVENT =
            new MethodWrapper(CAMERA_BG_PROC, REPORT_TOUCH_EVENT_MTD, TAG, int.class, long.class);

    private final MethodWrapper SWFLASH_CONTROL =
            new MethodWrapper(CAMERA_BG_PROC, SWFLASH_CONTROL_MTD, TAG, boolean.class);

    /**
     * These are compile-time constants, so the wrapper fields above can use them even though they
     * are declared later. They are also the keys that isMethodSupported accepts.
     */
    public static final String CONNECT_MTD = "connect";
    public static final String DISCONNECT_MTD = "disconnect";
    public static final String PREPARE_SNAPSHOT_MTD = "prepareSnapshot";
    public static final String APPLY_VFW_CONFIG_MTD = "applyVfwConfig";
    public static final String REPORT_TOUCH_EVENT_MTD = "reportTouchEvent";
    public static final String SWFLASH_CONTROL_MTD = "swflashControl";

    /**
     * Names of the listener methods the handler recognizes; any other name is only logged.
     */
    private static final String ON_JPEG_MTD = "onJpeg";
    private static final String ON_VIDEO_MTD = "onVideo";
    private static final String ON_METADATA_MTD = "onMetadata";
    private static final String ON_DONE_MTD = "onDone";
    private static final String ON_ERROR_MTD = "onError";
    private static final String ON_DISCONNECT_MTD = "onDisconnect";
    private static final String ON_PROGRESS_MTD = "onProgress";
    private static final String ON_POSTVIEW_MTD = "onPostview";
    private static final String ON_BEAUTY_MTD = "onBeauty";
    /**
     * Names of the library's nested face class and of the four int fields read from each of its
     * objects.
     */
    private static final String BEAUTY_FACE_CLS_NAME = "FaceBeauty";
    private static final String BEAUTY_FACE_AGE_FIELD = "age";
    private static final String BEAUTY_FACE_SEX_FIELD = "sex";
    private static final String BEAUTY_FACE_ORIENTATION_FIELD = "orientation";
    private static final String BEAUTY_FACE_SMILE_DEGREE_FIELD = "smileDegree";

    /**
     * Every call made on the proxy passes through invoke here and is forwarded to the single
     * BgProcCallback it wraps.
     */
    private class DynamicBgProcCallbackProxy implements InvocationHandler {
        private BgProcCallback mCallback;

        public DynamicBgProcCallbackProxy(BgProcCallback callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
            // Matches on the method name only. Argument positions and types are taken as fixed,
            // and boxed Integer arguments are unboxed by the casts.
            if (ON_JPEG_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onJpeg callback bytes:" +
                            ((byte[])args[0]).length);
                }
                mCallback.onJpeg((byte[]) args[0],
                        (int) args[1], (int) args[2], (int) args[3]);
            } else if (ON_VIDEO_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onVideo callback");
                }

                mCallback.onVideo((byte[]) args[0],
                        (int) args[1], (int) args[2], (int) args[3]);
            } else if (ON_METADATA_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onMetadata callback");
                }

                mCallback.onMetaData((byte[]) args[0],
                        (int) args[1], (int) args[2], (int) args[3]);
            } else if (ON_DONE_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onDone callback");
                }

                mCallback.onDone((int) args[0]);
            } else if (ON_ERROR_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onError callback");
                }

                mCallback.onError();
            } else if (ON_DISCONNECT_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onDisconnect callback");
                }

                // The callback is told first; then mInstance is cleared, so any later call throws
                // NullPointerException until connect runs again.
                mCallback.onDisconnect();
                CameraBgProcess.this.mInstance = null;
            } else if (ON_POSTVIEW_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onPostview callback bytes:" +
                            ((byte[])args[0]).length);
                }

                mCallback.onPostView((byte[]) args[0], (int) args[1]);
            } else if (ON_PROGRESS_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onProgress callback");
                }

                // Chooses the onProgress overload by argument count: 3 arguments go to the
                // overload without a time, and 4 add timeMs. Any other count is dropped, with a
                // log line in debug builds.
                if (args.length == 3) {
                    mCallback.onProgress(
                            (int)args[0], (int)args[1], (int)args[2]);
                } else if (args.length == 4) {
                    mCallback.onProgress((int)args[0], (int)args[1],
                                         (int)args[2], (int)args[3]);
                } else {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Unsupported arg length for callback: " +
                                ON_PROGRESS_MTD);
                    }
                }
            } else if (ON_BEAUTY_MTD.equals(method.getName())) {
                if (Util.DEBUG) {
                    Log.d(TAG, "ON_BEAUTY_MTD callback arges[0].lenght = :" +
                            ((Object [])args[0]).length);
                }

                // Converts the library's face objects into app FaceBeauty objects before handing
                // them to the callback.
                FaceBeauty[] faces = toFaceBeauty((Object [])args[0]);
                if (Util.DEBUG) {
                    Log.d(TAG, "ON_BEAUTY_MTD jBeautyFace.length = "  + faces.length);
                }
                mCallback.onBeauty(faces);
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "Unrecognized Proxy call: " + method.getName());
                }
            }
            // Returns null for every proxied call, which suits listener methods that return
            // nothing.
            return null;
        }

        /**
         * Builds a same-length FaceBeauty array and copies age, sex, orientation and smile degree
         * as ints from each library object. For example, 2 library faces give an array of length
         * 2. A null input array returns null.
         */
        private FaceBeauty[] toFaceBeauty(Object [] libraryFaces)
                throws ClassNotFoundException {
            FaceBeauty[] faces;

            if (libraryFaces == null) {
                faces = null;
            } else {
                // The nested face class and its fields are looked up again on every conversion; no
                // lookup is cached.
                Class faceCls = findReflectClass(BEAUTY_FACE_CLS_NAME);
                int faceLength = libraryFaces.length;

                faces = new FaceBeauty[faceLength];

                for (int i = 0; i < faceLength; i++) {
                    FaceBeauty oneFace = new FaceBeauty();

                    try {
                        Field faceField = getClsField(faceCls, BEAUTY_FACE_AGE_FIELD);
                        oneFace.setmAge(faceField.getInt(libraryFaces[i]));

                        faceField = getClsField(faceCls, BEAUTY_FACE_SEX_FIELD);
                        oneFace.setmSex(faceField.getInt(libraryFaces[i]));

                        faceField = getClsField(faceCls, BEAUTY_FACE_ORIENTATION_FIELD);
                        oneFace.setmOrientation(faceField.getInt(libraryFaces[i]));

                        faceField = getClsField(faceCls, BEAUTY_FACE_SMILE_DEGREE_FIELD);
                        oneFace.setmSmileDegree(faceField.getInt(libraryFaces[i]));

                        if (Util.DEBUG) {
                            Log.d(TAG, String.format("oneFace.age = %s, oneFace.Sex = %s," +
                                    " oneFace.Orientation = %s and oneFace.SmileDegree = %s",
                                    oneFace.getmAge(), oneFace.getmSex(),
                                    oneFace.getmOrientation(), oneFace.getmSmileDegree()));
                        }
                        faces[i] = oneFace;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    if (Util.DEBUG) {
                        Log.d(TAG, "jFaceBeauty.length = " + faces.length);
                    }
                }
            }

            return faces;
        }

        /**
         * Returns the nested class of the library class whose simple name matches, or null when
         * none matches or the library class cannot be loaded.
         */
        private Class findReflectClass(String clsName) {
            Class cls = null;

            try {
                CAMERA_BG_PROC = Class.forName(CAMERA_BG_PROC_CLS);
                for (Class innerClass : CAMERA_BG_PROC.getDeclaredClasses()) {
                    if (clsName.equals(innerClass.getSimpleName())) {
                        cls = innerClass;
                        break;
                    }
                }

                if (Util.DEBUG) {
                    Log.d(TAG, "findReflectClass() cls Supported");
                }

            } catch (ClassNotFoundException e) {
                Log.w(TAG, "findReflectClass() cls Not Supported");
            }

            return cls;
        }

        private Field getClsField(Class faceCls, String fieldName) {
            Field faceField = null;

            try {
                faceField = faceCls.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            // setAccessible lets getInt read the field even if the library declares it non-public.
            faceField.setAccessible(true);

            return faceField;
        }

    }

    /**
     * Implemented by callers. The proxy handler calls one method here for each library listener
     * callback of the same name.
     */
    public interface BgProcCallback {
        void onJpeg(byte[] bytes, int cmd, int seqId, int snapType);

        void onVideo(byte[] bytes, int cmd, int seqId, int snapType);

        void onMetaData(byte[] bytes, int cmd, int seqId, int snapType);

        void onDone(int seqId);

        void onError();

        void onDisconnect();

        void onPostView(byte[] bytes, int seqId);

        void onProgress(int seqId, int useCase, int indicator);

        void onProgress(int seqId, int useCase, int indicator, int timeMs);

        void onBeauty(FaceBeauty[] face);

    }

    /**
     * Reports only whether the library class loaded, not whether a connection exists.
     */
    public static boolean isValid() {
        return mValid;
    }

    /**
     * Registers the six wrappers under their library method names so that isMethodSupported can
     * find them.
     */
    public CameraBgProcess() {
        mMethodMap.put(CONNECT.getMethodName(), CONNECT);
        mMethodMap.put(DISCONNECT.getMethodName(), DISCONNECT);
        mMethodMap.put(PREPARE_SNAPSHOT.getMethodName(), PREPARE_SNAPSHOT);
        mMethodMap.put(APPLY_VFW_CONFIG.getMethodName(), APPLY_VFW_CONFIG);
        mMethodMap.put(REPORT_TOUCH_EVENT.getMethodName(), REPORT_TOUCH_EVENT);
        mMethodMap.put(SWFLASH_CONTROL.getMethodName(), SWFLASH_CONTROL);
    }

    public void connect(BgProcCallback bgProcCallback) {
        // Without the library, this returns quietly instead of throwing, unlike the null-callback
        // check below.
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        if (bgProcCallback == null) {
            throw new NullPointerException("bgProcCallback is null");
        }
        // Covers the case where the library class loaded but has no Listener interface, so no
        // proxy can be built.
        if (BG_PROC_CALLBACK == null) {
            Log.w(TAG, "BgProcCallback not supported");
            return;
        }

        CONNECT.invoke(bgProcCallback);
    }

    public void disconnect() {
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        // disconnect needs an earlier successful connect; without one this throws instead of
        // returning.
        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        DISCONNECT.invoke(mInstance);
    }

    public void applyVfwConfig(byte [] cfg) {
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // The config bytes go to the library as a single byte[] argument.
        APPLY_VFW_CONFIG.invoke(mInstance, cfg);
    }

    public void swflashControl(boolean enable) {
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // The boolean is boxed for the reflective call and unboxed by the library method.
        SWFLASH_CONTROL.invoke(mInstance, enable);
    }


    public void prepareSnapshot(int seqId, boolean multishot, FileDescriptor videoFd,
            FileDescriptor metaFd) {
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // Arguments are passed in the order declared for PREPARE_SNAPSHOT: seqId, multishot,
        // videoFd, metaFd.
        PREPARE_SNAPSHOT.invoke(mInstance, seqId, multishot, videoFd, metaFd);
    }

    /**
     * Report touch event by invoking reflect function reportTouchEvent(int type, long ts)
     * @param eventType input event type is TOUCH_CANCEL, TOUCH_DOWN or TOUCH_UP
     * @param ts input time stamp
     */
    public void reportTouchEvent(@TOUCH_EVENT_TYPES int eventType, long ts) {
        if (!mValid) {
            if (Util.DEBUG) {
                Log.d(TAG, "BGPROC not supported");
            }
            return;
        }

        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }

        // eventType is not checked against the TOUCH_ constants before it is passed on.
        REPORT_TOUCH_EVENT.invoke(mInstance, eventType, ts);
    }

    /**
     * Returns false for a name with no wrapper, and also for a known name whose wrapper reports
     * its library method as invalid.
     */
    public boolean isMethodSupported(String methodName) {
        MethodWrapper method = mMethodMap.get(methodName);
        return method != null && method.mIsValid;
    }
}
