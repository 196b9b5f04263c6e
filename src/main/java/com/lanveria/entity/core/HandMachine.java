/*
 * Dispatches integer codes and string events to Java actions, and keeps listener lists for any
 * code it does not handle itself. handle(int) switches on the code. Key codes go to KeyDispose.
 * Other fixed codes read their argument from the AppActivity dictionary or from o, then start
 * version, sound, image or HTTP work. Codes with no case fall to handleEvent, and
 * HANDMACHINE_STRING unwraps a Bundle into handle(String). Both listener maps belong to the single
 * instance from getHandMachine, and the luaCallEvent methods report results by writing dictionary
 * entries and then calling the Lua entry event_call.
 */
package com.lanveria.entity.core;

import android.os.Bundle;

import com.lanveria.entity.GetContentFromGZ;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class HandMachine {
	/**
	 * Created on the first getHandMachine call; every caller after that shares its two listener
	 * maps.
	 */
	private static HandMachine handMachine = null;

	public static HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	HandMachine() {
	}

	/**
	 * Cases in this switch take precedence over registered listeners. A listener added with
	 * addEventListener for a code that has a case, such as BACK_KEY or HANDLER_EXIT, is never run
	 * from here; only codes without a case fall through to handleEvent.
	 */
	public void handle(int what, Object o) {// 内部接口 Lua/Java
		Log.d("HandMachine", "handle:" + what);

		switch (what) {
		// Most key codes, menu and arrow keys included, go through KeyDispose.back, which only
		// hands the given name to LuaEvent.onKeyDown, so the name alone decides what Lua sees,
		// e.g. TOP_KEY arrives as "UpKey".
		case BACK_KEY:
			KeyDispose.instance().back(KBackKey, "");
			break;
		case HOME_KEY: {
			KeyDispose homeKey = new KeyDispose();
			homeKey.home(KHomeKey, "");
		}
			break;
		case MENU_KEY:
			KeyDispose.instance().back(kMenuKey, "");
			break;
		case VOLUME_UP_KEY:
			KeyDispose.instance().volume_up(kVolumeUpKey, "");
			break;
		case VOLUME_DOWN_KEY:
			KeyDispose.instance().volume_down(kVolumeDownKey, "");
			break;
		case TOP_KEY:
			KeyDispose.instance().back(kUpKey, "");
			break;
		case DOWN_KEY:
			KeyDispose.instance().back(kDownKey, "");
			break;
		case LEFT_KEY:
			KeyDispose.instance().back(kLeftKey, "");
			break;
		case RIGHT_KEY:
			KeyDispose.instance().back(kRightKey, "");
			break;
		case ENTER_KEY:
			KeyDispose.instance().back(kEnterKey, "");
			break;
		// CENTER_KEY and ENTER_KEY are both reported as "EnterKey", so Lua cannot tell them apart.
		case CENTER_KEY:
			KeyDispose.instance().back(kEnterKey, "");
			break;
		// 52 and 53 have no named constant here and are reported to Lua as "MenuKey", the same as
		// MENU_KEY.
		case 52:
			KeyDispose.instance().back(kMenuKey, "");
			break;
		case 53:
			KeyDispose.instance().back(kMenuKey, "");
			break;
		// Only a Bundle is used and any other o is ignored. The Bundle's "event" string selects
		// the listener list and the whole Bundle is passed to each listener; a Bundle without
		// "event" looks up the null key.
		case HANDMACHINE_STRING:
			if (o instanceof Bundle) {
				String event = ((Bundle) o).getString("event");
				handle(event, (Bundle) o);
			}
			break;

		case HANDLER_EXIT: {//退出应用
			KeyDispose keyDispose = new KeyDispose();
			keyDispose.exit(KExit, "");
		}
			break;
		case VERSION: {
			SystemInfo systemInfo = new SystemInfo();
			systemInfo.setVersion();
		}
			break;
		// The download address is read from the dictionary at ("updateVersion", "updateUrl"), not
		// from o.
		case UPDATEVERSION: {
			String updateUrl = AppActivity.dict_get_string(kupdateVersion,
					"updateUrl");
			SystemInfo systemInfo = new SystemInfo();
			systemInfo.updateVersion(updateUrl);
		}
			break;
		// The volume arrives as text from the dictionary and defaults to 0.5 when it does not
		// parse, e.g. "0.8" sets 0.8, while "loud" logs the NumberFormatException and sets 0.5.
		case SETMUSIC: {
			float v = 0.5f;
			try {
				v = Float.valueOf(AppActivity
						.dict_get_string(ksetBgMusic, kbgMusic__sync));
			} catch (NumberFormatException nfe) {
				Log.i("", nfe.toString());
			}
			AppActivity.setBackgroundMusicVolume(v);
		}
			break;
		case SETSOUND: {
			float v = 0.5f;
			try {
				v = Float.valueOf(AppActivity
						.dict_get_string(ksetBgSound, kbgSound__sync));
			} catch (NumberFormatException nfe) {
				Log.i("", nfe.toString());
			}
			AppActivity.setEffectsVolume(v);
		}
			break;
		// o must be a String here or the cast throws ClassCastException; it is passed whole to
		// doDownLoadPic.
		case HANDLER_DOWNLOAD_IMAGE: {// lua调用下载图片
			DownLoadImage downLoad = new DownLoadImage(kDownLoadImage);
			String postString = (String) o;
			downLoad.doDownLoadPic(postString);
		}
			break;
		case HANDLER_UPLOAD_IMAGE:
			break;
		// Unlike the case above, this uses one shared DownLoadImage2 and queues the address
		// through addData.
		case HANDLER_DOWNLOAD_IMAGE2: {// lua调用下载图片2
			DownLoadImage2 downloadImage2 = DownLoadImage2.getInstance();
			String image_url = (String) o;
			downloadImage2.addData(image_url);
		}
			break;
		// Each call builds and executes a new GetContentFromGZ from o, which must be a String.
		case HANDLER_GETGZ: {// lua调用HttpPost
			String postString = (String) o;
			GetContentFromGZ post = new GetContentFromGZ(postString);
			post.execute();


		}
			break;

		default:// 交给注册的事件处理
			handleEvent(what, o);
			break;
		}
	}

	/**
	 * Runs every listener registered under the string, in the order added; an unknown string does
	 * nothing. Listeners must not add or remove listeners for the same string while running, since
	 * the for-each over the ArrayList would then throw ConcurrentModificationException.
	 */
	public void handle(String what, Object o) {
		ArrayList<EventFunc> event_list = mStringEventMap.get(what);
		if (event_list != null) {
			for (EventFunc item : event_list) {
				item.run(o);
			}
		}
	}

	/**
	 * Same as the string form but keyed by integer code; handle(int) reaches it only for codes
	 * without a case.
	 */
	public void handleEvent(int what, Object o) {
		ArrayList<EventFunc> event_list = mEventMap.get(what);
		if (event_list != null) {
			for (EventFunc item : event_list) {
				item.run(o);
			}
		}
	}

	/**
	 * Reports a result to Lua. The event name goes to ("LuaEventCall", "LuaEventCall"), then
	 * CallResult in the event's own table is 0 with the value stored under key + "_result", or 1
	 * when keyValue is null. E.g. key "SinaLogin" with "abc" writes ("SinaLogin", "CallResult") =
	 * 0 and ("SinaLogin", "SinaLogin_result") = "abc", then hides the loading view and calls
	 * "event_call".
	 */
	public void luaCallEvent(String key, String keyValue) {
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		if (keyValue != null) {
			AppActivity.dict_set_int(key, kCallResult, 0);
			AppActivity.dict_set_string(key, key + kResultPostfix, keyValue);
		} else {
			AppActivity.dict_set_int(key, kCallResult, 1);
		}

		Utility.instance.hideLoading();
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * Writes CallResult 1, the same code luaCallEvent writes for a null value; no _result entry is
	 * written.
	 */
	public void luaCallEventFail(String key, String keyValue) {
		Utility.instance.hideLoading();
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		AppActivity.dict_set_int(key, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * CallResult -1 sets this outcome apart from the 0 and 1 written by the two methods above.
	 */
	public void luaCallEventCancel(String key) {
		Utility.instance.hideLoading();
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		AppActivity.dict_set_int(key, kCallResult, -1);
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * 从C层字典获取参数值
	 * @param key
	 * @return
	 */
	public String getParm(String key) {
		// The key serves as both table and field name, so a value must be stored at (key, key) to
		// be found.
		String ret = AppActivity.dict_get_string(key, key);
		Log.i(key, "获取参数值： " + ret);
		return ret;
	}

	/*
	 * 事件机制
	 */
	public static final String kResultPostfix = "_result";
	public static final String kparmPostfix = "_parm";
	/**
	 * Used as both table and field name for the name of the event being reported.
	 */
	public static final String kcallEvent = "LuaEventCall";
	public static final String kCallResult = "CallResult";
	// 微信
	public static final String WXAVAILABLE = "isWxAvailable";
	public static final String WXFEED = "SendFeedWx";
	// 图片下载上传
	public static final String kDownLoadImage = "DownloadImage";
	public static final String kDownLoadImage2 = "DownloadImage2";
	public static final String kImageUrl = "ImageUrl";
	public static final String kSaveImageName = "SaveImageName";
	public static final String kImageName = "ImageName";
	public static final String kUploadImage = "UploadImage";
	// 平台登录
	public static final String kSinaLogin = "SinaLogin";
	public static final String kSinaLogout = "SinaLogout";
	public static final String kRenRenLogin = "RenRenLogin";
	public static final String kRenRenLogout = "RenRenLogout";
	public static final String kPhoneNumLogin = "PhoneNumLogin";
	public static final String kPhoneNumLogout = "PhoneNumLogout";
	public static final String kQQConnectLogin = "QQConnectLogin";
	public static final String kQQConnectLogout = "QQConnectLogout";
	public static final String kGuestZhLogin = "GuestZhLogin";
	public static final String kGuestZwLogin = "GuestZwLogin";
	// 平台分享
	public static final String kSinaShare = "SinaShare";
	public static final String kRenRenShare = "RenRenShare";
	public static final String kQQConnectShare = "QQConnectShare";
	// IAP内购
	public final static String IAPResponseInfo = "IAPResponseInfo";
	public final static String IAPResponseRecord = "IAPResponseRecord";
	public final static String kIapPayInfo = "IAPPayInfo";
	// 二维码开启关闭
	public final static String kOpenZxingView = "kOpenZxingView";
	public final static String kCloseZxingView = "kCloseZxingView";
	// 返回键、菜单键、home键
	public static final String KBackKey = "BackKey";
	public static final String kMenuKey = "MenuKey";
	public static final String KHomeKey = "HomeKey";
	// 音量键
	public static final String kVolumeUpKey = "VolumeUpKey";
	public static final String kVolumeDownKey = "VolumeDownKey";
	// 方向键
	public static final String kUpKey = "UpKey";
	public static final String kDownKey = "DownKey";
	public static final String kLeftKey = "LeftKey";
	public static final String kRightKey = "RightKey";
	// 回车键
	public static final String kEnterKey = "EnterKey";
	public final static String KExit = "Exit";// 退出
	// fb
	public static final String kFBLogin = "FBLogin";
	public static final String kFBLogout = "FBLogout";
	public static final String kFBShare = "FBShare";

	// lua查询订单
	public static final String ksaveCheckOut = "MarketDBManage.saveCheckOutOrder";
	public final static String kcheckout = "checkoutInfo";

	// 版本升级
	public static final String kversionName = "versionName";
	public static final String kversionCode = "versionCode";
	public static final String kupdateVersion = "updateVersion";

	// 设置背景音乐、音效
	public static final String ksetBgMusic = "setBgMusic";
	public static final String ksetBgSound = "setBgSound";
	public static final String kbgMusic__sync = "bgMusic__sync";
	public static final String kbgSound__sync = "bgSound__sync";
	public static final String kVersion_sync = "Version_sync";
	/**
	 * Name of the Lua entry called after each luaCallEvent variant has written its entries.
	 */
	public static final String kLuacallEvent = "event_call";
	public static final String GETGZ = "GetContentFromGZURL";
	public static final String GETGZ_RESPONSE = "GetContentFromGZURLResponse";

	/**
	 * A list is created by the first addEventListener for its key and stays, possibly empty, after
	 * its last listener is removed; only removeEventListeners drops the entry.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();

	/**
	 * Duplicates are kept, so adding the same func twice makes it run twice per event.
	 */
	public void addEventListener(Integer event, EventFunc func) {
		ArrayList<EventFunc> event_list = mEventMap.get(event);
		if (event_list == null) {
			event_list = new ArrayList<EventFunc>();
			mEventMap.put(event, event_list);
		}
		event_list.add(func);
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a func added twice needs two calls.
	 */
	public void removeEventListener(Integer event, EventFunc func) {
		ArrayList<EventFunc> event_list = mEventMap.get(event);
		if (event_list != null) {
			event_list.remove(func);
		}
	}

	/**
	 * Drops the whole list for the code, so every listener on it stops at once.
	 */
	public void removeEventListeners(Integer event) {
		ArrayList<EventFunc> event_list = mEventMap.get(event);
		if (event_list != null) {
			mEventMap.remove(event);
		}
	}

	public void addEventListener(String event_string, EventFunc func) {
		ArrayList<EventFunc> event_list = mStringEventMap.get(event_string);
		if (event_list == null) {
			event_list = new ArrayList<EventFunc>();
			mStringEventMap.put(event_string, event_list);
		}
		event_list.add(func);
	}

	public void removeEventListener(String event_string, EventFunc func) {
		ArrayList<EventFunc> event_list = mStringEventMap.get(event_string);
		if (event_list != null) {
			event_list.remove(func);
		}
	}

	public void removeEventListeners(String event_string) {
		ArrayList<EventFunc> event_list = mStringEventMap.get(event_string);
		if (event_list != null) {
			mStringEventMap.remove(event_string);
		}
	}

	/**
	 * Callback run by handle and handleEvent; o is whatever the caller passed, a Bundle for string
	 * events that come through HANDMACHINE_STRING.
	 */
	public interface EventFunc {
		public void run(Object o);
	}

	// //////////////////////////////////////////////////////
	// 平台交互
	// //////////////////////////////////////////////////////
	public static final int HANDMACHINE = 100;
	public static final int HANDMACHINE_STRING = 101;

	public final static int BACK_KEY = 4;
	public final static int CENTER_KEY = 23;
	public final static int DOWN_KEY = 20;
	public final static int ENTER_KEY = 66;
	public final static int HOME_KEY = 411;
	public final static int LEFT_KEY = 21;
	public final static int MENU_KEY = 82;
	public final static int RIGHT_KEY = 22;
	public final static int TOP_KEY = 19;
	public static final int VOLUME_UP_KEY = 24;
	public static final int VOLUME_DOWN_KEY = 25;
	public final static int TV_HOME_KEY = 3;

	public final static int HANDLER_EXIT = 412;// 退出应用
	public final static int VERSION = 510;// 获取版本信息
	public final static int UPDATEVERSION = 511;// 版本升级
	// 设置背景音乐、音效
	public final static int SETMUSIC = 610;
	public final static int SETSOUND = 611;
	// lua调用java上传、下载
	public static final int HANDLER_SAVE_IMAGE = 810;
	public static final int HANDLER_DOWNLOAD_IMAGE = 811;
	public static final int HANDLER_UPLOAD_IMAGE = 812;
	public static final int HANDLER_GETGZ = 813;
	public static final int HANDLER_DOWNLOAD_IMAGE2 = 814;
	// 新浪微博登录
	public static final int HANDLER_SINA_LOGIN = 120;
	public static final int HANDLER_SINA_LOGOUT = 121;
	public static final int HANDLER_SINA_RELOGIN = 122;
	public static final int HANDLER_SINA_LOGINWEB = 123;
	// 人人网登录
	public static final int HANDLER_RENRNE_LOGIN = 131;
	public static final int HANDLER_RENRNE_LOGOUT = 132;
	// 游客登录
	public static final int GUESTZH_LOGIN = 160;
	// 推送通知
	public static final int HANDLER_START_NOTIFICATION = 200;
	public static final int HANDLER_CANCEL_NOTIFICATION = 201;
	public static final int HANDLER_START_NOTIFICATION_EXITAPP = 202;
	public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 203;
	// 手机号登录登出
	public static final int HANDLER_PHONENUM_LOGIN = 206;
	public static final int HANDLER_PHONENUM_LOGOUT = 207;
	// QQ登录(qq互联)
	public static final int HANDLER_QQ_LOGIN = 150;
	public static final int HANDLER_QQ_LOGOUT = 151;
	// 微信分享、支付
	public static final int HANDLER_WX_SHARE = 142;
	public static final int HANDLER_WX_PAY = 145;
	public static final int HANDLER_WX_AVAILABLE = 143;// 判断是否安装了微信
	// 手机QQ
	public static final int HANDLER_PHONE_QQ_PAY = 215;
	public static final int HANDLER_WO_PAY = 144;
	// APP
	public static final int HANDLER_APP_PAUSE = 1001;
	public static final int HANDLER_APP_RESUME = 1002;
	public static final int HANDLER_APP_ACTIVITYRESULT = 1003;
	public static final int HANDLER_APP_DESTROY = 1004;
	public static final int HANDLER_EXIT_APP = 1005;
	public static final int HANDLER_ONRESUME_APP = 1006;
	public static final int HANDLER_ONLOGINSUCCESS = 1007;
	public static final int HANDLER_APP_TELECOMPAYRESULT = 1008;
	// cmcc
	public static final int HANDLER_CMCC_PAY = 31;
	// 电信
	public static final int HANDLER_TELECOM_PAY = 193;
	// 华建支付
	public static final int HANDLER_HUAJIAN_PAY = 191;
	// mobile
	public static final int HANDLER_MOBILE_PAY = 190;
	public static final int HANDLER_FMM_PAY = 195;
	public final static int HANDLER_MO9_PAY = 188;

	// egame
	public static final int HANDLER_EGAME_PAY = 34;
	// 支付宝解决方案
	public static final int HANDLER_ALIX_PAY = 181;
	public static final int HANDLER_ALIX_PAY_SIMPLE = 180;
	public static final int HANDLER_ALIX_PAY_SIMPLE_STANDARD = 179;// 标准
	public static final int HANDLER_ALIX_PAY_SMART = 182;// 智能
	// 银联支付
	public static final int HANDLER_UNION_PAY = 185;
	// Ten PAY
	public static final int HANDLER_TEN_PAY = 187;
	// 联通粉Q
	public static final int HANDLER_LIANTONG_LUOMA_PAY = 216;
	public static final int HANDLER_LIANTONG_LUOMA_PAY2 = 217;
	// 电信粉Q
	public static final int HANDLER_TELE_LUOMA_PAY = 214;
	// 支付宝
	public static final int HANDLER_ALI_PAY = 251;
	public static final int HANDLER_HISENSE_PAY = 250;
	public static final int HANDLER_MM_PAY = 194;
	public static final int HANDLER_MMSMS_PAY = 213;
	public static final int HANDLER_LUOMA_PAY = 196;
	public static final int HANDLER_ALI_PAY_SIMPLE_BACK = 197;
	
	
	//-----优亿支付------
	public static final int HANDLER_YOUJOY_PAY = 252;
	//----海尔支付-------
	public static final int HANDLER_HAIER_PAY = 253;
	
	//-----Home机支付------
	public static final int HANDLER_HOME_PAY = 254;
	
	//-----酷开支付------
	public static final int HANDLER_KUKAI_PAY = 255;
	
	//------小米登录---------
	public final static int HANDLER_XIAOMI_LOGIN = 256;
	
}
