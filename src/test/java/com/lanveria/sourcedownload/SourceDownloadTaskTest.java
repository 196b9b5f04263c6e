package com.lanveria.sourcedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.AppTestBase;
import com.lanveria.download.RangeServer;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Source downloads from LuaEvent and the wifi receiver, against a file server on 127.0.0.1. */
public class SourceDownloadTaskTest extends AppTestBase {
	/**
	 * One table name serves both the launch inputs and the callback outputs.
	 */
	private static final String T = "launchSourceDownloadTask";
	private RangeServer server;

	@Before
	public void startServer() throws Exception {
		server = new RangeServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The phone's wifi goes up or down, and the system tells the registered receivers. */
	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi network info with subtype 0 and available true; only the connected state changes
		// between calls.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void sourceDownloadLaunchedPausedByWifiResumedQueriedDeleted() throws Exception {
		byte[] data = RangeServer.data(64 * 1024);
		final String url = server.serve("/table.png", data);
		final File file = new File(SourceDownloadManager.getInstance().getDownloadDir(), "table.png");
		// The server holds the body at 16 KiB; the wait checks the file has reached that length,
		// and counting down release later lets the held response go on.
		server.holdAt = 16 * 1024;
		lua(() -> {
			AppActivity.dict_set_string(T, "url", url);
			AppActivity.dict_set_string(T, "key", "skin1");
			LuaEvent.launchSourceDownloadTask();
		});
		waitFor(() -> "skin1".equals(dict(T, "onStart")) && file.length() >= 16 * 1024);
		assertEquals(url, dict(T, "onCreate"));

		// wifi lost: every task pauses and Lua hears it; wifi back: Lua re-initialises
		wifi(false);
		assertTrue(LuaHostActivity.getLuaCalls().contains("NativeEvent.onPauseDownload"));
		server.release.countDown();
		waitFor(() -> "skin1".equals(dict(T, "onPause")));
		wifi(true);
		waitCall("NativeEvent.initDownload");
		// The length at pause sets the expected progress: for example, 16384 of 65536 bytes gives
		// 16384*100/65536 = 25. Status "2" means paused.
		long paused = file.length();
		call("queryDownloadStatus", "url", url, LuaEvent::querySourceDownloadStatus);
		call("queryDownloadProgress", "url", url, LuaEvent::querySourceDownloadProgress);
		assertEquals("2", dict("querySourceDownloadStatus", "status"));
		assertEquals(String.valueOf(paused * 100 / data.length), dict("querySourceDownloadProgress", "progress"));

		call("resumeSourceDownloadTask", "url", url, LuaEvent::resumeSourceDownloadTask);
		waitFor(() -> "skin1".equals(dict(T, "onFinish")));
		// The resumed request is the server's second one and asks for the range starting at the
		// paused length.
		assertEquals("bytes=" + paused + "-", server.ranges.get(1));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertEquals(url, dict(T, "onRefresh"));
		assertEquals("100", dict(T, "progress"));
		call("queryDownloadStatus", "url", url, LuaEvent::querySourceDownloadStatus);
		assertEquals("3", dict("querySourceDownloadStatus", "status"));

		call("deleteDownloadTask", "url", url, LuaEvent::deleteSourceDownloadTask);
		assertEquals("1", dict("deleteSourceDownloadTask", "ret"));
		assertFalse(file.exists());
	}

	@Test
	public void downloadWithNoLengthFinishesAt100() throws Exception {
		// The body is chunked with no length, yet the finished download still reports status 3 and
		// progress 100.
		server.chunked = true;
		final String url = server.serve("/chunked.png", RangeServer.data(90 * 1024));
		lua(() -> {
			AppActivity.dict_set_string(T, "url", url);
			AppActivity.dict_set_string(T, "key", "skin2");
			LuaEvent.launchSourceDownloadTask();
		});
		waitFor(() -> "skin2".equals(dict(T, "onFinish")));
		call("queryDownloadStatus", "url", url, LuaEvent::querySourceDownloadStatus);
		call("queryDownloadProgress", "url", url, LuaEvent::querySourceDownloadProgress);
		assertEquals("3", dict("querySourceDownloadStatus", "status"));
		assertEquals("100", dict("querySourceDownloadProgress", "progress"));
	}

	@Test
	public void statusAndProgressFollowStoredSizeAndFileLength() throws Exception {
		SourceDownloadManager manager = SourceDownloadManager.getInstance();
		// Port 1 is never contacted; the URL only names the file a.bin in the download folder.
		String url = "http://127.0.0.1:1/a.bin";
		File file = new File(manager.getDownloadDir(), "a.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[999]);
		out.close();
		// no size stored: not started, and the partial file goes
		assertEquals(SourceDownloadManager.DOWNLOAD_STATUS_NOT_STARTED, manager.queryDownloadStatus(url));
		assertEquals(0, manager.queryDownloadProgress(url));
		assertFalse(file.exists());

		out = new FileOutputStream(file);
		out.write(new byte[999]);
		out.close();
		// The first stored size is kept and the later 5 does not replace it. Progress is
		// 999*100/1000 = 99 by integer division, and the file is not yet counted as finished.
		manager.onFileSize(url, 1000);
		manager.onFileSize(url, 5);
		assertEquals(SourceDownloadManager.DOWNLOAD_STATUS_PAUSED, manager.queryDownloadStatus(url));
		assertEquals(99, manager.queryDownloadProgress(url));
		// One more byte makes the length equal the stored 1000, so status becomes finished and
		// progress 100.
		out = new FileOutputStream(file, true);
		out.write(1);
		out.close();
		assertEquals(SourceDownloadManager.DOWNLOAD_STATUS_FINISHED, manager.queryDownloadStatus(url));
		assertEquals(100, manager.queryDownloadProgress(url));
	}
}
