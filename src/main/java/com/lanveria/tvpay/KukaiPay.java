/*
 * Turns a payment event from HandMachine into a CcApi purchase. init() must run first: it
 * subscribes toPay to HANDLER_KUKAI_PAY and creates the CcApi client that toPay uses. toPay reads
 * the order from a JSON string into fields, copies them into an OrderData and starts the purchase.
 * The result is only shown to the user as a toast.
 */
package com.lanveria.tvpay;

import android.widget.Toast;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;

import org.json.JSONException;
import org.json.JSONObject;

public class KukaiPay {
	private CcApi ccapi;
	private String orderId;
	private int pamount;
	private String uid;
	private String pname;
	private String notify_url;
	private int balance;
	public static KukaiPay mInstance=null;
	/**
	 * Lazily created and not synchronized.
	 */
	public static KukaiPay instance(){
		if(mInstance==null)
			mInstance = new KukaiPay();
		return mInstance;
	}
	public void init(){
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_KUKAI_PAY),
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						// The event payload must be a JSON string; any other type throws
						// ClassCastException here.
						toPay((String) data);
					}
				});
		System.out.println("********************java kukai sdk init********************");
		ccapi = new CcApi(AppActivity.mActivity);
	}
	
	public void toPay(String data){
		System.out.println("java kukai toPay data == ");
		System.out.println(data);
		try {
            JSONObject jsonResult = new JSONObject(data);
            // A missing key or a value of the wrong type throws JSONException, which is caught
            // below, so no purchase is started.
            orderId = jsonResult.getString("porder");// 订单号
            pamount = jsonResult.getInt("pamount");// 金额
            uid = jsonResult.getString("uid");// uid
            pname= jsonResult.getString("pname");// 商品信息
            notify_url= jsonResult.getString("notify_url");// url 通信url
            OrderData orderData = new OrderData();
            orderData.setappcode("YOUR_APP_CODE");          //appcode
            orderData.setProductName(pname);      //游戏中商品名
            orderData.setProductType("虚拟");      //商品类型
            orderData.setSpecialType(notify_url);   //业务透传参数
            orderData.setTradeId(orderId);       //订单号
            orderData.setamount(pamount*1.0);           //金额
                                                   
            CcApi.PurchaseCallBack pBcallback = new CcApi.PurchaseCallBack() {
                @Override
                public void pBack(int resultstatus, String TradeId, String useLever, String Msg, double rebackbalance,
                        String payWay) {
                    // Status 0 reads as success, 1 as failure, and anything else as an error.
                    String ss = resultstatus==0?"成功":(resultstatus==1)?"失败":"异常";
                    Toast.makeText(AppActivity.mActivity, "支付："+ss+"\n订单号："+TradeId+"\n返回信息："+Msg+"\n用户等级："+useLever+"\n账户余额："+rebackbalance+"\n支付方式："+payWay, Toast.LENGTH_LONG).show();
                }
            };
            ccapi.purchase(orderData, pBcallback);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
	}

}
