/*
 * Runs an Alipay payment for an order that arrives as a JSON string through the HandMachine event
 * registered by init. startAlixPay has getOrderInfo turn the JSON into a quoted key=value order
 * string, storing orderid and pmode in fields on the way. It then signs that string with Rsa,
 * URL-encodes the signature and appends it with the sign type. The blocking PayTask.pay call runs
 * on a worker thread while the screen is held in portrait. Its raw result is posted to mHandler,
 * which restores landscape and passes the status to onPayCallBack for the IapResponse report and a
 * message.
 */
package com.lanveria.iap.alixpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 支付宝客户端
 */
public class AlixPaySimpleStandard {
	// 订单参数（JSON）
	private String kalixpay;
	/**
	 * Filled by getOrderInfo and read later by onPayCallBack, so they hold the last order that was
	 * parsed.
	 */
	private String orderid;
	private int pmode;

	// 对话框
	private ProgressDialog mProgress = null;
	// 支付宝支付状态
	private static final int RQF_PAY = 1;
	// 手机客户端
	private Activity mActivity;

	private static AlixPaySimpleStandard mInstance = null;

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static AlixPaySimpleStandard instance() {

		if (mInstance == null) {

			mInstance = new AlixPaySimpleStandard();
		}

		return mInstance;
	}
	
