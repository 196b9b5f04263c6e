/*
 * Exercises the device services that Lua reaches through LuaEvent: text measuring, hashing and
 * JSON unescaping, SIM and network facts, toasts, clipboard, intents, vibration, wake lock,
 * brightness, unzip, analytics, package checks, push ids, shortcuts, notifications and image
 * mirroring. Inputs go into LuaHostActivity tables through set and dict_set_*, the event runs
 * through lua(), and results are read back from tables named after the event or its answer.
 * Asynchronous events answer through a named Lua callback, whose record luaAndWait clears before
 * waiting for it. Robolectric shadows supply the system state and record what the code sent to the
 * system.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.AppTestBase;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class DeviceJobsTest extends AppTestBase {

	private static void set(String table, String key, String value) {
		LuaHostActivity.dict_set_string(table, key, value);
	}

	/**
	 * Reads an int with -1 as the default, so a key that was never written shows up as -1, a value
	 * no assertion here expects.
	 */
	private static int num(String table, String key) {
		return LuaHostActivity.dict_get_int(table, key, -1);
	}

	/** Runs a Lua call that answers through call_lua and waits for the answer. */
	private void luaAndWait(Runnable r, String function) {
		// Cleared first because several tests wait on the same callback name more than once, and a
		// stale entry from an earlier call would end the wait at once.
		LuaHostActivity.clearLuaCalls();
		lua(r);
		waitCall(function);
	}

	/**
	 * Native graphics mode gives real font metrics, which the width ratios below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textBoundsWrapAtWidthLimit() {
		set("getTextBounds", "text", "The quick brown fox jumps over the lazy dog");
		set("getTextBounds", "fontName", "sans-serif");
		LuaHostActivity.dict_set_int("getTextBounds", "fontSize", 24);
		lua(LuaEvent::getTextBounds);
		int oneLine = num("getTextBounds", "result");
		assertTrue(oneLine > 0);
		// A real width: twice the font size is about twice as wide.
		LuaHostActivity.dict_set_int("getTextBounds", "fontSize", 48);
		lua(LuaEvent::getTextBounds);
		assertTrue(num("getTextBounds", "result") > oneLine * 3 / 2);
		// The table still holds fontSize 48, so text more than four and a half times the limit
		// must wrap. For example, if oneLine were 480, every wrapped line must fit in 160.
		LuaHostActivity.dict_set_int("getTextBounds", "widthLimit", oneLine / 3);
		lua(LuaEvent::getTextBounds);
		int wrapped = num("getTextBounds", "result");
		assertTrue(wrapped > 0 && wrapped <= oneLine / 3);
	}

	@Test
	public void sha1JsonUnicodeAndLog() {
		set("sha1", "input", "abc");
		lua(LuaEvent::sha1);
		// The SHA-1 of "abc" is returned as lowercase hex under the output key.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", dict("sha1", "output"));
		set("DecodeJsonUnicode", "str", "{\"name\":\"\\u6597\\u5730\\u4e3b\"}");
		lua(LuaEvent::DecodeJsonUnicode);
		assertEquals("{\"name\":\"斗地主\"}", dict("DecodeJsonUnicode", "result"));
		set("DecodeJsonUnicode", "str", "[\"\\u4e3b\"]");
		lua(LuaEvent::DecodeJsonUnicode);
		assertEquals("[\"主\"]", dict("DecodeJsonUnicode", "result"));
		set("OutLog", "tag", "LuaTag");
		set("OutLog", "msg", "from lua");
		lua(LuaEvent::OutLog);
		// OutLog writes msg under the tag Lua gives, so the log entry is found by that tag.
		assertEquals("from lua", ShadowLog.getLogsForTag("LuaTag").get(0).msg);
	}

	@Test
	public void deviceSimAndNetwork() {
		// The phone-state permission is granted first so the SIM and number reads are allowed.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setLine1Number("13800000000");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		lua(LuaEvent::getSimCardType);
		lua(LuaEvent::getPhoneNum);
		lua(LuaEvent::getNetworkType);
		lua(LuaEvent::getSubscriberId);
		lua(LuaEvent::GetIPAddress);
		lua(LuaEvent::CheckDeviceNetwork);
		lua(LuaEvent::GetBatteryLevel);
		// Operator 46001 gives SIM type 2, while the empty operator set later gives 0.
		assertEquals(2, num("SimCardType", "type"));
		assertEquals("13800000000", dict("GetPhoneNum", "phoneNum"));
		assertEquals("wifi", dict("networkType", "type"));
		assertEquals("460001234567890", dict("SimSubscriberId", "id"));
		assertTrue(dict("GetIPAddress", "ipaddress").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		// CheckDeviceNetwork reports 1 for a connected network and passes the ConnectivityManager
		// type through.
		assertEquals(1, num("CheckDeviceNetwork", "result"));
		assertEquals(ConnectivityManager.TYPE_WIFI, num("CheckDeviceNetwork", "type"));
		assertEquals(0.8, LuaHostActivity.dict_get_double("GetBatteryLevel", "GetBatteryLevel", 0), 0.001);
		// A mobile network is named by its APN, and a SIM of no known operator is type 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A mobile network's type is its extra info in lower case: CMNET becomes cmnet.
		shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("CMNET");
		shadowOf(tm).setSimOperator("");
		lua(LuaEvent::getNetworkType);
		lua(LuaEvent::getSimCardType);
		assertEquals("cmnet", dict("networkType", "type"));
		assertEquals(0, num("SimCardType", "type"));
	}

	@Test
	public void toastClipboardUrlCallShakeWakeAndBrightness() {
		set("ShowToast", "text", "hello");
		lua(LuaEvent::showToast);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		set("copyTextToClipBoard", "clipText", "copied");
		lua(LuaEvent::copyTextToClipBoard);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clip.getPrimaryClip().getItemAt(0).getText().toString());
		set("OpenUrl", "url", "http://127.0.0.1/page");
		lua(LuaEvent::OpenUrl);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/page", open.getDataString());
		set("callPhone", "phoneNum", "10086");
		lua(LuaEvent::callPhone);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		lua(LuaEvent::DeviceShake);
		// DeviceShake vibrates for 300 ms.
		assertEquals(300, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		LuaHostActivity.dict_set_int("onWakeLock", "WakeLock", 1);
		lua(LuaEvent::WakeLock);
		// WakeLock 1 acquires the lock and 0 releases the same lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		LuaHostActivity.dict_set_int("onWakeLock", "WakeLock", 0);
		lua(LuaEvent::WakeLock);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		LuaHostActivity.dict_set_double("SetDeviceBrightness", "value", 0.5);
		lua(LuaEvent::SetDeviceBrightness);
		// Worked case: brightness maps linearly from 0..1 onto 25..255, so 0.5 gives 25 + 0.5 ×
		// 230 = 140 in system settings, and the window gets 140/255.
		assertEquals(140, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(140 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		lua(LuaEvent::SetDefaultDeviceBrightness);
		// SetDefaultDeviceBrightness keeps the current system value, 140, in
		// Utility.defaultBrightness.
		assertEquals(140, Utility.defaultBrightness);
		lua(LuaEvent::GetDeviceBrightness);
		// Reading back inverts the map: (140 − 25) / 230 = 0.5.
		assertEquals(0.5, LuaHostActivity.dict_get_double("GetDeviceBrightness", "value", -1), 0.01);
	}

	@Test
	public void brightnessMapsBothWays() {
		// Each row holds the input value, the expected system value and the value read back: the
		// ends 0 and 1 map to 25 and 255 and back again.
		double[][] cases = { { 0.0, 25, 0.0 }, { 1.0, 255, 1.0 } };
		for (double[] c : cases) {
			LuaHostActivity.dict_set_double("SetDeviceBrightness", "value", c[0]);
			lua(LuaEvent::SetDeviceBrightness);
			assertEquals((int) c[1], Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
			lua(LuaEvent::GetDeviceBrightness);
			assertEquals(c[2], LuaHostActivity.dict_get_double("GetDeviceBrightness", "value", -1), 0.001);
		}
		// A system brightness under the 25 floor reads as 0.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
		lua(LuaEvent::GetDeviceBrightness);
		assertEquals(0.0, LuaHostActivity.dict_get_double("GetDeviceBrightness", "value", -1), 0);
	}

	@Test
	public void unzipFileReportsToLua() throws Exception {
		File zip = new File(activity.getCacheDir(), "res.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry sits in a subfolder, so extraction must create dir under the destination.
		out.putNextEntry(new ZipEntry("dir/a.txt"));
		out.write("unpacked".getBytes("UTF-8"));
		out.close();
		File dest = new File(activity.getCacheDir(), "res");
		set("unzipFile", "srcPath", zip.getPath());
		set("unzipFile", "destPath", dest.getPath());
		set("unzipFile", "key", "k1");
		luaAndWait(LuaEvent::unzipFile, "NativeEvent.onUnzipFileComplete");
		assertEquals(1, num("onUnzipFileComplete", "result"));
		// The key k1 is echoed back in the answer, so the answer names which unzip finished.
		assertEquals("k1", dict("onUnzipFileComplete", "key"));
		assertEquals("unpacked", new String(java.nio.file.Files.readAllBytes(new File(dest, "dir/a.txt").toPath()), "UTF-8"));
		// A file that is not a zip reports 0.
		set("unzipFile", "srcPath", new File(dest, "dir/a.txt").getPath());
		// The source is now the extracted text file, which is not a zip.
		luaAndWait(LuaEvent::unzipFile, "NativeEvent.onUnzipFileComplete");
		assertEquals(0, num("onUnzipFileComplete", "result"));
		// So does no source path.
		set("unzipFile", "srcPath", null);
		luaAndWait(LuaEvent::unzipFile, "NativeEvent.onUnzipFileComplete");
		assertEquals(0, num("onUnzipFileComplete", "result"));
	}

	@Test
	public void flurryEventsReachAnalytics() {
		set("FlurryEvent", "eventName", "game_start");
		lua(LuaEvent::FlurryEvent);
		set("FlurryError", "error", "lua error");
		lua(LuaEvent::FlurryError);
		// MobclickAgent.events and errors collect what the two events sent.
		assertTrue(MobclickAgent.events.contains("game_start"));
		assertTrue(MobclickAgent.errors.contains("lua error"));
	}

	/**
	 * Sets packageName and startVersion in the given table, waits for NativeEvent.<answer>, and
	 * reads installed from the table named after the answer; a missing answer reads -1.
	 */
	private int installed(Runnable call, String table, String packageName, String version, String answer) {
		set(table, "packageName", packageName);
		set(table, "startVersion", version);
		luaAndWait(call, "NativeEvent." + answer);
		return num(answer, "installed");
	}

	/**
	 * Registers a package that has only a name and a version name in the shadow package manager.
	 */
	private void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void packageChecksAndAlipay() {
		install("com.example.game", "8.2.1");
		// Installed 8.2.1 against start version 8.2: the extra part makes the installed version
		// newer, so the answer is 1.
		assertEquals(1, installed(LuaEvent::isPackageInstalled, "isPackageInstalled", "com.example.game", "8.2", "onIsPackageInstalled"));
		assertEquals(0, installed(LuaEvent::isPackageInstalled, "isPackageInstalled", "com.example.none", "1", "onIsPackageInstalled"));
		install("com.eg.android.AlipayGphone", "9.0");
		assertEquals(1, installed(LuaEvent::isCheckZFBInstalled, "isCheckZFBInstalled", "com.eg.android.AlipayGphone", "8.5", "onIsCheckZFBInstalled"));
		ComponentName main = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Main");
		// The package gets a main activity with a MAIN/LAUNCHER filter, and the launch event must
		// start an intent aimed at that package.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		lua(LuaEvent::goBackToAlipayApp);
		assertEquals("com.eg.android.AlipayGphone", shadowOf(activity).getNextStartedActivity().getPackage());
	}

	@Test
	public void versionCompareNeedsNewerInstalled() {
		install("com.example.game", "8.3");
		// With 8.3 installed: 8.10 gives 0 because parts compare as numbers (10 > 3), not as text.
		// An equal 8.3 gives 0, so the installed version must be strictly newer, and 8.3.0 also
		// gives 0. Both 8.2.9 and 7 give 1, and a null start version gives 1, so presence alone is
		// enough.
		String[][] cases = { { "8.10", "0" }, { "8.3", "0" }, { "8.2.9", "1" }, { "7", "1" }, { "8.3.0", "0" }, { null, "1" } };
		for (String[] c : cases) {
			assertEquals(c[0], Integer.parseInt(c[1]), installed(LuaEvent::isPackageInstalled, "isPackageInstalled", "com.example.game", c[0], "onIsPackageInstalled"));
		}
		// A non-numeric part at the first difference answers "not installed" for the Alipay check.
		install("com.eg.android.AlipayGphone", "9.beta");
		assertEquals(0, installed(LuaEvent::isCheckZFBInstalled, "isCheckZFBInstalled", "com.eg.android.AlipayGphone", "9.1", "onIsCheckZFBInstalled"));
	}

	@Test
	public void pushIdsHandedOutOnce() {
		// Seeds the push preferences file. The first pair of reads returns its values, and the
		// second pair returns "" and 0.
		activity.getSharedPreferences("GetuiPush", Context.MODE_PRIVATE).edit().putString("clientid", "cid-1").putInt("ruleid", 7).commit();
		lua(LuaEvent::GetClientId);
		lua(LuaEvent::GetRuleId);
		assertEquals("cid-1", dict("GetuiPush", "clientid"));
		assertEquals(7, num("GetuiPush", "ruleid"));
		lua(LuaEvent::GetClientId);
		lua(LuaEvent::GetRuleId);
		assertEquals("", dict("GetuiPush", "clientid"));
		assertEquals(0, num("GetuiPush", "ruleid"));
	}

	@Test
	public void shortcutBroadcastOnce() {
		lua(LuaEvent::addShortcut);
		lua(LuaEvent::addShortcut);
		java.util.List<Intent> sent = new java.util.ArrayList<Intent>(shadowOf(activity.getApplication()).getBroadcastIntents());
		// Other broadcasts are dropped so only shortcut-install intents are counted; two
		// addShortcut calls must produce one.
		sent.removeIf(i -> !"com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()));
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals(activity.getString(AppGame.GetString("app_name")), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void delayedNotificationShownWhenAlarmFires() throws Exception {
		// Schedules a notification 5000 ms out through AlarmManager. The test fires the alarm's
		// PendingIntent itself instead of advancing the clock.
		Utility.instance.startNotification("t1", "later", 5000);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with tag t1 and id 1, with the text as its ticker.
		assertEquals("later", shadowOf(nm).getNotification("t1", 1).tickerText);
	}

	@Test
	public void initSavesBundledImages() {
		File saved = new File(activity.mImagePath, "arrow.png");
		// Deleted first, so the 75-byte check proves init wrote the file.
		saved.delete();
		lua(LuaEvent::init);
		assertEquals(75, saved.length());
	}

	/**
	 * Native graphics mode makes the mirrored files hold real pixels to read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mirroredImagesWrittenOnce() {
		set("VerticalImage", "loadPath", "arrow.png");
		set("VerticalImage", "dstPath", "arrow_v.png");
		lua(LuaEvent::createVerticalImage);
		set("CrossImage", "loadPath", "arrow.png");
		set("CrossImage", "dstPath", "arrow_h.png");
		lua(LuaEvent::createCrossImage);
		File vertical = new File(activity.mImagePath, "arrow_v.png");
		File cross = new File(activity.mImagePath, "arrow_h.png");
		assertTrue(vertical.length() > 0 && cross.length() > 0);
		Bitmap v = BitmapFactory.decodeFile(vertical.getPath());
		// The copy keeps width 2. With red and blue above green and white, the vertical flip
		// brings green to the top-left corner and the horizontal flip brings blue there.
		assertEquals(2, v.getWidth());
		// arrow.png is red, blue over green, white: each mirror brings another colour to the corner.
		assertEquals(Color.GREEN, v.getPixel(0, 0));
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(cross.getPath()).getPixel(0, 0));
		long written = vertical.lastModified();
		vertical.setLastModified(written - 10000);
		lua(LuaEvent::createVerticalImage);
		assertNotEquals(written, vertical.lastModified());
	}
}
