/*
 * STAND-IN for the mobile market billing SDK (outside SDK that can't be had). It bills nothing:
 * init finishes (100) and every order ends unpaid, as the SDK answers a cancelled order (401),
 * through the listener on the main thread. Only tests change billingCode.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static int billingCode = 401;
	private static Purchase sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(100);
			}
		});
	}

	public void order(Context context, final String paycode, int quantity, String cpParam, boolean multi,
			final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("Paycode", paycode);
				listener.onBillingFinish(billingCode, info);
			}
		});
	}
}
