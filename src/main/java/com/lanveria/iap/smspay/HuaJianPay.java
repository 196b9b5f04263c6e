package com.lanveria.iap.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class HuaJianPay {

	private int pmode;
	private int proom;
	private String orderid;
	private String smsTx;
	private String pPhone;
	private Handler mHandler;

	public HuaJianPay(Handler handler) {
		mHandler = handler;
	}

	public void smsPay(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getInt("pmode");
			proom = jsonResult.getInt("proom");
			String order = orderid;
			int len = orderid.length();
			if (len > 10) {
				order = orderid.substring(len - 10, len);
			}
			String code = jsonResult.getString("code");
			final String phone = jsonResult.getString("phone");
			final String pamount = jsonResult.getString("pamount");
			final String pname = jsonResult.getString("pname");
			pPhone = jsonResult.getString("pPhone");
			StringBuffer buffer = new StringBuffer();
			buffer.append(code);
			buffer.append(order);
			smsTx = buffer.toString();
			String okText = UtilTool.getMsg(AppGame.GetString("okBut"));// 确定
			String cancelText = UtilTool.getMsg(AppGame.GetString("cancelBut"));// 取消
			String message = String.format(
					UtilTool.getMsg(AppGame.GetString("cmccsms_tips")),
					pamount, pname);
			AppActivity.mActivity.showDialog("", message, okText, new Runnable() {
				@Override
				public void run() {
					sendSMS(smsTx, phone);
				}
			}, null, cancelText, new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(3);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendSMS(String msg, String address) {
		SmsUtil.sendSms(AppGame.mActivity, address, msg, new SmsUtil.SendSmsCallBack() {
			@Override
			public void sendSuccesfully() {
				if (orderid != null) {
					Message message = new Message();
					message.what = 5;
					Bundle mbundle = new Bundle();
					mbundle.putString("orderid", orderid);
					mbundle.putInt("pmode", pmode);
					if(pPhone==null){
				    	pPhone = "400-000-0000";
				    }
				    mbundle.putString("pPhone", pPhone);
					mbundle.putInt("proom", proom);
					message.setData(mbundle);
					mHandler.sendMessage(message);
					orderid = null;
				}
			}

			@Override
			public void sendCancel() {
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
			public void sendFailed() {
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
		});
		IapResponse.instance().onPayRequestSend();
	}
}
