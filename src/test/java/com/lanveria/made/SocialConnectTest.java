/*
 * Tests how each social sign-in, sign-out, feed and share call made from Lua reaches SocialHost
 * and how its answer comes back to Lua. Each step runs one LuaEvent call through call(), which
 * waits for the named Lua answer. It then reads either the request SocialHost recorded or the
 * result fields written into a Lua table. SocialHost.testAccount is shared static state that
 * decides the outcome. With it null, sign-ins answer -1 and the first feed and share answer 0.
 * With an account set, sign-ins answer 0 and pass the account text on, and later feeds and shares
 * answer 1.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.socialhost.SocialHost;

import com.lanveria.AppTestBase;
import com.lanveria.entity.core.HandMachine;

/**
 * Sign-in and sharing, from the Lua calls to the sign-in stand-in and back to Lua.
 */
public class SocialConnectTest extends AppTestBase {

	@Before
	public void nobodySignedIn() {
		// These static fields outlive a single test, so each test starts signed out with no
		// request on record.
		SocialHost.testAccount = null;
		SocialHost.lastRequest = null;
	}

	/** Runs a Lua call and waits for its answer to reach Lua. */
	private void call(Runnable luaCall, String answer) {
		// Clearing first means waitCall can only be satisfied by an answer to this call, not by
		// one left over from an earlier step.
		LuaHostActivity.clearLuaCalls();
		lua(luaCall);
		waitCall(answer);
	}

	private static int callResult(String table) {
		return LuaHostActivity.dict_get_int(table, "CallResult", 99);
	}

	private static String request(String key) {
		// Reads a field of the request SocialHost recorded last; before any request it is null and
		// this throws NullPointerException.
		return SocialHost.lastRequest.getString(key);
	}

	@Test
	public void loginsAndLogoutsAnswerLua() {
		// The app keys are static, so they are reset to empty in the finally block even when an
		// assertion fails.
		AppGame.SinaAppKey = "sina-key";
		AppGame.TencentAppId = "qq-id";
		AppGame.RenRenAppKey = "rr-key";
		try {
			call(LuaEvent::FBLogin, "event_call");
			assertEquals("facebook login", request("platform") + " " + request("action"));
			// No account is set, so the sign-in answers -1.
			assertEquals(-1, callResult("FBLogin"));
			call(LuaEvent::SinaLogin, "event_call");
			// The configured key must appear inside the JSON params of the recorded request.
			assertTrue(request("params").contains("\"appKey\":\"sina-key\""));
			assertEquals(-1, callResult("SinaLogin"));
			call(LuaEvent::QQConnectLogin, "event_call");
			assertEquals("{\"appId\":\"qq-id\"}", request("params"));
			assertEquals(-1, callResult("QQConnectLogin"));
			call(LuaEvent::RenRenLogin, "event_call");
			assertTrue(request("params").contains("\"appKey\":\"rr-key\""));
			assertEquals(-1, callResult("RenRenLogin"));
		} finally {
			AppGame.SinaAppKey = "";
			AppGame.TencentAppId = "";
			AppGame.RenRenAppKey = "";
		}

		// The uninstall flag is written to the SinaLogout table before the call; only the request
		// and the result are checked.
		LuaHostActivity.dict_set_int("SinaLogout", "uninstall", 1);
		call(LuaEvent::SinaLogout, "event_call");
		assertEquals("sina logout", request("platform") + " " + request("action"));
		assertEquals(0, callResult("SinaLogout"));
		call(LuaEvent::QQLogout, "event_call");
		assertEquals("qq logout", request("platform") + " " + request("action"));
		assertEquals(0, callResult("QQConnectLogout"));
		call(LuaEvent::RenRenLogout, "event_call");
		assertEquals("renren logout", request("platform") + " " + request("action"));
		assertEquals(0, callResult("RenRenLogout"));
	}

	@Test
	public void signedInAccountReachesLua() {
		SocialHost.testAccount = "{\"uid\":\"42\"}";
		call(LuaEvent::FBLogin, "event_call");
		// With an account set, the sign-in answers 0 and its JSON text reaches Lua unchanged.
		assertEquals(0, callResult("FBLogin"));
		assertEquals("{\"uid\":\"42\"}", dict("FBLogin", "FBLogin_result"));
		// RenRen: the authorization goes on through code 131, which hands the account to Lua.
		call(LuaEvent::RenRenLogin, "event_call");
		assertEquals(0, callResult("RenRenLogin"));
		assertEquals("{\"uid\":\"42\"}", dict("RenRenLogin", "RenRenLogin_result"));
		// After the sign-out, 131 has no account to give.
		call(LuaEvent::RenRenLogout, "event_call");
		// Sends the sign-in handler message directly, without a new sign-in request, so the answer
		// depends only on whether an account is still held.
		call(() -> LuaEvent.sendMessage("RenRenLogin", HandMachine.HANDLER_RENRNE_LOGIN), "event_call");
		assertEquals(1, callResult("RenRenLogin"));
	}

