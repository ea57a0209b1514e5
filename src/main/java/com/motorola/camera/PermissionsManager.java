/*
 * Tracks which of four runtime permissions the app holds and drives the request flow around them.
 * updatePermissions queries the activity and records each grant plus missing-critical and
 * missing-optional flags. requestPermission asks for the permissions a request code selects and
 * marks the manager as waiting. permissionRequestResult clears the wait, stores the code, and
 * either turns the missing flags into denied flags or applies the location and facing settings.
 * One shared instance keeps this state across calls, and result handling reads whatever the latest
 * updatePermissions call recorded.
 */
package com.motorola.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.motorola.camera.settings.FirstTimeUseSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages all the device sensitive permissions
 */
public class PermissionsManager {
  /**
   * Request codes passed to requestPermissions and handed back to permissionRequestResult; both
   * ONLY_FRONT codes also set the camera-facing setting when their result arrives.
   */
  public static final int PERM_REQ_NOT_PENDING = 0;
  public static final int PERM_REQ_START_UP = 1;
  public static final int PERM_REQ_LOCATION_ONLY_BACK = 2;
  public static final int PERM_REQ_LOCATION_ONLY_FRONT = 3;
  public static final int PERM_REQ_AUDIO_ONLY_BACK = 4;
  public static final int PERM_REQ_AUDIO_ONLY_FRONT = 5;
  public static final String PERM_REQUEST_CODE = "perm_request_code";

  /**
   * isCriticalPermission treats the first two entries as critical and the last two as optional.
   */
  public static final String[] PERMISSIONS = {
      Manifest.permission.CAMERA,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  /**
   * Granted state for each entry of PERMISSIONS; every key is present from construction, so
   * lookups of these four names never return null.
   */
  private Map<String, Boolean> mPermissionsMap;
  private boolean mMissingCriticalPermissions = false;
  private boolean mCriticalPermissionsDenied = false;
  private boolean mMissingOptionalPermissions = false;
  private boolean mOptionalPermissionsDenied = false;
  /**
   * Set by results, not by requests, and kept until clearLastReqCode resets it.
   */
  private int mLastRequestedPermission = PERM_REQ_NOT_PENDING;
  /**
   * True from a requestPermissions call until permissionRequestResult runs.
   */
  private boolean mWaitingUserAction = false;
  private static PermissionsManager mInstance;

  /**
   * Starts every permission as granted, which is what callers see on SDK levels below 23, where
   * updatePermissions never changes the map.
   */
  private PermissionsManager() {
    mPermissionsMap = new HashMap<>(PERMISSIONS.length);
    for (String permission : PERMISSIONS) {
      mPermissionsMap.put(permission, true);
    }
  }

  /**
   * Created lazily on the first call and shared afterwards.
   */
  public static PermissionsManager getInstance() {
    if (mInstance == null) {
      mInstance = new PermissionsManager();
    }
    return mInstance;
  }

  /**
   * Refreshes the map and the missing flags from the activity; on SDK levels below 23 a call only
   * clears the four flags.
   */
  public void updatePermissions(Activity activity) {
    mMissingCriticalPermissions = false;
    mMissingOptionalPermissions = false;
    // reset permissions denied flags as we might be trying to recover from a state that
    // previously had no permissions
    mCriticalPermissionsDenied = false;
    mOptionalPermissionsDenied = false;

    for (String permission : PERMISSIONS) {
      if (Build.VERSION.SDK_INT >= 23) {
        boolean isGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        mPermissionsMap.put(permission, isGranted);

        if (!isGranted) {
          if (isCriticalPermission(permission)) {
            mMissingCriticalPermissions = true;
          } else {
            mMissingOptionalPermissions = true;
          }

          if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            //if the permission was revoked we need to set the flag to off
            CameraApp.getInstance().getSettings().getLocationSetting().setValue(false);
          }
        }
      }
    }
  }

  public boolean isWaitingUserAction() {
    return mWaitingUserAction;
  }

  public boolean isMissingCriticalPermissions() {
    return mMissingCriticalPermissions;
  }

  /**
   * Only names from PERMISSIONS work here: any other name maps to null, and unboxing it throws
   * NullPointerException.
   */
  public boolean getPermission(String permission) {
    return mPermissionsMap.get(permission);
  }

  public boolean criticalPermissionsDenied() {
    return mCriticalPermissionsDenied;
  }

