/*
 * Facebook sign-in and feed sharing through SocialHost: the sign-in answer reaches Lua under
 * HandMachine.kFBLogin, and a feed reports 1 or 0 to LuaEvent.onSendFeed.
 */
package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;

import org.socialhost.SocialHost;

/**
 * Facebook sign-in (FBLogin) and feeds (FBSendFeed).
 */
public class FBConnect {
	private static FBConnect mFBConnect = null;

	/**
	 * Made on the first call; every later call returns that same instance.
	 */
	public static FBConnect creatFBConnect() {
		if (mFBConnect == null) {
			mFBConnect = new FBConnect();
		}
		return mFBConnect;
	}

	public void login() {
		SocialHost.login("facebook", null, SocialConnect.answer(HandMachine.kFBLogin));
	}

	public void sendFeed(Bundle feed) {
		SocialHost.share("facebook", feed, SocialConnect.shared(true));
	}
}
