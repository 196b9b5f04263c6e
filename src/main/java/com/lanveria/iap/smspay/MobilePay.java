/*
 * Pays a JSON order by sending its fid as an SMS to a fixed address and relays the result to the
 * handler. smsPay stores orderid, proom and pmode in fields that the SmsUtil callback reads when
 * it posts a Message with what 5, 3 or 2, and each callback clears orderid afterwards.
 */
package com.lanveria.iap.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class MobilePay {

    private String orderid;
    private Handler mHandler;
    private int pmode;
    private int proom;
    private String pPhone;
    private String smsTx;

    public MobilePay(Handler handler) {
        this.mHandler = handler;
    }

    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            // A missing porder, proom, pmode or fid throws into the catch, which only prints; then
            // no SMS goes out and no message is posted.
            orderid = jsonResult.getString("porder");
            proom = jsonResult.getInt("proom");
            pmode = jsonResult.getInt("pmode");

            String fid = jsonResult.getString("fid");

            String address = "1065889920";
            sendSMS(fid, address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送短信
    public void sendSMS(final String msg, final String address) {
        // The activity is read from AppGame at send time rather than stored, so each send uses
        // whatever AppGame.mActivity holds at that moment.
        SmsUtil.sendSms(AppGame.mActivity, address, msg, new SmsUtil.SendSmsCallBack() {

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
                    // smsPay never sets pPhone, so the first success stores and sends the
                    // fallback, and later successes reuse it.
                    mbundle.putString("pPhone", pPhone);
                    message.setData(mbundle);
                    mHandler.sendMessage(message);
                    orderid = null;
                }
            }

            @Override
            public void sendCancel() {
                // Cancel and failure post without checking orderid, so a null orderid is possible
                // after an earlier callback cleared it.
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

        // Called every time sendSMS runs, right after sendSms returns, regardless of the later
        // outcome.
        IapResponse.instance().onPayRequestSend();
    }
}
