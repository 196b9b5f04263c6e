/*
 * Base for the monitor tests, run under Robolectric with two shadows that give TrafficStats and
 * ActivityManager fixed, phone-like values. Before each test it starts a JDK HttpServer on a free
 * loopback port with /config, /report and /page contexts. It points Constants.TASK_URL at /config
 * and Constants.absolutePath at the app's files folder, then stops the server after the test. The
 * handlers log what the SDK sends into the lists and answer with the volatile fields, which a test
 * may change between calls. config builds the JSON the /config context returns, and records reads
 * the stored report files back.
 */
package com.lanveria.monitorcenter_v2.excutor;

import android.app.ActivityManager;
import android.net.TrafficStats;
import android.os.Debug;

import com.lanveria.monitorcenter_v2.entity.*;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import android.content.Context;

/**
 * Monitor SDK tests: a config/report/page server on 127.0.0.1, and reads of the stored report files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MonitorTestBase.PhoneTrafficStats.class, MonitorTestBase.PhoneActivityManager.class})
public abstract class MonitorTestBase {
	protected Context context;
	protected HttpServer server;
	protected String base;
	/** Body of the next /config answer. */
	protected volatile String config;
	// Status and body of each /report answer; this default counts as a successful upload.
	protected volatile int reportCode = 200;
	protected volatile String reportAnswer = "{\"stat\":\"succeed\"}";
	/** Form fields of each upload, taken from its deflated body. */
	protected final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	protected final List<String> configQueries = new CopyOnWriteArrayList<String>();

	/** A phone's per-uid byte counts, which Robolectric leaves unsupported (-1). */
	@Implements(TrafficStats.class)
	public static class PhoneTrafficStats {
		/**
		 * Set by tests; until then both read 0 rather than Robolectric's -1.
		 */
		public static long rx, tx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}
	}

	/** A phone's memory figures for the running process, which Robolectric leaves out (null). */
	@Implements(ActivityManager.class)
	public static class PhoneActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// The only figure filled in; every other field of the one MemoryInfo stays 0.
			info.dalvikPrivateDirty = 2048;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/config", ex -> {
			// The raw request body is kept; it is the empty string when no ids are sent.
			configQueries.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
			answer(ex, 200, config);
		});
		server.createContext("/report", ex -> {
			Map<String, String> form = new HashMap<String, String>();
			// Upload bodies are deflate-compressed url-encoded forms. Each pair splits at its
			// first "=", only the value is URL-decoded, and a pair without "=" maps to "".
			for (String pair : new String(readAll(new InflaterInputStream(ex.getRequestBody())), "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			reports.add(form);
			answer(ex, reportCode, reportAnswer);
		});
		server.createContext("/page", ex -> answer(ex, 200, "page body"));
		server.start();
		Constants.TASK_URL = base + "/config";
		Constants.absolutePath = context.getFilesDir().getAbsolutePath();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Config answer: report url, tasks given as "id=url", ids to delete, one UDP peer on 127.0.0.1. */
	protected String config(String stat, String[] tasks, String[] delIds, int udpPort) {
		StringBuilder list = new StringBuilder();
		for (String task : tasks) {
			String[] idUrl = task.split("=", 2);
			list.append(list.length() > 0 ? "," : "").append("{\"p\":\"\",\"url\":\"" + idUrl[1] + "\",\"id\":\"" + idUrl[0] + "\"}");
		}
		StringBuilder dels = new StringBuilder();
		for (String id : delIds) {
			dels.append(dels.length() > 0 ? "," : "").append("{\"id\":\"" + id + "\"}");
		}
		// sb_url points the SDK's uploads back at this server's /report context.
		return "{\"stat\":\"" + stat + "\",\"msg\":{\"sb_url\":\"" + base + "/report\",\"sb_time\":\"5\",\"pid\":\"4006\","
				+ "\"did\":\"dev-1\",\"gtype\":\"0\",\"udpSwitch\":\"1\",\"udpTask\":[{\"port\":\"" + udpPort
				+ "\",\"ip\":\"127.0.0.1\",\"id\":7}],\"task\":[" + list + "],\"del\":[" + dels + "]}}";
	}

	/** Records of the type (any when null) stored in the file, waiting up to 8 s for at least min of them. */
	protected List<BasicData> records(String path, String dataType, int min) throws InterruptedException {
		List<BasicData> found = new ArrayList<BasicData>();
		// Polls every 50 ms for up to 8 s, clearing the list each round. On timeout it returns the
		// last, shorter list, so a caller's size assertion then fails.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			found.clear();
			Constants.lock.readLock().lock();
			try {
				for (Object o : FileUtils.readObjectFile(path)) {
					if (dataType == null || dataType.equals(((BasicData) o).getDataType())) {
						found.add((BasicData) o);
					}
				}
			} finally {
				// The lock is released in finally, so a failed read or cast does not leave it
				// held.
				Constants.lock.readLock().unlock();
			}
			if (found.size() >= min) {
				break;
			}
		}
		return found;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4 KiB at a time until read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// The exact length is sent up front, and closing the body stream ends the exchange.
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
