/*
 * Reads the installed APK and the patch whole into memory with readFile, applies the patch through
 * jbsdiff's Patch.patch to write the new APK, and records the outcome in the patchUpdate table.
 * Execute takes both paths from that table, so they must be set before it runs.
 */
package com.lanveria.patchupdate;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Merges the installed APK and the downloaded bsdiff patch (patchUpdate.patchPath) into the new
 * APK (patchUpdate.newApkPath); patchUpdate.mergeResult is 1 on success, 0 on failure.
 */
public class ApkMerge {

	public void Execute() {
		String patchPath = AppActivity.dict_get_string("patchUpdate", "patchPath");
		String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		// Stays 0 unless Patch.patch returns normally, so an unreadable input, a bad patch or a
		// failed write all leave mergeResult at 0.
		int result = 0;
		try {
			OutputStream out = new FileOutputStream(newApkPath);
			try {
				Patch.patch(readFile(oldApkPath), readFile(patchPath), out);
				result = 1;
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("ApkMerge", "merge " + oldApkPath + " + " + patchPath + ": " + e.toString());
		}
		AppActivity.dict_set_int("patchUpdate", "mergeResult", result);
	}

	static byte[] readFile(String path) throws Exception {
		File file = new File(path);
		// Sized from the file's length, so readFully fills it exactly.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
