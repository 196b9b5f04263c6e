package com.lanveria.entry.qqconnect;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.SocialConnect;

import org.socialhost.SocialHost;

/**
 * QQ Connect sign-in with the app id LuaEvent.QQConnectLogin puts in the QQConnectLogin table,
 * sign-out (151), feeds (QQSendFeed) and shares to QQ and Qzone.
 */
public class QQConnect {
	private static QQConnect mQQConnect = null;

	public static QQConnect instance() {
		if (mQQConnect == null) {
			mQQConnect = new QQConnect();
		}
		return mQQConnect;
	}

	public static QQConnect creatQQConnect() {
		return instance();
	}

	public void login() {
		String params = HandMachine.getHandMachine().getParm(HandMachine.kQQConnectLogin);
		SocialHost.login("qq", params, SocialConnect.answer(HandMachine.kQQConnectLogin));
	}

	public void logout() {
		SocialHost.logout("qq", SocialConnect.answer(HandMachine.kQQConnectLogout));
	}

	public void sendFeed(Bundle feed) {
		SocialHost.share("qq", feed, SocialConnect.shared(true));
	}

	public void doShareToQQ(Bundle params) {
		SocialHost.share("qq", params, SocialConnect.shared(false));
	}

	public void doShareToQzone(Bundle params) {
		SocialHost.share("qzone", params, SocialConnect.shared(false));
	}
}
