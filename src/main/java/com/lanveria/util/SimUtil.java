package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * The phone's SIM and device ids. A value the phone does not give (no SIM, no permission) is null.
 */
public class SimUtil {
	private static TelephonyManager tm() {
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getLocalMacAddress() {
		try {
			WifiManager wifi = (WifiManager) AppActivity.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** The SIM's subscriber id (IMSI). */
	public static String getSimOperator() {
		try {
			return tm().getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getPhoneNumbers() {
		try {
			return tm().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The SIM's operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 no SIM or another one. */
	public static int getSimType() {
		String op = tm().getSimOperator();
		if (op == null) {
			return 0;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
			return 1;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return 2;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return 3;
		}
		return 0;
	}

	/** The IMEI, or the Android id where the phone does not give it. */
	public static String getDeviceId() {
		String id = null;
		try {
			id = tm().getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
