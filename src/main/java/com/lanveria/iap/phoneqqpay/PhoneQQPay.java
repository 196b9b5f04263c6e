package com.lanveria.iap.phoneqqpay;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.lanveria.util.BaseDialog;
import com.tenpay.paybyqq.Tenpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手Q支付
 **/
public class PhoneQQPay {
	private static final int QQ_RESUL_SUCCESS = 1;
	private static final int QQ_RESUL_FAILE = 2;
	private static final int QQ_RESUL_CANCEL = 3;
	public static final int RESULT_CODE_CANCEL = 0;
	public static final int RESULT_CODE_MODREDIT = -1;
	public static PhoneQQPay mInstance	= null;
	String token_id;
	public  boolean isToPay = true;
	public  String orderid = null;
	public int pmode;
	public static PhoneQQPay instance()
	{
		if(mInstance==null)
			mInstance = new PhoneQQPay();
		return mInstance;
	}
	
	public void init()
	{
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_PHONE_QQ_PAY), 
				new HandMachine.EventFunc(){
			@Override
			public void run(Object data) {
				startPay((String)data);
			}
		});
	}
	
	public void startPay(String data)
	{
		if(!isToPay) return;
		try {
			JSONObject jsonResult = new JSONObject(data);
			token_id = jsonResult.getString("tokenid");

			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getInt("pmode");
			if (token_id != null  && token_id.length()>=32) {
				Tenpay.startQQPay(AppActivity.mActivity.getApplicationContext(), token_id);
			} else {
				System.out.print("手机QQ支付   token_id is null ---------");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断手机QQ版本
	 */
	public void checkIsToPay(){
	
		
		if (Tenpay.checkMobileQQ(AppActivity.mActivity.getApplicationContext())) {
			
			String qqVersion = Tenpay.getMobileQQVersion(AppActivity.mActivity.getApplicationContext());
			
			if (qqVersion != null && qqVersion.startsWith("4.2") && Build.VERSION.SDK_INT < 12) {
				isToPay = false;
				System.out.print("手机QQ版本不支持---------");
			} else if(qqVersion != null && qqVersion.startsWith("5.1"))  {
				
				System.out.print("手机QQ版本---------"+qqVersion);
				
				isToPay = false;
				
				System.out.print("手机QQ版本不支持 5.1---------");
			} else {
				System.out.print("恭喜 可以使用手Q支付-----------");
			}
		} else {
			System.out.print("没有安装手机QQ---------");
			isToPay = false;
		}
	}
	
	public void isInstalledMobileQQ(){
		checkIsToPay();
		LuaEvent.onIsInastalledPhoneQQ(isToPay);
	}
	
	
	/**
	 * 用于接收 QQ手机支付结果
	 */
	public void prosPayResult(int data,String msg){
		
			
			if ( data ==  RESULT_CODE_CANCEL) {
				mHandler.sendEmptyMessage(QQ_RESUL_SUCCESS);
			}
			else if(data ==  RESULT_CODE_MODREDIT){
				Message message = new Message();
				message.what = QQ_RESUL_CANCEL;

				Bundle mbundle = new Bundle();
				mbundle.putInt("PayErrorCode", data);
				
				message.setData(mbundle);
				
				mHandler.sendMessage(message);
			}
			else 
			{
				Message message = new Message();
				message.what = QQ_RESUL_FAILE;

				Bundle mbundle = new Bundle();
				mbundle.putInt("PayErrorCode", data);
				
				message.setData(mbundle);
				
				mHandler.sendMessage(message);
			}
	}
	
	
	   private Handler mHandler = new Handler(){  
	       public void handleMessage(Message msg)  
	       {  
	           switch(msg.what)  
	           {  
	           case QQ_RESUL_SUCCESS:
	           {
			       IapResponse.instance().savePayInfo(1, orderid);
		           IapResponse.instance().onPayResponse("P",orderid,"",0,pmode);
	        	   BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
	           }
	           break;
	           case QQ_RESUL_FAILE:
	           {
	        	   
	        	   Bundle bundle = msg.getData();  

	        	   int paycode = bundle.getInt("PayErrorCode");
	        	      
	        	   BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				   IapResponse.instance().onPayResponseFail("F",orderid, pmode, Integer.toString(paycode));
	           }
	           
	           break;
	           case QQ_RESUL_CANCEL:
	        	   BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
	        	   IapResponse.instance().onPayResponseCancel("C",orderid,pmode);
	           break;
	           default:break;  
	           }  
	       }  
	   };
	
}
