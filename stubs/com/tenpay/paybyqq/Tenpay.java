/*
 * STAND-IN for the Tenpay pay-by-mobile-QQ SDK together with mobile QQ's pay screen (outside code
 * that can't be had). Whether and which mobile QQ the device has comes from its package manager.
 * It pays nothing: mobile QQ's answer comes back, as mobile QQ sends it, to the app's activity for
 * the callback scheme ("qwallet" and the app's QQ id), with resultCode -1 (cancelled). Only tests
 * change resultCode.
 */
package com.tenpay.paybyqq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Tenpay {
	public static final String MOBILE_QQ = "com.tencent.mobileqq";
	public static String callbackScheme = "qwalletlordland";
	public static int resultCode = -1;

	public static void startQQPay(Context context, String tokenId) {
		try {
			JSONObject data = new JSONObject().put("resultCode", resultCode).put("retmsg", resultCode == 0 ? "ok" : "cancel");
			String ret = new JSONObject().put("data", data.toString()).toString();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackScheme + "://pay?ret=" + URLEncoder.encode(ret, "UTF-8")));
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean checkMobileQQ(Context context) {
		return getMobileQQVersion(context) != null;
	}

	public static String getMobileQQVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(MOBILE_QQ, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
