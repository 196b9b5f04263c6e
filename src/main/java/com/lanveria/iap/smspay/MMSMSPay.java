/*
 * Wraps a purchase SDK as a process-wide singleton: the first getInstance call builds it with that
 * call's handler and initializes the SDK, and later calls reuse it and ignore their handler. pay
 * reads an order from JSON and, once the SDK reports init finished, places the order with the
 * shared listener. onBillingFinish then maps the result code to a Message of what 1, 3 or 2
 * carrying the stored order fields. hasInit is set only by onInitFinish, so pay calls that arrive
 * earlier re-run initialization instead of ordering.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

public class MMSMSPay {

    private String mOrderid;
    private int mPmode;
    private int mProom;
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";

    private static MMSMSPay sInstance = null;
    public static final String TAG = MMSMSPay.class.getSimpleName();

    private Purchase mSmsPurchase = null;
    private Activity mActivity = null;
    private boolean hasInit = false;
    private Handler mHandler;

    /**
     * Not synchronized; the handler argument matters only on the call that creates the instance.
     */
    public static MMSMSPay getInstance(Handler handler) {
        if (sInstance == null) {
            sInstance = new MMSMSPay(handler);
        }
        return sInstance;
    }

    private MMSMSPay(Handler handler) {
        this.mHandler = handler;
        this.mActivity = AppActivity.mActivity;
        // mSmsPurchaseListener is a field initializer, and Java runs those before the constructor
        // body, so the listener is already non-null when init receives it.
        initializePay();
    }

    private void initializePay() {
        // Runs while no Purchase is held or init has not finished, so repeated calls before
        // onInitFinish call setAppInfo and init again.
        if (mSmsPurchase == null || hasInit == false) {
            mSmsPurchase = Purchase.getInstance();
            try {
                mSmsPurchase.setAppInfo(APPID, APPKEY);
                mSmsPurchase.init(mActivity, mSmsPurchaseListener);
            } catch (Exception e1) {
                // An SDK exception is only printed; hasInit stays false, so the next pay tries
                // initialization again.
                e1.printStackTrace();
            }
        }
    }

    public void pay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            mPmode = jsonResult.getInt("pmode");
            // proom is optional; when absent, mProom keeps the value from an earlier order, or 0
            // for the first.
            if (jsonResult.has("proom")) {
                mProom = jsonResult.getInt("proom");
            }
            mOrderid = jsonResult.getString("porder");
            String mPaycode = jsonResult.getString("consumeCode");
            // 订单号作为cp透传参数传给计费SDK
            if (mOrderid != null && !mOrderid.equals("") && mPaycode != null
                    && !mPaycode.equals("")) {
                if (hasInit) {
                    mSmsPurchase.order(mActivity, mPaycode, 1, mOrderid, false,
                            mSmsPurchaseListener);
                } else {
                    Log.d(TAG, "Init not finish,");
                    // This call places no order and posts nothing; the order is only placed by a
                    // later pay call after init finishes.
                    initializePay();
                }
            } else {
                // Empty porder or consumeCode posts what 2 with no bundle; missing keys instead
                // throw and post nothing.
                mHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnPurchaseListener mSmsPurchaseListener = new OnPurchaseListener() {

        @Override
        public void onAfterApply() {
        }

        @Override
        public void onAfterDownload() {
        }

        @Override
        public void onBeforeApply() {
        }

        @Override
        public void onBeforeDownload() {
        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            Log.d(TAG, "billing finish, status code = " + code);
            String result = "订购结果：订购成功";
            // Codes 102, 104 and 1001 take the success path with what 1, 401 posts what 3, and
            // every other code posts what 2.
            switch (code) {
            case 102:
            case 104:
            case 1001:
                // With a null map the success branch posts nothing and leaves mOrderid set.
                if (arg1 != null) {
                    String leftdays = (String) arg1
                            .get("LeftDay");
                    if (leftdays != null && leftdays.trim().length() != 0)
                        result += ",剩余时间 ： " + leftdays;

                    String orderID = (String) arg1
                            .get("OrderId");
                    if (orderID != null && orderID.trim().length() != 0)
                        result += ",OrderID ： " + orderID;

                    String paycode = (String) arg1
                            .get("Paycode");
                    if (paycode != null && paycode.trim().length() != 0)
                        result += ",Paycode:" + paycode;

                    String tradeID = (String) arg1
                            .get("TradeID");
                    if (tradeID != null && tradeID.trim().length() != 0)
                        result += ",tradeID:" + tradeID;

                    String ordertype = (String) arg1
                            .get("OrderType");
                    if (tradeID != null && tradeID.trim().length() != 0)
                        result += ",ORDERTYPE:" + ordertype;

                    // The bundle uses the order fields saved by pay, not the OrderId read from the
                    // map.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle mbundle = new Bundle();
                    mbundle.putString("orderid", mOrderid);
                    mbundle.putInt("pmode", mPmode);
                    mbundle.putInt("proom", mProom);
                    msg.setData(mbundle);
                    mHandler.sendMessage(msg);
                    mOrderid = null;
                }
                break;
            case 401:
                Message msg = new Message();
                msg.what = 3;
                Bundle mbundle = new Bundle();
                mbundle.putString("orderid", mOrderid);
                mbundle.putInt("pmode", mPmode);
                mbundle.putInt("proom", mProom);
                msg.setData(mbundle);
                mHandler.sendMessage(msg);
                mOrderid = null;
                break;
            default:
                // The msg sent here is always the text "401", whatever code arrived; the actual
                // code appears only in the log line above.
                String messsag = Integer.toString(401);

                Message msg1 = new Message();
                msg1.what = 2;
                Bundle mbundle1 = new Bundle();
                mbundle1.putString("orderid", mOrderid);
                mbundle1.putInt("pmode", mPmode);
                mbundle1.putInt("proom", mProom);
                mbundle1.putString("msg", messsag);
                msg1.setData(mbundle1);
                mHandler.sendMessage(msg1);
                mOrderid = null;
                break;
            }

        }

        @Override
        public void onInitFinish(int code) {
            Log.d(TAG, "Init finish, status code = " + code);
            // Set whatever the status code is, so pay starts ordering after any init result.
            hasInit = true;
        }

        @Override
        public void onQueryFinish(int arg0, HashMap arg1) {
            Log.d(TAG, "Init onQueryFinish, status code = " + arg0);
        }

        @Override
        public void onUnsubscribeFinish(int arg0) {
            Log.d(TAG, "Init onUnsubscribeFinish, status code = " + arg0);
        }

    };
}