  /**
   * Should follow an updatePermissions call made after the user answered, because the denied flags
   * and the location setting are copied from state that call records.
   */
  public void permissionRequestResult(int requestCode) {
    mWaitingUserAction = false;
    mLastRequestedPermission = requestCode;
    switch (requestCode) {
      case PERM_REQ_START_UP:
        // we only care if we powered up without the necessary permission requests
        mCriticalPermissionsDenied = mMissingCriticalPermissions;
        mOptionalPermissionsDenied = mMissingOptionalPermissions;
        break;
      case PERM_REQ_LOCATION_ONLY_FRONT:
        CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(1);
        // fall through

      case PERM_REQ_LOCATION_ONLY_BACK:
        // Turns the location setting on or off to match the refreshed grant.
        CameraApp.getInstance().getSettings().getLocationSetting().setValue(mPermissionsMap.get(Manifest.permission.ACCESS_FINE_LOCATION));
        break;
      // Sets the facing setting to 1 and then falls into the empty default, doing nothing more.
      case PERM_REQ_AUDIO_ONLY_FRONT:
        CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(1);
      default:
    }
  }

  public int getLastReqCode() {
    return mLastRequestedPermission;
  }

  public void clearLastReqCode() {
    mLastRequestedPermission = PERM_REQ_NOT_PENDING;
  }

  /**
   * Sets the waiting flag before sending the platform request, so callers can see that a dialog is
   * pending.
   */
  public void requestPermission(Activity activity, int requestCode) {
    switch (requestCode) {
      case PERM_REQ_START_UP:
        // Collects the permissions that the last updatePermissions call marked as not granted.
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
          if (!mPermissionsMap.get(permission)) {
            missingPermissions.add(permission);
          }
        }
        // When the first-time-use setting is false, location and audio are left out of the
        // start-up request, and a missing location grant turns the location setting off; missing
        // camera and storage permissions are still requested. The array may be empty and is still
        // sent.
        if (!CameraApp.getInstance().getSettings().getFirstTimeUseSetting().getValue()) {
          if (missingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            missingPermissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
            CameraApp.getInstance().getSettings().getLocationSetting().setValue(false);
          }
          missingPermissions.remove(Manifest.permission.RECORD_AUDIO);
        }
        String[] requiredPermissions = missingPermissions.toArray(new String[missingPermissions.size()]);
        mWaitingUserAction = true;
        activity.requestPermissions(requiredPermissions, PERM_REQ_START_UP);
        break;
      case PERM_REQ_LOCATION_ONLY_FRONT:
      case PERM_REQ_LOCATION_ONLY_BACK:
          mWaitingUserAction = true;
          activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        break;
      case PERM_REQ_AUDIO_ONLY_FRONT:
      case PERM_REQ_AUDIO_ONLY_BACK:
        mWaitingUserAction = true;
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        break;
      default:
    }
  }

  /**
   * Rereads the persisted first-time-use value before deciding. Returns true only when that value
   * is true, optional permissions are missing, and the start-up result did not mark them denied.
   */
  public boolean shouldRequestOptionalPermissions() {
    FirstTimeUseSetting firstTimeUseSetting = CameraApp.getInstance().getSettings().getFirstTimeUseSetting();
    firstTimeUseSetting.getPersistBehavior().performRead(firstTimeUseSetting);

    return firstTimeUseSetting.getValue()
            && !mOptionalPermissionsDenied
            && mMissingOptionalPermissions;
  }

  public static boolean isCriticalPermission(String permission) {
    return permission.equals(Manifest.permission.CAMERA) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * For location or audio codes, returns true when the activity says no rationale should be shown
   * for that permission; every other code returns false. The initial true is overwritten on every
   * branch.
   */
  public boolean doNotShowAgain(int permRequestCode, Activity activity) {
    boolean doNotAskAgain = true;
    switch (permRequestCode) {
      case PERM_REQ_LOCATION_ONLY_BACK:
      case PERM_REQ_LOCATION_ONLY_FRONT:
        doNotAskAgain = !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        break;
      case PERM_REQ_AUDIO_ONLY_BACK:
      case PERM_REQ_AUDIO_ONLY_FRONT:
        doNotAskAgain = !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
        break;
      default:
        doNotAskAgain = false;
        break;
    }

    return doNotAskAgain;
  }
}
