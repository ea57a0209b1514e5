package host;

import com.motorola.camera.DeviceProperties;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailManager;
import com.motorola.camera.wear.GoogleServicesClient;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * A phone runs the app in a new process each time; Robolectric runs every test in one JVM and
 * class loader, so process-wide state of the app from an earlier test would still be there. This
 * puts back, as a new process has them, the caches and singletons the tests rely on: the device
 * properties read once per process, the report database accessor (bound to the first
 * application's files), the calibration flags, the Play services client (bound to the first
 * application) and the photo roll's thumbnail loads (one still pending from an earlier test keeps
 * its Uri from loading again).
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() {
        for (DeviceProperties.DEV_PROP_STR property : DeviceProperties.DEV_PROP_STR.values()) {
            ReflectionHelpers.setField(property, "mSet", false);
            ReflectionHelpers.setField(property, "mValue", null);
        }
        for (DeviceProperties.DEV_PROP_INT property : DeviceProperties.DEV_PROP_INT.values()) {
            ReflectionHelpers.setField(property, "mSet", false);
            ReflectionHelpers.setField(property, "mValue", -1);
        }
        ReflectionHelpers.setStaticField(InstrumentReportDBAccessor.class,
                "sInstrumentReportDBAccessor", null);
        ReflectionHelpers.setStaticField(CalibrationData.class, "mOneTimeCalibrationUpdatedBack",
                false);
        ReflectionHelpers.setStaticField(CalibrationData.class, "mOneTimeCalibrationUpdatedFront",
                false);
        ReflectionHelpers.setStaticField(CalibrationData.class, "mFrontCamUsed", false);
        ReflectionHelpers.setStaticField(CalibrationData.class, "mOneTimeCalibrationNotUpdated",
                true);
        ReflectionHelpers.setStaticField(CalibrationData.class, "mBuildUpdated", true);
        ReflectionHelpers.setStaticField(GoogleServicesClient.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getField(ThumbnailManager.getInstance(),
                "mGetPhotoBitmapTaskMap").clear();
    }
}
