/*
 * Sina Weibo sign-in, sign-out and feed sharing through SocialHost as "sina". Sign-in and sign-out
 * answer Lua under their HandMachine keys, and a feed reports 1 or 0 to LuaEvent.onSendFeed.
 */
package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;

import org.socialhost.SocialHost;

/**
 * Sina Weibo sign-in with the keys LuaEvent.SinaLogin puts in the SinaLogin table, sign-out (121)
 * and feeds (SinaSendFeed).
 */
public class SinaConnect {
	private static SinaConnect mSinaConnect = null;

	public static SinaConnect creatSinaConnect() {
		if (mSinaConnect == null) {
			mSinaConnect = new SinaConnect();
		}
		return mSinaConnect;
	}

	public void login() {
		// The SinaLogin parameters that HandMachine holds go to the SDK as the sign-in settings.
		String params = HandMachine.getHandMachine().getParm(HandMachine.kSinaLogin);
		SocialHost.login("sina", params, SocialConnect.answer(HandMachine.kSinaLogin));
	}

	public void logout() {
		SocialHost.logout("sina", SocialConnect.answer(HandMachine.kSinaLogout));
	}

	public void sendFeed(Bundle feed) {
		SocialHost.share("sina", feed, SocialConnect.shared(true));
	}
}
