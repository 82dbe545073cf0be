/*
 * Static checks on the active network through ConnectivityManager. hasConnection logs the network
 * type and returns whether it is connected or connecting, logging the reason otherwise, while
 * isWifiConnection reports only whether the active network is Wi-Fi. With no active network both
 * return false.
 */
package com.zenrevan.call.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrevan.call.App;

import util.strings.codec.StringDecoder;

public final class Connectivity {
	
	private static final String TAG = StringDecoder.decode("");
	
	/**
	 * A private constructor keeps the class static-only.
	 */
	private Connectivity() {
	}
	
	public static boolean hasConnection() {
		ConnectivityManager manager = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			App.log(TAG, StringDecoder.decode(""));
			return false;
		}
		String detail = StringDecoder.decode("");
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			detail = StringDecoder.decode("");
			break;
		case ConnectivityManager.TYPE_WIFI:
			detail = StringDecoder.decode("");
			break;
		default:
			// Types other than mobile and Wi-Fi are logged by their numeric type value.
			detail = StringDecoder.decode("") + String.valueOf(networkInfo.getType()) + StringDecoder.decode("");
		}
		App.log(TAG, StringDecoder.decode("") + detail);
		// Connecting counts as connected, so true can come before the network carries traffic.
		if (networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		else {
			// getReason may be null, so a default text is logged in that case.
			detail = networkInfo.getReason();
			App.log(TAG, StringDecoder.decode("") + (detail == null ? StringDecoder.decode("") : detail));
			return false;
		}
	}
	
	public static boolean isWifiConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		// Only the type is checked, so an active Wi-Fi network gives true whether or not it is
		// connected yet.
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
