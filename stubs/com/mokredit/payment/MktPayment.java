/*
 * STAND-IN for the mo9 pay plugin's pay screen (outside SDK that can't be had). It pays nothing:
 * the screen finishes at once with RESULT_CANCELED (0), as when the player leaves it. Only tests
 * change resultCode (10 is paid).
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

public class MktPayment extends Activity {
	public static int resultCode = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(resultCode);
		finish();
	}
}
