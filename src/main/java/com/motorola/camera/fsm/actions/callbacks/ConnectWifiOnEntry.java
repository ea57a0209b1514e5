/*
 * Joins the Wi-Fi network described by the state's Bundle (SSID, password, encryption type, hidden
 * flag) when the state is entered. performAction chooses the network type, shows a toast, turns
 * Wi-Fi on and starts mCheckForWifiRunnable; it sends WIFI_CONNECTING at once, without waiting for
 * the result. That runnable polls until Wi-Fi is enabled. It then replaces any saved config with
 * the same SSID, adds the new config, enables it and starts mCheckForSuccessRunnable. That second
 * runnable polls for a connection to the added network, saving the configuration on success. If
 * the attempts run out, it removes the network and re-enables the others. The two runnables share
 * mAttempts, which is reset before each one starts.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ConnectWifiOnEntry extends CameraStateOnEntryCallback {
	
	private static final String TAG = ConnectWifiOnEntry.class.getSimpleName();

	/**
	 * The first check runs at once; a failed check reposts after this delay until the attempts run
	 * out, so 5 failed checks span about 4 seconds.
	 */
	private static final long WIFI_ON_DELAY = 1000;
	private static final long WIFI_CONNECT_DELAY = 1000;
	private static final int WIFI_ON_ATTEMPTS = 5;
	private static final int WIFI_CONNECT_ATTEMPTS = 20;

	/**
	 * A key that is all hex with exactly one of these lengths is passed unquoted; any other key is
	 * quoted as a passphrase.
	 */
	private static final int ALLOWED_WPA_HEX_KEY_LENGTH = 64;
	private static final int[] ALLOWED_WEP_HEX_KEY_LENGTHS = {10,26,58};

	private final BaseActions mBaseActions;
	private NETWORK_TYPE mType;
	/**
	 * Shared by both runnables and reset to zero before each polling phase starts.
	 */
	private int mAttempts = 0;

	private String mSsid;
	private String mPassword;
	private boolean mIsHidden;
	
	/**
	 * Set from addNetwork; the success check requires the active connection to carry this ID.
	 */
	private int mNetId;
	
	private Handler mHandler = new Handler();

	private enum NETWORK_TYPE {
		OPEN,
		WEP,
		WPA_WPA2
	}

	public ConnectWifiOnEntry(CameraFSM fsm, States state, BaseActions base) {
		super(fsm, state);

		mBaseActions = base;
	}

	@Override
	public void performAction() {
		// The state data must be a Bundle with these keys. WEP is tested before WPA, so an enctype
		// containing both is treated as WEP.
		Bundle b = (Bundle) mState.getStateData();
		mSsid = b.getString("ssid");
		mPassword = b.getString("password");

		String type = b.getString("enctype");
		mIsHidden =  b.getBoolean("hidden");

		if (type.contains("WEP")) {
			mType = NETWORK_TYPE.WEP;
		}
		else if (type.contains("WPA")) {
			mType = NETWORK_TYPE.WPA_WPA2;
		}
		else {
			mType = NETWORK_TYPE.OPEN;
		}
		
		final String connectionMessage = String.format(CameraApp.getInstance().getString(R.string.aware_wifi_connecting), mSsid);
		mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST, connectionMessage);
		
		WifiManager wifi = (WifiManager) CameraApp.getInstance().getSystemService(Context.WIFI_SERVICE);
		// Enabling is asynchronous, which is why the enabled state is polled afterwards.
		wifi.setWifiEnabled(true);
		
		mAttempts = 0;
		mHandler.post(mCheckForWifiRunnable);
		
		mBaseActions.sendMessage(IState.EVENTS.WIFI_CONNECTING);
	}

	private Runnable mCheckForWifiRunnable = new Runnable() {

		@Override
		public void run() {
			WifiManager wifi = (WifiManager) CameraApp.getInstance().getSystemService(Context.WIFI_SERVICE);

			if (!wifi.isWifiEnabled()) {
				mAttempts++;
				
				if (Util.DEBUG) {
					Log.d(TAG, "Waiting for WiFi... (attempt " + mAttempts + ")");
				}

				if (mAttempts < WIFI_ON_ATTEMPTS) {
					mHandler.postDelayed(this, WIFI_ON_DELAY);
				}
				else {
					final String connectionError = String.format(CameraApp.getInstance().getString(R.string.aware_wifi_connecting_error), mSsid);
					// Gives up with an error toast after WIFI_ON_ATTEMPTS failed checks; the
					// connect phase never starts.
					mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST, connectionError);
				}
			}
			else {
				// Wi-fi is on, we're good to continue

				// Disconnect so the new config gets picked up
				wifi.disconnect();

				if (Util.DEBUG) {
					Log.d(TAG, "Wi-Fi Enabled, looking for saved networks...");
				}

				// See if there is already a saved network by checking for the SSID of the one we're connecting to
				List<WifiConfiguration> configNets = wifi.getConfiguredNetworks();

				// Remove the saved network, if it already exists. We're updating the config.
				Iterator<WifiConfiguration> iterator = configNets.iterator();
				WifiConfiguration network = null;
				while (iterator.hasNext()) {
					network = iterator.next();

					// Stored SSIDs carry quotes, so the wanted SSID is compared in the same quoted
					// form that configureNetwork writes.
					if (network.SSID.equals(addQuotesIfRequired(mSsid, 0))) {
						if (Util.DEBUG) {
							Log.d(TAG, "Saved network " + mSsid + " found, removing.");
						}

						wifi.removeNetwork(network.networkId);
					}
				}

				network = configureNetwork();

				if (Util.DEBUG) {
					Log.d(TAG, "Network config: " + network.toString());
				}

				// Add and enable (attempt) a connection, save config if able to connect
				mNetId = wifi.addNetwork(network);
				// The true argument disables every other configured network while this one is
				// tried.
				wifi.enableNetwork(mNetId, true);
				wifi.reconnect();

				mAttempts = 0;
				mHandler.post(mCheckForSuccessRunnable);
			}
		}	
	};

	private WifiConfiguration configureNetwork() {
		WifiConfiguration network = new WifiConfiguration();
		// The bit sets are cleared so only the flags set for the chosen type below apply.
		network.allowedAuthAlgorithms.clear();
		network.allowedGroupCiphers.clear();
		network.allowedKeyManagement.clear();
		network.allowedPairwiseCiphers.clear();
		network.allowedProtocols.clear();
		// No hex length is allowed for a name, so it is quoted unless the code already quoted it.
		network.SSID = addQuotesIfRequired(mSsid, 0);
		network.hiddenSSID = mIsHidden;
		network.priority = 1;

		switch (mType) {
		case OPEN:
			//disable encryption
			network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WEP:
			//wep setup
			network.wepKeys[0] = addQuotesIfRequired(mPassword, ALLOWED_WEP_HEX_KEY_LENGTHS);
			network.wepTxKeyIndex = 0;
			network.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			network.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			break;
		case WPA_WPA2:
			//wpa/wpa2 setup
			network.preSharedKey = addQuotesIfRequired(mPassword, ALLOWED_WPA_HEX_KEY_LENGTH);
			network.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			network.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			network.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			network.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			network.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			network.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			break;
		}

		return network;
	}
	
	private Runnable mCheckForSuccessRunnable = new Runnable() {

		@Override
		public void run() {
			WifiManager wifi = (WifiManager) CameraApp.getInstance().getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager connection = (ConnectivityManager) CameraApp.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			// A connection to some other network does not count; the current network ID must equal
			// mNetId.
			if (connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() && wifi.getConnectionInfo().getNetworkId() == mNetId) {
				final String connectionMessage = String.format(CameraApp.getInstance().getString(R.string.aware_wifi_connected), mSsid);
				mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST, connectionMessage);
				
				wifi.saveConfiguration();
			}
			else {
				mAttempts++;

				if (Util.DEBUG) {
					Log.d(TAG, "Waiting for connection... (attempt " + mAttempts + ")");
				}

				if (mAttempts < WIFI_CONNECT_ATTEMPTS) {
					mHandler.postDelayed(this, WIFI_CONNECT_DELAY);
				}
				else {
					if (Util.DEBUG) {
						Log.d(TAG, "Unable to connect");
					}
					// The added config is dropped, and the others are re-enabled without disabling
					// the rest, so the device can rejoin an earlier network.
					wifi.removeNetwork(mNetId);
					// The list is null while Wi-Fi is off.
					List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
					if (configured != null) {
						for (WifiConfiguration config : configured) {
							wifi.enableNetwork(config.networkId, false);
						}
					}
					wifi.reconnect();
					final String connectionError = String.format(CameraApp.getInstance().getString(R.string.aware_wifi_connecting_error), mSsid);
					mBaseActions.sendNotify(Notifier.TYPE.SHOW_TOAST, connectionError);
				}
			}
		}	
	};

	/**
	 * Wraps the value in quotes unless it is a hex key of an allowed length
	 * (or any hex value when no lengths are given). Null or empty values give null.
	 */
	private static String addQuotesIfRequired(String litteral, int... allowedLengths) {
		// Examples: ("Home", 0) gives "\"Home\""; "\"Home\"" is returned as is; ("ABCDEF0123", 10,
		// 26, 58) stays unquoted; ("CAFE", 0) is quoted because 4 is not an allowed length.
		String result = litteral;

		if (litteral == null || !isHex(litteral)
				|| (!isAllowedLength(litteral.length(), allowedLengths) && allowedLengths.length != 0)) {
			if (litteral == null || litteral.isEmpty()) {
				result = null;
			}
			else if (litteral.charAt(0) != '"' || litteral.charAt(litteral.length() - 1) != '"') {
				result = "\"" + litteral + "\"";
			}
		}

		return result;
	}

	/**
	 * Linear scan; an empty array allows no length.
	 */
	private static boolean isAllowedLength(int length, int[] allowedLengths) {
		for (int allowed : allowedLengths) {
			if (allowed == length) {
				return true;
			}
		}
		return false;
	}

	private static boolean isHex(String key) {
		// matches() needs the whole string to be hex with at least one character, so an empty
		// string is not hex.
		Pattern pattern = Pattern.compile("[0-9A-Fa-f]+");
		return pattern.matcher(key).matches();
	}
}
