/*
 * Sends one payment SMS for a JSON order and relays the send result to a handler, with the same
 * field sharing and Message scheme as LiantongLuomaPay but a different text layout and key names
 * (payCode, keyWords, time). startPay fills orderid, pmode and proom and calls sendSMS. The
 * SmsUtil callback later reads those fields, posts a Message with what 5, 3 or 2, and sets orderid
 * back to null.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class LiantongLuomaPay2 {

    public Activity mActivity = null;
    private Handler mHandler;
    String orderid = null;
    int pmode;
    int proom;

    public LiantongLuomaPay2(Handler handler) {
        this.mHandler = handler;
        this.mActivity = AppActivity.mActivity;
    }

    public void startPay(String data) {

        try {
            JSONObject jsonResult = new JSONObject(data);
            // A missing key or malformed JSON lands in the catch, which only prints, so no SMS
            // goes out and the handler hears nothing.
            orderid = jsonResult.getString("porder");

            String consumeCode = jsonResult.getString("payCode");
            String keyWords = jsonResult.getString("keyWords");
            String time = jsonResult.getString("time");
            String address = jsonResult.getString("address");
            // Fields are joined with '&', and keyWords plus orderid appears twice, e.g. payCode
            // "P", time "T", keyWords "K" and porder "9" give "P&T&K9&K9".
            String msg = consumeCode + "&" + time + "&" + keyWords +orderid +"&"+keyWords +orderid;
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

                // Success posts only while orderid is non-null and then clears it, so one order
                // yields at most one success message.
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
                Message msg = new Message();
                msg.what = 3;
                Bundle mbundle = new Bundle();
                // Cancel and failure do not check orderid, so after an earlier callback has
                // cleared it they post a null orderid.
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
