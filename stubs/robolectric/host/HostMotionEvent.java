package host;

import android.view.MotionEvent;

import org.robolectric.annotation.HiddenApi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Stand-in for the native input library behind MotionEvent. Robolectric's copy
 * (MotionEvent.obtain(MotionEvent), which views and the app use before transforming an event)
 * shares the pointer coordinates of the source instead of copying them as the native library
 * does, so transforming the copy moves every pointer but the first of the original as well: a
 * two-finger pinch reaches the gesture detectors with its second finger displaced. This copy
 * gives the new event coordinates of its own.
 */
@Implements(MotionEvent.class)
public class HostMotionEvent extends ShadowMotionEvent {

    @Implementation
    @HiddenApi
    protected static long nativeCopy(long destNativePtr, long sourceNativePtr,
            boolean keepHistory) {
        long ptr = ShadowMotionEvent.nativeCopy(destNativePtr, sourceNativePtr, keepHistory);
        Object event = getNativeMotionEvent(ptr);
        List<Object> coords = ReflectionHelpers.getField(event, "mSamplePointerCoords");
        try {
            Class<?> type = Class.forName("org.robolectric.shadows.NativeInput$PointerCoords");
            Constructor<?> create = type.getDeclaredConstructor();
            create.setAccessible(true);
            Method copyFrom = type.getDeclaredMethod("copyFrom", type);
            copyFrom.setAccessible(true);
            for (int i = 0; i < coords.size(); i++) {
                Object copy = create.newInstance();
                copyFrom.invoke(copy, coords.get(i));
                coords.set(i, copy);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy pointer coordinates", e);
        }
        return ptr;
    }
}
