/*
 * Routes in-game purchase requests to SMS carrier payment channels and turns each channel's
 * outcome into a game response. init subscribes to one HandMachine event per channel; each
 * subscriber casts the event payload to a JSON order string and passes it to a start method, which
 * builds or reuses a channel object that is given the shared mHandler. Channels report back by
 * posting a Message whose what is one of the SMS_PAY_* codes, with a Bundle holding orderid, pmode
 * and proom. mHandler then records the result through IapResponse and shows a dialog. init must
 * run before startEgamePay, because only init creates mEgameSmsPay.
 */
package com.lanveria.iap.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;

public class SmsPay {	
	
	private static SmsPay mInstance = null;
	
	/**
	 * Creates the shared instance lazily on the first call and returns that same object
	 * afterwards, so the handler and the registered listeners all belong to one SmsPay.
	 */
	public static SmsPay instance() {
		if (mInstance == null) {
			mInstance = new SmsPay();
		}
		return mInstance;
	}
	
	
	// 处理各短信支付渠道返回的支付结果
	 public Handler mHandler = new Handler() {  
		 // The Handler is built without a Looper argument, so it binds to the looper of the thread
		 // that constructs SmsPay; messages posted from channel callbacks or from the FMMPay
		 // worker thread are handled on that thread.
		 public void handleMessage(Message msg) { 		
		       boolean hasReport;
		        switch (msg.what) {
		            case SMS_PAY_SUCC:
		            	// bundle, orderid, pmode and proom are overwritten by every message, so
		            	// between messages they only hold the values of the last one handled.
		            	bundle=msg.getData();
		            	orderid=bundle.getString("orderid");
		            	pmode=bundle.getInt("pmode");
		            	proom=bundle.getInt("proom");
		            	// savePayInfo's boolean result is passed on as a 1/0 flag, and "P" marks
		            	// the order as paid.
		            	hasReport = IapResponse.instance().savePayInfo(0, orderid);
		            	IapResponse.instance().onPayResponse("P", orderid, "", hasReport ? 1 : 0, pmode);
		            	// proom decides only whether the success dialog appears; any value other
		            	// than 1 records the payment silently. The failure and cancel branches
		            	// show their dialog whatever proom is.
		            	if (proom == 1) {
		            		BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
						}		            	
		            	break;
		            case SMS_PAY_FIALE:
		            	bundle=msg.getData();
		            	orderid=bundle.getString("orderid");
		            	pmode=bundle.getInt("pmode");
		            	proom=bundle.getInt("proom");
		            	// failMsg is whatever the channel put under "msg": UniPay sends the
		            	// provider's description or "pay_fail", and TeleLuomaPay always sends
		            	// "pay_fail".
		            	String failMsg = bundle.getString("msg");
		            	BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
						IapResponse.instance().onPayResponseFail("F", orderid, pmode, failMsg);						
		            	break;
		            case SMS_PAY_CANCEL:
		            	bundle=msg.getData();
		            	orderid=bundle.getString("orderid");
		            	pmode=bundle.getInt("pmode");
		            	proom=bundle.getInt("proom");
		            	BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
						IapResponse.instance().onPayResponseCancel("C", orderid, pmode);			            
		                break;
		            case SMS_PAY_REPORT:
		            	bundle=msg.getData();
		            	orderid=bundle.getString("orderid");
		            	pmode=bundle.getInt("pmode");
		            	pPhone=bundle.getString("pPhone");
		            	proom=bundle.getInt("proom");
		            	// TeleLuomaPay never puts "pPhone" in its bundle, so its reports always
		            	// show this fixed fallback number.
		            	if(pPhone == null) {
		            		pPhone = "400-000-0000";
		            	}
		            	// A report is booked exactly like SMS_PAY_SUCC; only the dialog differs,
		            	// with the phone number appended to its text.
		            	hasReport = IapResponse.instance().savePayInfo(0, orderid);
		            	IapResponse.instance().onPayResponse("P", orderid, "", hasReport ? 1 : 0, pmode);
		            	if (proom == 1) {
		            		BaseDialog.showReportMessage(UtilTool.getMsg(AppGame.GetString("send_sms_success")) + pPhone);
		            	}
		            	break;
		            // This case reads no bundle and calls the no-argument onPayResponseFail, so no
		            // order id reaches IapResponse.
		            case SMS_PAY_NOSUPPORT:
		            	BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
		            	IapResponse.instance().onPayResponseFail();
		                break;
		        }
		    }
	 };
	    /**
	     * These values are the message.what codes that the channel classes post. The switch above
	     * has no default, so any other code is dropped without a response.
	     */
	    public static final int SMS_PAY_SUCC = 1;
	    public static final int SMS_PAY_FIALE = 2;
	    public static final int SMS_PAY_CANCEL = 3;
	    public static final int SMS_PAY_NOSUPPORT = 4;
	    public static final int SMS_PAY_REPORT = 5;
	    private Bundle bundle;
	    private String orderid;
	    private int pmode;
	    private String pPhone;
	    private int proom;
	

