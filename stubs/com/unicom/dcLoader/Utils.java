/*
 * STAND-IN for the Unicom (Wo store) billing SDK (outside SDK that can't be had). It bills
 * nothing: every pay ends unpaid, as the SDK answers a cancelled pay (flag 3), through the
 * listener on the main thread. It keeps the last order it was given; only tests change payFlag.
 */
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	public static int payFlag = 3;
	public static String lastOrder;
	private static Utils sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String provinceId, int flag, int resultId, String desc);
	}

	public static Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company, String phone,
			String game, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Activity activity, boolean otherPays, boolean online, String payResultUrl) {
	}

	public void pay(Context context, String vacCode, String customCode, String props, String money, String orderId,
			String uid, VacMode mode, final UnipayPayResultListener listener) {
		lastOrder = orderId;
		mHandler.post(new Runnable() {
			public void run() {
				listener.PayResult(null, payFlag, 0, "");
			}
		});
	}
}
