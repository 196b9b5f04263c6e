package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.made.AppActivity;

public class APNUtil {
	/**
	 * "wifi" on wifi, the APN's name in lower case on a mobile network (cmnet, cmwap, 3gnet...), the
	 * network's type name when it has no APN, "" when no network is up.
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		if (apn == null || apn.length() == 0) {
			apn = info.getTypeName();
		}
		return apn.toLowerCase();
	}
}
