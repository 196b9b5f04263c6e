/*
 * Starts each pay channel through PayTestBase.pay with an order written as JSON, then checks the
 * answer it gives: the CallResult sent to Lua, an alert text, a toast or a started activity. The
 * SDK classes' static result fields are reset by the base class rule and set by some tests
 * beforehand to choose the outcome. Alipay's status codes are fed in through its callback. For
 * mo9, the result screen is run and its result code is handed back to the game activity. Mobile QQ
 * answers through PaySuccessActivity, which reads a ret parameter and depends on the installed QQ
 * version. The last test sends each channel a malformed order and checks how it refuses.
 */
package com.lanveria.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lanveria.iap.alixpay.AlixPaySimpleStandard;
import com.lanveria.iap.phoneqqpay.PaySuccessActivity;
import com.lanveria.made.LuaEvent;
import com.mokredit.payment.MktPayment;
import com.tenpay.paybyqq.Tenpay;

import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Alipay, mo9, mobile QQ and the TV pay; bad orders. */
public class PayChannelsTest extends PayTestBase {
	private static final String ALIPAY = "{porder:'A1',pname:'金币',udesc:'60金币',pamount:'6',notify_url:'http://127.0.0.1/n',pmode:11}";
	/**
	 * The tokenid is 32 hex characters; badOrders shows that a tokenid of 'short' is refused
	 * without starting QQ.
	 */
	private static final String QQ_ORDER = "{tokenid:'0123456789abcdef0123456789abcdef',porder:'Q1',pmode:13}";

	@Test
	public void alixPayRefusedForItsUnsignedOrder() {
		pay("AlixPaySimpleStandard", ALIPAY);
		// The order is refused with failure (1) and an alert, and the activity must be left in
		// landscape afterwards.
		assertEquals(1, answer());
		assertEquals("支付失败", dialog());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void alipayStatusCodes() throws Exception {
		pay("AlixPaySimpleStandard", ALIPAY);
		// The first answer, the refusal, is consumed and the dict is cleared, so each callback
		// after it writes a fresh IAPResponseInfo.
		answer();
		LuaHostActivity.dict_clear();
		// Status 9000 must give a paid answer: paid() checks CallResult 0, status "P" and that
		// order A1 was handed on to checkoutInfo, here with type "1".
		AlixPaySimpleStandard.instance().onPayCallBack("9000");
		paid("A1");
		assertEquals("1", dict("checkoutInfo", "type"));
		// Each row holds an Alipay status, the CallResult it must give and the alert text. 8000
		// and 6002 give failure (1) and 6001 gives cancelled (-1).
		String[][] cases = { { "8000", "1", "订单正在处理中" }, { "6001", "-1", "支付已取消" }, { "6002", "1", "网络未连接，请检查网络" } };
		for (String[] c : cases) {
			LuaHostActivity.dict_clear();
			AlixPaySimpleStandard.instance().onPayCallBack(c[0]);
			// The status code is used as the assertion message, so a failing row names itself.
			assertEquals(c[0], Integer.parseInt(c[1]), answer());
			assertEquals(c[2], dialog());
		}
	}

	/**
	 * The mo9 pay must start its screen for a result with request code 1003. That screen finishes
	 * at once, and its result code is passed back to the game activity before the looper is
	 * drained.
	 */
	private void payMo9() {
		pay("StartMo9Pay", "{porder:'MO1',pid:'p1',url:'http://127.0.0.1/mo9',pmode:12}");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1003, started.requestCode);
		MktPayment screen = Robolectric.buildActivity(MktPayment.class, started.intent).setup().get();
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
		idle();
	}

	@Test
	public void mo9PayScreenResult() throws Exception {
		payMo9();
		// With MktPayment.resultCode left at 0 by the base rule the answer is cancelled (-1);
		// setting it to 10 makes the next run paid.
		assertEquals(-1, answer());
		MktPayment.resultCode = 10;
		payMo9();
		paid("MO1");
	}

	/**
	 * Runs PaySuccessActivity through its lifecycle with the given intent, which is how the QQ
	 * return reaches the app.
	 */
	private PaySuccessActivity qqAnswers(Intent intent) {
		return Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
	}

	@Test
	public void phoneQQPayAnsweredThroughPaySuccessActivity() {
		pay("StartPhoneQQPay", QQ_ORDER);
		// The QQ intent is started from the application context, so it is read from the
		// application's shadow and must resolve to PaySuccessActivity.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), activity.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		assertTrue(qqAnswers(back).isFinishing());
		idle();
		// Tenpay.resultCode is -1 from the base rule, which gives a cancelled answer.
		assertEquals(-1, answer());
		assertEquals("支付已取消", dialog());
	}

