/*
 * Each send gets its own broadcast action, made from a fixed prefix and a counter, and registers a
 * receiver for it on the application context before the message goes out. The receiver unregisters
 * itself on its first report and maps the result code to one of the three callbacks. When
 * sendTextMessage throws, the receiver is removed at once and sendFailed is called instead.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanveria.entity.common.Log;

/**
 * Sends one text SMS through the phone and answers from the system's sent report: sent, cancelled
 * (Activity.RESULT_CANCELED) or failed (any radio error, or a send the phone refuses).
 */
public class SmsUtil {
	private static final String TAG = "SmsUtil";
	private static final String SENT_ACTION = "com.lanveria.util.SmsUtil.SENT.";
	private static int sSendCount = 0;

	public interface SendSmsCallBack {
		void sendSuccesfully();

		void sendFailed();

		void sendCancel();
	}

	public static void sendSms(Activity activity, String address, String text, final SendSmsCallBack callBack) {
		final Context context = activity.getApplicationContext();
		// The id makes both the action and the PendingIntent request code differ per send, so a
		// later send cannot replace an earlier one's report or answer for it.
		int id = ++sSendCount;
		String action = SENT_ACTION + id;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				context.unregisterReceiver(this);
				int result = getResultCode();
				Log.i(TAG, "sms sent result " + result);
				if (result == Activity.RESULT_OK) {
					callBack.sendSuccesfully();
				} else if (result == Activity.RESULT_CANCELED) {
					callBack.sendCancel();
				} else {
					callBack.sendFailed();
				}
			}
		};
		// From API 33, a receiver registered at runtime must say whether other apps may send to
		// it; here only this app's own broadcast is wanted.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(action));
		}
		// setPackage keeps the broadcast inside this app, FLAG_IMMUTABLE stops the SMS service
		// from altering the intent, and FLAG_ONE_SHOT lets it fire once.
		Intent sent = new Intent(action).setPackage(context.getPackageName());
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, id, sent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(address, null, text, sentIntent, null);
		} catch (Exception e) {
			Log.e(TAG, "sms not sent: " + e);
			context.unregisterReceiver(receiver);
			callBack.sendFailed();
		}
	}
}
