/*
 * Shows messages to the player from any thread. Each method posts its work to the activity's UI
 * thread and shows either a dialog with a single OK button, whose text comes from the app's string
 * resources, or a long toast.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

public class BaseDialog {
	/** A message the player confirms with the OK button. */
	public static void showMessage(String text) {
		showDialog(AppActivity.mActivity, null, text);
	}

	/** A report shown for a while that needs no answer. */
	public static void showReportMessage(final String text) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showDialog(Activity activity, String title, String msg) {
		showDialog(activity, title, msg, 0);
	}

	public static void showDialog(final Activity activity, final String title, final String msg, final int iconRes) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A null listener on the positive button lets it just dismiss the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
						.setPositiveButton(activity.getString(AppGame.GetString("okBut")), null);
				// An iconRes of 0 is taken as no icon, so the builder keeps its default.
				if (iconRes != 0) {
					builder.setIcon(iconRes);
				}
				builder.show();
			}
		});
	}
}
