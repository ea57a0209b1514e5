/*
 * Holds the SSID, security type, password and hidden flag read for a Wi-Fi access point, and turns
 * them into actions. getAllActions lists a WiFiAction first, which carries the fields in a Bundle
 * under WiFiAction's keys, then a clipboard action whose text has one key/value line per non-empty
 * field. getAllActionsInfo gives a single labelled line with the SSID, and getFieldsCount counts
 * the non-null string fields. All fields are public and read at call time.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.WiFiAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Structure for Wifi Access Point tidbit.
 */
public class WifiAp implements ITidbitData {
	/**
	 * Log tag for the debug message written when building the copy text throws an NPE.
	 */
	private static final String TAG = WifiAp.class.getSimpleName();

	/** SSID for the access point */
	public String ssid;

	/** Network security type */
	public String networkEncryption;

	/** password */
	public String password;

	/** Hidden */
	public boolean hidden;

	@Override
	public Kind getKind() {
		return Kind.WifiAp;
	}

	@Override
	public List<TidbitAction> getAllActions() {
		List<TidbitAction> list = new ArrayList<>();

		// With a null ssid this returns null, so the list may hold only the copy action.
		TidbitAction action = getWifiAction(this);
		if (action != null) {
			list.add(action);
		}

		action = getCopyAction();
		if (action != null) {
			list.add(action);
		}

		return list;
	}

	@Override
	public List<String> getAllActionsInfo() {
		List<String> list = new ArrayList<>();
		CameraApp app = CameraApp.getInstance();

		StringBuilder s = new StringBuilder();
		s.append(app.getString(R.string.aware_info_wifi));
		s.append(":");
		s.append(" ");

		if (ssid != null && !ssid.isEmpty()) {
			s.append(ssid);
		}

		list.add(s.toString());

		return list;
	}

	/**
	 * The argument must be non-null; password and encryption go into the Bundle even when they are
	 * null.
	 */
	public static TidbitAction getWifiAction(WifiAp wifiAp) {
		TidbitAction action = null;

		if (wifiAp.ssid != null) {
			Bundle data = new Bundle();
			data.putString(WiFiAction.WIFI_SSID, wifiAp.ssid);
			data.putString(WiFiAction.WIFI_PASSWORD, wifiAp.password);
			data.putString(WiFiAction.WIFI_NW_ENCRYPTION, wifiAp.networkEncryption);
			// hidden is a primitive, so it is always stored, false unless set.
			data.putBoolean(WiFiAction.WIFI_HIDDEN, wifiAp.hidden);

			action = new WiFiAction(data);
		}

		return action;
	}

	private static String getText(WifiAp wifiAp) {
		return wifiAp.toString();
	}

	@Override
	public TidbitAction getShareAction() {
		return null;
	}

    @Override
    public TidbitAction getCopyAction() {
		ArrayList<String> copyStrings = new ArrayList<>();

        CameraApp app = CameraApp.getInstance();
        // guard against an NPE while building the copy strings
        try {
            // addToCopyString drops null or empty values, so a missing SSID, security type or
            // password leaves out its line. The order of these calls sets the line order in the
            // clip.
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_wifi_ssid), ssid);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_wifi_hidden), hidden ? app.getString(R.string.aware_copy_wifi_hidden_yes) : app.getString(R.string.aware_copy_wifi_hidden_no));
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_wifi_security), networkEncryption);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_wifi_password), password);
        } catch (NullPointerException e) {
            if (Util.DEBUG) Log.d(TAG, "NPE: " + e);
        }

		String text = null;
		if (copyStrings.size() > 0) {
			StringBuilder result = new StringBuilder();

			for (int i = 0; i < copyStrings.size(); i++) {
				result.append(copyStrings.get(i));
				// A newline goes only between entries and is skipped when an entry already ends
				// with one. For example, two entries A and B give "A\nB" with no trailing newline.
				if (i < copyStrings.size() - 1 && result.charAt(result.length() - 1) != '\n') {
					result.append('\n');
				}
			}

			text = result.toString();
		}

		String label = app.getResources().getString(R.string.app_name);
		TidbitAction action = null;
		// When no line was collected, text stays null and no copy action is made.
		if (text != null) {
			action = new ClipboardAction(ClipData.newPlainText(label, text));
		}

		return action;
	}

	@Override
	public int getFieldsCount() {
		// The hidden flag is not counted, so the result ranges from 0 to 3.
		return(ssid ==null? 0: 1) + (networkEncryption ==null? 0: 1) + (password ==null? 0: 1);
	}

	@Override
	public String toString() {
		return "WifiAp{" +
				"ssid='" + ssid + '\'' +
				", networkEncryption='" + networkEncryption + '\'' +
				", password='" + password + '\'' +
				", hidden=" + hidden +
				'}';
	}

}
