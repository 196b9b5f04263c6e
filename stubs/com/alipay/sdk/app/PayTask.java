/*
 * STAND-IN for the Alipay SDK's pay call (outside SDK that can't be had). It pays nothing: an
 * unsigned order is refused (4000, as Alipay does), any other ends cancelled by the user (6001).
 * Only tests change resultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocks as Alipay's pay does and gives its answer text. */
	public String pay(String orderInfo) {
		String status = orderInfo.contains("&sign=\"\"") ? "4000" : resultStatus;
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
