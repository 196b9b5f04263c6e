/*
 * Drives the download commands the way Lua does. Each call puts an argument in a dictionary table
 * and runs the LuaEvent method on the Lua thread. Results are read back from the
 * launchNewDownloadTask table's callback keys and from each command's own table. RangeServer
 * serves a 64 KB file and records every Range header, so the tests can hold a download part-way,
 * check where a resume started and get a 404.
 */
package com.lanveria.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanveria.AppTestBase;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.sourcedownload.SourceDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Expression-pack downloads from LuaEvent, against a file server on 127.0.0.1. */
public class ResumableDownloadManagerTest extends AppTestBase {
	private static final String T = "launchNewDownloadTask";
	private RangeServer server;
	private final byte[] data = RangeServer.data(64 * 1024);

	@Before
	public void startServer() throws Exception {
		server = new RangeServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private File file(String name) {
		return new File(ResumableDownloadManager.getInstance().getDownloadDir(), name);
	}

	@Test
	public void downloadLaunchedPausedResumedQueriedDeleted() throws Exception {
		final String url = server.serve("/pack.zip", data);
		final File file = file("pack.zip");
		// The first answer stops after 16 KB until release is counted down, so the download is
		// surely still running when it is paused; later requests are not held.
		server.holdAt = 16 * 1024;
		call(T, "url", url, LuaEvent::launchNewDownloadTask);
		waitFor(() -> "1".equals(dict(T, "onStart")) && file.length() >= 16 * 1024);
		assertEquals("1", dict(T, "onCreate"));
		assertEquals("1", dict(T, "ret"));

		call("pauseDownloadTask", "url", url, LuaEvent::pauseDownloadTask);
		// The server is released only after the pause has been requested, so the stop is in place
		// before the rest of the file arrives.
		server.release.countDown();
		waitFor(() -> "1".equals(dict(T, "onPause")));
		long paused = file.length();
		call("queryDownloadStatus", "url", url, LuaEvent::queryDownloadStatus);
		call("queryDownloadProgress", "url", url, LuaEvent::queryDownloadProgress);
		assertEquals("2", dict("queryDownloadStatus", "status"));
		// Progress is the file's length as a share of the whole; for example, 16384 bytes of 65536
		// give 25.
		assertEquals(String.valueOf(paused * 100 / data.length), dict("queryDownloadProgress", "progress"));

		call("resumeDownloadTask", "url", url, LuaEvent::resumeDownloadTask);
		waitFor(() -> "1".equals(dict(T, "onFinish")));
		// The second request, the resume, must start from the length the file had when it was
		// paused.
		assertEquals("bytes=" + paused + "-", server.ranges.get(1));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertEquals("100", dict(T, "onRefresh"));
		call("queryDownloadStatus", "url", url, LuaEvent::queryDownloadStatus);
		call("queryDownloadProgress", "url", url, LuaEvent::queryDownloadProgress);
		assertEquals("3", dict("queryDownloadStatus", "status"));
		assertEquals("100", dict("queryDownloadProgress", "progress"));

		// unpacked packs are the download folder's sub-folders
		file("pack").mkdirs();
		lua(LuaEvent::getDownloadedInterExpList);
		// The list holds folder names, each followed by a space; the downloaded file itself is not
		// in it.
		assertEquals("pack ", dict("getDownloadedInterExpList", "ret"));
		call("isFileOrDirectoryExist", "path", file.getPath(), LuaEvent::isFileOrDirectoryExist);
		assertEquals("1", dict("isFileOrDirectoryExist", "ret"));

		call("deleteDownloadTask", "url", url, LuaEvent::deleteDownloadTask);
		assertEquals("1", dict("deleteDownloadTask", "ret"));
		assertFalse(file.exists());
		call("queryDownloadStatus", "url", url, LuaEvent::queryDownloadStatus);
		assertEquals("0", dict("queryDownloadStatus", "status"));
	}

	@Test
	public void missingUrlReportsItsErrorCode() {
		String url = server.serve("/pack.zip", data).replace("pack.zip", "missing.zip");
		call(T, "url", url, LuaEvent::launchNewDownloadTask);
		waitFor(() -> "404".equals(dict(T, "cfg")));
		assertEquals("0", dict(T, "onError"));
		assertFalse(file("missing.zip").exists());
		// the failed task is over: the URL can be launched again
		AppActivity.dict_set_string(T, "cfg", "");
		call(T, "url", url, LuaEvent::launchNewDownloadTask);
		waitFor(() -> "404".equals(dict(T, "cfg")));
	}

	@Test
	public void partialFileIsResumedFromItsLengthOrRestartedWhole() throws Exception {
		final String url = server.serve("/old.zip", data);
		final File file = file("old.zip");
		// A 1000-byte partial file makes the first request ask for bytes=1000-, and the 206 answer
		// appends the rest.
		FileOutputStream out = new FileOutputStream(file);
		out.write(data, 0, 1000);
		out.close();
		call(T, "url", url, LuaEvent::launchNewDownloadTask);
		waitFor(() -> "1".equals(dict(T, "onFinish")));
		assertEquals("bytes=1000-", server.ranges.get(0));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertEquals(SourceDownloadManager.DOWNLOAD_STATUS_FINISHED, ResumableDownloadManager.getInstance().queryDownloadStatus(url));

		// a server that ignores the range sends the whole file: it is written from the start
		server.ignoreRange = true;
		// The first 1000 bytes are overwritten with zeros, so a matching file proves that the 200
		// answer was written from offset 0 rather than appended.
		out = new FileOutputStream(file);
		out.write(new byte[1000]);
		out.close();
		// onFinish is reset so that the wait below sees this download's finish.
		AppActivity.dict_set_int(T, "onFinish", 0);
		call(T, "url", url, LuaEvent::launchNewDownloadTask);
		waitFor(() -> "1".equals(dict(T, "onFinish")));
		// The client still sends its Range; only the server ignores it.
		assertEquals("bytes=1000-", server.ranges.get(1));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}
}
