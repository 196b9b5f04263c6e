package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entry.qqconnect.QQConnect;
import com.lanveria.wx.WXShare;

import org.socialhost.SocialHost;

/**
 * Registers the social sign-in and share owners with HandMachine when the app starts, and turns the
 * sign-in SDK's answers into the answers Lua reads.
 */
public class SocialConnect {
	public static void register() {
		HandMachine hm = HandMachine.getHandMachine();
		hm.addEventListener(HandMachine.HANDLER_SINA_LOGOUT, o -> SinaConnect.creatSinaConnect().logout());
		hm.addEventListener(HandMachine.HANDLER_RENRNE_LOGIN, o -> RenRenWebAuth.creatRenRenWebAuth().onLogin());
		hm.addEventListener(HandMachine.HANDLER_RENRNE_LOGOUT, o -> RenRenWebAuth.creatRenRenWebAuth().logout());
		hm.addEventListener(HandMachine.HANDLER_QQ_LOGOUT, o -> QQConnect.instance().logout());
		hm.addEventListener(HandMachine.HANDLER_WX_SHARE, o -> WXShare.instance().sendFeed((String) o));
		hm.addEventListener(HandMachine.HANDLER_WX_AVAILABLE, o -> WXShare.instance().isWxAvailable());
		// String events come as LuaEvent.sendMessage's bundle, the feed under "data".
		hm.addEventListener("FBSendFeed", o -> FBConnect.creatFBConnect().sendFeed(((Bundle) o).getBundle("data")));
		hm.addEventListener("SinaSendFeed", o -> SinaConnect.creatSinaConnect().sendFeed(((Bundle) o).getBundle("data")));
		hm.addEventListener("QQSendFeed", o -> QQConnect.instance().sendFeed(((Bundle) o).getBundle("data")));
		hm.addEventListener("RenRenSendFeed", o -> RenRenWebAuth.creatRenRenWebAuth().sendFeed(((Bundle) o).getBundle("data")));
	}

	/** A sign-in or sign-out answers Lua under HandMachine's name for it. */
	public static SocialHost.Listener answer(final String key) {
		return new SocialHost.Listener() {
			public void onComplete(String values) {
				HandMachine.getHandMachine().luaCallEvent(key, values);
			}

			public void onError(String error) {
				HandMachine.getHandMachine().luaCallEventFail(key, error);
			}

			public void onCancel() {
				HandMachine.getHandMachine().luaCallEventCancel(key);
			}
		};
	}

	/** A share answers 1 when shared, else 0: feeds to onSendFeed, the shareTo calls to onShareResult. */
	public static SocialHost.Listener shared(final boolean feed) {
		return new SocialHost.Listener() {
			public void onComplete(String values) {
				result(1);
			}

			public void onError(String error) {
				result(0);
			}

			public void onCancel() {
				result(0);
			}

			private void result(int result) {
				if (feed) {
					LuaEvent.onSendFeed(result);
				} else {
					LuaEvent.onShareResult(result);
				}
			}
		};
	}
}
