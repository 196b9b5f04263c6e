/*
 * Hashes the merged APK in 8 KB reads and compares the lowercase hex digest with the expected
 * value, ignoring case. getFileMD5 returns null on any failure, and startVerify turns that null
 * into a mismatch.
 */
package com.lanveria.util;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks the merged APK (patchUpdate.newApkPath) against the expected MD5 (patchUpdate.md5);
 * patchUpdate.verifyResult is 1 when they match, 0 otherwise.
 */
public class MD5Util {

	public static void startVerify() {
		String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		String md5 = AppActivity.dict_get_string("patchUpdate", "md5");
		String fileMd5 = getFileMD5(newApkPath);
		Log.d("MD5Util", newApkPath + " md5 " + fileMd5 + ", expected " + md5);
		AppActivity.dict_set_int("patchUpdate", "verifyResult", fileMd5 != null && fileMd5.equalsIgnoreCase(md5) ? 1 : 0);
	}

	public static String getFileMD5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at end of file and never 0 for this non-empty buffer, so the > 0
				// test ends the loop only at the end.
				while ((len = in.read(buf)) > 0) {
					digest.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so a byte 0x0a becomes "0a" and the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("MD5Util", "getFileMD5 " + path + ": " + e.toString());
			return null;
		}
	}
}