	public void init() {
		// The event parameter is cast to String, so it must be the order JSON.
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_ALIX_PAY_SIMPLE_STANDARD), new HandMachine.EventFunc() {

			@Override
			public void run(Object param) {
				startAlixPay((String)param);
			}
		});
	}

	/** 初始化 */
	public AlixPaySimpleStandard() {
		// The activity is captured once here and then used for dialogs, orientation changes and
		// PayTask.
		mActivity = com.lanveria.made.AppActivity.mActivity;
	}

	/**
	 * 支付宝开始
	 * 
	 */
	public void startAlixPay(String alixpay) {
		// 赋值
		kalixpay = alixpay;
		// 订单信息
		String orderInfo = getOrderInfo();
		// getOrderInfo returns null when a checked field is missing or empty, and then no payment
		// is started.
		if (orderInfo == null) {
			BaseDialog.showDialog(mActivity, "提示", "参数错误！", android.R.drawable.ic_dialog_alert);
		} else if(!checkInfo()) {
			BaseDialog.showDialog(mActivity, "提示", "缺少partner或者seller，请在com.lanveria.iap.alixpay/PartnerConfig.java中增加。");
		}else {
			//获取签名类型
			String signType = getSignType();
			// 信息签名
			String sign = sign(signType, orderInfo);
			// urlencode
			sign = URLEncoder.encode(sign);
			// 带签名的请求信息
			final String info = orderInfo + "&sign=" + "\"" + sign + "\"" +"&"+getSignType() ;
			
			// Portrait is forced here and only mHandler switches back to landscape; the final info
			// string ends like …&_input_charset="utf-8"&sign="<url-encoded>"&sign_type="RSA".
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 开线程开始支付，否则按钮挂起
			Thread payThread = new Thread() {
				public void run() {
					// If PayTask throws, the exception is only printed: no message reaches
					// mHandler, so onPayCallBack never runs and the screen stays in portrait.
					try {
						// 开始支付，构造PayTask 对象
						PayTask alipay = new PayTask(mActivity);
						// 调用pay 方法将参数字符串传给支付宝支付宝并获取支付结果
						String res = alipay.pay(info);
						// 将pay 方法获取的结果传递给payResultHandler
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = res;
						
						// Posting moves result handling off the worker thread to the Looper that
						// mHandler was bound to when this object was constructed.
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			payThread.start();
		}
	}

	// 支付宝支付结果处理
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Landscape is restored before msg.what is checked, so any message restores it.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 返回的结果
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
					// 显示确认内容
					onPayCallBack(result.getResultStatus());
			}
			break;
			default:
			break;
			}
		}
	};

	// 支付后的回调函数
	public void onPayCallBack(String resultstr) {
		// 返回支付结果
		String resultStatus = resultstr;
		if (resultStatus != null) {
			// Only this status records the order through savePayInfo and reports success; 8000,
			// 4000 and 6002 report failure with the status passed along, 6001 reports a cancel,
			// and any other status is ignored.
			if (resultStatus.equals("9000")) {
				IapResponse.instance().savePayInfo(1, orderid);
				// 返回支付信息回调
				IapResponse.instance().onPayResponse("P", orderid, "", 0, pmode);

				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
			} else if (resultStatus.equals("8000")) {
				BaseDialog.showMessage("订单正在处理中");
				IapResponse.instance().onPayResponseFail("F", orderid,pmode, resultStatus);
			} else if (resultStatus.equals("4000")) {
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderid,pmode, resultStatus);
			} else if (resultStatus.equals("6001")) {
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C", orderid,pmode);
			} else if (resultStatus.equals("6002")) {
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("net_no_ready")));
				IapResponse.instance().onPayResponseFail("F", orderid, pmode, resultStatus);
			}
		}

	}

	/**
	 * build the order info string for an order.
	 * 
	 */
	String getOrderInfo() {
		// Reads the keys porder, pname, udesc, pamount, notify_url and pmode, and joins the order
		// fields with '&' as key="value" pairs.
		String strOrderInfo = null;

		String out_trade_no = null;
		String subject = null;
		String body = null;
		String total_fee = null;

		// 解析参数
		try {
			JSONObject jsonResult = new JSONObject(kalixpay);
			// 合作者身份ID
			strOrderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
			strOrderInfo += "&";
			strOrderInfo += "seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

			strOrderInfo += "&";
			out_trade_no = jsonResult.getString("porder");
			strOrderInfo += "out_trade_no=\"" + out_trade_no + "\"";

			strOrderInfo += "&";
			subject = jsonResult.getString("pname");
			strOrderInfo += "subject=\"" + subject + "\"";

			strOrderInfo += "&";
			body = jsonResult.getString("udesc");
			strOrderInfo += "body=\"" + body + "\"";

			strOrderInfo += "&";
			total_fee = jsonResult.getString("pamount");
			strOrderInfo += "total_fee=\"" + total_fee + "\"";

			strOrderInfo += "&";
			// porder feeds both out_trade_no and orderid, so the id reported to IapResponse
			// matches the one sent to Alipay.
			orderid = jsonResult.getString("porder");
			String notify_url=jsonResult.getString("notify_url");
			strOrderInfo += "notify_url=\"" + notify_url + "\"";

			strOrderInfo += "&service=\"mobile.securitypay.pay\"";

			strOrderInfo += "&_input_charset=\"utf-8\"";
			
			pmode=jsonResult.getInt("pmode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 检查数据合法性
		if (out_trade_no == null || out_trade_no.length() <= 0) {
			// A JSONException on porder leaves out_trade_no null, so the whole result becomes null
			// here.
			strOrderInfo = null;
		} else if (subject == null || subject.length() <= 0) {
			strOrderInfo = null;
		} else if (total_fee == null || total_fee.length() <= 0) {
			strOrderInfo = null;
		}else if(body==null||body.length()<=0){
			strOrderInfo = null;
		}

		return strOrderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		// The complete order string, partner through _input_charset, is what gets signed.
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * get the charset which partner use.
	 * 
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * 提示合作者身份ID或者卖家身份ID
	 * 
	 */
	private boolean checkInfo() {
		String partner = "";
		String seller = "";
		partner = "YOUR_ALIPAY_PARTNER_ID";
		seller = "YOUR_ALIPAY_PARTNER_ID";
		// Returns true only if partner and seller are both non-empty; otherwise startAlixPay shows
		// a configuration dialog.
		if ((partner != null && partner.length() > 0) && (seller != null && seller.length() > 0))
			return true;
		else
			return false;
	}

	void closeProgress() {
		try {
			// Clearing mProgress after dismissing makes a repeated call a no-op, and exceptions
			// from dismiss are printed.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * the OnCancelListener that sends a back key to the activity.
	 * 
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Turns a dialog cancel into a back-key press on the stored activity, with a null
		 * KeyEvent.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
