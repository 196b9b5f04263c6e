// Stand-in for the analytics SDK's MobclickAgent (com.umeng.analytics), which is not served from a
// public Maven repository: only the members the project calls. It sends nothing; it keeps what it
// is given so that a run can read it back.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	public static boolean debugMode;
	public static boolean onlineConfigUpdated;
	public static final List<String> events = new ArrayList<String>();
	public static final List<String> errors = new ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void updateOnlineConfig(Context context) {
		onlineConfigUpdated = true;
	}

	public static synchronized void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static synchronized void reportError(Context context, String error) {
		errors.add(error);
	}
}
