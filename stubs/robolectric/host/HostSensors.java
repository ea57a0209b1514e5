package host;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Stand-in for the phone's motion sensors, which the host lacks: Robolectric's SensorManager has
 * no sensors until a test adds them, so OrientationEventListener finds no accelerometer and never
 * reports an orientation. This device has an accelerometer that reports gravity for the way the
 * phone is held: upright in portrait until {@link #turn} turns it, to every listener, and to a new
 * listener as soon as it registers, as a sensor that streams its readings does.
 */
@Implements(SensorManager.class)
public class HostSensors extends ShadowSensorManager {

    private static final float GRAVITY = SensorManager.STANDARD_GRAVITY;

    /** How the phone is held, for the run of the application that is current. */
    private static Application sApplication;
    private static int sDegrees;

    @Implementation
    @Override
    protected Sensor getDefaultSensor(int type) {
        if (type == Sensor.TYPE_ACCELEROMETER && super.getDefaultSensor(type) == null) {
            addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return super.getDefaultSensor(type);
    }

    @Implementation
    @Override
    protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
        boolean registered = super.registerListener(listener, sensor, rate);
        if (registered && sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (hasListener(listener, sensor)) {
                    listener.onSensorChanged(reading(sensor));
                }
            });
        }
        return registered;
    }

    /**
     * Holds the phone upright, turned clockwise by the given degrees from portrait (90: its top
     * to the right), and reports it to the listeners.
     */
    public static void turn(int degrees) {
        sApplication = RuntimeEnvironment.getApplication();
        sDegrees = degrees;
        SensorManager manager = (SensorManager) sApplication.getSystemService(
                Context.SENSOR_SERVICE);
        HostSensors sensors = Shadow.extract(manager);
        sensors.sendSensorEventToListeners(
                reading(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
    }

    /** Gravity as the accelerometer reports it: along y in portrait, x = -g sin, y = g cos. */
    private static SensorEvent reading(Sensor accelerometer) {
        int degrees = sApplication == RuntimeEnvironment.getApplication() ? sDegrees : 0;
        double radians = Math.toRadians(degrees);
        float[] values = {(float) (-GRAVITY * Math.sin(radians)),
                (float) (GRAVITY * Math.cos(radians)), 0f};
        return SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(values)
                .setTimestamp(System.nanoTime())
                .build();
    }
}
