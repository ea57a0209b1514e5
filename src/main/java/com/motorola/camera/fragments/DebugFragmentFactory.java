package com.motorola.camera.fragments;

import com.motorola.camera.R;

public class DebugFragmentFactory {
    
    /**
     * Enum for fragment type required by debug activity. 
     */
    public static enum DebugFragType{
        UI,
        FEATURE,
        
    }
    
    /**
     * Returns the preference fragment based on the fragment type.
     * It initializes the preference fragment with the
     * preference xml resource id for that type.
     * 
     * @param aDebugFragType
     *      Fragment Type.
     * @return
     *      Preferences fragment.
     */
    public static DebugFragment getDebugFragment(DebugFragType aDebugFragType) {
        
        // Stays null for any enum value without a case below.
        DebugFragment fragment = null;
        // A null argument throws NullPointerException here.
        switch (aDebugFragType) {
        
        case UI:
            fragment = DebugFragment.newInstance(R.xml.prefs_ui_settings_config);
            break;
       
        case FEATURE:
            fragment = DebugFragment.newInstance(R.xml.prefs_feature_settings_config);
            break;
        
        }
        return fragment;
    }

}
