package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS location. A coordinate counts as present while it differs from NOT_SET. NOT_SET (-1000.1)
 * lies outside every valid latitude and longitude, so no real reading equals it.
 */
public class Geo implements ITidbitData {
    private static final double NOT_SET = -1000.1;

    public double latitude = NOT_SET;
    public double longitude = NOT_SET;
    public double altitude;

    /**
     * Get an action to launch the map to view our GPS location
     *
     * @param geo a geo object with valid lat/long and not NOT_SET
     * @return an intent that launches the map app to it's location
     */
    public static TidbitAction getMapAction(final Geo geo) {
        TidbitAction mapAction = null;
        // Both coordinates must be set to offer the map.
        if(geo.latitude != NOT_SET && geo.longitude != NOT_SET) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.fromParts(SCHEME_GEO, geo.latitude + COMMA + geo.longitude, null));
            if(TidbitAction.isSupported(intent)) {
                mapAction = new IntentAction(Resource.LOCATION, intent);
            }
        }
        return mapAction;
    }

    /**
     * Gets a simple representation of the latitude/longitude as a single string
     *
     * @param geo a valid Geo object
     * @return a string representation of the lat/long otherwise null
     */
    private static String getText(final Geo geo) {
        String text = null;
        if(geo.latitude != NOT_SET && geo.longitude != NOT_SET) {
            // Example: 41.5 and -87.25 give 41.5, -87.25, with a space after the comma, unlike the
            // geo URI.
            text = geo.latitude + COMMA + ITidbitData.SPACE + geo.longitude;
        }
        return text;
    }

    @Override
    public Kind getKind() {
        return Kind.Location;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();

        TidbitAction action = getMapAction(this);
        if(action != null) {
            actions.add(action);
        }

        action = getCopyAction();
        if(action != null) {
            actions.add(action);
        }

        return actions;
    }

    @Override
    public List<String> getAllActionsInfo() {
        List<String> actions = new ArrayList<String>();

        StringBuilder actionInfo = new StringBuilder();
        actionInfo.append(CameraApp.getInstance().getString(R.string.aware_info_geo)).append(COLON).append(SPACE);
        // Without both coordinates there is no text to show.
        String text = getText(this);
        if (text != null) {
            actionInfo.append(text);
        }
        actions.add(actionInfo.toString());

        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        String copyContents = getText(this);

        final String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        // Null when either coordinate is not set, the same condition under which getMapAction skips
        // building an intent.
        return copyContents == null ? null : new ClipboardAction(ClipData.newPlainText(label, copyContents));
    }

    @Override
    public int getFieldsCount() {
        int count = latitude == NOT_SET ? 0 : 1;
        count += longitude == NOT_SET ? 0 : 1;
        count += altitude == NOT_SET ? 0 : 1;
        return count;
    }

    @Override
    public String toString() {
        return "Geo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
