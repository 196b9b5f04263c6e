/*
 * STAND-IN for the Coocaa TV pay SDK (outside SDK that can't be had). It pays nothing: every
 * purchase ends failed (status 1) through the callback on the main thread. Only tests change
 * resultStatus (0 is paid).
 */
package com.coocaa.ccapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CcApi {
	public static int resultStatus = 1;

	public interface PurchaseCallBack {
		void pBack(int resultstatus, String tradeId, String userLevel, String msg, double balance, String payWay);
	}

	public CcApi(Context context) {
	}

	public void purchase(final OrderData order, final PurchaseCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callBack.pBack(resultStatus, order.tradeId, "", resultStatus == 0 ? "paid" : "not paid", 0, "");
			}
		});
	}
}