	@Test
	public void feedsReachStandInAndAnswerOnSendFeed() {
		LuaHostActivity.dict_set_string("SendFeedFB", "name", "win");
		LuaHostActivity.dict_set_string("SendFeedFB", "link", "http://127.0.0.1/fb");
		call(LuaEvent::SendFeedFB, "NativeEvent.onSendFeed");
		assertEquals("facebook share", request("platform") + " " + request("action"));
		assertEquals("win", request("name"));
		assertEquals("http://127.0.0.1/fb", request("link"));
		// With no account the feed answers 0; once testAccount is set below, the next feed answers
		// 1.
		assertEquals(0, LuaHostActivity.dict_get_int("SendFeed", "result", 99));

		SocialHost.testAccount = "{\"uid\":\"42\"}";
		LuaHostActivity.dict_set_string("SendFeedSina", "message", "sina msg");
		call(LuaEvent::SendFeedSina, "NativeEvent.onSendFeed");
		assertEquals("sina", request("platform"));
		assertEquals("sina msg", request("message"));
		assertTrue(request("pic").endsWith("share.png"));
		assertEquals(1, LuaHostActivity.dict_get_int("SendFeed", "result", 99));
		LuaHostActivity.dict_set_string("SendFeedQQ", "message", "qq msg");
		call(LuaEvent::SendFeedQQ, "NativeEvent.onSendFeed");
		assertEquals("qq", request("platform"));
		assertEquals("qq msg", request("comment"));
		LuaHostActivity.dict_set_string("SendFeedRenRen", "message", "rr ");
		LuaHostActivity.dict_set_string("SendFeedRenRen", "link", "http://127.0.0.1/rr");
		call(LuaEvent::SendFeedRenRen, "NativeEvent.onSendFeed");
		assertEquals("renren", request("platform"));
		// The message and the link are joined into one message field, so "rr " plus the link gives
		// the expected text.
		assertEquals("rr http://127.0.0.1/rr", request("message"));
		LuaHostActivity.dict_set_string("SendFeedWx", "url", "http://127.0.0.1/wx");
		LuaHostActivity.dict_set_string("SendFeedWx", "appid", "wx-id");
		LuaHostActivity.dict_set_string("SendFeedWx", "message", "wx msg");
		call(LuaEvent::SendFeedWx, "NativeEvent.onSendFeed");
		assertEquals("weixin", request("platform"));
		assertEquals("wx-id", request("appid"));
		assertEquals("wx msg", request("text"));
		assertEquals("http://127.0.0.1/wx", request("webpageUrl"));
	}

	@Test
	public void isWxAvailableAnswersFromInstalledPackages() {
		call(LuaEvent::isWxAvailable, "event_call");
		assertEquals("0", dict("isWxAvailable", "isWxAvailable_result"));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Robolectric's package manager records the package as installed, and the second check
		// then answers "1".
		shadowOf(activity.getPackageManager()).installPackage(wx);
		call(LuaEvent::isWxAvailable, "event_call");
		assertEquals("1", dict("isWxAvailable", "isWxAvailable_result"));
	}

	@Test
	public void sharesReachStandInAndAnswerOnShareResult() {
		LuaHostActivity.dict_set_string("shareToQQ", "title", "qq title");
		LuaHostActivity.dict_set_string("shareToQQ", "targetUrl", "http://127.0.0.1/qq");
		LuaHostActivity.dict_set_string("shareToQQ", "imgLocalUrl", "a.png");
		call(LuaEvent::shareToQQ, "NativeEvent.onShareResult");
		assertEquals("qq share", request("platform") + " " + request("action"));
		assertEquals("qq title", request("title"));
		assertEquals("http://127.0.0.1/qq", request("targetUrl"));
		// The local image name is prefixed with the activity's mImagePath.
		assertEquals(activity.mImagePath + "a.png", request("imageUrl"));
		assertEquals(0, LuaHostActivity.dict_get_int("onShareResult", "result", 99));

		SocialHost.testAccount = "{\"uid\":\"42\"}";
		LuaHostActivity.dict_set_string("shareToQzone", "title", "zone title");
		call(LuaEvent::shareToQzone, "NativeEvent.onShareResult");
		assertEquals("qzone", request("platform"));
		assertEquals("zone title", request("summary"));
		assertEquals(1, LuaHostActivity.dict_get_int("onShareResult", "result", 99));
		LuaHostActivity.dict_set_string("shareToWeixin", "text", "wx text");
		LuaHostActivity.dict_set_int("shareToWeixin", "type", 2);
		call(LuaEvent::shareToWeixin, "NativeEvent.onShareResult");
		assertEquals("weixin", request("platform"));
		assertEquals("wx text", request("text"));
		// The share type is passed as an int, not as a string.
		assertEquals(2, SocialHost.lastRequest.getInt("type"));
		LuaHostActivity.dict_set_string("shareToWeixinTimeline", "webpageUrl", "http://127.0.0.1/t");
		call(LuaEvent::shareToWeixinTimeline, "NativeEvent.onShareResult");
		assertEquals("weixin_timeline", request("platform"));
		assertEquals("http://127.0.0.1/t", request("webpageUrl"));
	}
}
