/*
 * Turns geotagging on or off and carries the latest location data for the camera parameters. The
 * boolean toggle is persisted, defaults to a boolean resource, and reports update type NONE. On
 * each camera write, the stored Location's altitude, coordinates, provider and time are copied in
 * when the toggle is on, and GPS data is removed otherwise. Status and address are only stored for
 * callers.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.location.Location;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

/**
 * Handle location fix
 */
public class LocationSetting extends Setting<Boolean> {
    private String mLocationAddress;
    private Location mLocation;
    /**
     * Status code as defined by LocationProvider; it is set and read by callers and never used in
     * the camera write.
     */
    private int mLocationStatus;

    /**
     * Instantiate the object
     */
    public LocationSetting() {
        super(AppSettings.SETTING.GEO_LOCATION);

        setPersistBehavior(new PersistBooleanBehavior());

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performWrite(final Camera.Parameters params, final int cameraId) {
                // GPS tags are written only when the toggle is on and a location exists; otherwise
                // removeGpsData clears anything an earlier write left behind.
                if (getValue() && (mLocation != null)) {
                    params.setGpsAltitude(mLocation.getAltitude());
                    params.setGpsLatitude(mLocation.getLatitude());
                    params.setGpsLongitude(mLocation.getLongitude());
                    params.setGpsProcessingMethod(mLocation.getProvider());
                    // Location time is in milliseconds and the GPS timestamp is in seconds, so
                    // integer division truncates, e.g. 5,999 ms becomes 5.
                    params.setGpsTimestamp(mLocation.getTime() / 1000);
                } else {
                    params.removeGpsData();
                }
            }
        });

        setSettingName(R.string.setting_geo_location);
        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);

        addValueToResourceEntry(true, R.string.setting_true);
        addValueToResourceEntry(false, R.string.setting_false);

        // Both values and the default share one icon id, so the icon does not change with the
        // toggle.
        addValueToIconEntry(true, 63);
        addValueToIconEntry(false, 63);

        setDefaultIcon(63);
    }


    /**
     * @return the default taken from the location default resource
     */
    @Override
    public Boolean getDefaultValue() {
        return CameraApp.getInstance().getResources().getBoolean(R.bool.pref_camera_location_default);
    }

    @Override
    public ISetting.UpdateType getUpdateType() {
        return ISetting.UpdateType.NONE;
    }

    /**
     * Reference to location object
     *
     * @param location
     */
    public void setLocation(final Location location) {
        // Only the reference is kept, and the location is read at the next performWrite, so later
        // changes to this object show up there.
        mLocation = location;
    }

    /**
     * @return location object
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Set location status as defined by this -
     * {@link android.location.LocationProvider}
     *
     * @param status
     */
    public void setLocationStatus(final int status) {
        mLocationStatus = status;
    }

    /**
     * @return location status as defined by -
     * {@link android.location.LocationProvider}
     */
    public int getLocationStatus() {
        return mLocationStatus;
    }

    /**
     * Location address
     *
     */
    public void setLocationAddress(final String address) {
        mLocationAddress = address;
    }

    /**
     * @return address as a string
     */
    public String getLocationAddress() {
        return mLocationAddress;
    }

    /**
     * Sets the date of the location object.
     *
     */
    public void setLocationTime(final long unixTimestamp) {
        if (mLocation != null) {
            // Changes the stored Location in place and does nothing before a location is set. The
            // value goes to Location.setTime in milliseconds, and performWrite divides it by 1000.
            mLocation.setTime(unixTimestamp);
        }
    }
}
