package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.util.SimUtil;
import com.lanveria.util.SmsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FMMPay{

	public Activity mActivity = null;
	public  String orderid = null;
	public int pmode;
	public int proom;
	private String pPhone;
	protected static String httpurl = "http://fmm.mmarket.com:9999/cssp/fmmcsspchannel?method=ChannelSubscribe";
	protected static final String SMS_SUCCESS_ACTION = "com.lanveria.payment.pay.woqin.sms_success";
	
	private Handler mHandler;
	public FMMPay(Handler handler){
		mHandler = handler;
		mActivity = AppActivity.mActivity;
	}
	
	 public void smsPay(String data){
			System.out.println("data ="+data);
			try {
				JSONObject jsonResult = new JSONObject(data);
				pmode = jsonResult.getInt("pmode");
				proom = jsonResult.getInt("proom");
				orderid = jsonResult.getString("porder");
				pPhone = jsonResult.getString("pPhone");
				String mPaycode = jsonResult.getString("consumeCode");
				String mPrice = jsonResult.getString("pPrice");
				String channelID = jsonResult.getString("pChannel");
				String packageID = jsonResult.getString("pPackegeId");
				if((orderid == null || "".equals(orderid)) || 
						(mPaycode == null || "".equals(mPaycode))
						|| (channelID == null || "".equals(channelID))
						|| (packageID == null || "".equals(packageID))){
					mHandler.sendEmptyMessage(2);
				}else{
					pay(orderid,mPaycode,mPrice,channelID,packageID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 
	 public void pay(String order,String paycode,String price,String mChannelId,String mPackageId){
		 String gameVersion = AppGame.versionName;
		 String ua =   Build.MODEL;
		 String sim_id = SimUtil.getSimOperator();
		 String device_id = SimUtil.getDeviceId();
			String xml = " <?xml version='1.0' encoding='UTF-8'?>"
				+"<request>"
		    	+ "<body>"
			    +"<Version>"+gameVersion+"</Version>"
		    	+"<PutChannelID>"+mChannelId+"</PutChannelID>"
			    +"<Imsi>"+sim_id+"</Imsi>"
			    +"<Imei>"+device_id+"</Imei>"
			    +"<PackageId>"+mPackageId+"</PackageId>"
			    +"<ServiceID>"+paycode+"</ServiceID>"
			    +"<Price>"+price+"</Price>"
			    +"<UA>"+ua+"</UA>"
			    +"<ExtData>"+order+"</ExtData>"
		    	+"</body>"
				+"</request>";
		 
		    String result = sendHttp(xml, httpurl);
		    if(result != null && !"".equals(result)){
		    	//处理xml
		    	String sendContent = "";
		    	String receiveNum = "";
		    	try {
		    		XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
		    		parser.setInput(new StringReader(result));                //设置输入流

		    		int eventType = parser.getEventType();
		    		while (eventType != XmlPullParser.END_DOCUMENT) {
		    			switch (eventType) {
		    			case XmlPullParser.START_DOCUMENT:

		    				break;
		    			case XmlPullParser.START_TAG:
		    				String temp=parser.getName();
		    				if("SendNumber".equals(temp)){
		    					receiveNum = parser.nextText();
		    				}
		    				if("SendContent".equals(temp)){
		    					sendContent = parser.nextText();
		    				}
		    				break;

		    			case XmlPullParser.END_TAG:

		    				break;
		    			}
		    			eventType = parser.next();
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	if((receiveNum == null || "".equals(receiveNum)) || 
		    			(sendContent == null || "".equals(sendContent))){
		    		mHandler.sendEmptyMessage(2);
		    	}else{
		    	sendSMS(sendContent, receiveNum);
		    	}
		    }else{
		    	mHandler.sendEmptyMessage(2);
		    }
	 }
	 
	 public void sendSMS(String msg,String address){
		SmsUtil.sendSms(mActivity, address, msg,
				new SmsUtil.SendSmsCallBack(){
					@Override
					public void sendSuccesfully() {
						if(orderid!=null){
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
	 
	 public static String sendHttp(String xml,String httpurl){
		 URL url;
		 	StringBuffer returnxml = new StringBuffer();
		 	String result = "";
			try {
				url = new URL(httpurl);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(0);
				conn.setRequestMethod("POST"); 
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
				conn.setRequestProperty("content-type","text/xml;charset=UTF-8"); 
				conn.setDoOutput(true); 
				conn.setDoInput(true); 
				conn.setUseCaches(false);
				conn.getOutputStream().write(xml.getBytes("UTF-8"));
				conn.getOutputStream().flush(); 
				conn.getOutputStream().close();
				
				InputStream in = conn.getInputStream();
				
				InputStreamReader ireader = new InputStreamReader(in,"UTF-8");
				
				String line;
				BufferedReader reader =new BufferedReader(ireader);
				while((line =reader.readLine()) != null){
					returnxml.append(line+"\n");
				}
				
				reader.close();
				result = returnxml.toString();
				
				
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
			return result;
	 }
}
