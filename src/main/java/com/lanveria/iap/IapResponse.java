package com.lanveria.iap;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every pay channel's outcome to Lua. Each answer is set on the Lua thread, in the order the
 * channels give them: the order to check goes to MarketDBManage.saveCheckOutOrder (table
 * checkoutInfo), the result through the IAPResponseInfo event (CallResult 0 paid, 1 failed, -1
 * cancelled, the result being the order as JSON) and a sent pay request through IAPResponseRecord.
 */
public class IapResponse {
	private static final String TAG = "IapResponse";
	private static IapResponse mInstance = null;

	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}
		return mInstance;
	}

	/**
	 * Hands the paid order to Lua for its server check. type is 0 for the SMS channels and 1 for
	 * the others. Only an order with an id is recorded.
	 */
	public boolean savePayInfo(final int type, final String orderid) {
		if (orderid == null || orderid.length() == 0) {
			return false;
		}
		runOnLua(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(HandMachine.kcheckout, "orderid", orderid);
				AppActivity.dict_set_int(HandMachine.kcheckout, "type", type);
				AppActivity.call_lua(HandMachine.ksaveCheckOut);
			}
		});
		return true;
	}

	public void onPayResponse(String status, String orderid, String msg, int hasReport, int pmode) {
		final String info = toJson(status, orderid, pmode, msg, hasReport);
		runOnLua(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(HandMachine.IAPResponseInfo, info);
			}
		});
	}

	public void onPayResponseFail(String status, String orderid, int pmode, String msg) {
		final String info = toJson(status, orderid, pmode, msg, 0);
		runOnLua(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail(HandMachine.IAPResponseInfo, info);
			}
		});
	}

	public void onPayResponseFail() {
		onPayResponseFail("F", null, 0, null);
	}

	public void onPayResponseCancel(String status, String orderid, int pmode) {
		runOnLua(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEventCancel(HandMachine.IAPResponseInfo);
			}
		});
	}

	/** The channel has handed its pay request (an SMS) on; its result comes later. */
	public void onPayRequestSend() {
		runOnLua(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(HandMachine.IAPResponseRecord, "");
			}
		});
	}

	private static String toJson(String status, String orderid, int pmode, String msg, int hasReport) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("orderid", orderid);
			json.put("pmode", pmode);
			json.put("msg", msg);
			json.put("hasReport", hasReport);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return json.toString();
	}

	private static void runOnLua(Runnable r) {
		AppActivity.mActivity.runOnLuaThread(r);
	}
}
