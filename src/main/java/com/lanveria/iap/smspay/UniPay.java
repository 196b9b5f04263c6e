/*
 * Connects game orders to the Unicom dcLoader Utils SDK. The constructor stores the handler and
 * the activity, then initPay initializes the SDK with the app ids and the localized company,
 * service phone and app name. smsPay validates the JSON order, sets base info and calls pay with
 * the last 24 characters of porder. The SDK reports to PayResultListener, which maps pFlag to
 * SMS_PAY_* messages. Those messages take orderid, pmode and proom from fields that smsPay sets,
 * so each result is tagged with the most recent order.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;

public class UniPay
{
    public Activity mActivity = null;	
    public int pmode;
    public int proom;
    public String orderid = null;
    private Handler mHandler;
    public UniPay(Handler handler){
    	mHandler = handler;
    	mActivity = AppActivity.mActivity;
        initPay();
    }

    private final static String woAppid = "YOUR_WO_APPID"; //游戏id
    private final static String woCpid = "YOUR_WO_CPID"; //商家id
    private final static String woCpcode = "YOUR_WO_CPCODE"; //cpcode

    /**
     * pFlag 1 maps to success and 3 to cancel. pFlag 2 maps to failure with pDesc as the reason
     * when pDesc is non-empty, and any other value maps to failure with "pay_fail".
     */
    public class PayResultListener implements Utils.UnipayPayResultListener
    {
        @Override
        public void PayResult(String pProvinceID, int pFlag, int pResultID,
                 String pDesc)
	    {
    	 	Message msg = new Message();
    	 	String errorStr = "pay_fail";	  
			// The bundle reads the fields when the callback runs, not when pay was called.
			Bundle mbundle = new Bundle();
			mbundle.putString("orderid", orderid);
			mbundle.putInt("proom", proom);
			mbundle.putInt("pmode", pmode);
	        switch (pFlag) {
	        case 1:
	        	msg.what = SmsPay.SMS_PAY_SUCC;
	        	msg.setData(mbundle);
	    		mHandler.sendMessage(msg);
	            break;
	        case 2:	            
	        if(pDesc != null && !pDesc.equals("")) {
	        	errorStr = pDesc;
	        	// pDesc is shown here, and SmsPay then shows its own pay_fail dialog for the same
	        	// message, so the player sees two dialogs.
	        	BaseDialog.showMessage(pDesc);
			}
	        msg.what = SmsPay.SMS_PAY_FIALE;
	        mbundle.putString("msg", errorStr);
			msg.setData(mbundle);
			mHandler.sendMessage(msg);
	            break;
	        case 3:
	        	msg.what = SmsPay.SMS_PAY_CANCEL;
	        	msg.setData(mbundle);
	    		mHandler.sendMessage(msg);
	            break;
	        default:
	        	msg.what = SmsPay.SMS_PAY_FIALE;
	        	mbundle.putString("msg", errorStr);
				msg.setData(mbundle);
				mHandler.sendMessage(msg);
	            break;
	        }
	   }
    }
    
    public void initPay(){
    	// Each string resolves through AppGame.GetString, then UtilTool.getMsg, and is passed to
    	// the SDK for its own display.
    	String company = UtilTool.getMsg(AppGame.GetString("company"));
		String phone = UtilTool.getMsg(AppGame.GetString("service_tel"));
		String game = UtilTool.getMsg(AppGame.GetString("app_name"));
        Utils.getInstances().init(mActivity, woAppid, woCpcode, woCpid,company,phone,game,new PayResultListener());
    }

    public void smsPay(String jsonOrder){
    	try{
    		JSONObject jsonResult = new JSONObject(jsonOrder);
    		orderid = jsonResult.getString("porder");
    		pmode = jsonResult.getInt("pmode");
    		proom = jsonResult.getInt("proom");
    		String vacCode = jsonResult.getString("vacCode");
    		String customCode = jsonResult.getString("customCode");
    		String payResult = jsonResult.getString("payResult");
    		String pname = jsonResult.getString("pname");
    		String pamount = jsonResult.getString("pamount");
    		String uid = jsonResult.getString("uid");
    		String uniOrder = "";
    		// customCode is not part of this check. A key missing from the JSON already threw
    		// inside getString, and the catch below swallows it without posting any message.
    		if(orderid != null && !orderid.equals("") && 
    				vacCode != null && !vacCode.equals("") &&
    				payResult != null && !payResult.equals("") &&
    				pname != null && !pname.equals("") &&
    				pamount != null && !pamount.equals("") &&
    				uid != null && !uid.equals("") ) {
    			// A porder shorter than 24 characters only shows a dialog; the SDK is not called
    			// and SmsPay receives no message.
    			if (orderid.length() < 24) {
    				BaseDialog.showMessage("您的订单号格式错误");
				}else{
					// 取订单号末尾24位作为联通订单号
					uniOrder = orderid.substring(orderid.length() - 24);
					// payResult is passed to setBaseInfo before every pay, so each order can set
					// its own value.
					Utils.getInstances().setBaseInfo(mActivity, true, false,payResult);
					Utils.getInstances().pay(mActivity, vacCode, customCode,pname, pamount, uniOrder, uid, Utils.VacMode.single,new PayResultListener());
				}
			}else{
				// A validation failure only shows this dialog; no result message reaches SmsPay.
				BaseDialog.showMessage("您的支付参数错误");
			}

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
