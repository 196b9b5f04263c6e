package com.lanveria.made;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The launcher activity: the game's settings read by the Lua bridge, resource ids by name and the
 * OS timeouts that fire into Lua.
 */
public class AppGame extends AppActivity {
	public static String productName = "lordland";
	public static String projectName = "lordland_tv";
	public static String targetPlatform = "android";
	public static String versionName = "";
	public static int versionCode = 0;

	public static String SinaAppKey = "";
	public static String SinaAppSecret = "";
	public static String SinaPayId = "";
	public static String SinaRedirectUrl = "";
	public static String TencentAppId = "";
	public static String RenRenAppKey = "";
	public static String RenRenAppSecret = "";
	public static String RenRenAppId = "";

	/** The design canvas that Lua lays the game out on. */
	public static int OutScreenWidth = 1280;
	public static int OutScreenHeight = 720;

	private static HashMap<Integer, Runnable> mTimeouts = new HashMap<Integer, Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	private static int getIdentifier(String name, String type) {
		return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
	}

	public static int GetId(String name) {
		return getIdentifier(name, "id");
	}

	public static int GetString(String name) {
		return getIdentifier(name, "string");
	}

	public static int GetDrawable(String name) {
		return getIdentifier(name, "drawable");
	}

	/**
	 * After ms milliseconds Lua's NativeEvent.onOSTimeout runs once with OSTimeout.id set, unless
	 * ClearTimeout(id) comes first. A second SetTimeout with the same id replaces the first.
	 */
	public static void SetTimeout(final int id, int ms) {
		ClearTimeout(id);
		Runnable timeout = new Runnable() {
			public void run() {
				synchronized (mTimeouts) {
					mTimeouts.remove(id);
				}
				mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						dict_set_int("OSTimeout", "id", id);
						call_lua("NativeEvent.onOSTimeout");
					}
				});
			}
		};
		synchronized (mTimeouts) {
			mTimeouts.put(id, timeout);
		}
		getHandler().postDelayed(timeout, ms);
	}

	public static void ClearTimeout(int id) {
		Runnable timeout;
		synchronized (mTimeouts) {
			timeout = mTimeouts.remove(id);
		}
		if (timeout != null) {
			getHandler().removeCallbacks(timeout);
		}
	}
}
