package com.lanveria.thirdpart;

import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

/** The game's analytics events and errors, handed on to the analytics SDK. */
public class Umen {
	public static void event(String name) {
		MobclickAgent.onEvent(AppActivity.mActivity, name);
	}

	public static void error(String text) {
		MobclickAgent.reportError(AppActivity.mActivity, text);
	}
}
