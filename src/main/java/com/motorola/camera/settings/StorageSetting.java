package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings class for storage location choosing
 */
public class StorageSetting extends Setting<String> {

    /**
     * A constant denoting internal storage setting
     */
    public static final String PARAM_INTERNAL_VALUE = "internal";
    /**
     * A constant denoting external storage setting
     */
    public static final String PARAM_EXTERNAL_VALUE = "external";

    //@formatter:off
    protected static final List<String> sSupportedList =
        Collections.unmodifiableList(new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add(PARAM_INTERNAL_VALUE);
            add(PARAM_EXTERNAL_VALUE);
        }
    });
    //@formatter:on

    /**
     * Cache of available storage space (in bytes) for each supported storage
     */
    Map<String, Long> mAvailableStorageMap = new HashMap<String, Long>();

    /**
     * Constructor. Sets this setting's resource string, persist behavior, values,
     * and icons
     */
    public StorageSetting() {
        super(AppSettings.SETTING.STORAGE);

        setSettingName(R.string.setting_storage_location);
        setPersistBehavior(new PersistStringBehavior() {
            public void performRead(ISetting<String> setting) {
                SharedPreferences prefs = CameraApp.getInstance().getPreferences();
                String key = getKey(setting);
                String defaultValue = setting.getDefaultValue();
                // The persisted value is restored only if it is currently allowed and supported.
                // Otherwise the default is applied without persisting or replacing it, and if the
                // default is not available either, the value is left unchanged.
                mPersistedValue = prefs.getString(key, defaultValue);

                if (setting.getAllowedSupportedValues().contains(mPersistedValue)) {
                    setting.setValueFromPersist(mPersistedValue);
                } else if (setting.getAllowedSupportedValues().contains(defaultValue)) {
                    setting.setValueWithoutBehavior(defaultValue);
                }
            }
        });

        // The supported list comes from Storage, while the allowed list is fixed to internal and
        // external.
        setSupportedValues(Storage.getSupportedStorageDirectories());
        setAllowedValues(sSupportedList);

        setSettingDialogTitle(R.string.setting_storage_dialog_title);

        // resource strings
        addValueToResourceEntry(PARAM_INTERNAL_VALUE, R.string.main_setting_sub_item_phone);
        addValueToResourceEntry(PARAM_EXTERNAL_VALUE, R.string.main_setting_sub_item_sdcard);

        // icons
        addValueToIconEntry(PARAM_INTERNAL_VALUE, 86);
        addValueToIconEntry(PARAM_EXTERNAL_VALUE, 86);
        setDefaultIcon(86);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getResources().getString(R.string.pref_storage_location_default);
    }

    @Override
    /**
     * Returns the storage directories that are currently both supported and allowed
     * @return list of allowed and supported storage values
     */
    public List<String> getAllowedSupportedValues() {
        // Skips the base class intersection and asks Storage on every call.
        return Storage.getAllowedSupportedStorageDirectories();
    }

    @Override
    public List<String> getSupportedValues() {
        // Refreshed on every call so the result matches what Storage reports at that moment.
        setSupportedValues(Storage.getSupportedStorageDirectories());
        return super.getSupportedValues();
    }

    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<String> summaryStrings = new ArrayList<String>();
        Resources res = CameraApp.getInstance().getResources();
        List<String> valueList = getAllowedSupportedValues();

        for (String value : valueList) {
            // Values other than internal or external get no summary, so this list can be shorter
            // than the value list.
            if (value.equals(PARAM_INTERNAL_VALUE)) {
                summaryStrings.add(res.getString(R.string.main_setting_sub_item_phone));
            } else if (value.equals(PARAM_EXTERNAL_VALUE)) {
                summaryStrings.add(res.getString(R.string.main_setting_sub_item_sdcard));
            }
        }

        return summaryStrings;
    }

    @Override
    public void setValue(String value) {
        // Persists first, then starts an asynchronous space update only for a volume with no
        // cached size. A volume that is already cached is not refreshed here.
        super.setValue(value);
        if (!mAvailableStorageMap.containsKey(value)) {
            CameraApp.getInstance().getSaveHelper().asyncUpdateStorage(value);
        }
    }

    /**
     * Returns the cached value for available storage in the specified volume
     * @param volume Desired volume to get storage space value from
     * @return the available storage value
     */
    public long getAvailableStorage(String volume) {
        Long storage = mAvailableStorageMap.get(volume);
        return storage != null ? storage : 0L;
    }

    /**
     * Returns the cached value for available storage in the current volume
     * @return the available storage value
     */
    public long getAvailableStorage() {
        Long storage = mAvailableStorageMap.get(getValue());
        return storage != null ? storage : 0L;
    }

    /**
     * Caches the storage space value of a certain volume
     * @param volume Desired volume to cache the storage space value on
     * @param storageSize available storage space of the volume
     */
    public void updateAvailableStorage(String volume, long storageSize) {
        mAvailableStorageMap.put(volume, storageSize);
    }

    public void updateAllowedSupported() {
        // Re-runs the persisted read so the value is checked again against the current storage
        // directories.
        getPersistBehavior().performRead(this);
    }
}
