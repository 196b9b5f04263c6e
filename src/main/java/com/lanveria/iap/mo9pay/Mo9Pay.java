/*
 * Starts a MktPayment activity for an order that arrives as JSON through a HandMachine event and
 * turns its result into an IapResponse report and a message. startPay stores orderid, pid and
 * pmode, then mo9Pay registers a one-shot activity-result listener before launching MktPayment.
 * When the result event arrives, the listener removes itself and passes onResultCode to
 * prosPayResult, which posts a success, cancel or failure message to mHandler.
 */
package com.lanveria.iap.mo9pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import org.json.JSONObject;

public class Mo9Pay {
	private static final int MO_RESUL_SUCCESS = 1;
	private static final int MO_RESUL_FAILE = 2;
	private static final int MO_RESUL_CANCEL = 3;
	
	/**
	 * Codes checked by prosPayResult: 10 is the only success and 0 a cancel; every other value
	 * counts as a failure.
	 */
	public static final int RESULT_CODE_CANCEL=0;
	public static final int RESULT_CODE_MODREDIT=10;
	
	
	public static Mo9Pay mInstance = null;
	public Activity mActivity = null;
	
	public int pmode;
	public String pid = null;
	public String orderid = null;
	
	

	private Mo9Pay() {
		mActivity = com.lanveria.made.AppActivity.mActivity;
	}

	public static Mo9Pay instance() {
		if (mInstance == null) {
			mInstance = new Mo9Pay();
		}
		return mInstance;
	}
	
	public void init() {
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_MO9_PAY), new HandMachine.EventFunc() {

			@Override
			public void run(Object param) {
				startPay((String)param);
			}
		});
	}

	/**
	 * Runs on the Looper that was current when the singleton was built; orderid and pmode are read
	 * at handling time, so they belong to the latest startPay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MO_RESUL_SUCCESS: {
				// 显示确认内容
				IapResponse.instance().savePayInfo(1, orderid);
				// 返回支付信息回调
				IapResponse.instance().onPayResponse("P", orderid, "", 0, pmode);

				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
				}
			break;
				
			case MO_RESUL_FAILE: {
				int paycode= msg.getData().getInt("PayErrorCode");
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderid,pmode, Integer.toString(paycode));
			}
			break;
			
			
			case MO_RESUL_CANCEL :{
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C",orderid, pmode);
			}
			
			break;
			
			default:
			break;
			}
		}
	};
	
	protected void prosPayResult(int data) {
		if(data==RESULT_CODE_MODREDIT){
			
			// Type 1 is MO_RESUL_SUCCESS; no Bundle is attached because the success branch reads
			// no error code.
			mHandler.sendEmptyMessage(1);
		}else if (data==RESULT_CODE_CANCEL) {
			
			Message message=new Message();
			message.what=MO_RESUL_CANCEL;
			Bundle mbundle=new Bundle();
			mbundle.putInt("PayErrorCode", data);
			message.setData(mbundle);
			
			mHandler.sendMessage(message);
			
		}else {
			
			Message message=new Message();
			message.what=MO_RESUL_FAILE;
			Bundle mbundle=new Bundle();
			// The raw code travels in the Bundle so the failure branch can report it; a result of
			// 5 is reported as "5".
			mbundle.putInt("PayErrorCode", data);
			message.setData(mbundle);
			
			mHandler.sendMessage(message);
		}
	}




	/**
	 * A JSON error, including a missing key, is printed and no payment starts; fields parsed
	 * before the error keep their new values.
	 */
	public void startPay(String jsonOrder) {
		try {
			JSONObject jsonResult = new JSONObject(jsonOrder);
			orderid = jsonResult.getString("porder");
			pid = jsonResult.getString("pid"); // 商品代号
			String url = jsonResult.getString("url"); // 易填码接口位址
			pmode = jsonResult.getInt("pmode");
			mo9Pay(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mo9Pay(String url) {

		// Registered before the activity starts, so the result event is already heard when it
		// arrives.
		onAddListen();
		
		MktPluginSetting pluginSetting = new MktPluginSetting(url); // 易填码接口位址
		Intent intent = new Intent();
		intent.setClass(mActivity, MktPayment.class);
		intent.putExtra("mokredit_android", pluginSetting);
		// The outcome comes back through the HANDLER_APP_ACTIVITYRESULT event that onAddListen
		// registered, not through this call.
		mActivity.startActivityForResult(intent, 1003);
	}

	/**
	 * 
	 * 监听 易付码的返回值
	 */

	private void onAddListen() {
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_APP_ACTIVITYRESULT), new HandMachine.EventFunc() {
			
			@Override
			public void run(Object param) {
				// 得到结果后，remove掉这个监听器，
				// 避免在未注销此监听前重复处理支付结果。

				HandMachine.getHandMachine().removeEventListeners(Integer.valueOf(HandMachine.HANDLER_APP_ACTIVITYRESULT));
				
				//下面进行onActivityResult相关的取值动作。
				Intent data=(Intent)param;
				int onRequestCode = data.getExtras().getInt("onRequestCode");  //requestCode，源头传過来的requestCode
				int onResultCode  = data.getExtras().getInt("onResultCode");   //回传的Result_Code 由MKTPayment调过来。
				// Only the result code decides the outcome; if the extras lack onResultCode,
				// getInt yields 0 and the payment is treated as cancelled.
				prosPayResult(onResultCode);
				
			}
		});
	}

}
