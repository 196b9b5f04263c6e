/*
 * Drives each SMS and carrier payment channel from its LuaEvent start call and checks the SMS that
 * leaves the phone, the result Lua gets back, and the dialog or toast that is shown. Each test
 * starts a pay with a JSON order whose porder is the order id. It then plays the phone's send
 * report through sent(), or a dialog button through press(), to reach the end state. Success is
 * checked with paid(order id), and answer() is asserted as -1 after a cancel and 1 after a
 * failure. Static fields on library classes (Utils.payFlag, Purchase.billingCode, FMMPay.httpurl)
 * steer what the channels get back.
 */
package com.lanveria.iap.smspay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.telephony.SmsManager;

import com.lanveria.iap.PayTestBase;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;
import com.unicom.dcLoader.Utils;

import java.net.InetSocketAddress;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMS and carrier channels, each from its LuaEvent start to Lua's answer. */
public class SmsPayTest extends PayTestBase {
	/**
	 * Clicks the given button of the newest alert dialog, then calls idle() so the assertions that
	 * follow see what the click led to.
	 */
	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void mobilePaySendsFidAndSentSmsIsPaid() throws Exception {
		pay("StartMobilePay", "{porder:'M1',proom:1,pmode:5,fid:'F01'}");
		assertEquals("1065889920", lastSms().getDestinationAddress());
		assertEquals("F01", lastSms().getText());
		// CallResult in the IAPResponseRecord table is polled rather than read once, and it must
		// reach "0" before the send report is played.
		waitFor(() -> "0".equals(dict("IAPResponseRecord", "CallResult")));
		sent(Activity.RESULT_OK);
		assertEquals(1, paid("M1").getInt("hasReport"));
		assertEquals("短信已发送，请等待到账400-000-0000", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mobilePayWithoutOrderSendsNothing() {
		// No order table is filled in before the bare LuaEvent call, so the channel has no order
		// to pay and lastSms() stays null.
		lua(LuaEvent::StartMobilePay);
		assertNull(lastSms());
	}

	@Test
	public void huaJianPayAsksFirstAndSendsCodeWithLast10OrderDigits() throws Exception {
		String order = "{porder:'%s',pmode:3,proom:1,code:'HJ',phone:'10661234',pamount:'6',pname:'金币',pPhone:'4001'}";
		// Worked case: the 16-digit order 2024000012345678 keeps its last 10 digits, 0012345678,
		// behind the code HJ, giving HJ0012345678. Nothing is sent until the confirm dialog's
		// positive button is pressed.
		pay("StartHuaJianPay", String.format(order, "2024000012345678"));
		assertEquals("您将支付6元购买金币，确定吗？", dialog());
		assertNull(lastSms());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("10661234", lastSms().getDestinationAddress());
		assertEquals("HJ0012345678", lastSms().getText());
		sent(Activity.RESULT_OK);
		paid("2024000012345678");
		assertEquals("短信已发送，请等待到账4001", ShadowToast.getTextOfLatestToast());
		// a short order goes whole; the phone's failure report fails the pay
		pay("StartHuaJianPay", String.format(order, "123"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("HJ123", lastSms().getText());
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// The generic failure report yields answer 1 and the failure dialog rather than a paid
		// order.
		assertEquals(1, answer());
		assertEquals("支付失败", dialog());
		// the dialog's cancel button cancels without an SMS
		sms().clearLastSentTextMessageParams();
		pay("StartHuaJianPay", String.format(order, "124"));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, answer());
		assertNull(lastSms());
	}

	@Test
	public void woPayGivesUnicomTheLast24OrderCharacters() throws Exception {
		// Worked case: the order is 30 characters long, so keeping the last 24 drops the leading
		// ABCDEF and Utils.lastOrder becomes 123456789012345678901234.
		String order = "{porder:'ABCDEF123456789012345678901234',pmode:2,proom:1,vacCode:'V1',customCode:'',"
				+ "payResult:'http://127.0.0.1/r',pname:'金币',pamount:'6',uid:'u1'}";
		pay("StartWoPay", order);
		assertEquals("123456789012345678901234", Utils.lastOrder);
		// With Utils.payFlag not yet set, the library answers as cancelled: answer -1 and the
		// cancel dialog.
		assertEquals(-1, answer());
		assertEquals("支付已取消", dialog());
		// Setting Utils.payFlag to 1 makes the same order go through as paid.
		Utils.payFlag = 1;
		pay("StartWoPay", order);
		paid("ABCDEF123456789012345678901234");
		assertEquals("支付成功", dialog());
	}

	@Test
	public void mmSmsPayOrdersOnceLoggedIn() throws Exception {
		lua(() -> {
			// The login event is given mid 7 before the MM pay starts; the pay that follows
			// answers -1.
			LuaHostActivity.dict_set_int("onLoginSuccess", "mid", 7);
			LuaEvent.onLoginSuccess();
		});
		pay("StartMMSMSPay", "{porder:'MM1',pmode:4,consumeCode:'3000'}");
		assertEquals(-1, answer());
	}

	@Test
	public void mmSmsBillingCodes() throws Exception {
		String order = "{porder:'MM2',pmode:4,proom:1,consumeCode:'3000'}";
		// Purchase.billingCode picks the library's reply: at 104 the second pay is paid, and at
		// 1200 the pay answers 1.
		Purchase.billingCode = 104;
		pay("StartMMSMSPay", order); // before the SDK's init has finished: nothing is ordered
		assertFalse(answered());
		pay("StartMMSMSPay", order);
		paid("MM2");
		Purchase.billingCode = 1200;
		pay("StartMMSMSPay", order);
		assertEquals(1, answer());
	}

	@Test
	public void fmmPaySendsTheSmsItsServerGives() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into FMMPay.httpurl so the
		// channel asks this local server for the SMS to send.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StringBuilder request = new StringBuilder();
		server.createContext("/", ex -> {
			request.append(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] b = "<response><SendNumber>10658</SendNumber><SendContent>FMM#9</SendContent></response>".getBytes(UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		FMMPay.httpurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cssp";
		try {
			pay("StartFMMPay", "{porder:'F9',pmode:6,proom:1,pPhone:'4002',consumeCode:'S1',pPrice:'600',pChannel:'C1',pPackegeId:'P1'}");
			// The SMS goes out only after the HTTP reply arrives, so the test polls for it.
			waitFor(() -> lastSms() != null);
			assertEquals("10658", lastSms().getDestinationAddress());
			assertEquals("FMM#9", lastSms().getText());
			// The request body must carry consumeCode as ServiceID and porder as ExtData; the body
			// itself is the failure message.
			assertTrue(request.toString(), request.indexOf("<ServiceID>S1</ServiceID>") > 0 && request.indexOf("<ExtData>F9</ExtData>") > 0);
			sent(Activity.RESULT_OK);
			paid("F9");
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound to its
			// port.
			server.stop(0);
		}
	}

	@Test
	public void luomaPaySendsTheSmsTwice() throws Exception {
		pay("StartLuomaPay", "{porder:'L7',pmode:7,proom:1,consumeCode:'C1',pPhone:'4003',address:'1066'}");
		// The first send report makes the channel send the same body again. The pay counts as paid
		// only after the second report, so no answer exists in between. Body: consumeCode C1, a #,
		// and porder L7 give C1#L7.
		Object first = lastSms();
		assertEquals("C1#L7", lastSms().getText());
		sent(Activity.RESULT_OK);
		assertNotSame(first, lastSms());
		assertEquals("C1#L7", lastSms().getText());
		assertFalse(answered());
		sent(Activity.RESULT_OK);
		paid("L7");
	}

	@Test
	public void teleLuomaPaySendsChannelCodeAndOrder() throws Exception {
		pay("StartTeleLuomaPay", "{porder:'T5',pmode:8,proom:1,consumeCode:'05',address:'1067',channel:'A1'}");
		assertEquals("1067", lastSms().getDestinationAddress());
		// The body is channel, consumeCode and porder joined with nothing between them: A1 + 05 +
		// T5 = A105T5.
		assertEquals("A105T5", lastSms().getText());
		sent(Activity.RESULT_OK);
		paid("T5");
		assertEquals("短信已发送，请等待到账400-000-0000", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liantongLuomaPayCancelledSms() throws Exception {
		pay("StartTiantongLuomaPay", "{porder:'U1',pmode:9,proom:1,PayCommand:'A',KeyWords:'B',address:'1068'}");
		// PayCommand A, KeyWords B and porder U1 are joined as ABU1; a cancelled send report then
		// ends the pay as cancelled.
		assertEquals("ABU1", lastSms().getText());
		sent(Activity.RESULT_CANCELED);
		assertEquals(-1, answer());
		assertEquals("支付已取消", dialog());
	}

	@Test
	public void liantongLuomaPay2BodyLayout() throws Exception {
		pay("StartTiantongLuomaPay2", "{porder:'9',pmode:9,proom:1,payCode:'C',keyWords:'K',time:'T',address:'1069'}");
		// The layout is payCode&time&keyWords+porder&keyWords+porder, so C, T, then K9 twice.
		assertEquals("C&T&K9&K9", lastSms().getText());
		sent(Activity.RESULT_OK);
		paid("9");
	}

	@Test
	public void egamePayCancelledBySdk() throws Exception {
		pay("startEgamePay", "{porder:'E1',pmode:10,proom:1,pamount:'6'}");
		assertEquals(-1, answer());
		assertEquals("支付已取消", dialog());
	}
}
