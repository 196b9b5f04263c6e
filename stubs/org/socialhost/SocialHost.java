/*
 * STAND-IN for the social platforms' sign-in and share SDKs (Facebook, Sina Weibo, QQ Connect,
 * RenRen, WeChat). Those SDKs are outside code that cannot be had here: in this plain stand-in no
 * account ever signs in and nothing is ever shared. Each request is kept as the caller gave it and
 * answered through the caller's listener: a sign-in or share as cancelled, a sign-out as done.
 * Only test code may set testAccount to have sign-ins and shares answer as done.
 */
package org.socialhost;

import android.os.Bundle;

public class SocialHost {
	/** The SDK's answer to one request. */
	public interface Listener {
		void onComplete(String values);

		void onError(String error);

		void onCancel();
	}

	/** Test code only: the account a sign-in answers with; null, nobody signs in. */
	public static String testAccount = null;
	/** The last request: what the caller gave, with "platform" and "action". */
	public static Bundle lastRequest = null;

	public static void login(String platform, String params, Listener listener) {
		Bundle request = new Bundle();
		request.putString("params", params);
		keep(platform, "login", request);
		if (testAccount != null) {
			listener.onComplete(testAccount);
		} else {
			listener.onCancel();
		}
	}

	public static void logout(String platform, Listener listener) {
		keep(platform, "logout", new Bundle());
		listener.onComplete("");
	}

	public static void share(String platform, Bundle content, Listener listener) {
		keep(platform, "share", content);
		if (testAccount != null) {
			listener.onComplete("");
		} else {
			listener.onCancel();
		}
	}

	private static void keep(String platform, String action, Bundle content) {
		Bundle request = content == null ? new Bundle() : new Bundle(content);
		request.putString("platform", platform);
		request.putString("action", action);
		lastRequest = request;
	}
}