	@Test
	public void paySuccessActivityReadsResultCode() throws Exception {
		Tenpay.resultCode = 0;
		pay("StartPhoneQQPay", QQ_ORDER);
		qqAnswers(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		idle();
		paid("Q1");
		LuaHostActivity.dict_clear();
		// The ret parameter is URL-encoded JSON whose data field is itself JSON holding resultCode
		// 7, and it must produce a failure answer (1).
		qqAnswers(new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletlordland://pay?ret=%7B%22data%22%3A%22%7B%5C%22resultCode%5C%22%3A7%2C%5C%22retmsg%5C%22%3A%5C%22x%5C%22%7D%22%7D")));
		idle();
		assertEquals(1, answer());
		LuaHostActivity.dict_clear();
		// A ret of "none" leaves the activity open and "{bad" finishes it, but the check below
		// shows that neither one sends an answer to Lua.
		assertFalse(qqAnswers(new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletlordland://pay?ret=none"))).isFinishing());
		assertTrue(qqAnswers(new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletlordland://pay?ret={bad"))).isFinishing());
		assertFalse(answered());
	}

	/**
	 * Registers a package under Tenpay.MOBILE_QQ with only a version name, which is what the
	 * installed check reads.
	 */
	private void installQQ(String version) {
		PackageInfo qq = new PackageInfo();
		qq.packageName = Tenpay.MOBILE_QQ;
		qq.versionName = version;
		shadowOf(activity.getPackageManager()).installPackage(qq);
	}

	private String qqInstalled() {
		LuaHostActivity.clearLuaCalls();
		lua(LuaEvent::isInastalledPhoneQQ);
		waitCall("NativeEvent.onIsInstalledPhoneQQ");
		return dict("onIsInstalledPhoneQQ", "installed");
	}

	@Test
	public void isInastalledPhoneQQ() {
		// 6.0.1 is reported as installed ("1") and 5.1.2 as not ("0"), so the check depends on the
		// version and not just on the package being present. The second install replaces the first
		// under the same package name.
		installQQ("6.0.1");
		assertEquals("1", qqInstalled());
		installQQ("5.1.2");
		assertEquals("0", qqInstalled());
		// With only the older QQ present, starting the pay launches nothing.
		pay("StartPhoneQQPay", QQ_ORDER); // an unusable QQ stops the pay
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void kukaiPayShowsTheTvPayResult() {
		// The TV pay reports through a toast that starts with the outcome and the order number;
		// with the base rule's CcApi.resultStatus of 1 it must show failure.
		pay("StartKukaiPay", "{porder:'K1',pamount:6,uid:'u1',pname:'金币',notify_url:'http://127.0.0.1/k'}");
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("支付：失败\n订单号：K1"));
	}

	@Test
	public void badOrders() {
		// Each order below breaks or leaves out a field its channel checks. Depending on the
		// channel, the refusal is no SMS and no answer, a failure answer of 1, an alert, or
		// nothing started.
		pay("StartMobilePay", "{porder:'M1',proom:1,pmode:5}");
		assertNull(lastSms());
		assertFalse(answered());
		// With an empty address, the Luoma pay answers failure without sending an SMS.
		pay("StartLuomaPay", "{porder:'L7',pmode:7,proom:1,consumeCode:'C1',pPhone:'4003',address:''}");
		assertEquals(1, answer());
		assertNull(lastSms());
		pay("StartFMMPay", "{porder:'F9',pmode:6,proom:1,pPhone:'4',consumeCode:'S1',pPrice:'6',pChannel:'',pPackegeId:'P1'}");
		assertEquals(1, answer());
		pay("StartMMSMSPay", "{porder:'MM1',pmode:4,consumeCode:''}");
		assertEquals(1, answer());
		String wo = "{porder:'%s',pmode:2,proom:1,vacCode:'V1',customCode:'',payResult:'r',pname:'n',pamount:'6',uid:'%s'}";
		// A 23-digit order number gets the order-format alert. With 24 digits but an empty uid,
		// the order gets past that check and fails on the parameters instead.
		pay("StartWoPay", String.format(wo, "12345678901234567890123", "u1"));
		assertEquals("您的订单号格式错误", dialog());
		pay("StartWoPay", String.format(wo, "123456789012345678901234", ""));
		assertEquals("您的支付参数错误", dialog());
		// A pamount that is not a number gets no answer from the Egame pay.
		pay("startEgamePay", "{porder:'E1',pmode:10,proom:1,pamount:'six'}");
		assertFalse(answered());
		// Unlike ALIPAY, this order has no udesc, and it must get the parameter-error alert.
		pay("AlixPaySimpleStandard", "{porder:'A1',pname:'金币',pamount:'6',notify_url:'n',pmode:11}");
		assertEquals("参数错误！", dialog());
		pay("StartPhoneQQPay", "{tokenid:'short',porder:'Q1',pmode:13}");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(answered());
		// Without a uid, the TV pay shows no toast at all.
		pay("StartKukaiPay", "{porder:'K1',pamount:6,pname:'金币',notify_url:'n'}");
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
