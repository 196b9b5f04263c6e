/*
 * Walks every entry of the zip file and recreates it under the destination folder, making folders
 * as needed and copying each file's bytes with SDTools.copy. Any failure it catches is logged and
 * returned as false, and the zip file is closed in every case.
 */
package com.lanveria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;

public class ZipUtil {
	/** Unpacks the zip file srcPath into the folder destPath; false when it cannot be read or written. */
	public static boolean Unzip(String srcPath, String destPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(srcPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made first because an archive may list a file before its
				// folder entry, or without one.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				SDTools.copy(zip.getInputStream(entry), out);
				out.close();
			}
			return true;
		} catch (IOException | NullPointerException e) {
			Log.e("ZipUtil", "Unzip " + srcPath + ": " + e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
