package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EgameSmsPay {

	private static EgameSmsPay mInstance = null;
	public Activity mActivity = null;
	public  String orderid = null;
	private int pmode;
	int proom;
	private EgamePayListener feeResultListener = new EgamePayListener() {
		
		@Override
		public void payCancel(Map<String, String> arg0) {
			Message msg = new Message();
			msg.what = 3;
			Bundle mbundle = new Bundle();
			mbundle.putString("orderid", orderid);
		    mbundle.putInt("pmode", pmode);
		    mbundle.putInt("proom", proom);
			msg.setData(mbundle);
			mHandler.sendMessage(msg);
			orderid = null;
		}
		
		@Override
		public void payFailed(Map<String, String> arg0, int arg1) {
			Log.i("LANVERIA", "pay failed arg0 = " + arg0 + " arg1 = " + arg1);
			String messsag = "pay_fail";
			Message msg = new Message();
			msg.what = 2;
			Bundle mbundle = new Bundle();
			mbundle.putString("orderid", orderid);
		    mbundle.putInt("pmode", pmode);
		    mbundle.putInt("proom", proom);
		    mbundle.putString("msg", messsag);
			msg.setData(mbundle);
			mHandler.sendMessage(msg);
			orderid = null;
		}
		
		@Override
		public void paySuccess(Map<String, String> arg0) {
			Log.i("LANVERIA", "pay success...");
			Message message = new Message();
        	message.what = 5;
        	Bundle mbundle = new Bundle();
			mbundle.putString("orderid", orderid);
		    mbundle.putInt("pmode", pmode);
		    mbundle.putInt("proom", proom);
        	message.setData(mbundle);
			mHandler.sendMessage(message);
			orderid = null;
		}
	};
	
	private Handler mHandler;
	public EgameSmsPay(Handler handler){
		mActivity = AppActivity.mActivity;
		mHandler = handler;
		EgamePay.init(AppActivity.mActivity);
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_EGAME_PAY), 
				new HandMachine.EventFunc(){
			@Override
			public void run(Object data) 
			{	
				startPay((String)data);
			}
		});
	}
	
	public void startPay(String data){
		Log.i("LANVERIA", "LANVERIA Test.......egamepay data = " + data);
		try {
			JSONObject jsonResult = new JSONObject(data);
			pmode = jsonResult.getInt("pmode");
			orderid = jsonResult.getString("porder");
			int pamount = Integer.parseInt(jsonResult.getString("pamount"));
			proom = jsonResult.getInt("proom");
			Map<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsPrice", pamount + "");
			payParams.put("cpParams", orderid);
			EgamePay.pay(mActivity, payParams, feeResultListener);
		} catch (Exception e) {
		}
	}
}
