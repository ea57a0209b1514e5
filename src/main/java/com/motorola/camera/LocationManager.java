/*
 * Tracks the device position for the camera while the geo-location setting is on, and publishes
 * accepted fixes, a status code and a readable place name to the app's location setting.
 * startLocationUpdates needs fine-location permission; it registers one listener with the network
 * and GPS providers and subscribes to setting changes, so toggling the setting later starts or
 * stops updates through onChange, and stopLocationUpdates undoes both. Each incoming fix is
 * compared by isBetterLocation with the last accepted one, and an accepted fix starts a background
 * reverse-geocoding task that sets the address and the found status. The platform location service
 * handle is static and shared with the static provider check.
 */
package com.motorola.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ISettingChangeListener;
import com.motorola.camera.settings.LocationSetting;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class LocationManager implements ISettingChangeListener{

    private static final String TAG = "LocationManager";
    /**
     * 120000 ms: the window isBetterLocation uses to call one fix much newer or older than
     * another, and the age limit for the last known location, which is scaled to nanoseconds
     * there.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Minimum time in milliseconds (20 s) and minimum distance in metres (10 m) between updates,
     * passed to both provider registrations.
     */
    private static final long MIN_TIME_DELTA = 20000;
    private static final float MIN_DIS_DELTA = 10.0f;

    public static final int LOC_SEARCHING = 0;
    public static final int LOC_OUTSERVICE = 1;
    public static final int LOC_RETRIEVING_NAME = 2;
    public static final int LOC_NOT_ENABLED = 3;
    public static final int LOC_FOUND = 4;

    /**
     * Set once at least one provider registration succeeds and cleared by
     * stopReceivingLocationUpdates; it stops repeated start or onChange calls from registering the
     * listener twice.
     */
    private boolean mIsLocating;
    /**
     * Null until startLocationUpdates runs with permission; startReceivingLocationUpdates uses it
     * to fetch the system service.
     */
    private Context mContext;
    /**
     * Static and fetched lazily, either from mContext or, in the static check, from the
     * application instance, whichever runs first.
     */
    private static android.location.LocationManager mLocationManager;

    /**
     * The same listener is registered with both providers, so network and GPS fixes compete in one
     * comparison.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        // Baseline for isBetterLocation; it lives as long as the listener, so it survives a stop
        // and restart.
        Location mLastLocation = null;

        @Override
        public void onLocationChanged(Location location) {
            if (Util.DEBUG) Log.d(TAG, "location changed: " + location);
            if (isBetterLocation(mLastLocation, location)) {
                // The first accepted fix is copied into a new Location and later ones are copied
                // into it with set, so the baseline never shares the caller's object.
                if (mLastLocation == null) {
                    mLastLocation = new Location(location);
                } else {
                    mLastLocation.set(location);
                }
                CameraApp.getInstance().getSettings().getLocationSetting().setLocation(location);
                CameraApp.getInstance().getSettings().getLocationSetting().setLocationStatus(LOC_RETRIEVING_NAME);
                // Each accepted fix starts its own geocoding task; the status stays at retrieving
                // name until a task posts a usable result.
                new GetAddressTask(mContext).execute(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (Util.DEBUG) Log.d(TAG, "provider disabled: " + provider);
            // Not-enabled is reported only when both network and GPS are off; disabling one while
            // the other is on leaves the status unchanged.
            if (!isLocationProviderEnabled()){
                CameraApp.getInstance().getSettings().getLocationSetting().setLocationStatus(LOC_NOT_ENABLED);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (Util.DEBUG) Log.d(TAG, "status: " + status);
            // Any provider status change resets the status to searching while either provider is
            // enabled, even after an address was found.
            if (!isLocationProviderEnabled()) {
                CameraApp.getInstance().getSettings().getLocationSetting().setLocationStatus(LOC_NOT_ENABLED);
            } else {
                CameraApp.getInstance().getSettings().getLocationSetting()
                        .setLocationStatus(LOC_SEARCHING);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (Util.DEBUG) Log.d(TAG, "provider enabled: " + provider);
        }
    };

    /**
     * Loads the persisted geo-location value into the setting so isLocationEnabled later reads the
     * stored choice.
     */
    public LocationManager(){
        ISetting<Boolean> locSetting = CameraApp.getInstance().getSettings().get(AppSettings.SETTING.GEO_LOCATION);
        locSetting.getPersistBehavior().performRead(locSetting);
    }

    /**
     * Without fine-location permission nothing happens: no context is stored and no change
     * listener is added. With permission, the change listener is registered even when location is
     * off, so switching the setting on later starts updates. mContext must be set before
     * startReceivingLocationUpdates, which uses it.
     */
    public void startLocationUpdates(Context context) {
        PermissionsManager permissionsMngr = PermissionsManager.getInstance();
        if (permissionsMngr.getPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mContext = context;
            if (isLocationEnabled()) {
                startReceivingLocationUpdates();
            }
            CameraApp.getInstance().getSettings().getLocationSetting().registerChangeListener(this);
        }
    }

    /**
     * Mirrors the permission check of startLocationUpdates, so the listener is only unregistered
     * when it could have been registered.
     */
    public void stopLocationUpdates() {
        PermissionsManager permissionsMngr = PermissionsManager.getInstance();
        if (permissionsMngr.getPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            stopReceivingLocationUpdates();
            CameraApp.getInstance().getSettings().getLocationSetting().unregisterChangeListener(this);
        }
    }

    @TargetApi(17)
    private void startReceivingLocationUpdates() {
        if (null == mLocationManager) {
            mLocationManager = (android.location.LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // The mIsLocating guard skips everything, including the last-known-location step, while
        // updates are already running.
        if (mLocationManager != null && !mIsLocating) {
            // Each provider is requested separately so a missing or forbidden provider does not
            // prevent registration with the other; either success sets mIsLocating.
            try {
                mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, MIN_TIME_DELTA,
                        MIN_DIS_DELTA, mLocationListener);
                mIsLocating = true;
            } catch (SecurityException e) {
                if(Util.DEBUG) Log.e(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                if(Util.DEBUG) Log.e(TAG, "provider does not exist " + e.getMessage());
            }

            try {
                mLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, MIN_TIME_DELTA, MIN_DIS_DELTA,
                        mLocationListener);
                mIsLocating = true;
            } catch (SecurityException e) {
                if(Util.DEBUG) Log.e(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                if(Util.DEBUG) Log.e(TAG, "provider does not exist " + e.getMessage());
            }

            if(Util.DEBUG) Log.d(TAG, "startReceivingLocationUpdates");

            // getElapsedRealtimeNanos on Location needs API 17, so older devices wait for the
            // first live fix.
            if (Build.VERSION.SDK_INT >= 17) {
                Location loc = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(new Criteria(), true));
                // A cached fix is used only if under two minutes old: one 90 s old gives 90e9 ns <
                // 120e9 ns and is published, one 3 minutes old is skipped. It only sets the
                // location, without a status change, geocoding or updating the listener's
                // baseline.
                Long curTime = SystemClock.elapsedRealtimeNanos();
                // elapsed realtime is in nanoseconds, TWO_MINUTES in milliseconds
                if(( null != loc) && ((curTime - loc.getElapsedRealtimeNanos()) < TWO_MINUTES * 1000000L)) {
                    CameraApp.getInstance().getSettings().getLocationSetting().setLocation(loc);
                }
            }
        }
    }

    /**
     * Any failure in removeUpdates is swallowed, and mIsLocating is cleared even when no manager
     * was ever fetched, so a later start can register again.
     */
    private void stopReceivingLocationUpdates() {
        if (mLocationManager != null) {
            try{
                mLocationManager.removeUpdates(mLocationListener);
            }catch(Exception e){
                if(Util.DEBUG) Log.e(TAG, "fail to remove location listeners, ignore", e);
            }
            if (Util.DEBUG) {
                Log.d(TAG, "stopReceivingLocationUpdates");
            }
        }
        mIsLocating = false;
    }

    /**
     * If the setting is on but neither provider is enabled, the setting itself is switched off
     * before returning false.
     */
    private boolean isLocationEnabled() {
        ISetting<Boolean> locEnabled = CameraApp.getInstance().getSettings().get(AppSettings.SETTING.GEO_LOCATION);
        if (locEnabled.getValue()) {
            if (isLocationProviderEnabled()) {
                return true;
            }else{
                locEnabled.setValue(false);
            }
        }
        return false;
    }

    /**
     * True when the network or the GPS provider is enabled; fetches the service from the
     * application instance if no start call has done so yet.
     */
    public static boolean isLocationProviderEnabled() {
        if (null == mLocationManager) {
            mLocationManager = (android.location.LocationManager) CameraApp
                    .getInstance().getSystemService(Context.LOCATION_SERVICE);
        }
        return mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ||
                mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Accuracy is a radius, so a smaller value is better. More than two minutes newer always wins
     * and more than two minutes older always loses; otherwise a more accurate fix wins, a newer
     * fix wins if not less accurate, and a newer fix less accurate by at most 200 m wins only from
     * the same provider. Example: previous 20 m, new 50 m and 30 s newer gives delta 30, so it is
     * accepted from the same provider and rejected from another.
     */
    private boolean isBetterLocation(Location prevLoc, Location newLoc) {
        boolean better;
        if (prevLoc == null) {
            // A new location is always better than no location
            better = true;
        } else {
            // check whether the time difference between two locations is large
            // enough
            long timeDelta = newLoc.getTime() - prevLoc.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location,
            // use the new location
            if (isSignificantlyNewer) {
                better = true;
                // If the new location is more than two minutes older,
                // it must be worse
            } else if (isSignificantlyOlder) {
                better = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (newLoc.getAccuracy() - prevLoc.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(prevLoc.getProvider(), newLoc.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    better = true;
                } else if (isNewer && !isLessAccurate) {
                    better = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    better = true;
                } else {
                    better = false;
                }
            }
        }
        return better;
    }

    /**
     * Null-tolerant equality: two null providers match, one null and one named do not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    /**
     * The cast assumes this listener is only registered on the location setting, as
     * startLocationUpdates does.
     */
    @Override
    public void onChange(ISetting setting) {
        if (((LocationSetting)setting).getValue().booleanValue()) {
            startReceivingLocationUpdates();
        } else {
            stopReceivingLocationUpdates();
        }
    }

    /**
     * Reverse-geocodes one fix into "locality, admin area" text, falls back to coordinates when no
     * geocoder can be made, and returns null if all lookups fail.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        /**
         * Separate from the outer mContext, which it shadows inside this class.
         */
        private Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = null;
            Location location = params[0];
            List<Address> addresses = null;
            String city = null;
            if (Geocoder.isPresent()) {
                try {
                    geocoder = new Geocoder(mContext);
                } catch (Exception e) {
                    if (Util.DEBUG) e.printStackTrace();
                    city = locationToString(location);
                }
            } else {
                if (Util.DEBUG)
                    Log.d(TAG, "geocoder not present on device");
                city = locationToString(location);
            }

            // At most five lookups with a 500 ms pause after each failed one. An empty list ends
            // the loop just as a filled one does, and an interrupted sleep still counts as an
            // attempt.
            int count = 0;
            while( null != geocoder && null == addresses) {
                if (count++ < 5) {
                    try {
                        addresses = geocoder.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                    } catch (IOException ioException) {
                        if(Util.DEBUG) Log.e(TAG, "getAddressByLoc: IOException");
                        ioException.printStackTrace();
                    }

                    if (null == addresses) {
                        // sleep a little
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                } else {
                    // After five failed attempts city is still null, since the coordinate fallback
                    // is only used when no geocoder exists, so nothing is published.
                    break;
                }
            }
            // Locality is preferred over sub-admin area and the admin area is appended: locality
            // "Springfield" with admin area "Illinois" gives "Springfield, Illinois", and an
            // address with only an admin area gives that alone.
            if (null != addresses && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getLocality() != null) {
                    city = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    city = address.getSubAdminArea();
                }

                if (null != address.getAdminArea()) {
                    if (null != city) {
                        city = city + ", " + address.getAdminArea();
                    } else {
                        city = address.getAdminArea();
                    }
                }
            }
            return city;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null or one-character results are ignored, leaving the status at retrieving name.
            if (null != result && result.length() > 1) {
                CameraApp.getInstance().getSettings().getLocationSetting().setLocationAddress(result);
                CameraApp.getInstance().getSettings().getLocationSetting().setLocationStatus(LOC_FOUND);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled lookup returns the status to searching.
            CameraApp.getInstance().getSettings().getLocationSetting().setLocationStatus(LOC_SEARCHING);
        }

        private String locationToString(Location location) {
            // Up to six decimals with the default half-even rounding: latitude 41.8781136 and
            // longitude -87.6297982 give "41.878114, -87.629798".
            DecimalFormat converter = new DecimalFormat("###.######");
            return converter.format(location.getLatitude()) + ", "
                    + converter.format(location.getLongitude());
        }
    }
}
