package host;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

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
 * reports an orientation. This device has an accelerometer, and {@link #turn} holds the phone
 * upright at a given rotation by reporting gravity as the accelerometer does, to every listener.
 */
@Implements(SensorManager.class)
public class HostSensors extends ShadowSensorManager {

    private static final float GRAVITY = SensorManager.STANDARD_GRAVITY;

    @Implementation
    @Override
    protected Sensor getDefaultSensor(int type) {
        if (type == Sensor.TYPE_ACCELEROMETER && super.getDefaultSensor(type) == null) {
            addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return super.getDefaultSensor(type);
    }

    /**
     * The phone held upright, turned clockwise by the given degrees from portrait (90: its top to
     * the right): gravity along its y axis at 0, along its x axis at 90, as the accelerometer
     * reports it (x = -g sin, y = g cos).
     */
    public static void turn(int degrees) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        HostSensors sensors = Shadow.extract(manager);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        double radians = Math.toRadians(degrees);
        float[] values = {(float) (-GRAVITY * Math.sin(radians)),
                (float) (GRAVITY * Math.cos(radians)), 0f};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(values)
                .setTimestamp(System.nanoTime())
                .build());
    }
}
