/*
 * Bridges a Lua script layer and the Android app. Lua leaves arguments in a shared dictionary
 * through AppActivity's dict setters, calls one of these static methods, and reads results back
 * from the same section name. Work that must touch views is posted to AppActivity's handler
 * through runOnUIThread, or sent as a Message carrying a HandMachine code. Native events travel
 * the other way: a task queued with runOnLuaThread writes values into a named section and then
 * invokes a NativeEvent function through call_lua. Static state holds socket servers and clients
 * keyed by integer handles, download listeners keyed by URL, and scratch fields for results that
 * cross threads.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.ClipboardManager;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.download.ResumableDownloadManager.DownloadEventListener;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ShareUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.zxing.ZxingView;
import com.lanveria.entry.qqconnect.QQConnect;
import com.lanveria.iap.phoneqqpay.PhoneQQPay;
import com.lanveria.net.BroadCastHelper;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.Server;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.sourcedownload.SourceDownloadManager;
import com.lanveria.sourcedownload.SourceDownloadManager.SourceDownloadEventListener;
import com.lanveria.thirdpart.Umen;
import com.lanveria.util.MD5Util;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class acts as a namespace of entry points plus process-wide state
 * shared by every caller.
 */
public class LuaEvent {
	public static boolean isLuaBackToJava = false;
	/**
	 * Set to the thread that is inside runOnUIThread, which also uses it as the monitor for its
	 * wait loop; runOnUIThread resets it to null before returning.
	 */
	public static Thread mLuaThread;
	/**
	 * Holds the listener each launched download was given, keyed by URL, so resumeDownloadTask can
	 * hand the same callbacks back; launching the same URL again replaces the entry.
	 */
	private static HashMap<String, DownloadEventListener> sDownloadEventListenerMap =
			new HashMap<String, ResumableDownloadManager.DownloadEventListener>();
	/**
	 * Same role as the map above, for source downloads; resumeSourceDownloadTask looks listeners
	 * up here by URL.
	 */
	private static HashMap<String, SourceDownloadEventListener> SourceDownloadEventListenerMap =
			new HashMap<String, SourceDownloadManager.SourceDownloadEventListener>();
	
	/**
	 * The batch bitmap save runs only when the activity has an image path; with a null path the
	 * method does nothing.
	 */
	public static void init() {
		String path = AppActivity.mActivity.mImagePath;
		if (path != null) {
			SDTools.batchSaveBmp(AppActivity.mActivity, path);
		}
	}
	/**
	 * Inputs and output share the getTextBounds section, and a missing fontSize or widthLimit
	 * defaults to 0. Only the width of the measured rectangle is written back as result; its
	 * height is dropped.
	 */
	public static void getTextBounds() {
		String text = AppActivity.dict_get_string("getTextBounds", "text");
		String fontName = AppActivity.dict_get_string("getTextBounds", "fontName");
		int fontSize = AppActivity.dict_get_int("getTextBounds", "fontSize", 0);
		int widthLimit = AppActivity.dict_get_int("getTextBounds", "widthLimit", 0);
		Rect rect = AppBitmap.getTextBounds(text, fontName, fontSize, widthLimit);
		int result = rect.width();
		AppActivity.dict_set_int("getTextBounds", "result", result);
	}
	/**
	 * Fills the app_info section in one pass with AppGame build constants, android.os.Build device
	 * facts and SimUtil identifiers. It returns nothing, so Lua reads the keys after the call.
	 */
	public static void InitAppInfo() {
		AppActivity.dict_set_string("app_info", "product", AppGame.productName);
		AppActivity.dict_set_string("app_info", "project", AppGame.projectName);
		AppActivity.dict_set_string("app_info", "target_platform", AppGame.targetPlatform);
		AppActivity.dict_set_string("app_info", "bundle_version", AppGame.versionName);
		AppActivity.dict_set_int("app_info", "version_code", AppGame.versionCode);
		
		// Build.VERSION.SDK is the API level in string form, so version_sdk arrives as text, while
		// version_code below is stored as an int.
		AppActivity.dict_set_string("app_info", "os_version", android.os.Build.VERSION.RELEASE);
		AppActivity.dict_set_string("app_info", "device_name", android.os.Build.MODEL);
		AppActivity.dict_set_string("app_info", "version_sdk", android.os.Build.VERSION.SDK);
		
		// Booleans cross the bridge as ints, 1 for true and 0 for false; the same convention is
		// used throughout this class.
		AppActivity.dict_set_int("app_info", "debug", AppActivity.isDebug() ? 1 : 0);
		String mac = SimUtil.getLocalMacAddress();
		AppActivity.dict_set_string("app_info", "mac_address", mac);
		String device_imsi = SimUtil.getSimOperator();
		AppActivity.dict_set_string("app_info", "device_imsi", device_imsi);
		String phone_num= SimUtil.getPhoneNumbers();
		AppActivity.dict_set_string("app_info", "phone_num", phone_num);
		// dim is concatenated with an empty string so it can go through the string setter whatever
		// its declared type.
		AppActivity.dict_set_string("app_info", "phone_dim", AppActivity.dim + "");
		
		String cpu_type = AppActivity.getCpuType();
		AppActivity.dict_set_string("app_info", "cpu_type", cpu_type);
	}
	