	/**
	 * Each listener casts the event payload to String, so a channel event must carry its order as
	 * a JSON string.
	 */
	public void init() {
		//监听平台消息事件
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_MOBILE_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startMobilePay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_HUAJIAN_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startHuajianPay((String)data);
			}
		});

		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_WO_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startWoPay((String)data);
			}
		});

		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_MM_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startMMPay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_MMSMS_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startMMSMSPay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_FMM_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startFMMPay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_LUOMA_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startLuomaPay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_TELE_LUOMA_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startTeleLuamaPay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_LIANTONG_LUOMA_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startLiantongLuamaPay((String)data);
			}
		});
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_LIANTONG_LUOMA_PAY2, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startLiantongLuamaPay2((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_TELECOM_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startTelePay((String)data);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_CMCC_PAY, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				startCMCCPay((String)data);
			}
		});

		// The MM SMS channel is set up only when the login-success event arrives, not during init.
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_ONLOGINSUCCESS, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				intMMsmsPay();
			}
		});
		// Egame is not subscribed to any HandMachine event; its object is created here, and
		// startEgamePay must be called directly.
		mEgameSmsPay = new EgameSmsPay(mHandler);
	}

	public void intMMsmsPay(){
		MMSMSPay.getInstance(mHandler);
	}
	
	public void startMobilePay(String data) {
		// A new channel object is built for each request, so per-order state lives only in that
		// object until its callbacks post to mHandler.
		MobilePay mobile = new MobilePay(mHandler);
		mobile.smsPay(data);
	}
	
	public void startHuajianPay(String data) {
		HuaJianPay huajian = new HuaJianPay(mHandler);
		huajian.smsPay(data);
	}

	public void startTelePay(String data) {
	}

	public void startCMCCPay(String data) {
	}

	private UniPay uniPay;
	/**
	 * UniPay is cached because its constructor initializes the Unicom SDK. Its order fields are
	 * overwritten by each smsPay call, so only the most recent Wo order is tracked.
	 */
	public void startWoPay(String data) {
		if(uniPay == null) {
			uniPay = new UniPay(mHandler);
		}		
		uniPay.smsPay(data);
	}

	public void startMMPay(String data) {
	}

	private EgameSmsPay mEgameSmsPay;
	public void startEgamePay(String data) {
		mEgameSmsPay.startPay(data);
	}

	
	public void startMMSMSPay(String data) {
		MMSMSPay.getInstance(mHandler).pay(data);
	}
	
	public void startFMMPay(final String data){
		// FMMPay asks its server first: that request may not run on the main thread.
		new Thread() { public void run() {
		FMMPay fmmPay = new FMMPay(mHandler); 
		fmmPay.smsPay(data);
		} }.start();
	}
	
	public void startLuomaPay(String data){
		LuomaPay lmPay = new LuomaPay(mHandler); 
		lmPay.smsPay(data);
	}
	
	public void startTeleLuamaPay(String data){
		// Each call gets a fresh TeleLuomaPay, whose fields carry the order until its SMS callback
		// fires.
		TeleLuomaPay teleLuomaPay = new TeleLuomaPay(mHandler); 
		teleLuomaPay.startPay(data);
	}
	
	public void startLiantongLuamaPay(String data){
		LiantongLuomaPay liantongLuomaPay = new LiantongLuomaPay(mHandler); 
		liantongLuomaPay.startPay(data);
	}
	
	public void startLiantongLuamaPay2(String data){
		LiantongLuomaPay2 liantongLuomaPay2 = new LiantongLuomaPay2(mHandler); 
		liantongLuomaPay2.startPay(data);
	}
}
