package com.lanveria.entity.common.utils;

import java.security.MessageDigest;

import android.widget.Toast;

import com.lanveria.made.AppActivity;

public class UtilTool {
	/**
	 * The digest of the input's UTF-8 bytes under the named algorithm ("SHA1", "MD5"...), as
	 * lower-case hex; null when the algorithm is unknown.
	 */
	public static String encodeString(String algorithm, String input) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static void showToast(final String text) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getMsg(int resId) {
		return AppActivity.mActivity.getString(resId);
	}
}