	public static void CloseStartScreen()
	{ 	
		Log.i("Time","lua close start screen");
		// The handler message is sent from a task run through runOnLuaThread rather than from the
		// calling thread. The handler gets a bare message with what set to 3 and no bundle.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				AppActivity.getHandler().sendMessage(msg);
			}
		});
	}
	
	public static void CloseLoadDialog()
	{ 	
		Log.i("Time","lua close loading dialog");
		// The loading indicator is hidden on the calling thread before anything is queued. The
		// what=7 message then follows the same route CloseStartScreen uses.
		HideLoading();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 7;
				AppActivity.getHandler().sendMessage(msg);
			}
		});
	}
	
	public static void SetOSTimeout() {
		// Defaults apply when Lua set nothing: id 1000 and 1 ms. ClearOSTimeout reads the same
		// section with the same id default, so clearing without an id targets the timer a default
		// SetOSTimeout created.
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		int ms = AppActivity.dict_get_int("OSTimeout", "ms", 1);
		AppGame.SetTimeout(id, ms);
	}
	
	public static void ClearOSTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		AppGame.ClearTimeout(id);
	}	
	public static void GuestZhLogin()
	{
		// Hands the event straight to HandMachine on the calling thread with an empty parameter
		// string; PhoneNumLogin below does the same with its own code.
		HandMachine.getHandMachine().handle(HandMachine.GUESTZH_LOGIN, "");
	}
	
	public static void PhoneNumLogin()
	{
		Log.i("phoneNumLogin", "To LuaEvent.java PhoneNumLogin");
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_PHONENUM_LOGIN, "");
	}
	
	public static void FBLogin() {
		// Login is posted to the UI thread without waiting, so this method returns before login
		// starts and reports nothing itself.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				FBConnect.creatFBConnect().login();
			}
		});
	}
	
	public static void SinaLogin() {
		String data = String.format("{\"appKey\":\"%s\",\"appScrect\":\"%s\",\"payId\":\"%s\",\"redirectUrl\":\"%s\"}",
									AppGame.SinaAppKey,
									AppGame.SinaAppSecret,
									AppGame.SinaPayId,
									AppGame.SinaRedirectUrl);
		// The credentials JSON is stored under SinaLogin/SinaLogin before login is posted, so the
		// entry already exists when the posted task runs.
		AppActivity.dict_set_string("SinaLogin", "SinaLogin", data);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				SinaConnect.creatSinaConnect().login();
			}
		});
	}
	public static void QQConnectLogin() {
		String data = String.format("{\"appId\":\"%s\"}", AppGame.TencentAppId);
		// Same pattern as SinaLogin: a one-field JSON string is stored under the method's name
		// before the UI-thread login is posted.
		AppActivity.dict_set_string("QQConnectLogin", "QQConnectLogin", data);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				QQConnect.creatQQConnect().login();
			}
		});
	}
	
	public static void QQLogout() {
		// Goes through sendMessage, which puts HandMachine's parameter for the QQConnectLogout key
		// into the bundle's data string.
		sendMessage("QQConnectLogout", HandMachine.HANDLER_QQ_LOGOUT);
	}
	
	public static void RenRenLogin() {
		String data = String.format("{\"appKey\":\"%s\",\"appSecret\":\"%s\",\"appId\":\"%s\"}",
									 AppGame.RenRenAppKey,
									 AppGame.RenRenAppSecret,
									 AppGame.RenRenAppId);
		// The credentials are stored under RenRenLogin before login starts. That key is read again
		// by both callbacks below: one reports cancellation for it, the other sends it as message
		// data.
		AppActivity.dict_set_string("RenRenLogin", "RenRenLogin", data);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				// Web auth login takes two callbacks. The first reports cancellation to
				// HandMachine under the RenRenLogin key. The second dispatches
				// HANDLER_RENRNE_LOGIN with the data fetched for that same key.
				RenRenWebAuth.creatRenRenWebAuth().login(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEventCancel("RenRenLogin");
					}
				}, new Runnable() {
					@Override
					public void run() {
						LuaEvent.sendMessage("RenRenLogin", HandMachine.HANDLER_RENRNE_LOGIN);
					}
				});
			}
		});
	}
	
	public static void RenRenLogout() {
		sendMessage("RenRenLogout", HandMachine.HANDLER_RENRNE_LOGOUT);
	}
	
	/**
	 * This method and each Start...Pay and AlixPay variant below follow one pattern. The json_data
	 * string Lua left in the IAPPayInfo section is copied to the IAPPayInfo/IAPPayInfo entry. Then
	 * a message coded with the provider's HandMachine constant is sent, carrying HandMachine's
	 * parameter for the IAPPayInfo key. Only the what code differs between them.
	 */
	public static void AlixPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY);
	}
	public static void AlixPaySmart() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SMART);
	}
	
	public static void AlixPaySimple() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SIMPLE);
	}
	
	public static void AlixPaySimpleStandard() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SIMPLE_STANDARD);
	}
	
	public static void StartTelecomPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_TELECOM_PAY);
	}
	
	public static void StartUnionPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_UNION_PAY);
	}
	
	public static void StartTenPay() {
	    String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_TEN_PAY);
	}
	
	public static void StartWxPay() {
		String wxdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", wxdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_WX_PAY);
	}
	
	public static void StartMo9Pay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_MO9_PAY);
	}
	public static void StartMobilePay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_MOBILE_PAY);
	}
	
	public static void StartMMPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_MM_PAY);
	}

	public static void StartMMSMSPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_MMSMS_PAY);
	}
	
	public static void StartCMCCPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_CMCC_PAY);
	}
	
	public static void StartFMMPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_FMM_PAY);
	}

	public static void StartLuomaPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_LUOMA_PAY);
	}

	public static void StartHuaJianPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_HUAJIAN_PAY);
	}

	public static void StartWoPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_WO_PAY);
	}

	public static void StartTeleLuomaPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_TELE_LUOMA_PAY);
	}

	public static void startEgamePay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_EGAME_PAY);
	}
	
	public static void StartPhoneQQPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_PHONE_QQ_PAY);
	}
	
	public static void StartTiantongLuomaPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		// Sends HANDLER_LIANTONG_LUOMA_PAY; StartTiantongLuomaPay2 below differs only by sending
		// HANDLER_LIANTONG_LUOMA_PAY2.
		sendMessage("IAPPayInfo", HandMachine.HANDLER_LIANTONG_LUOMA_PAY);
	}

    public static void StartTiantongLuomaPay2() {
        String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
        AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
        sendMessage("IAPPayInfo", HandMachine.HANDLER_LIANTONG_LUOMA_PAY2);
    }
    
	public static void StartHisensePay() {
		String json_data = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", json_data);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_HISENSE_PAY);
	}

	public static void StartAliPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALI_PAY);
	}
	
	public static void StartYouJoyPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_YOUJOY_PAY);
	}

	public static void SelectYouJoyBalance() {
	}

	public static void StartKukaiPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", HandMachine.HANDLER_KUKAI_PAY);
	}
	
	public static void youJoyBalance(final int balance) {
		// Called from native code with the balance. The dictionary write and the call_lua happen
		// together on the Lua thread, in that order, so the Lua handler runs after the balance is
		// stored.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("public static void youJoyBalance  == ");
				System.out.println(balance);
				AppActivity.dict_set_int("YouJoyInfo","balance", balance);
				AppActivity.call_lua("NativeEvent.onYouJoyBalance");
			}
		});
	}

	public static void animRefreshBalance() {
		// Carries no data; it only triggers the Lua function on the Lua thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.selYouJoyBalanceAnim");
			}
		});
	}

	public static void Exit() {
		// Unlike the pay methods, sends a bare message with no bundle, directly from the calling
		// thread; updateVersion below does the same with UPDATEVERSION.
		Message msg = new Message();
		msg.what = HandMachine.HANDLER_EXIT;
		AppActivity.getHandler().sendMessage(msg);
	}
	public static void Version_sync() {
		HandMachine.getHandMachine().handle(HandMachine.VERSION, "");
	}
	public static void updateVersion() {
		Message msg = new Message();
		msg.what = HandMachine.UPDATEVERSION;
		AppActivity.getHandler().sendMessage(msg);
	}
	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(HandMachine.SETMUSIC, "");
	}
	public static void setBgSound() {
		HandMachine.getHandMachine().handle(HandMachine.SETSOUND, "");
	}
	public static void SinaLogout() {
		// Only an explicit uninstall value of 1 triggers the logout; a missing key defaults to 0
		// and the method does nothing.
		int uninstall = AppActivity.dict_get_int("SinaLogout", "uninstall", 0);
		if (uninstall == 1) {
			HandMachine.getHandMachine().handle(HandMachine.HANDLER_SINA_LOGOUT, "");
		}
	}
	
	public static void UpLoadImage() {
		// Sends message code 810 with the UploadImage parameter. UploadImage further down is a
		// separate entry point that posts the upload to Utility directly.
		sendMessage("UploadImage", 810);
	}

	public static void DownloadImage() {
		String imgUrl = AppActivity.dict_get_string("DownloadImage", "imgUrl");
		String imgName = AppActivity.dict_get_string("DownloadImage", "imgName");
		// Both values are packed into a JSON string under DownloadImage/DownloadImage and sent
		// with HANDLER_DOWNLOAD_IMAGE. DownloadImageExt below is identical but uses the
		// DownloadImage2 section and code, so its inputs do not overwrite this one's.
		String data = String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}",
									 imgUrl,
									 imgName);
		AppActivity.dict_set_string("DownloadImage", "DownloadImage", data);
		sendMessage("DownloadImage", HandMachine.HANDLER_DOWNLOAD_IMAGE);
	}
	public static void DownloadImageExt() {
		String imgUrl = AppActivity.dict_get_string("DownloadImage2", "imgUrl");
		String imgName = AppActivity.dict_get_string("DownloadImage2", "imgName");
		String data = String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}",
									 imgUrl,
									 imgName);
		AppActivity.dict_set_string("DownloadImage2", "DownloadImage2", data);
		sendMessage("DownloadImage2", HandMachine.HANDLER_DOWNLOAD_IMAGE2);
	}
	public static void sendMessage(String key, int what) {
		// The data string is fetched from HandMachine by key at send time, not captured earlier,
		// so it reflects whatever the caller stored just before.
		String Data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", Data);
		msg.what = what;
		msg.setData(bundle);
        // Handler.sendMessage only enqueues, so the handler processes the message later on its own
        // thread, in the order messages were sent.
        AppActivity.getHandler().sendMessage(msg);
    }
	
    /**
     * Used for events identified by name. what is fixed to HANDMACHINE_STRING, the name goes under
     * event, and the caller's bundle is nested under data; that bundle may be null, as with
     * closeZxingView.
     */
    public static void sendMessage(String event_string, Bundle data) {
    	Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBundle("data", data);
		bundle.putString("event", event_string);
		msg.what = HandMachine.HANDMACHINE_STRING;
		msg.setData(bundle);
        AppActivity.getHandler().sendMessage(msg);
	}
    
    /**
     * Lowest-level variant: the caller's bundle becomes the message data unchanged, and a null
     * bundle is passed through, as ExitAppOnBackground does when cancelling.
     */
    public static void sendMessage(int what, Bundle bundle) {
    	Message msg = new Message();
    	msg.what = what;
    	msg.setData(bundle);
    	AppActivity.getHandler().sendMessage(msg);
    }

	public static int mViewHandle = 0;
	/**
	 * True while runOnUIThread has a posted task outstanding. The posted task clears it when the
	 * caller waits; otherwise the caller clears it itself right after posting.
	 */
	public static Boolean mThreadWait = false;
	/**
	 * Scratch slot for GoBackWebView's can-go-back answer.
	 */
	public static Boolean mBooleanResult = false;
	/**
	 * Receives the brightness read on the UI thread by GetDeviceBrightness; it stays 255 until the
	 * first read.
	 */
	public static int mIntegerResult = 255;
	public static double mDoubleResult = 0.0;
	
	public static void becomeActive() {
		// Lifecycle notification forwarded to Lua on the Lua thread with no data; resignActive
		// below is its counterpart.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onBecomeActive");
			}
		});
	}

	public static void resignActive() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onResignActive");
			}
		});
	}
	
	// Posts the runnable to the UI handler; with wait set, blocks the caller until it has run.
	public static void runOnUIThread( boolean wait, final Runnable runnable ) {
		// The calling thread itself becomes the monitor object for the wait loop below.
		mLuaThread = Thread.currentThread();
		// The flag is raised before posting. If it were raised after, the UI task could finish and
		// clear it first, and a waiting caller would then loop forever.
		mThreadWait = true;
		AppActivity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// The task clears the flag only in the waiting case; when not waiting, the else
				// branch below has already cleared it.
				if (wait) mThreadWait = false;
			}
		});
		// With wait set, the caller polls the flag with 10 ms timed waits on its own thread
		// object; nothing in this class calls notify, so the timeout ends each wait. A task taking
		// 25 ms is seen as done after about three polls. Calling this with wait set from the
		// handler's own thread would block the task it waits for, so the flag would never clear.
		if (wait) {
			try {
				do {
					synchronized(mLuaThread) {
						mLuaThread.wait(10);
					}
				} while(mThreadWait);
			} catch (InterruptedException e) {
				// An interrupt abandons the loop even if the UI task is still pending, and the
				// interrupt flag is restored for the caller.
				Thread.currentThread().interrupt();
			}
		} else {
			// Without wait the method returns right after posting; the task runs later on the
			// handler thread.
			mThreadWait = false;	
		}
		// Cleared on both paths, so mLuaThread is non-null only while a runOnUIThread call is in
		// progress.
		mLuaThread = null;		
	}
	
	public static void ShowLoading() {
		// Runs on the calling thread, not through runOnUIThread; any nonzero mask becomes true.
		final int mask = AppActivity.dict_get_int("ShowLoading", "mask", 0);
		Utility.instance.showLoading(mask != 0);
	}
	
	public static void HideLoading() {
		Utility.instance.hideLoading();
	}
	
	public static void NewWebView() {
		final int x = AppActivity.dict_get_int("NewWebView", "x", 0);
		final int y = AppActivity.dict_get_int("NewWebView", "y", 0);
		final int width = AppActivity.dict_get_int("NewWebView", "width", 0);
		final int height = AppActivity.dict_get_int("NewWebView", "height", 0);
		// The handle is allocated on the calling thread and written back at once, while the view
		// is created later on the UI thread. Later view calls posted to the same handler run after
		// this creation task, so Lua can use the handle immediately.
		final int handle = Utility.instance.newViewHandle();
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newWebView(handle, x, y, width, height);
			}
		});
		AppActivity.dict_set_int("NewWebView", "handle", handle);
	}
	
	public static void NewFullScreenWebView() {
		// Reads its geometry from the NewWebView section and writes its handle there too; only the
		// Utility method called differs from NewWebView.
		final int x = AppActivity.dict_get_int("NewWebView", "x", 0);
		final int y = AppActivity.dict_get_int("NewWebView", "y", 0);
		final int width = AppActivity.dict_get_int("NewWebView", "width", 0);
		final int height = AppActivity.dict_get_int("NewWebView", "height", 0);
		final int handle = Utility.instance.newViewHandle();
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newFullScreenWebView(handle, x, y, width, height);
			}
		});
		AppActivity.dict_set_int("NewWebView", "handle", handle);
	}
	
	public static void newBackButton() {
		// Geometry defaults to 0 for any key Lua did not set; the values are captured before
		// posting.
		final int x = AppActivity.dict_get_int("newBackButton", "x", 0);
		final int y = AppActivity.dict_get_int("newBackButton", "y", 0);
		final int width = AppActivity.dict_get_int("newBackButton", "width", 0);
		final int height = AppActivity.dict_get_int("newBackButton", "height", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newBackButton(x, y, width, height);
			}
		});
	}
	
	public static void hideBackButton() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.hideBackButton();
			}
		});
	}
	
	public static void changeWebViewPosAndSize() {
		// A missing handle defaults to 0 and is passed to Utility unchanged, as in the other view
		// methods.
		final int handle = AppActivity.dict_get_int("changeWebViewPosAndSize", "handle", 0);
		final int x = AppActivity.dict_get_int("changeWebViewPosAndSize", "x", 0);
		final int y = AppActivity.dict_get_int("changeWebViewPosAndSize", "y", 0);
		final int width = AppActivity.dict_get_int("changeWebViewPosAndSize", "width", 0);
		final int height = AppActivity.dict_get_int("changeWebViewPosAndSize", "height", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.changeWebViewPosAndSize(handle, x, y, width, height);
			}
		});
	}
	
	public static void openZxingView() {
		int x = AppActivity.dict_get_int("openZxingView", "x", 0);
		int y = AppActivity.dict_get_int("openZxingView", "y", 0);
		int width = AppActivity.dict_get_int("openZxingView", "width", 0);
		int height = AppActivity.dict_get_int("openZxingView", "height", 0);
		// Each number is quoted as a string and h comes before w. For example, x=10, y=20,
		// width=300, height=400 gives {"x":"10","y":"20","h":"400","w":"300"}.
		String data = String.format("{\"x\":\"%d\",\"y\":\"%d\",\"h\":\"%d\",\"w\":\"%d\"}", x, y, height, width);
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		// Sent as a named event, so the bundle is nested under data with kOpenZxingView as the
		// event.
		sendMessage("kOpenZxingView", bundle);
	}
	
	public static void closeZxingView() {
		// The close event carries a null bundle, nested under data by the named-event sendMessage.
		sendMessage("kCloseZxingView", null);
	}
	
	public static void onZxingDecodeSuccess(final String result) {
		// Called with the decoded text; it is stored and the Lua handler invoked in the same
		// Lua-thread task.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onZxingDecodeSuccess", "result", result);
				AppActivity.call_lua("NativeEvent.onZxingDecodeSuccess");
			}
		});
	}
	
	public static void DelView() {
		// Removal is posted like creation, so it runs after any earlier view task still queued for
		// the same handle.
		final int handle = AppActivity.dict_get_int("DelView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.delView(handle);
			}
		});
	}
	
	public static void SetWebViewUrl() {
		final int handle = AppActivity.dict_get_int("SetWebViewUrl", "handle", 0);
		// Both values are captured before posting, so a later call that overwrites the section
		// does not alter this request.
		final String url = AppActivity.dict_get_string("SetWebViewUrl", "url");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.setWebViewUrl(handle, url);
			}
		});
	}
	public static void onBackButtonClick() {
		// Carries no data; it only tells Lua the back button was pressed.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onBackButtonClick");
			}
		});
	}
	public static void GoBackWebView() {
		final int handle = AppActivity.dict_get_int("GoBackWebView", "handle", 0);
		mBooleanResult = false;
		// Whether the view can go back is asked on the calling thread and reported at once as 1 or
		// 0. Only when it can is the navigation posted to the UI thread, followed by a Lua
		// notification through onWebViewGoBack. A 0 result therefore means no notification will
		// follow.
		mBooleanResult = Utility.instance.canGoBackWebView(handle);
		AppActivity.dict_set_int("GoBackWebView", "result", mBooleanResult ? 1 : 0);
		if (mBooleanResult) {
			runOnUIThread(false, new Runnable() {
				@Override
				public void run() {
					Utility.instance.goBackWebView(handle);
					onWebViewGoBack(handle);
				}
			});
		}
	}
	
	public static void onWebViewGoBack(final int handle) {
		// Called from the UI-thread task after navigation; like the other native-to-Lua
		// notifications here, it hops to the Lua thread before writing the dictionary.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onWebViewGoBack", "handle", handle);
				AppActivity.call_lua("NativeEvent.onWebViewGoBack");
			}
		});
	}
	
	public static void onWebViewDidFinishLoad(final int handle, final int result) {
		// Both values go into the WebViewDidFinishLoad section before the Lua handler runs.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("WebViewDidFinishLoad", "handle", handle);
				AppActivity.dict_set_int("WebViewDidFinishLoad", "result", result);
				AppActivity.call_lua("NativeEvent.onWebViewDidFinishLoad");
			}
		});
	}
	public static void onWebViewShouldStartLoad(final int handle, final String url) {
		// The URL is stored under request, not url, in the WebViewShouldStartLoad section.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("WebViewShouldStartLoad", "handle", handle);
				AppActivity.dict_set_string("WebViewShouldStartLoad", "request", url);
				AppActivity.call_lua("NativeEvent.onWebViewShouldStartLoad");
			}
		});
	}
	public static boolean shouldOverrideUrlLoading(final int handle,final String url)
	{
		// Lua is told about the URL asynchronously through the Lua thread. The method returns
		// false in every case without waiting, so Lua's handling cannot affect the returned value.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("shouldOverrideUrlLoading", "handle", handle);
				AppActivity.dict_set_string("shouldOverrideUrlLoading", "request", url);
				AppActivity.call_lua("NativeEvent.shouldOverrideUrlLoading");
			}
		});
		return false;
	}
	
	public static void ShowView() {
		// Show and hide requests are queued in call order on the handler, so a show followed by a
		// hide ends hidden.
		final int handle = AppActivity.dict_get_int("ShowView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.showView(handle);
			}
		});
	}
	
	public static void HideView() {
		final int handle = AppActivity.dict_get_int("HideView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.hideView(handle);
			}
		});
	}
	
	public static void WakeLock() {         //设置是否可以休眠
		// The flag is read from the onWakeLock section under WakeLock and passed unchanged to
		// Utility on the UI thread.
		final int flag = AppActivity.dict_get_int("onWakeLock", "WakeLock", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.WakeLock(flag);
			}
		});
	}
	
	public static void DeviceShake() {
		// Takes no input; the shake is triggered from the UI thread.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.deviceShake();
			}
		});		
	}
	
	public static void FlurryEvent() {
		// Only the event name is forwarded to Umen.event, on the calling thread; no parameters are
		// passed.
		String event_name = AppActivity.dict_get_string("FlurryEvent", "eventName");
		Umen.event(event_name);
	}
	
	public static void FlurryUser() {
	
	}
	
	public static void FlurryError() {
		AppActivity.dict_get_string("FlurryError", "type");
		String error = AppActivity.dict_get_string("FlurryError", "error");
		Umen.error(error);
	}
	
	public static void GetBatteryLevel() {
		// Read on the calling thread and written back as a double under a key with the same name
		// as its section.
		double level = Utility.instance.getBatteryInfo();
		AppActivity.dict_set_double("GetBatteryLevel", "GetBatteryLevel", level);
	}
	
	public static void ExitApp() {
		// Posted without waiting, like killProcess below; each only delegates to Utility on the UI
		// thread.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.exitApp();
			}
		});
	}

	public static void killProcess() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.killProcess();
			}
		});
	}
	
	public static void addShortcut() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.addShortcut();
			}
		});
	}
	
	public static void ShowAlert() {
		// All four strings and the close flag are read before posting, so the UI task uses a
		// snapshot and a later ShowAlert call cannot change an alert already queued. Any nonzero
		// close becomes true.
		final String title = AppActivity.dict_get_string("ShowAlert", "title");
		final String content = AppActivity.dict_get_string("ShowAlert", "content");
		final String cancelBut = AppActivity.dict_get_string("ShowAlert", "cancelBut");
		final String okBut = AppActivity.dict_get_string("ShowAlert", "okBut");
		final int close = AppActivity.dict_get_int("ShowAlert", "close", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.showAlert(title, content, cancelBut, okBut, close != 0);
			}
		});
	}

	public static void HitAlert() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.hitAlert();
			}
		});
	}
	public static void onKeyDown(final String key, final String result) {
		// Unlike the other notifications, this writes the dictionary and calls Lua directly on the
		// caller's thread without runOnLuaThread; a null result is sent as an empty string.
		AppActivity.dict_set_string("KeyDown", "key", key);
		AppActivity.dict_set_string("KeyDown", "result", result != null ? result : "");
		AppActivity.call_lua("NativeEvent.onKeyDown");
	}
	
	public static void onImageDownloadComplete(final String imgUrl, final String imgPath) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("ImageDownloadComplete", "imgUrl", imgUrl);
				// A null path is sent as an empty string, while imgUrl is passed unchanged.
				AppActivity.dict_set_string("ImageDownloadComplete", "imgPath", imgPath != null ? imgPath : "");
				AppActivity.call_lua("NativeEvent.onImageDownloadComplete");
			}
		});
	}
	
	public static void SendFeedFB() {
		String name = AppActivity.dict_get_string("SendFeedFB", "name");
		String link = AppActivity.dict_get_string("SendFeedFB", "link");
		String caption = AppActivity.dict_get_string("SendFeedFB", "caption");
		String description = AppActivity.dict_get_string("SendFeedFB", "description");
		String pic = AppActivity.dict_get_string("SendFeedFB", "pic");
		String message = AppActivity.dict_get_string("SendFeedFB", "message");
		// The six strings travel as a bundle nested in a named FBSendFeed event rather than
		// through the dictionary.
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("link", link);
		bundle.putString("caption", caption);
		bundle.putString("description", description);
		bundle.putString("pic", pic);
		bundle.putString("message", message);
		sendMessage("FBSendFeed", bundle);
	}
	
	public static void SendFeedSina() {
		String name = AppActivity.dict_get_string("SendFeedSina", "name");
		String url = AppActivity.dict_get_string("SendFeedSina", "link");
		String message = AppActivity.dict_get_string("SendFeedSina", "message");

		int x = AppActivity.dict_get_int("SendFeedSina", "x", 0);
		int y = AppActivity.dict_get_int("SendFeedSina", "y", 0);
		int w = AppActivity.dict_get_int("SendFeedSina", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedSina", "h", 0);
		// Text fields plus the x, y, w and h values go to ShareUtil.creatShareBmp under the event
		// name SinaSendFeed; the Lua link is stored as url.
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("url", url);
		bundle.putString("message", message);
		ShareUtil.creatShareBmp("SinaSendFeed", bundle, x, y, w, h);
	}
	
	public static void SendFeedQQ() {
		String url = AppActivity.dict_get_string("SendFeedQQ", "link");
		String message = AppActivity.dict_get_string("SendFeedQQ", "message");
		
		int x = AppActivity.dict_get_int("SendFeedQQ", "x", 0);
		int y = AppActivity.dict_get_int("SendFeedQQ", "y", 0);
		int w = AppActivity.dict_get_int("SendFeedQQ", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedQQ", "h", 0);
		Bundle bundle = new Bundle();
		// The single message string fills both title and comment.
		bundle.putString("title", message);
		bundle.putString("url", url);
		bundle.putString("comment", message);
		ShareUtil.creatShareBmp("QQSendFeed", bundle, x, y, w, h);
	}
	
	public static void SendFeedRenRen() {
		String url = AppActivity.dict_get_string("SendFeedRenRen", "link");
		String message = AppActivity.dict_get_string("SendFeedRenRen", "message");
		int x = AppActivity.dict_get_int("SendFeedRenRen", "x", 0);
		int y = AppActivity.dict_get_int("SendFeedRenRen", "y", 0);
		int w = AppActivity.dict_get_int("SendFeedRenRen", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedRenRen", "h", 0);
		Bundle bundle = new Bundle();
		// Message and link are concatenated with no separator: message "hi" and link "u" give
		// "hiu".
		bundle.putString("message", message + url);
		ShareUtil.creatShareBmp("RenRenSendFeed", bundle, x, y, w, h);
	}
	
	public static void SendFeedWx() {
		String url = AppActivity.dict_get_string("SendFeedWx", "url");
		String appid = AppActivity.dict_get_string("SendFeedWx", "appid");
		String message = AppActivity.dict_get_string("SendFeedWx", "message");
		// JSONObject.quote adds the surrounding quotes and escapes, which is why the format uses
		// bare %s. A message a"b comes out as "a\"b". The result shares the isWxAvailable entry
		// with isWxAvailable, so only the handler code tells sharing from the availability check.
		String data = String.format("{\"url\":%s,\"appid\":%s,\"message\":%s}", JSONObject.quote(url), JSONObject.quote(appid), JSONObject.quote(message));
		
		AppActivity.dict_set_string("isWxAvailable", "isWxAvailable", data);
		sendMessage("isWxAvailable", HandMachine.HANDLER_WX_SHARE);
	}
	
	public static void isWxAvailable() {
		String appid = AppActivity.dict_get_string("isWxAvailable", "appid");
		// Writes a one-field JSON string into the same entry SendFeedWx uses and sends
		// HANDLER_WX_AVAILABLE.
		String data = String.format("{\"appid\":\"%s\"}", appid);
		AppActivity.dict_set_string("isWxAvailable", "isWxAvailable", data);
		sendMessage("isWxAvailable", HandMachine.HANDLER_WX_AVAILABLE);
	}
	
	public static void onSendFeed(final int result) {
		// The result code from native code is stored and the Lua handler invoked in one Lua-thread
		// task.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("SendFeed", "result", result);
				AppActivity.call_lua("NativeEvent.onSendFeed");
			}
		});
	}

	public static void HttpPost() {
		// Each call creates and runs a fresh AppHttpPost; nothing is passed to it from here.
		AppHttpPost httpPost = new AppHttpPost();
		httpPost.Execute();
	}

	public static void onAlertButtonClick(final int butIndex) {
		// The index of the pressed alert button reaches Lua through the AlertButtonClick section.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("AlertButtonClick", "butIndex", butIndex);
				AppActivity.call_lua("NativeEvent.onAlertButtonClick");
			}
		});
	}

	public static void UpdateApp() {
		final String url = AppActivity.dict_get_string("UpdateApp", "url");
		final int force = AppActivity.dict_get_int("UpdateApp", "force", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				// Only force exactly 1 counts as forced; 2, or a missing value defaulting to 0,
				// passes false.
				Utility.instance.updateApp(url, force == 1);
			}
		});	
	}

	public static void RebootApp() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				// Posted without waiting; the caller continues before the reboot starts.
				Utility.instance.rebootApp();
			}
		});	
	}
	
	public static void PopupErrorDialog() {
		// The message is captured before posting; Utility shows it on the UI thread.
		final String msg = AppActivity.dict_get_string("PopupErrorDialog", "msg");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.popupErrorDialog(msg);
			}
		});

	}
	
	public static void UploadImage() {
		// Reads url and data from the UploadImage section; this is separate from UpLoadImage,
		// which goes through HandMachine with code 810.
		final String url = AppActivity.dict_get_string("UploadImage", "url");
		final String data = AppActivity.dict_get_string("UploadImage", "data");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.uploadImage(url, data);
			}
		});
	}
	
	public static void onImageUploadComplete(final int result, final String path, final String resultData) {
		// The result code, file path and server response are written under ImageUploadComplete
		// before the Lua handler runs; the strings are passed as given.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("ImageUploadComplete", "result", result);
				AppActivity.dict_set_string("ImageUploadComplete", "path", path);
				AppActivity.dict_set_string("ImageUploadComplete", "jsonData", resultData);
				AppActivity.call_lua("NativeEvent.onImageUploadComplete");
			}
		});
	}

	public static void onDumpFileUpload(final int result) {
		// Reports the dump upload result code to Lua on the Lua thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onDumpFileUpload", "result", result);
				AppActivity.call_lua("NativeEvent.onDumpFileUpload");
			}
		});
	}
	
	public static void IAPGetProductCount() {
		// The count is written as 0 on every call.
		AppActivity.dict_set_int("IAPGetProductCount", "count", 0);
	}
	
	public static void IAPSetSiteMid() {
	}

	public static void sha1() {
		String input = AppActivity.dict_get_string("sha1", "input");
		// The string is hashed through UtilTool.encodeString with the SHA1 algorithm name and
		// stored under output in the same section.
		String output = UtilTool.encodeString("SHA1", input);
		AppActivity.dict_set_string("sha1", "output", output);
	}
	
	public static void OpenUrl() {
		// The URL is captured before posting; opening happens on the UI thread.
		final String url = AppActivity. dict_get_string("OpenUrl", "url");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.openUrl(url);
			}
		});
	}

	public static void GetContentFromGZURL() {
		final String url = AppActivity. dict_get_string("GetContentFromGZURL", "url");
		Message msg = new Message();
		msg.what = HandMachine.HANDLER_GETGZ;
		// The URL travels in msg.obj rather than a bundle, so the HANDLER_GETGZ branch must read
		// obj.
		msg.obj = url;
		AppActivity.getHandler().sendMessage(msg);
	}

	// Maps the 0..1 value from Lua onto the 25..255 brightness range.
	public static void SetDeviceBrightness() {
		double value = AppActivity.dict_get_double("SetDeviceBrightness", "value", 0.0);
		// For example, 0.5 gives (int)115.0 + 25 = 140, 1.0 gives 255 and 0.0 gives 25; values
		// outside 0..1 are not clamped here.
		final int newBrightness = (int)(value * 230.0) + 25;
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.setBrightness(newBrightness);
			}
		});
	}
	
	public static void GetDeviceBrightness() {
		// The only call here that waits: the brightness is read on the UI thread into
		// mIntegerResult while the calling thread blocks until the flag clears.
		runOnUIThread(true, new Runnable() {
			@Override
			public void run() {
				mIntegerResult = Utility.instance.getBrightness();
			}
		});
		double value = (double)mIntegerResult;
		// This inverts SetDeviceBrightness: 140 gives (140 - 25) / 230 = 0.5, and any reading at
		// or below 25 gives 0.0.
		if (value > 25.0) {
			value = (value - 25.0) / 230.0;
		} else {
			value = 0.0;
		}
		AppActivity.dict_set_double("GetDeviceBrightness", "value", value);
	}

	/**
	 * Open servers keyed by the handle handed to Lua; DelServer closes them and removes their
	 * entries.
	 */
	private static HashMap<Integer, Server> mServerMap = new HashMap<Integer, Server>();
	/**
	 * Incremented before use, so the first server gets 1048577. mClientHandle starts at the same
	 * value, so a server and a client can hold equal numbers; the two maps are kept separate.
	 */
	private static int mServerHandle = 1048576;	
	
	public static void NewServer() {
		int port = AppActivity.dict_get_int("NewServer", "port", 0);
		// Port 0, which is also the default when Lua set nothing, is refused with result 0 and no
		// handle written.
		if (port == 0) {
			AppActivity.dict_set_int("NewServer", "result", 0);
			return;
		}		
		mServerHandle ++;
		final int server_handle = mServerHandle;
		Server server = new Server(port);
		// Each callback first lets Utility process the event with this server's handles, then
		// writes the boolean outcome as 1 or 0 and the connection details to ServerEvent or
		// ClientEvent, then calls the Lua dispatcher. The callbacks call Lua directly on whatever
		// thread Server raises them from; they do not hop through runOnLuaThread.
		server.setServerListener(new IServerListener() {
			@Override
			public void onServerError(Server server, int err) {
				Boolean result = Utility.instance.LuaServerOnServerError(server, err, server_handle);
				AppActivity.dict_set_int("ServerEvent", "serverHandle", server_handle);
				AppActivity.dict_set_int("ServerEvent", "result", result ? 1 : 0);
				AppActivity.call_lua("NativeEvent.onServerEvent");
			}

			@Override
			public void onServerClosed(Server server) {
				Boolean result = Utility.instance.LuaServerOnServerClosed(server, server_handle);
				AppActivity.dict_set_int("ServerEvent", "serverHandle", server_handle);
				AppActivity.dict_set_int("ServerEvent", "result", result ? 1 : 0);				
				AppActivity.call_lua("NativeEvent.onServerEvent");
				// The closed event alone also calls cCall for ServerEvent after the Lua dispatcher
				// has run.
				AppActivity.cCall("ServerEvent");
			}
			
			@Override
			public void onClientConnected(Client client) {
				Boolean result = Utility.instance.LuaServerOnClientConnected(client, server_handle);				
				AppActivity.dict_set_int("ServerEvent", "serverHandle", server_handle);
				AppActivity.dict_set_int("ServerEvent", "result", result ? 1 : 0);
	        	AppActivity.dict_set_string("ServerEvent", "ip", client.getClientIP());
	        	AppActivity.dict_set_int("ServerEvent", "port", client.getClientPort());
	        	// The client handle reported to Lua is client.mCallback.cookie1.
	        	AppActivity.dict_set_int("ServerEvent", "clientHandle", client.mCallback.cookie1);
				AppActivity.call_lua("NativeEvent.onServerEvent");
			}
			
			@Override
			public void onClientClosed(Client client) {
				// For clients accepted by this server, Utility receives server.mPort plus cookie1
				// as the handle. For example, port 8000 and cookie1 3 give 8003, while ClientEvent
				// reports cookie1 alone.
				Boolean result = Utility.instance.LuaClientOnClientClosed(client, server.mPort + client.mCallback.cookie1, 0);			
				AppActivity.dict_set_int("ClientEvent", "clientHandle", client.mCallback.cookie1);
	            AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
	            AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
	            AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort()); 
	            AppActivity.dict_set_int("ClientEvent", "error", 0);			
	        	AppActivity.call_lua("NativeEvent.onClientEvent");
			}
			
			@Override
			public void onClientOpen(Client client) {
				Boolean result = Utility.instance.LuaClientOnClientOpen(client, server.mPort + client.mCallback.cookie1, 0, null);				
				AppActivity.dict_set_int("ClientEvent", "clientHandle", client.mCallback.cookie1);
				AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
				AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
				AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort());
				AppActivity.dict_set_int("ClientEvent", "error", 0);
				AppActivity.call_lua("NativeEvent.onClientEvent");
			}
			
			@Override
			public void onClientOpenError(Client client, int err, String errString) {
				// An open failure goes through the same Utility call as a successful open but with
				// the nonzero err, which is also written to error.
				Boolean result = Utility.instance.LuaClientOnClientOpen(client, server.mPort + client.mCallback.cookie1, err, null);			
				AppActivity.dict_set_int("ClientEvent", "clientHandle", client.mCallback.cookie1);
				AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
				AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
				AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort());
				AppActivity.dict_set_int("ClientEvent", "error", err);
				AppActivity.call_lua("NativeEvent.onClientEvent");
			}
		});
		// The server is stored and its handle written before open() runs, so any event open()
		// raises finds it registered and Lua already holding the handle.
		mServerMap.put(mServerHandle, server);
		AppActivity.dict_set_int("NewServer", "handle", server_handle);
		server.open();
	}
	
	public static void DelServer() {
		int server_handle = AppActivity.dict_get_int("DelServer", "handle", 0);
		// Handle 0 returns without writing result, so Lua sees whatever result the section held
		// before. An unknown handle writes 0, and a known one is closed, removed and reported as
		// 1.
		if (server_handle == 0) {
			return;
		}
		Server server = mServerMap.get(server_handle);
		if (server == null) {
			AppActivity.dict_set_int("DelServer", "result", 0);
			return;
		}
		server.close();
		mServerMap.remove(server_handle);
		AppActivity.dict_set_int("DelServer", "result", 1);
	}
	
	/**
	 * Outbound clients keyed by handle; NewClient adds entries and DelClient closes and removes
	 * them.
	 */
	static HashMap<Integer, com.lanveria.net.Client> mClientMap = new HashMap<Integer, com.lanveria.net.Client>();
	static int mClientHandle = 1048576;
	
	/**
	 * Installs callbacks that report open, open failure and close for an outbound client. They
	 * mirror the server's client callbacks but pass client_handle directly instead of port plus
	 * cookie, and they also call Lua on the socket's calling thread.
	 */
	public static void SetClientListener(Client client, final int client_handle) {
		client.setSocketListener(new ISocketListener() {
			@Override
			public void onClientOpen(Client client) {
				Boolean result = Utility.instance.LuaClientOnClientOpen(client, client_handle, 0, null);
	        	AppActivity.dict_set_int("ClientEvent", "clientHandle", client_handle);
	        	AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
	        	AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
	        	AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort());
	        	AppActivity.dict_set_int("ClientEvent", "error", 0);
	        	AppActivity.call_lua("NativeEvent.onClientEvent");
			}
			
			@Override
			public void onClientOpenError(Client client, int err, String errString) {
				Boolean result = Utility.instance.LuaClientOnClientOpen(client, client_handle, err, null);
	        	AppActivity.dict_set_int("ClientEvent", "clientHandle", client_handle);
	        	AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
	        	AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
	        	AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort());
	        	AppActivity.dict_set_int("ClientEvent", "error", err);
	        	AppActivity.call_lua("NativeEvent.onClientEvent");
			}
			
			@Override
			public void onClientClosed(Client client) {
				Boolean result = Utility.instance.LuaClientOnClientClosed(client, client_handle, 0);
	        	AppActivity.dict_set_int("ClientEvent", "clientHandle", client_handle);
	        	AppActivity.dict_set_int("ClientEvent", "result", result ? 1 : 0);
	        	AppActivity.dict_set_string("ClientEvent", "ip", client.getClientIP());
	        	AppActivity.dict_set_int("ClientEvent", "port", client.getClientPort());        	
	        	AppActivity.dict_set_int("ClientEvent", "error", 0);			
	        	AppActivity.call_lua("NativeEvent.onClientEvent");
			}		
		});
	}
	
	public static void NewClient() {
		String ip = AppActivity.dict_get_string("NewClient", "ip");
		// There is no port check: a missing port defaults to 0 and is used.
		int port = AppActivity.dict_get_int("NewClient", "port", 0);		
		mClientHandle ++;
		int client_handle = mClientHandle;
		Client client = new Client(ip, port);
		// The client is registered and its handle written before the listener is set and open()
		// called, so callbacks raised during open carry a handle Lua already has.
		mClientMap.put(client_handle, client);
		AppActivity.dict_set_int("NewClient", "handle", client_handle);
		SetClientListener(client, client_handle);
		client.open();
	}
	
	public static void DelClient() {
		int client_handle = AppActivity.dict_get_int("DelClient", "handle", 0);
		// Unlike DelServer, handle 0 goes through the normal lookup and, when nothing is stored
		// under it, yields result 0.
		Client client = mClientMap.get(client_handle);
		if (client == null) {
			AppActivity.dict_set_int("DelClient", "result", 0);
			return;
		}
		client.close();
		mClientMap.remove(client_handle);
		AppActivity.dict_set_int("DelClient", "result", 1);
	}
	
	public static void ClientSend() {
		int client_handle = AppActivity.dict_get_int("ClientSend", "handle", 0);
		Client client = mClientMap.get(client_handle);
		if (client == null) {
			AppActivity.dict_set_int("ClientSend", "result", 0);
			return;
		}
		String str = AppActivity.dict_get_string("ClientSend", "packet");
		// The packet string is wrapped in a Packet. Result 1 is written as soon as send returns,
		// and an unknown handle gives 0 without reading the packet.
		Packet pak = new Packet(str);
		client.send(pak);
		AppActivity.dict_set_int("ClientSend", "result", 1);	
	}
	
	public static void StartBroadcast() {
		// Both ports default to 0 when Lua set nothing; they are passed to the helper unchanged.
		int port = AppActivity.dict_get_int("StartBroadcast", "port", 0);
		int cast_port = AppActivity.dict_get_int("StartBroadcast", "cast_port", 0);
		BroadCastHelper.startBroadcast(port, cast_port);
	}

	public static void StopBroadcast() {
		BroadCastHelper.stopBroadcast();
	}

	public static void StartRecvBroadcast() {
		int port = AppActivity.dict_get_int("StartRecvBroadcast", "port", 0);
		// The callback's port parameter shadows the configured port, so BroadCastArrived/port
		// holds the port carried by the arriving broadcast. Lua is called directly from the
		// receive callback's thread.
		Broadcast.startRecv(port, new BroadCastHelper.IBroadCastListener() {
			@Override
			public void onBroadCastArrived(String ip, int port) {
				AppActivity.dict_set_string("BroadCastArrived", "host", ip);
				AppActivity.dict_set_int("BroadCastArrived", "port", port);
				AppActivity.call_lua("NativeEvent.onBroadCastArrived");				
			}			
		});
	}

	public static void StopRecvBroadcast() {
		Broadcast.stopRecv();
	}
	
	/**
	 * Normalises a JSON string by parsing and re-serialising it. An object is tried first, then an
	 * array, and text that is neither is returned unchanged after both stack traces are printed.
	 * Re-serialising writes backslash-u escapes out as literal characters, so a value written as
	 * backslash-u 0041 comes back as A.
	 */
	public static void DecodeJsonUnicode() {
		String str = AppActivity.dict_get_string("DecodeJsonUnicode", "str");
		try {
			JSONObject json = new JSONObject(str);
			str = json.toString();
			AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONArray json = new JSONArray(str);
			str = json.toString();
			AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
	}
	
	public static void CheckDeviceNetwork() {
		// The availability check runs before mNetworkType and mNetworkTypeName are read, and all
		// three results go into the CheckDeviceNetwork section.
		AppActivity.dict_set_int("CheckDeviceNetwork", "result", Utility.instance.isNetworkAvailable() ? 1 : 0);
		AppActivity.dict_set_int("CheckDeviceNetwork", "type", Utility.mNetworkType);
		AppActivity.dict_set_string("CheckDeviceNetwork", "name", Utility.mNetworkTypeName);
	}

	public static void getSimCardType() {
		int type = SimUtil.getSimType();
		AppActivity.dict_set_int("SimCardType", "type", type);
	}

	public static void getPhoneNum() {
		// Comes from Utility.getPhoneNum, while InitAppInfo's phone_num comes from
		// SimUtil.getPhoneNumbers.
		String phoneNum = Utility.getPhoneNum();
		AppActivity.dict_set_string("GetPhoneNum", "phoneNum", phoneNum);
	}

	public static void getNetworkType() {
		String type = APNUtil.getNetworkType();
		AppActivity.dict_set_string("networkType", "type", type);
	}

	public static void getSubscriberId() {
		// Reports the same SimUtil.getSimOperator value that InitAppInfo stores as device_imsi.
		String id = SimUtil.getSimOperator();
		AppActivity.dict_set_string("SimSubscriberId", "id", id);
	}

	public static void OutLog() {
		String tag = AppActivity.dict_get_string("OutLog", "tag");
		String msg = AppActivity.dict_get_string("OutLog", "msg");
		// Logged at verbose level through the project's Log wrapper, with the tag and message Lua
		// supplied.
		Log.v(tag, msg);
	}

	public static void ExitAppOnBackground() {
		int time = AppActivity.dict_get_int("ExitAppOnBackground", "time", 0);
		// A positive time schedules the exit, carried as a long in the bundle. Zero, a missing
		// value or a negative one cancels with a null bundle: 300 sends the start code with time
		// 300L, and -1 sends the cancel code.
		if (time > 0) {
			Bundle bundle = new Bundle();
			bundle.putLong("time", (long)time);
			sendMessage(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, bundle);
		} else {
			sendMessage(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, null);
		}
	}
	
	public static void onLoginSuccess() {
		int mid = AppActivity.dict_get_int("onLoginSuccess", "mid", 0);
		// A mid of 0, also the default when missing, sends nothing.
		if (mid != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("mid", mid);
			sendMessage(HandMachine.HANDLER_ONLOGINSUCCESS, bundle);
		}
	}
	public static void UpDumpFile() {
		// All three strings are captured before posting; the upload runs from the UI-thread task.
		final String url = AppActivity.dict_get_string("UpDumpFile", "url");
		final String data = AppActivity.dict_get_string("UpDumpFile", "data");
		final String filepath = AppActivity.dict_get_string("UpDumpFile", "filepath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.upDumpFile(url, data, filepath);
			}
		});
	}
	
	public static void SetDefaultDeviceBrightness() {
		// The current brightness is stored into Utility.defaultBrightness on the UI thread without
		// waiting, so the value is not yet set when this returns.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.defaultBrightness = Utility.instance.getBrightness();
			}
		});
	}
	
	public static void callPhone() {
		final String phoneNum = AppActivity.dict_get_string("callPhone", "phoneNum");
		// A null number skips the call entirely, while an empty one still builds a bare tel: URI.
		if (phoneNum != null) {
			System.out.println("打印--------------phoneNum=" + phoneNum);
			runOnUIThread(false, new Runnable() {
				@Override
				public void run() {
					// ACTION_CALL dials directly, and the system throws a SecurityException when
					// the app lacks call permission. The catch swallows that and any other
					// failure, so Lua gets no signal either way.
					try {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
						AppActivity.mActivity.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	public static void launchNewDownloadTask() {
		final String url = AppActivity.dict_get_string("launchNewDownloadTask", "url");
		// Every callback writes ret as 1, its own event key and cfg, then calls
		// NativeEvent.onLaunchNewDownload. Keys written by earlier events are not cleared, so the
		// section can hold values from several past events at once.
		DownloadEventListener listener = new DownloadEventListener() {
			
			@Override
			public void onPause(boolean ret) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				AppActivity.dict_set_int("launchNewDownloadTask", "onPause", ret ? 1 : 0);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
			}
			
			@Override
			public void onFinish(boolean ret) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				AppActivity.dict_set_int("launchNewDownloadTask", "onFinish", ret ? 1 : 0);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
			}
			
			@Override
			public void onError(boolean ret, int errCode) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				// The error callback always writes onError as 0 and carries the code as a decimal
				// string in cfg; errCode 404 gives cfg "404".
				AppActivity.dict_set_int("launchNewDownloadTask", "onError", 0);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", errCode + "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
			}
			
			@Override
			public void onStart(boolean ret) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				AppActivity.dict_set_int("launchNewDownloadTask", "onStart", ret ? 1 : 0);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
			}
			
			@Override
			public void onRefresh(int percent) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				AppActivity.dict_set_int("launchNewDownloadTask", "onRefresh", percent);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
			}
			
			@Override
			public void onCreate(boolean ret) {
				AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
				AppActivity.dict_set_int("launchNewDownloadTask", "onCreate", ret ? 1 : 0);
				AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
				AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				
			}
		};
		// The listener is registered after the launch call, so resumeDownloadTask can hand the
		// same instance back for this URL.
		ResumableDownloadManager.getInstance().launchNewDownloadTask(url, listener);
		sDownloadEventListenerMap.put(url, listener);
	}
	public static void pauseDownloadTask() {
		final String url = AppActivity.dict_get_string("pauseDownloadTask", "url");
		ResumableDownloadManager.getInstance().pauseDownloadTask(url);
	}
	public static void resumeDownloadTask() {
		final String url = AppActivity.dict_get_string("resumeDownloadTask", "url");
		// The listener stored at launch is reused. When none exists for the URL, a new one with
		// the same behaviour and the same Lua entry point is built, so Lua receives identical
		// events either way.
		DownloadEventListener listener = sDownloadEventListenerMap.get(url);
		if (listener == null) {
			listener = new DownloadEventListener() {
				
				@Override
				public void onStart(boolean ret) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onStart", ret ? 1 : 0);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
				
				@Override
				public void onRefresh(int percent) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onRefresh", percent);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
				
				@Override
				public void onPause(boolean ret) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onPause", ret ? 1 : 0);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
				
				@Override
				public void onFinish(boolean ret) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onFinish", ret ? 1 : 0);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
				
				@Override
				public void onError(boolean ret, int errCode) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onError", 0);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", errCode + "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
				
				@Override
				public void onCreate(boolean ret) {
					AppActivity.dict_set_int("launchNewDownloadTask", "ret", 1);
					AppActivity.dict_set_int("launchNewDownloadTask", "onCreate", ret ? 1 : 0);
					AppActivity.dict_set_string("launchNewDownloadTask", "cfg", "");
					AppActivity.call_lua("NativeEvent.onLaunchNewDownload");
				}
			};
		}
		ResumableDownloadManager.getInstance().resumeDownloadTask(url, listener);
	}
	public static void queryDownloadStatus() {
		final String url = AppActivity.dict_get_string("queryDownloadStatus", "url");
		// Status and progress below are returned as ints chosen by ResumableDownloadManager and
		// passed through unchanged.
		int status = ResumableDownloadManager.getInstance().queryDownloadStatus(url);
		AppActivity.dict_set_int("queryDownloadStatus", "status", status);
	}
	public static void queryDownloadProgress() {
		final String url = AppActivity.dict_get_string("queryDownloadProgress", "url");
		int progress = ResumableDownloadManager.getInstance().queryDownloadProgress(url);
		AppActivity.dict_set_int("queryDownloadProgress", "progress", progress);
	}
	public static void deleteDownloadTask() {
		final String url = AppActivity.dict_get_string("deleteDownloadTask", "url");
		// The manager's boolean outcome is reported as 1 or 0; the listener map entry for the URL
		// is left in place.
		AppActivity.dict_set_int("deleteDownloadTask", "ret", ResumableDownloadManager.getInstance().deleteDownloadTask(url) ? 1 : 0);
	}
	public static void getEngineStorageRoot() {
		// Appends /../ rather than resolving a parent. An image path ending in /res/images yields
		// /res/images/../, which the file system treats as /res.
		String dir = AppActivity.mActivity.mImagePath + "/../";
		AppActivity.dict_set_string("getEngineStorageRoot", "ret", dir);
	}
	public static void getEngineImagePath() {
		AppActivity.dict_set_string("getEngineImagePath", "ret", AppActivity.mActivity.mImagePath);
	}
	public static void getEngineAudioPath() {
		AppActivity.dict_set_string("getEngineAudioPath", "ret", AppActivity.mActivity.mAudioPath);
	}
	public static void getInterExpResDir() {
		// The trailing slash lets callers append a file name directly.
		AppActivity.dict_set_string("getInterExpResDir", "ret", AppActivity.mActivity.mImagePath + "/emotion/");
	}
	public static void isFileOrDirectoryExist() {
		String path = AppActivity.dict_get_string("isFileOrDirectoryExist", "path");
		File file = new File(path);
		// File.exists is true for both files and directories, so ret cannot tell them apart.
		AppActivity.dict_set_int("isFileOrDirectoryExist", "ret", file.exists() ? 1 : 0);
	}
	/**
	 * Lists only subdirectories of the download directory, each name followed by a space. Folders
	 * a and b plus a file c give "a b ", in the unspecified order listFiles returns; with no
	 * subdirectories the result is an empty string.
	 */
	public static void getDownloadedInterExpList() {
		String ret = "";
		File dir = new File(ResumableDownloadManager.getInstance().getDownloadDir());
		File[] dirs = dir.listFiles();
		for(File file : dirs) {
			if(file.isDirectory()) {
				ret += file.getName() + " ";
			}
		}
		AppActivity.dict_set_string("getDownloadedInterExpList", "ret", ret);
	}
	
	public static void launchSourceDownloadTask() {
		final String url = AppActivity.dict_get_string("launchSourceDownloadTask", "url");
		final String key = AppActivity.dict_get_string("launchSourceDownloadTask", "key");
		// These callbacks carry strings and write only the key for their own event plus ret, then
		// call NativeEvent.onLaunchSourceDownload; progress is written only on refresh.
		SourceDownloadEventListener listener = new SourceDownloadEventListener() {
			
			@Override
			public void onPause(String ret) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onPause", ret);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");
			}
			
			@Override
			public void onFinish(String ret) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onFinish", ret);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");
			}
			
			@Override
			public void onStart(String ret) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onStart", ret);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");
				
			}
			
			@Override
			public void onRefresh(String url, int progress) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onRefresh", url);
				AppActivity.dict_set_int("launchSourceDownloadTask", "progress", progress);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");				
			}

			@Override
			public void onError(String ret, int errCode) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onError", ret);
				// ret+errCode is string concatenation: ret "x" with code 5 gives "x5".
				AppActivity.dict_set_string("launchSourceDownloadTask", "errCode", ret+errCode);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");
				
			}

			@Override
			public void onCreate(String url) {
				AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
				AppActivity.dict_set_string("launchSourceDownloadTask", "onCreate", url);
				AppActivity.call_lua("NativeEvent.onLaunchSourceDownload");				
			}
		};
		
		SourceDownloadManager.getInstance().launchNewDownloadTask(url, listener, key);
		// Stored after the launch so resumeSourceDownloadTask can reuse this listener for the same
		// URL.
		SourceDownloadEventListenerMap.put(url, listener);
	}
	
	public static void pauseSourceDownloadTask() {
		final String url = AppActivity.dict_get_string("pauseSourceDownloadTask", "url");
		SourceDownloadManager.getInstance().pauseDownloadTask(url);
	}
	
	public static void resumeSourceDownloadTask() {
		final String url = AppActivity.dict_get_string("resumeSourceDownloadTask", "url");
		// The key is read from the launchSourceDownloadTask section, so it is whatever the most
		// recent launch stored there.
		final String key = AppActivity.dict_get_string("launchSourceDownloadTask", "key");
		// A listener built here reports through NativeEvent.onResumeSourceDownload, but one stored
		// at launch keeps reporting through onLaunchSourceDownload. Both write the
		// launchSourceDownloadTask section.
		SourceDownloadEventListener listener = SourceDownloadEventListenerMap.get(url);
		if(listener == null) {
			listener = new SourceDownloadEventListener() {
				
				@Override
				public void onStart(String ret) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onStart", ret);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");
				}
				
				@Override
				public void onRefresh(String url, int progress) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onRefresh", url);
					AppActivity.dict_set_int("launchSourceDownloadTask", "progress", progress);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");				
				}
				
				@Override
				public void onPause(String ret) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onPause", ret);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");
				}
				
				@Override
				public void onFinish(String ret) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onFinish", ret);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");
				}
				
				@Override
				public void onError(String ret, int errCode) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onError", ret);
					AppActivity.dict_set_string("launchSourceDownloadTask", "errCode", ret+errCode);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");
				}

				@Override
				public void onCreate(String url) {
					AppActivity.dict_set_int("launchSourceDownloadTask", "ret", 1);
					AppActivity.dict_set_string("launchSourceDownloadTask", "onCreate", url);
					AppActivity.call_lua("NativeEvent.onResumeSourceDownload");					
				}
			};
		}
		// Resuming is done by calling launchNewDownloadTask again with the chosen listener and
		// key.
		SourceDownloadManager.getInstance().launchNewDownloadTask(url, listener, key);
	}
	
	public static void querySourceDownloadStatus() {
		// The URL is read from the queryDownloadStatus section, the same input queryDownloadStatus
		// uses, but the answer goes into querySourceDownloadStatus.
		final String url = AppActivity.dict_get_string("queryDownloadStatus", "url");
		int status = SourceDownloadManager.getInstance().queryDownloadStatus(url);
		AppActivity.dict_set_int("querySourceDownloadStatus", "status", status);
	}
	
	public static void querySourceDownloadProgress() {
		// Reads from the queryDownloadProgress section and writes to querySourceDownloadProgress,
		// in the same way as the status query above.
		final String url = AppActivity.dict_get_string("queryDownloadProgress", "url");
		int progress = SourceDownloadManager.getInstance().queryDownloadProgress(url);
		AppActivity.dict_set_int("querySourceDownloadProgress", "progress", progress);
	}
	
	public static void deleteSourceDownloadTask() {
		// Reads its URL from the deleteDownloadTask section; the source listener map keeps its
		// entry.
		final String url = AppActivity.dict_get_string("deleteDownloadTask", "url");
		AppActivity.dict_set_int("deleteSourceDownloadTask", "ret", SourceDownloadManager.getInstance().deleteDownloadTask(url) ? 1 : 0);
	}

	public static void onPauseDownload() {
		// Calls Lua directly on the caller's thread, as does oninitDownload below.
		AppActivity.call_lua("NativeEvent.onPauseDownload");
	}
	
	public static void oninitDownload() {
		AppActivity.call_lua("NativeEvent.initDownload");
	}

	public static void choosePicture() {
		// This only opens the picker; the chosen file reaches Lua through onChoosePictureComplete.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.choosePicture();
			}
		});
	}
	
	public static void onChoosePictureComplete(final int result, final String filePath) {
		// Writes the result code and file path to the onChoosePictureComplete section before the
		// Lua handler runs.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onChoosePictureComplete", "result", result);
				AppActivity.dict_set_string("onChoosePictureComplete", "path", filePath);
				AppActivity.call_lua("NativeEvent.onChoosePictureComplete");
				
			}
		});
	}
	
	public static void sendFeedbackPicture() {
		final String url = AppActivity.dict_get_string("sendFeedbackPicture", "url");
		final String method = AppActivity.dict_get_string("sendFeedbackPicture", "method");
		final String filePath = AppActivity.dict_get_string("sendFeedbackPicture", "path");
		final String data = AppActivity.dict_get_string("sendFeedbackPicture", "data");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				// Utility receives data before filePath, the reverse of the order the values are
				// read above.
				Utility.instance.sendFeedbackPicture(url, method, data, filePath);				
			}
		});
	}
	
	public static void onSendFeedbackPicComplete(final int result, final String desc) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onSendFeedbackPicComplete", "result", result);
				AppActivity.dict_set_string("onSendFeedbackPicComplete", "desc", desc);
				AppActivity.call_lua("NativeEvent.onSendFeedbackPicComplete");
				
			}
		});
	}
	
	public static void parseQRCodePicture() {
		final String path = AppActivity.dict_get_string("parseQRCodePicture", "path");
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				// Decoding runs inside the UI-thread task. A null result becomes success 0 with an
				// empty string; otherwise success is 1 and the text is passed on.
				String result = ZxingView.decodePicture(path);
				onParseQRCodePicComplete(result != null ? 1 : 0, result != null ? result : "");
			}
		});
	}
	
	public static void onParseQRCodePicComplete(final int success, final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onParseQRCodePicComplete", "success", success);
				AppActivity.dict_set_string("onParseQRCodePicComplete", "result", result);
				AppActivity.call_lua("NativeEvent.onParseQRCodePicComplete");
			}
		});
	}
	
	public static void onSaveInstanceState() {
		// Carries no data; it only tells Lua to save its state.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onSaveInstanceState");
			}
			
		});
	}
	
	public static void composeSharePic() {
		final int type = AppActivity.dict_get_int("composeSharePic", "type", 0);
		// mImagePath and the Lua value are joined with no separator added, so the relative path
		// must supply its own leading slash when the image path lacks a trailing one.
		final String headPicPath = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("composeSharePic", "headPicPath");
		final Bundle bundle = new Bundle();
		// Type 0 carries coins and multiplier, and type 1 carries rank, which defaults to 1. Any
		// other type leaves the bundle empty.
		switch (type) {
		case 0:
			String coins = AppActivity.dict_get_string("composeSharePic", "coins");
			int multiplier = AppActivity.dict_get_int("composeSharePic", "multiplier", 0);
			bundle.putString("coins", coins);
			bundle.putInt("multiplier", multiplier);
			break;
		case 1:
			int rank = AppActivity.dict_get_int("composeSharePic", "rank", 1);
			bundle.putInt("rank", rank);
			break;

		default:
			break;
		}
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.composeSharePic(type, headPicPath, bundle);
			}
		});
	}
	
	public static void onComposeSharePicComplete(final String filePath) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onComposeSharePicComplete", "filePath", filePath);
				AppActivity.call_lua("NativeEvent.onComposeSharePicComplete");
			}
		});
	}
	
	public static void shareToQQ() {
		final String title = AppActivity.dict_get_string("shareToQQ", "title");
		final String summary = AppActivity.dict_get_string("shareToQQ", "summary");
		final String targetUrl = AppActivity.dict_get_string("shareToQQ", "targetUrl");
		// The local image path is prefixed with mImagePath like the other share methods; the four
		// values are logged at debug level before posting.
		final String imageLocalUrl = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToQQ", "imgLocalUrl");
		Log.d("Morgan", "Morgan: title = " + title);
		Log.d("Morgan", "Morgan: summary = " + summary);
		Log.d("Morgan", "Morgan: targetUrl = " + targetUrl);
		Log.d("Morgan", "Morgan: imageLocalUrl = " + imageLocalUrl);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToQQ(title, summary, targetUrl, imageLocalUrl);
			}
		});
	}

	public static void shareToQzone() {
		final String title = AppActivity.dict_get_string("shareToQzone", "title");
		// Only a title and the prefixed image path are passed on.
		final String imageLocalUrl = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToQzone", "imgLocalUrl");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToQzone(title, imageLocalUrl);
			}
		});
	}

	public static void shareToWeixin() {
		final String appid = AppActivity.dict_get_string("shareToWeixin", "appid");
		final int type = AppActivity.dict_get_int("shareToWeixin", "type", 0);
		final String text = AppActivity.dict_get_string("shareToWeixin", "text");
		// type defaults to 0; the image path is prefixed with mImagePath while webpageUrl is
		// passed as given.
		final String imgPath = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToWeixin", "imgPath");
		final String webpageUrl = AppActivity.dict_get_string("shareToWeixin", "webpageUrl");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeixin(appid, type, text, imgPath, webpageUrl);
			}
		});
	}

	public static void shareToWeixinTimeline() {
		final String appid = AppActivity.dict_get_string("shareToWeixinTimeline", "appid");
		final int type = AppActivity.dict_get_int("shareToWeixinTimeline", "type", 0);
		final String text = AppActivity.dict_get_string("shareToWeixinTimeline", "text");
		// Same inputs as shareToWeixin, read from its own section and logged before posting.
		final String imgPath = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToWeixinTimeline", "imgPath");
		final String webpageUrl = AppActivity.dict_get_string("shareToWeixinTimeline", "webpageUrl");
		Log.d("Morgan", "Morgan: appid = " + appid);
		Log.d("Morgan", "Morgan: type = " + type);
		Log.d("Morgan", "Morgan: text = " + text);
		Log.d("Morgan", "Morgan: imgPath = " + imgPath);
		Log.d("Morgan", "Morgan: webpageUrl = " + webpageUrl);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeixinTimeline(appid, type, text, imgPath, webpageUrl);
			}
		});
	}

	public static void shareToWeibo() {
		final String text = AppActivity.dict_get_string("shareToWeibo", "text");
		// Text plus the prefixed image path; shareToRenRen below takes the same pair from its own
		// section.
		final String imgPath = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToWeibo", "imgPath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeibo(text, imgPath);
			}
		});
	}

	public static void shareToRenRen() {
		final String text = AppActivity.dict_get_string("shareToRenRen", "text");
		final String imgPath = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToRenRen", "imgPath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToRenRen(text, imgPath);
			}
		});
	}

	public static void onShareResult(final int result) {
		// A single result code reports the outcome of any of the share calls above.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onShareResult", "result", result);
				AppActivity.call_lua("NativeEvent.onShareResult");
			}
		});
	}

	//zfb
	public static void isCheckZFBInstalled() {
		// Both inputs are read, then the check is posted to the UI thread. This method writes no
		// result; onIsCheckZFBInstalled is the entry that reports installed as 1 or 0 to Lua.
		final String packageName = AppActivity.dict_get_string("isCheckZFBInstalled","packageName");
		final String startVersion = AppActivity.dict_get_string("isCheckZFBInstalled","startVersion");
		runOnUIThread(false,new Runnable() {

			@Override
			public void run() {
				Utility.instance.isCheckZFBInstalled(packageName,startVersion);
			}
		});
	}

	public static void onIsCheckZFBInstalled(final boolean installed) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// The boolean is converted to 1 or 0 before being stored.
				AppActivity.dict_set_int("onIsCheckZFBInstalled", "installed", installed ? 1 : 0);
				AppActivity.call_lua("NativeEvent.onIsCheckZFBInstalled");
			}
		});
	}

	public static void isPackageInstalled() {
		// Same shape as isCheckZFBInstalled; onIsPackageInstalled reports the answer later.
		final String packageName = AppActivity.dict_get_string("isPackageInstalled","packageName");
		final String startVersion = AppActivity.dict_get_string("isPackageInstalled","startVersion");
		runOnUIThread(false,new Runnable() {

			@Override
			public void run() {
				Utility.instance.isPackageInstalled(packageName,startVersion);
			}
		});
	}

	public static void onIsPackageInstalled(final boolean installed) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onIsPackageInstalled", "installed", installed ? 1 : 0);
				AppActivity.call_lua("NativeEvent.onIsPackageInstalled");
			}
		});
	}

	public static void isInastalledPhoneQQ() {
		runOnUIThread(false,new Runnable() {

			@Override
			public void run() {
				// The check is started on the UI thread; the answer reaches Lua through
				// onIsInastalledPhoneQQ.
				PhoneQQPay.instance().isInstalledMobileQQ();
			}
		});
	}

	public static void onIsInastalledPhoneQQ(final boolean installed) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// The dictionary section is onIsInstalledPhoneQQ, spelled differently from the
				// method name.
				AppActivity.dict_set_int("onIsInstalledPhoneQQ", "installed", installed ? 1 : 0);

				System.out.println("java 回调 onIsInastalledPhoneQQ ===== "+(installed ? 1 : 0));
				AppActivity.call_lua("NativeEvent.onIsInstalledPhoneQQ");
			}
		});
	}

	public static void unzipFile() {
		final String srcPath = AppActivity.dict_get_string("unzipFile","srcPath");
		final String destPath = AppActivity.dict_get_string("unzipFile","destPath");
		final String key = AppActivity.dict_get_string("unzipFile","key");
		// The key is passed through so onUnzipFileComplete can echo it back with the source path
		// and result.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.unzipFile(srcPath, destPath, key);
			}
		});
	}

	public static void onUnzipFileComplete(final String srcPath,final  int result,final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onUnzipFileComplete", "srcPath", srcPath);
				AppActivity.dict_set_int("onUnzipFileComplete", "result", result);
				AppActivity.dict_set_string("onUnzipFileComplete", "key", key);
				AppActivity.call_lua("NativeEvent.onUnzipFileComplete");
			}
		});
	}

	public static void GetIPAddress(){
		String ipaddress = Utility.GetIPAddress();
		if (ipaddress == null){
			ipaddress = "0.0.0.0";
		}
		AppActivity.dict_set_string("GetIPAddress","ipaddress",ipaddress);
	}

	public static void GetBGDPChannel(){
		String channelid = "";
		ApplicationInfo appInfo;
		try {
			appInfo = AppActivity.mActivity.getPackageManager().getApplicationInfo(
					AppActivity.mActivity.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is absent, and that null is what gets
			// written. Any exception, including a missing meta-data bundle, leaves channelid as
			// the empty string.
			channelid = appInfo.metaData.getString("BGDP_CHANNEL");
		}catch (Exception e){
			e.printStackTrace();
		}
		AppActivity.dict_set_string("GetBGDPChannel","channelid",channelid);
	}

	public static void copyTextToClipBoard(){
		final String clipText = AppActivity.dict_get_string("copyTextToClipBoard","clipText");
		runOnUIThread(false,new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("Kestrel", "clipText is:"+clipText);
					// Uses the legacy android.text.ClipboardManager and sets plain text from the
					// UI thread; any failure is only printed.
					android.text.ClipboardManager clip = (android.text.ClipboardManager) AppActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(clipText);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	//个推接口
	public static void GetClientId() {
		// Read-and-clear: the stored id is returned once and replaced by an empty string, so a
		// second call before the store is written again yields empty. commit writes synchronously
		// before the value is handed to Lua.
		SharedPreferences settings = AppActivity.mActivity.getSharedPreferences("GetuiPush", Context.MODE_PRIVATE);
		String clientid = settings.getString("clientid", "");
		SharedPreferences.Editor e = settings.edit();
		e.putString("clientid", "");
		e.commit();
		AppActivity.dict_set_string("GetuiPush","clientid",clientid);
	}

	public static void GetRuleId() {
		SharedPreferences settings = AppActivity.mActivity.getSharedPreferences("GetuiPush", Context.MODE_PRIVATE);
		// Same read-and-clear as GetClientId, with 0 as both the missing value and the reset
		// value.
		int ruleid = settings.getInt("ruleid", 0);
		SharedPreferences.Editor e = settings.edit();
		e.putInt("ruleid", 0);
		e.commit();
		AppActivity.dict_set_int("GetuiPush","ruleid",ruleid);
	}

	//区分渠道包
	public static void getAppId(){
		// Both channel values go into the parsechannel section, under appid here and appkey in
		// getAppKey.
		AppActivity.dict_set_string("parsechannel","appid",AppActivity.mActivity.getAppID());
	}

	public static void getAppKey(){
		AppActivity.dict_set_string("parsechannel","appkey",AppActivity.mActivity.getAppKEY());
	}

	//replace version
	public static void updateReplaceVersion(){
		String uri = AppActivity.dict_get_string("replaceVersion","replaceUri");
		Log.d("Kestrel","updateReplaceVersion uri is:"+uri);
		// Runs on the calling thread; the URI is logged at debug level first.
		Utility.updateReplaceVersion(AppActivity.mActivity,uri);
	}

	public static void isSdcardCanWrite(){
		// Only the exact MEDIA_MOUNTED state counts as present; read-only, removed and unmounted
		// states all give noSdcard 1.
		String extstate = Environment.getExternalStorageState();
		if(!extstate.equals(Environment.MEDIA_MOUNTED)){
			AppActivity.dict_set_int("sdcard", "noSdcard", 1);
		}else{
			AppActivity.dict_set_int("sdcard", "noSdcard", 0);
		}
		
	}
	
	public static void getInternalUpdatePathForLua(){
		// Nothing is written here; SystemInfo receives the activity and handles the result itself.
		SystemInfo.getInternalUpdatePathForLua(AppActivity.mActivity);
	}
	
	public static void PatchUpdateDir(){
		PatchUpdateDir.createDir();
	}
	
	public static void MergeNewApk(){
		// Each call creates and runs a fresh ApkMerge; PatchApkInstall below takes the merged APK
		// path from the patchUpdate section.
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	}
	
	public static void PatchApkInstall(){
		String newApkPath = AppActivity.dict_get_string("patchUpdate","newApkPath");
		ApkInstall apkInstall = new ApkInstall();
		apkInstall.startInstall(newApkPath);
	}
	
	public static void VerifyMD5(){
		MD5Util.startVerify();
	}
	
	public static void webviewPayResponseCallback() {
		// All four values are captured before posting; a missing handle defaults to 0.
		final int handle = AppActivity.dict_get_int("webviewPayResponseCallback","handle",0);
		final String result = AppActivity.dict_get_string("webviewPayResponseCallback","result");		
		final String orderid = AppActivity.dict_get_string("webviewPayResponseCallback","orderid");
		final String msg = AppActivity.dict_get_string("webviewPayResponseCallback","msg");		
		runOnUIThread(false,new Runnable() {
			@Override
			public void run() {
				Utility.instance.webviewPayResponseCallback(handle, result, orderid, msg);
			}
		});
	}
	
	public static void bindAlipayIDWithLanveriaID(final String data) {
		// Forwards the data string to Lua on the Lua thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("bindAlipayIDWithLanveriaID", "data", data);
				AppActivity.call_lua("NativeEvent.bindAlipayIDWithLanveriaID");
			}
		});
	}
	
	public static void goBackToAlipayApp() {
		runOnUIThread(false,new Runnable() {
			@Override
			public void run() {
				// Takes no input; the switch back happens from the UI thread.
				Utility.instance.goBackToAlipayApp();
			}
		});
	}
	
	public static void showToast() {
		final String text = AppActivity.dict_get_string("ShowToast", "text");
		// Uses Activity.runOnUiThread directly instead of runOnUIThread, leaving mLuaThread and
		// mThreadWait untouched; on the UI thread the toast runs immediately.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilTool.showToast(text);
			}
		});
	}

	public static void createVerticalImage(){
		String loadPath = AppActivity.dict_get_string("VerticalImage","loadPath");
		String dstPath = AppActivity.dict_get_string("VerticalImage","dstPath");
		// Both mirror methods run on the calling thread and differ only in the sign pair: (1, -1)
		// here and (-1, 1) in createCrossImage.
		Utility.instance.createMirrorImage(loadPath, dstPath, 1,-1);
	}
	public static void createCrossImage(){
		String loadPath = AppActivity.dict_get_string("CrossImage","loadPath");
		String dstPath = AppActivity.dict_get_string("CrossImage","dstPath");
		Utility.instance.createMirrorImage(loadPath, dstPath, -1,1);
	}

	public static void moveUpView() {
		// The handle is read from the HideView section, as in moveDownView, so Lua must store it
		// there before calling either.
		final int handle = AppActivity.dict_get_int("HideView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.moveUpView(handle);
			}
		});
	}

	public static void moveDownView() {
		final int handle = AppActivity.dict_get_int("HideView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.moveDownView(handle);
			}
		});
	}
}
