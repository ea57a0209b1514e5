/*
 * Defines the composition grid setting as an integer kept by PersistIntegerBehavior and limited to
 * five guide constants, each tied to a label string through addValueToResourceEntry. The list of
 * values is built once in the static block and shared, unmodifiable, by every instance as both the
 * supported and the allowed values.
 */
package com.motorola.camera.settings;

import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which composition grid the preview shows: 0 none, 1 halves, 2 thirds, 3 golden ratio, 4
 * quarters. The values run from min to max, so a number picker index is the value itself.
 */
public class CompositionGuideSetting extends Setting<Integer>
{
    private static final int GUIDE_NONE = 0;
    private static final int GUIDE_GRID_HALF = 1;
    private static final int GUIDE_GRID_THIRDS = 2;
    private static final int GUIDE_GRID_PHI = 3;
    private static final int GUIDE_GRID_QUARTERS = 4;

    /**
     * Ordered by value, so an entry's position equals its guide number, 0 through 4.
     */
    private static final List<Integer> sSupportedValues;

    static {
        List<Integer> supportedValues = new ArrayList<Integer>();
        supportedValues.add(GUIDE_NONE);
        supportedValues.add(GUIDE_GRID_HALF);
        supportedValues.add(GUIDE_GRID_THIRDS);
        supportedValues.add(GUIDE_GRID_PHI);
        supportedValues.add(GUIDE_GRID_QUARTERS);
        // Wrapped unmodifiable because every instance hands this same list out.
        sSupportedValues = Collections.unmodifiableList(supportedValues);
    }

    public CompositionGuideSetting()
    {
        super(AppSettings.SETTING.COMPOSITION_GUIDE);

        setPersistBehavior(new PersistIntegerBehavior());

        setSupportedValues(sSupportedValues);
        setAllowedValues(sSupportedValues);
        // The bounds match the first and last list entries; a new guide needs a constant, a list
        // entry, a new maximum and a label.
        setMinValue(GUIDE_NONE);
        setMaxValue(GUIDE_GRID_QUARTERS);

        addValueToResourceEntry(GUIDE_NONE, R.string.composition_guide_none);
        addValueToResourceEntry(GUIDE_GRID_HALF, R.string.composition_guide_grid_half);
        addValueToResourceEntry(GUIDE_GRID_THIRDS, R.string.composition_guide_grid_thrid);
        addValueToResourceEntry(GUIDE_GRID_PHI, R.string.composition_guide_grid_phi);
        addValueToResourceEntry(GUIDE_GRID_QUARTERS, R.string.composition_guide_grid_quarter);
    }

    @Override
    public Integer getDefaultValue()
    {
        // GUIDE_NONE, the first list entry, so the default shows no grid.
        return GUIDE_NONE;
    }
}
