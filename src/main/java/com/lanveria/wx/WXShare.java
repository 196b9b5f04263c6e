/*
 * Hands WeChat shares to SocialHost under the "weixin" or "weixin_timeline" platform name, with a
 * Bundle of share fields. The installed check is answered through HandMachine.luaCallEvent. The
 * single instance is made on the first call to instance().
 */
package com.lanveria.wx;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.SocialConnect;

import org.json.JSONException;
import org.json.JSONObject;
import org.socialhost.SocialHost;

/**
 * WeChat: feeds (142), whether WeChat is installed (143), shares to a chat or the timeline.
 */
public class WXShare {
	private static WXShare mWXShare = null;

	public static WXShare instance() {
		if (mWXShare == null) {
			mWXShare = new WXShare();
		}
		return mWXShare;
	}

	/** 142: LuaEvent.SendFeedWx's {"url","appid","message"}, shared as a web page. */
	public void sendFeed(String data) {
		Bundle feed = new Bundle();
		try {
			// optString reads missing keys as empty strings, so only text that is not a JSON
			// object fails here; that failure reports 0 to LuaEvent.onSendFeed and shares nothing.
			JSONObject json = new JSONObject(data);
			feed.putString("appid", json.optString("appid"));
			feed.putString("text", json.optString("message"));
			feed.putString("webpageUrl", json.optString("url"));
		} catch (JSONException e) {
			Log.e("WXShare", e.toString());
			LuaEvent.onSendFeed(0);
			return;
		}
		SocialHost.share("weixin", feed, SocialConnect.shared(true));
	}

	/** 143: answers "1" when WeChat is installed on the device, else "0". */
	public void isWxAvailable() {
		boolean installed = true;
		try {
			// Looking up WeChat's package name is the check itself: it throws
			// NameNotFoundException when the package is not installed.
			AppActivity.mActivity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		HandMachine.getHandMachine().luaCallEvent(HandMachine.WXAVAILABLE, installed ? "1" : "0");
	}

	public void shareToWeixin(Bundle params) {
		SocialHost.share("weixin", params, SocialConnect.shared(false));
	}

	public void shareToWeixinTimeline(Bundle params) {
		SocialHost.share("weixin_timeline", params, SocialConnect.shared(false));
	}
}
