package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDTools {
	/** Writes the bitmap as dir/name.png. */
	public static boolean saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
		try {
			new File(dir).mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (IOException e) {
			Log.e("SDTools", "saveBitmap " + name + ": " + e);
			return false;
		}
	}

	/** Copies each image bundled under assets/images/ into path, keeping those already there. */
	public static void batchSaveBmp(Context context, String path) {
		try {
			new File(path).mkdirs();
			for (String name : context.getAssets().list("images")) {
				File file = new File(path, name);
				if (file.exists()) {
					continue;
				}
				OutputStream out = new FileOutputStream(file);
				copy(context.getAssets().open("images/" + name), out);
				out.close();
			}
		} catch (IOException e) {
			Log.e("SDTools", "batchSaveBmp: " + e);
		}
	}

	/** Copies the stream to out and closes the stream (not out). */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
