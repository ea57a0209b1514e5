/*
 * Offers beauty levels "1" to "7" through the camera's "mot-beauty-level" parameter, persisted as
 * a string with "5" as the default. Initial setup decides support from the "mot-beauty-values"
 * list. Read copies the camera's current level, and write sends the level back whenever it is not
 * null.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceBeautyLevelSetting extends Setting<String>
{
    public static final String BEAUTY_LEVEL1 = "1";
    public static final String BEAUTY_LEVEL2 = "2";
    public static final String BEAUTY_LEVEL3 = "3";
    public static final String BEAUTY_LEVEL4 = "4";
    public static final String BEAUTY_LEVEL5 = "5";
    public static final String BEAUTY_LEVEL6 = "6";
    public static final String BEAUTY_LEVEL7 = "7";

    private static final String MOT_BEAUTY_LEVEL_PARAM_KEY = "mot-beauty-level";
    private static final String MOT_BEAUTY_SUPPORT_PARAM_KEY = "mot-beauty-values";

    // Face Beauty Level
    private static final List<String> sBeautyLevelList;

    static
    {
        List<String> beautyLevelList = new ArrayList<String>();
        beautyLevelList.add(BEAUTY_LEVEL1);
        beautyLevelList.add(BEAUTY_LEVEL2);
        beautyLevelList.add(BEAUTY_LEVEL3);
        beautyLevelList.add(BEAUTY_LEVEL4);
        beautyLevelList.add(BEAUTY_LEVEL5);
        beautyLevelList.add(BEAUTY_LEVEL6);
        beautyLevelList.add(BEAUTY_LEVEL7);
        sBeautyLevelList = Collections.unmodifiableList(beautyLevelList);
    }
    public FaceBeautyLevelSetting()
    {
        super(AppSettings.SETTING.FACE_BEAUTY_LEVEL);
        setPersistBehavior(new PersistStringBehavior());
        setCameraBehavior(new CameraParamBehavior()
        {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId)
            {
                // Levels one to seven are supported when the camera reports a "mot-beauty-values"
                // list, the same key FaceBeautySetting reads.
                List<String> beautyValues = parseParameters(params, MOT_BEAUTY_SUPPORT_PARAM_KEY);
                // The camera's list only decides whether levels exist; its entries are never used.
                // A null or empty list is passed through as the supported values, while any
                // non-empty list, even one with three entries, yields all seven levels.
                setSupportedValues(beautyValues == null || beautyValues.isEmpty() ? beautyValues : sBeautyLevelList);
            }

            @Override
            protected void performRead(Camera.Parameters params, int cameraId)
            {
                // The camera's value is taken as it is and may be null or fall outside "1" to "7".
                setValueWithoutBehavior(params.get(MOT_BEAUTY_LEVEL_PARAM_KEY));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId)
            {
                if (getValue() != null)
                {
                    // A null value leaves the camera's current level unchanged.
                    params.set(MOT_BEAUTY_LEVEL_PARAM_KEY, getValue());
                }
            }
        });
    }

    @Override
    public String getDefaultValue()
    {
        return BEAUTY_LEVEL5;
    }

}
