/*
 * Pays by sending one SMS. startPay parses the JSON order, builds the text as channel +
 * consumeCode + porder, and sends it to the given address through SmsUtil. The send callbacks turn
 * the outcome into SMS_PAY_REPORT, SMS_PAY_CANCEL or SMS_PAY_FIALE messages on the handler
 * supplied by SmsPay. The orderid, pmode and proom fields carry the order from startPay to those
 * callbacks, and every callback clears orderid.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class TeleLuomaPay {
	public Activity mActivity = null;
	String orderid = null;
	int pmode;
	int proom;
	private Handler mHandler;

	//===== 构造函数 =====
	public TeleLuomaPay(Handler handler){
		mHandler = handler;
		// The activity is read once, at construction, and used later to send the SMS.
		mActivity = AppActivity.mActivity;
	}
	
	//===== 启动计费程序 =====
	public void startPay(String data){
		// A missing key or a non-integer pmode/proom throws; the exception is only printed, so no
		// SMS is sent and SmsPay never receives a message for this order.
		try{
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			String consumeCode = jsonResult.getString("consumeCode");
			String address = jsonResult.getString("address");
			String channel = jsonResult.getString("channel");
			
			// For example, channel "A", consumeCode "01" and porder "99" produce the SMS text
			// "A0199".
			String msg = channel + consumeCode + orderid;
			pmode = jsonResult.getInt("pmode");
			proom = jsonResult.getInt("proom");
			
			sendSMS(msg, address);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//===== 发送短信 =====
	public void sendSMS(String msg, String address){
		SmsUtil.sendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {

			@Override
			public void sendSuccesfully() {
				// The null check, together with clearing orderid afterwards, lets success post at
				// most once per order. The cancel and failure callbacks post without this check.
				if (orderid != null) {
					Message message = new Message();
					// A successful send is reported as SMS_PAY_REPORT rather than SMS_PAY_SUCC, so
					// SmsPay shows the SMS-sent dialog.
					message.what = SmsPay.SMS_PAY_REPORT;
					Bundle mbundle = new Bundle();
					mbundle.putString("orderid", orderid);
					mbundle.putInt("pmode", pmode);
					mbundle.putInt("proom", proom);
					message.setData(mbundle);
					mHandler.sendMessage(message);
					orderid = null;
				}
			}

			@Override
			public void sendCancel() {
				Message msg = new Message();
				msg.what = SmsPay.SMS_PAY_CANCEL;
				Bundle mbundle = new Bundle();
				mbundle.putString("orderid", orderid);
				mbundle.putInt("pmode", pmode);
				mbundle.putInt("proom", proom);
				msg.setData(mbundle);
				mHandler.sendMessage(msg);
				orderid = null;
			}

			@Override
			public void sendFailed() {
				// Failure always carries the fixed reason "pay_fail"; SmsUtil supplies no detail
				// here.
				String messsag = "pay_fail";
				Message msg = new Message();
				msg.what = SmsPay.SMS_PAY_FIALE;
				Bundle mbundle = new Bundle();
				mbundle.putString("orderid", orderid);
				mbundle.putInt("pmode", pmode);
				mbundle.putInt("proom", proom);
				mbundle.putString("msg", messsag);
				msg.setData(mbundle);
				mHandler.sendMessage(msg);
				orderid = null;
			}
			
		});
	}

}
