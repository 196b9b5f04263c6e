/*
 * Pays a JSON order by sending the same SMS twice to one address, reporting to the handler given
 * at construction. smsPay validates the order and calls sendSMS; only a successful first send
 * triggers sendSMS2, whose callback posts the final Message with the order fields. Results at the
 * first stage post bare what codes 3 or 2 with no bundle, while second-stage results carry
 * orderid, pmode and proom. orderid, pmode, proom and pPhone are shared fields, so a new smsPay
 * before both sends finish replaces them.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class LuomaPay {

    public Activity mActivity = null;
    private Handler mHandler;
    public String orderid;
    private String pPhone;;
    public int pmode;
    public int proom;

    public LuomaPay(Handler handler) {
        this.mHandler = handler;
        this.mActivity = AppActivity.mActivity;
    }

    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            // Missing keys or bad JSON throw into the catch, which only prints the trace, so in
            // that case the handler gets no message at all.
            orderid = jsonResult.getString("porder");
            pmode = jsonResult.getInt("pmode");
            String consumeCode = jsonResult.getString("consumeCode");
            pPhone = jsonResult.getString("pPhone");
            proom = jsonResult.getInt("proom");
            String address = jsonResult.getString("address");
            if (address != null && !address.equals("") && consumeCode != null
                    && !consumeCode.equals("") && orderid != null
                    && !orderid.equals("")) {
                // The body is consumeCode and orderid joined by '#', e.g. "C1" and "42" give
                // "C1#42".
                sendSMS(consumeCode + "#" + orderid, address);
            } else {
                mHandler.sendEmptyMessage(2); // 支付失败
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 第一次发送短信
    public void sendSMS(final String msg, final String address) {
        SmsUtil.sendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {

            @Override
            public void sendSuccesfully() {
                // The first send's success passes the identical text and address on, so the second
                // SMS repeats the first.
                sendSMS2(msg, address);
            }

            @Override
            public void sendCancel() {
                // First-stage results post an empty message and leave orderid set, since no bundle
                // is built here.
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void sendFailed() {

                mHandler.sendEmptyMessage(2);
            }

        });
    }

    // 第二次发送短信
    public void sendSMS2(final String msg, final String address) {
        SmsUtil.sendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {

            @Override
            public void sendSuccesfully() {

                if (orderid != null) {
                    Message message = new Message();
                    message.what = 5;
                    Bundle mbundle = new Bundle();
                    mbundle.putString("orderid", orderid);
                    mbundle.putInt("pmode", pmode);
                    mbundle.putInt("proom", proom);
                    if (pPhone == null)// 若无此信息，选择默认服务热线
                        pPhone = "400-000-0000";
                    // The fallback is written back into the field, so it stays until the next
                    // smsPay reads pPhone again.
                    mbundle.putString("pPhone", pPhone);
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
        // Runs once sendSms returns, on every call, whatever outcome the callback reports later.
        IapResponse.instance().onPayRequestSend();
    }

}
