package com.lanveria.download;

import com.lanveria.sourcedownload.SourceDownloadManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download tests' file server on 127.0.0.1: answers "bytes=N-" with 206 and the rest of the
 * file, keeps each request's Range header, and can hold the first answer after holdAt bytes until
 * release is counted down. With chunked set, answers give no length. Unknown paths get 404.
 */
public class RangeServer {
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	public final CountDownLatch release = new CountDownLatch(1);
	public volatile int holdAt = -1;
	public volatile boolean ignoreRange;
	public volatile boolean chunked;
	private final HttpServer server;

	public RangeServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// a fresh process: the manager is built again for this test's activity
		Field f = SourceDownloadManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	public String serve(String path, final byte[] data) {
		server.createContext(path, ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from > 0) {
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			}
			ex.sendResponseHeaders(from > 0 ? 206 : 200, chunked ? 0 : data.length - from);
			OutputStream out = ex.getResponseBody();
			try {
				int hold = ranges.size() == 1 ? holdAt : -1;
				if (hold > 0) {
					out.write(data, 0, hold);
					out.flush();
					release.await(10, TimeUnit.SECONDS);
					from = hold;
				}
				out.write(data, from, data.length - from);
			} catch (Exception e) {
				// the client went away (paused)
			}
			ex.close();
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		release.countDown();
		server.stop(0);
	}

	public static byte[] data(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + i / 251);
		}
		return data;
	}
}
