package com.motorola.camera;

import android.os.Handler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide event hub. Each TYPE constant keeps its own weakly held listener set, so
 * registrations live on the enum singletons until cleanUp().
 */
public class Notifier {
    public enum TYPE{
        CAPTURE_FAILURE,        /**< Capture failed event */
        CAPTURE_QUEUE,          /**< Capture queue update. Object = Pair<Integer,Integer> */
        ENV_CAL_STATUS,         /**< Env module Cal data update. Object = boolean */
        ENV_CAF_STATUS,         /**< Env module CAF status change */
        ENV_HANDSHAKE,          /**< 2-ways communication channel between camera process and UI, do NOT send direct message between the 2 processes */
        ENV_HDR,                /**< Update from HDR algorithm. Object = null */
        ENV_IS,             	/**< Update from Image Stabilization algorithm. object = Object[] */
        ENV_ALTM,               /**< Update from Always aware algorithm */
        ENV_FLASH_NEEDED,       /**< Env module flash needed */
        ENV_LOW_LIGHT,          /**< Env module low light recommended */
        ENV_LUX_INTPART,        /**< Env module AE Lux int part */
        ENV_LUX_FRPART,         /**< Env module AE Lux fractional part */
        ENV_NIGHT_MODE_THLD,    /**< Env module night mode thresholds, update from LLS algorithm */
        ENV_THERMAL_LEVEL,      /**< Thermal throttling level change. Object = Integer */
        FACE_DETECTED,          /**< Face detection notification */
        FM_CAF_LOWLIGHT_UPDATE, /**< CAF/Low light enable/disable request */
        FM_FOCUS_PARAM_UPDATE,  /**< CAF/Low light AF parameter + thermal throttle change */
        FOCUS,                  /**< Focus status */
        FOCUS_ICON,             /**< Focus icon event */
        GL_FRAME_RATE,          /**< OpenGL frame rate. Object = String */
        INVALID_TYPE,           /**< Invalid type */
        LOCATION_SETTINGS,      /**< Location settings changed */
        PANO_PREVIEW,           /**< Pano Preview update */
        PANO_PROGRESS,          /**< Pano Capture progress */
        PANO_SAVING_PROGRESS,   /**< Pano Saving progress */
        POST_CAPTURE_MS_DONE,   /**< Post Capture Multi Shot Done event */
        POST_CAPTURE_PREVIEW_FRAME, /**< Post Capture Preview frame available event */
        POST_CAPTURE_VIDEO,     /**< Post Capture Video Done event */
        POSTVIEW,               /**< Notify to trigger postview from Camera process */
        MEDIA_CONTROL,          /**< Media Control Content Observer */
        SHOW_TOAST,             /**< Notify Overlay manager to popup/hide toast */
        SHUTTER,                /**< Shutter effect */
        STORE_PROGRESS,         /**< Notify camera process store data progress */
        SYSTEM_POPUP,           /**< Notify Overlay manager that a system popup was launched and is active - Object = boolean (userTriggered)*/
        TIMER,                  /**< Timer status */
        VIDEO_SNAP,             /**< Notify Overlay manager to show video snap button */
        VID_CAPTURING_TIME,     /**< Update UI for video capture */
        VIEWFINDER_FRAME_RATE,  /**< View finder frame rate */
        ZOOM,                   /**< Zoom in/out change */
        FACE_MOVE,              /**< Notify Overlay manager when faces are detectd close to the edge of the viewfinder */
        HDR_START,              /**< Notify when HDR process has begun taking multi-pass. Object = boolean (HDR in use) */
        LOW_LIGHT_START;        /**< Notify when low light process has begun taking mult-pass. Object = boolean (low light in use) */

        /**
         * Maps an ordinal back to its constant; any unmatched value, negative included, gives
         * INVALID_TYPE. Ordinals follow declaration order, so inserting or reordering constants
         * changes what each int means.
         */
        public static TYPE getType(int ordinal) {
            TYPE type = INVALID_TYPE;
            TYPE[] types = TYPE.values();
            for (TYPE t : types) {
               if (t.ordinal() == ordinal) {
                   type =t;
                   break;
               }
            }
            return type;
        }

        /**
         * Set storing the listener weak reference.
         *
         * The objects (listeners) that are referenced here can completely be
         * garbage-collected if no one else is keeping a strong reference to them.
         * A listener with a collected reference would simply disappear from the set.
         * For that to happen we don't wrap listeners into WeakReference objects
         * and GC will just take care of the rest, leaving the strong pointers intact.
         */
        private Set<Listener> mListeners = Collections
                .newSetFromMap(new WeakHashMap<Listener, Boolean>());


        private synchronized void addListener(Listener listener) {
            mListeners.add(listener);
        }

        private synchronized void removeListener(Listener listener) {
            mListeners.remove(listener);
        }

        /**
         * Iterates a copy so listeners can add or remove during onUpdate without a
         * ConcurrentModificationException. Callbacks run on the caller's thread while holding this
         * constant's lock.
         */
        private synchronized void notify(Object bundle) {
            List<Listener> listeners = new LinkedList<Listener>(mListeners);
            for (Listener l : listeners) {
                l.onUpdate(this, bundle);
            }
        }

        private synchronized void clearListeners() {
            mListeners.clear();
        }
    }

    public interface Listener {
        public void onUpdate(TYPE type, Object bundle);
    }

    private static Notifier sNotifier = new Notifier();

    /**
     * Handler() binds to the Looper of the thread that first loads Notifier. That thread must have
     * a Looper, and postNotify() callbacks run on it.
     */
    private Handler mHandler = new Handler();

    private Notifier() {

    }

    public static Notifier getInstance() {
        return sNotifier;
    }

    /**
     * Listeners are held weakly; the caller must keep a strong reference, or the listener is
     * dropped silently.
     */
    public void addListener(TYPE type, Listener listener) {
        type.addListener(listener);
    }

    public void notify(TYPE type, Object bundle) {
        type.notify(bundle);
    }

    /**
     * Unlike notify(), delivery happens later, on the handler's thread.
     */
    public void postNotify(final TYPE type, final Object bundle) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                type.notify(bundle);
            }
        });
    }

    public void removeListener(TYPE type, Listener listener) {
        type.removeListener(listener);
    }

    public void cleanUp() {
        TYPE[] types = TYPE.values();
        for (TYPE t : types) {
            t.clearListeners();
        }
    }
}
