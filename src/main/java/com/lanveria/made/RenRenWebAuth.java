package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;

import org.socialhost.SocialHost;

/**
 * RenRen sign-in: the web authorization with the keys LuaEvent.RenRenLogin puts in the RenRenLogin
 * table, then, on code 131, the authorized account handed to Lua. Also sign-out (132) and feeds
 * (RenRenSendFeed).
 */
public class RenRenWebAuth {
	private static RenRenWebAuth mRenRenWebAuth = null;
	private String mValues = null;

	public static RenRenWebAuth creatRenRenWebAuth() {
		if (mRenRenWebAuth == null) {
			mRenRenWebAuth = new RenRenWebAuth();
		}
		return mRenRenWebAuth;
	}

	public void login(final Runnable onCancel, final Runnable onAuthorized) {
		String params = HandMachine.getHandMachine().getParm(HandMachine.kRenRenLogin);
		SocialHost.login("renren", params, new SocialHost.Listener() {
			public void onComplete(String values) {
				mValues = values;
				onAuthorized.run();
			}

			public void onError(String error) {
				HandMachine.getHandMachine().luaCallEventFail(HandMachine.kRenRenLogin, error);
			}

			public void onCancel() {
				onCancel.run();
			}
		});
	}

	/** 131: the account authorized last; none answers as a failure. */
	public void onLogin() {
		HandMachine.getHandMachine().luaCallEvent(HandMachine.kRenRenLogin, mValues);
	}

	public void logout() {
		mValues = null;
		SocialHost.logout("renren", SocialConnect.answer(HandMachine.kRenRenLogout));
	}

	public void sendFeed(Bundle feed) {
		SocialHost.share("renren", feed, SocialConnect.shared(true));
	}
}
