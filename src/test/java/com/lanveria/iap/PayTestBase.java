package com.lanveria.iap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.alipay.sdk.app.PayTask;
import com.coocaa.ccapi.CcApi;
import com.lanveria.AppTestBase;
import com.lanveria.made.LuaEvent;
import com.mokredit.payment.MktPayment;
import com.tenpay.paybyqq.Tenpay;
import com.unicom.dcLoader.Utils;

import cn.egame.terminal.paysdk.EgamePay;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.luahost.LuaHostActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Plays Lua's part in a pay: the order goes into IAPPayInfo.json_data and the Start...Pay method
 * runs on the Lua thread; the answer is read from the IAPResponseInfo event.
 */
public abstract class PayTestBase extends AppTestBase {
	/** A new process: the pay singletons are made again and every stand-in answers unpaid. */
	@Rule
	public TestRule newProcess = (base, description) -> new Statement() {
		public void evaluate() throws Throwable {
			for (String c : new String[] { "smspay.SmsPay.mInstance", "smspay.MMSMSPay.sInstance",
					"alixpay.AlixPaySimpleStandard.mInstance", "mo9pay.Mo9Pay.mInstance", "phoneqqpay.PhoneQQPay.mInstance" }) {
				int dot = c.lastIndexOf('.');
				java.lang.reflect.Field f = Class.forName("com.lanveria.iap." + c.substring(0, dot)).getDeclaredField(c.substring(dot + 1));
				f.setAccessible(true);
				f.set(null, null);
			}
			Purchase.billingCode = 401;
			Utils.payFlag = 3;
			EgamePay.paid = false;
			PayTask.resultStatus = "6001";
			Tenpay.resultCode = -1;
			MktPayment.resultCode = 0;
			CcApi.resultStatus = 1;
			sms().clearLastSentTextMessageParams();
			base.evaluate();
		}
	};

	/** Lua starts the pay with the order. */
	protected void pay(final String method, final String order) {
		LuaHostActivity.dict_clear();
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			LuaHostActivity.dict_set_string("IAPPayInfo", "json_data", order);
			try {
				LuaEvent.class.getMethod(method).invoke(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	protected static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	protected ShadowSmsManager.TextSmsParams lastSms() {
		return sms().getLastSentTextMessageParams();
	}

	/** The phone reports the last SMS sent with this result code. */
	protected void sent(int resultCode) throws Exception {
		lastSms().getSentIntent().send(activity, resultCode, null);
		idle();
	}

	/** The CallResult of the pay's answer (0 paid, 1 failed, -1 cancelled). */
	protected int answer() {
		waitFor(() -> dict("IAPResponseInfo", "CallResult") != null);
		return Integer.parseInt(dict("IAPResponseInfo", "CallResult"));
	}

	/** After a paid answer: the order Lua got, and that the order was handed on to be checked. */
	protected JSONObject paid(String orderid) throws Exception {
		assertEquals(0, answer());
		JSONObject info = new JSONObject(dict("IAPResponseInfo", "IAPResponseInfo_result"));
		assertEquals("P", info.getString("status"));
		assertEquals(orderid, info.getString("orderid"));
		assertEquals(orderid, dict("checkoutInfo", "orderid"));
		return info;
	}

	/** Lets every answer on its way reach Lua, and tells whether one came. */
	protected boolean answered() {
		idle();
		lua(() -> {
		});
		return dict("IAPResponseInfo", "CallResult") != null;
	}

	protected static String dialog() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
