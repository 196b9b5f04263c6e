/*
 * Starts the game activity under Robolectric and checks the start screen, app info, lifecycle and
 * key forwarding, Lua-set timers, volumes, dialogs, the loading mask and login replies. Lua is
 * driven through LuaEvent calls made with lua(). Their inputs are written beforehand into
 * LuaHostActivity's string-keyed tables, and their outputs are read back from those tables or from
 * the recorded call names that waitCall polls. Native listeners are hooked through the HandMachine
 * singleton, and the main looper's clock is advanced with idleFor to make delayed work fire.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.lanveria.AppTestBase;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.lordland.sina.OnlineApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class AppStartTest extends AppTestBase {

	/**
	 * Registers one HandMachine listener per code and returns the list they all append to, so a
	 * code appears once each time its event fires; read the list only after the events have run.
	 */
	private List<Integer> listen(int... codes) {
		final List<Integer> heard = new ArrayList<Integer>();
		for (final int code : codes) {
			HandMachine.getHandMachine().addEventListener(code, new HandMachine.EventFunc() {
				public void run(Object o) {
					heard.add(code);
				}
			});
		}
		return heard;
	}

	@Test
	public void appStartsWithShellAndListeners() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof OnlineApplication);
		assertEquals(AppActivity.mActivity, activity);
		// The progress bar is looked up by resource name through AppGame.GetId, the same way
		// loadingMasksTouch finds it.
		assertNotNull(activity.findViewById(AppGame.GetId("progressBar1")));
		assertTrue(Utility.mScreenWidth > 0);
		assertEquals(0.8f, Utility.instance.getBatteryInfo(), 0.001f);
		// A dialog is already showing at start; closeStartScreenAndLoadDialog is the test that
		// closes it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1.0.0", AppGame.versionName);
	}

	@Test
	public void initAppInfoFillsTable() {
		lua(LuaEvent::InitAppInfo);
		assertEquals("lordland", dict("app_info", "product"));
		assertEquals("1.0.0", dict("app_info", "bundle_version"));
		assertEquals(1, LuaHostActivity.dict_get_int("app_info", "version_code", 0));
		assertEquals(AppActivity.getCpuType(), dict("app_info", "cpu_type"));
		assertTrue(dict("app_info", "phone_dim").matches("\\d+x\\d+"));
	}

	@Test
	public void closeStartScreenAndLoadDialog() {
		Dialog loading = ShadowDialog.getLatestDialog();
		// Counts the children of the GL view's parent. CloseStartScreen must remove exactly one of
		// them, so the count is polled until it is one less.
		int before = ((android.view.ViewGroup) activity.mGLView.getParent()).getChildCount();
		lua(LuaEvent::CloseStartScreen);
		waitFor(() -> ((android.view.ViewGroup) activity.mGLView.getParent()).getChildCount() == before - 1);
		lua(LuaEvent::CloseLoadDialog);
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void lifecycleReachesLuaAndHandMachine() {
		List<Integer> heard = listen(HandMachine.HANDLER_APP_PAUSE, HandMachine.HANDLER_APP_RESUME, HandMachine.HANDLER_APP_ACTIVITYRESULT, HandMachine.HANDLER_APP_DESTROY);
		controller.pause();
		waitCall("NativeEvent.onResignActive");
		controller.resume();
		waitCall("NativeEvent.onBecomeActive");
		controller.saveInstanceState(new Bundle());
		waitCall("NativeEvent.onSaveInstanceState");
		final List<Intent> results = new ArrayList<Intent>();
		// A second listener on the activity-result code captures the Intent handed to HandMachine:
		// the result intent, carrying its own extras plus onResultCode.
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT, o -> results.add((Intent) o));
		activity.startActivityForResult(new Intent("pick"), 5);
		// Both the request code and the result code here are 5, so the test does not tell which of
		// them onResultCode carries.
		shadowOf(activity).receiveResult(new Intent("pick"), 5, new Intent().putExtra("k", "v"));
		assertEquals(5, results.get(0).getIntExtra("onResultCode", 0));
		assertEquals("v", results.get(0).getStringExtra("k"));
		// Pause, stop and destroy in one chain fire the remaining pause and destroy events;
		// containsAll ignores order and repeats.
		controller.pause().stop().destroy();
		assertTrue(heard.containsAll(java.util.Arrays.asList(HandMachine.HANDLER_APP_PAUSE, HandMachine.HANDLER_APP_RESUME, HandMachine.HANDLER_APP_ACTIVITYRESULT, HandMachine.HANDLER_APP_DESTROY)));
	}

	@Test
	public void keysReachLuaOrVolume() {
		// Each key-down is mapped to a name in the KeyDown table: back to BackKey, D-pad centre to
		// EnterKey, and home to HomeKey.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("BackKey", dict("KeyDown", "key"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("EnterKey", dict("KeyDown", "key"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertEquals("HomeKey", dict("KeyDown", "key"));
		assertTrue(LuaHostActivity.getLuaCalls().contains("NativeEvent.onKeyDown"));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set to 5 and read back, so the expected value after volume-up is one step
		// above what the stream really holds.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void osTimeoutFiresOnceUnlessCleared() {
		LuaHostActivity.dict_set_int("OSTimeout", "id", 7);
		LuaHostActivity.dict_set_int("OSTimeout", "ms", 500);
		lua(LuaEvent::SetOSTimeout);
		LuaHostActivity.dict_set_int("OSTimeout", "id", 8);
		// The second SetOSTimeout reuses ms 500 from the table, since only id is rewritten.
		lua(LuaEvent::SetOSTimeout);
		// ClearOSTimeout runs while the table's id is 8, and after two seconds only id 7 has
		// fired, exactly once.
		lua(LuaEvent::ClearOSTimeout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitCall("NativeEvent.onOSTimeout");
		// The empty lua call comes before any read of a table that a callback wrote, here and in
		// the alert and loading tests.
		lua(() -> { });
		assertEquals(7, LuaHostActivity.dict_get_int("OSTimeout", "id", 0));
		assertEquals(1, LuaHostActivity.getLuaCalls().stream().filter("NativeEvent.onOSTimeout"::equals).count());
	}

	@Test
	public void musicAndSoundVolumes() {
		LuaHostActivity.dict_set_string("setBgMusic", "bgMusic__sync", "0.25");
		// "0.25" parses to a music volume of 0.25; "abc" does not parse, and the effects volume
		// then reads 0.5.
		LuaHostActivity.dict_set_string("setBgSound", "bgSound__sync", "abc");
		lua(LuaEvent::setBgMusic);
		lua(LuaEvent::setBgSound);
		assertEquals(0.25f, LuaHostActivity.getBackgroundMusicVolume(), 0);
		assertEquals(0.5f, LuaHostActivity.getEffectsVolume(), 0);
	}

	@Test
	public void exitKillsProcessAndBackgroundExit() {
		List<Integer> heard = listen(HandMachine.HANDLER_EXIT_APP);
		lua(LuaEvent::Exit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, heard.size());
		// Clears the kill record left by Exit so the checks below see only the background timer.
		ShadowProcess.clearKilledProcesses();
		LuaHostActivity.dict_set_int("ExitAppOnBackground", "time", 30);
		lua(LuaEvent::ExitAppOnBackground);
		// Timeline with time 30: paused for 20 s and then resumed, 40 more seconds pass with no
		// kill, so resuming stops the countdown. Paused again, 31 s is one past the limit and the
		// process is killed.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cancelledBackgroundExitKeepsProcess() {
		LuaHostActivity.dict_set_int("ExitAppOnBackground", "time", 5);
		lua(LuaEvent::ExitAppOnBackground);
		// A time of 0 sent after 5 cancels the pending exit, so 10 s spent paused leave the
		// process alive.
		LuaHostActivity.dict_set_int("ExitAppOnBackground", "time", 0);
		lua(LuaEvent::ExitAppOnBackground);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void alertButtonsAnswerLua() {
		LuaHostActivity.dict_set_string("ShowAlert", "title", "T");
		LuaHostActivity.dict_set_string("ShowAlert", "content", "C");
		LuaHostActivity.dict_set_string("ShowAlert", "okBut", "OK");
		LuaHostActivity.dict_set_string("ShowAlert", "cancelBut", "NO");
		lua(LuaEvent::ShowAlert);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is reported to Lua as butIndex 0.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		waitCall("NativeEvent.onAlertButtonClick");
		lua(() -> { });
		assertEquals(0, LuaHostActivity.dict_get_int("AlertButtonClick", "butIndex", -1));
		lua(LuaEvent::ShowAlert);
		// HitAlert dismisses the alert opened by the second ShowAlert.
		lua(LuaEvent::HitAlert);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void errorDialogReboots() {
		LuaHostActivity.dict_set_string("PopupErrorDialog", "msg", "boom");
		lua(LuaEvent::PopupErrorDialog);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// Passes only when the negative button's text is empty.
		assertNull(alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() == 0 ? null : "cancel");
		// Pressing the positive button schedules an alarm with AlarmManager and then kills the
		// process.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void loadingMasksTouch() {
		View progress = activity.findViewById(AppGame.GetId("progressBar1"));
		// Mask 1 blocks touch while loading: the bar shows and the GL view refuses touch until
		// HideLoading.
		LuaHostActivity.dict_set_int("ShowLoading", "mask", 1);
		lua(LuaEvent::ShowLoading);
		lua(() -> { });
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(activity.mGLView.getCanTouch());
		lua(LuaEvent::HideLoading);
		lua(() -> { });
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(activity.mGLView.getCanTouch());
	}

	@Test
	public void pathsAndChannel() {
		// External storage is marked mounted, which is why isSdcardCanWrite reports noSdcard 0.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		lua(() -> {
			LuaEvent.getEngineImagePath();
			LuaEvent.getEngineAudioPath();
			LuaEvent.getAppId();
			LuaEvent.getAppKey();
			LuaEvent.GetBGDPChannel();
			LuaEvent.isSdcardCanWrite();
		});
		assertTrue(new File(dict("getEngineImagePath", "ret")).isDirectory());
		assertTrue(new File(dict("getEngineAudioPath", "ret")).isDirectory());
		assertEquals("lordland_tv", dict("parsechannel", "appid"));
		assertEquals("lordland_tv_key", dict("parsechannel", "appkey"));
		assertEquals("tv_default", dict("GetBGDPChannel", "channelid"));
		assertEquals(0, LuaHostActivity.dict_get_int("sdcard", "noSdcard", -1));
	}

	@Test
	public void guestAndPhoneLogin() {
		// The line number set on the telephony shadow is what PhoneNumLogin returns, through an
		// event_call answer.
		shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("13800000000");
		lua(LuaEvent::PhoneNumLogin);
		waitCall("event_call");
		assertEquals("13800000000", dict("PhoneNumLogin", "PhoneNumLogin_result"));
		lua(LuaEvent::GuestZhLogin);
		assertEquals("GuestZhLogin", dict("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void recreatedActivityAnswersOnce() {
		controller.recreate();
		lua(LuaEvent::GuestZhLogin);
		// One event_call after recreate shows that a single activity answers the login.
		assertEquals(1, LuaHostActivity.getLuaCalls().stream().filter("event_call"::equals).count());
		// The exit on background is the new activity's.
		LuaHostActivity.dict_set_int("ExitAppOnBackground", "time", 5);
		lua(LuaEvent::ExitAppOnBackground);
		controller.pause();
		// Six seconds paused passes the 5 s limit set on the recreated activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
