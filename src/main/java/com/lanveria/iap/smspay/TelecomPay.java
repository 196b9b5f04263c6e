/*
 * Holds telecom billing settings and the wiring for activity results; startPay only logs the JSON
 * order it receives. addActivityResultListener subscribes to HANDLER_APP_ACTIVITYRESULT. On the
 * first such event, the listener unsubscribes, reads the request and result codes from the intent
 * extras, and passes them with the intent to onActivityResult.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

public class TelecomPay {  
	public Activity mActivity = null;
	private static TelecomPay mInstance = null;
	private Handler mHandler;
	public String pid = null;
	public int pmode;
	public String orderid = null;
	private String ordersn = null;
	
	private String APPCODE = null;   //计费代码
	private String APPID = null;     //应用ID
	private String APSECRET = null;  //应用密钥
	private static String NOTIFY_URL = null; //计费信息通知接口
	private String CHANNELID = "1"; //渠道ID
	private boolean SCREENHORIZONTAL = true; //true代表使用横屏模式
	//测试模式标志
	private boolean TESTFLAG = false;
	private int proom;
	
	private String recvJeson = null;
	private static final int HW_RESUL_SUCCESS = 0;  //计费请求成功
	private static final int HW_RESUL_FAILE = -1; //计费请求失败

	public TelecomPay(Handler handler) {
		mActivity = AppActivity.mActivity;
		mHandler = handler;
	}

	public void startPay(String jsonOrder) {
		Log.i("LANVERIA", "LANVERIA Test...jsonOrder = " + jsonOrder);
	}

	// ==================== 监听返回确认计费结果 =============================//
	// 添加监听activity
	private void addActivityResultListener() {
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				// Unsubscribing first makes the listener fire at most once per registration.
				// removeEventListeners is given only the event id, not this listener.
				removeActivityResultListener();
				Intent intent = (Intent) data;
				// getExtras returns null for an intent with no extras. Bundle.getInt returns 0
				// when "onRequestCode" or "onResultCode" is absent.
				int requestCode = intent.getExtras().getInt("onRequestCode");
				int resultCode = intent.getExtras().getInt("onResultCode");
				onActivityResult(requestCode, resultCode, intent);
			}
		});
	}

	// 移除监听activity
	private void removeActivityResultListener() {
		HandMachine.getHandMachine().removeEventListeners(HandMachine.HANDLER_APP_ACTIVITYRESULT);
	}

	// 计费activity结果回调
	private void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
