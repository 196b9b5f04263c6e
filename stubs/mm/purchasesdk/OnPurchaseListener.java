/*
 * STAND-IN for the mobile market billing SDK's purchase listener (outside SDK that can't be had):
 * the callbacks the SDK stand-in Purchase gives.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap info);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);
}
