/*
 * Sends a single payment SMS built from a JSON order and reports the outcome to the handler given
 * at construction. startPay parses the order into the orderid, pmode and proom fields, then
 * sendSMS hands the text to SmsUtil. The callback reads those same fields later, so a second
 * startPay before the first callback arrives overwrites what that callback reports. Each outcome
 * posts a Message whose what is 5, 3 or 2, then clears orderid.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class LiantongLuomaPay {

    public Activity mActivity = null;
    private Handler mHandler;
    String orderid = null;
    int pmode;
    int proom;

    public LiantongLuomaPay(Handler handler) {
        this.mHandler = handler;
        // The activity is captured once here, so a later change to AppActivity.mActivity is not
        // seen by this object.
        this.mActivity = AppActivity.mActivity;
    }

    public void startPay(String data) {

        try {
            // Any missing key or bad JSON throws into the catch below, which only prints the
            // trace: no SMS goes out and the handler gets no message. orderid is assigned first,
            // so a failure on a later key leaves it set.
            JSONObject jsonResult = new JSONObject(data);
            orderid = jsonResult.getString("porder");

            String PayCommand = jsonResult.getString("PayCommand");
            String KeyWords = jsonResult.getString("KeyWords");
            String address = jsonResult.getString("address");
            // The three parts are joined with no separator, e.g. PayCommand "A", KeyWords "B" and
            // porder "77" give "AB77".
            String msg = PayCommand + KeyWords + orderid;
            System.out.println("联通裸码  发送短信--------------" + msg);
            pmode = jsonResult.getInt("pmode");
            proom = jsonResult.getInt("proom");
            sendSMS(msg, address);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送短信
    public void sendSMS(final String msg, final String address) {
        SmsUtil.sendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {

            @Override
            public void sendSuccesfully() {

                // The null check plus the reset after posting means a repeated success callback
                // for the same order posts only once.
                if (orderid != null) {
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
            }

            @Override
            public void sendCancel() {
                // Unlike success, cancel posts without checking orderid, so its bundle may carry
                // null if an earlier callback already cleared it.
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
    }

}
