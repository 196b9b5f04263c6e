package com.lanveria.monitorcenter_v2.util.file;

import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.Constants;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 监控数据文件: each file holds a run of serialized objects. The names (Constants.dataPath, errPath,
 * taskPath) lie under Constants.absolutePath. Callers take Constants.lock where they share a file.
 */
public class FileUtils {
	public static final String TAG = "FileUtils";

	/**
	 * The objects stored in the file, in the order they were added; empty when there are none.
	 */
	public static List readObjectFile(String path) {
		List list = new ArrayList();
		File file = new File(Constants.absolutePath + path);
		if (!file.exists()) {
			return list;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			while (true) {
				list.add(in.readObject());
			}
		} catch (EOFException e) {
			// 读到文件末尾
		} catch (Exception e) {
			BDebugUtil.error(TAG, "readObjectFile error", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Adds one object after those already in the file.
	 */
	public static void writeObjectFile(String path, Object obj) {
		List list = readObjectFile(path);
		list.add(obj);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(Constants.absolutePath + path));
			for (Object o : list) {
				out.writeObject(o);
			}
		} catch (Exception e) {
			BDebugUtil.error(TAG, "writeObjectFile error", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clear(String path) {
		new File(Constants.absolutePath + path).delete();
	}
}
