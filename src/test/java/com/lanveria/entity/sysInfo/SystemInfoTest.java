package com.lanveria.entity.sysInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.lanveria.AppTestBase;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Version_sync, updateVersion, UpdateApp, updateReplaceVersion. */
public class SystemInfoTest extends AppTestBase {

	@Test
	public void versionSyncReportsManifestVersion() {
		lua(LuaEvent::Version_sync);
		assertEquals("1.0.0", dict("Version_sync", "versionName"));
		// The last argument is a fallback that differs from the expected 1, so a key that was
		// never written fails the check.
		assertEquals(1, AppActivity.dict_get_int("Version_sync", "versionCode", 0));
	}

	@Test
	public void updateVersionFetchesAndInstallsOnce() throws Exception {
		final byte[] apk = "new version of the game".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, and the real port is read back from
		// getAddress() when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lordland.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lordland.apk";
			lua(() -> {
				AppActivity.dict_set_string("updateVersion", "updateUrl", url);
				LuaEvent.updateVersion();
			});
			final Intent[] started = new Intent[1];
			// The download finishes off the calling thread, so the test polls. The assignment
			// inside the lambda keeps the intent that ended the wait, because
			// getNextStartedActivity removes each intent it returns.
			waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, started[0].getAction());
			assertEquals("application/vnd.android.package-archive", started[0].getType());
			// The intent's data is a file URI, so its path points straight at the saved APK, which
			// must be named after the URL's last segment and hold the served bytes.
			File file = new File(started[0].getData().getPath());
			assertEquals("lordland.apk", file.getName());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			// The sleep and the drained main looper give a second install start time to surface,
			// so a null result here shows the installer was started only once.
			Thread.sleep(300);
			idle();
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Stopping the server in finally frees its port and thread even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void updateAppOpensUrlAndForcedEndsProcess() {
		lua(() -> {
			AppActivity.dict_set_string("UpdateApp", "url", "http://127.0.0.1/lordland.apk");
			AppActivity.dict_set_int("UpdateApp", "force", 0);
			LuaEvent.UpdateApp();
		});
		// The intent is read straight after lua(...) with no polling, so UpdateApp has to start it
		// before lua(...) returns.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/lordland.apk"), intent.getData());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The url set in the first call stays in the dict, so only force changes; with force 1 the
		// view is opened again and ShadowProcess records the kill of this process.
		lua(() -> {
			AppActivity.dict_set_int("UpdateApp", "force", 1);
			LuaEvent.UpdateApp();
		});
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateReplaceVersionInstallsFileAndNotifies() throws Exception {
		final File apk = new File(activity.getFilesDir(), "replace.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write("replacement".getBytes("UTF-8"));
		out.close();
		lua(() -> {
			AppActivity.dict_set_string("replaceVersion", "replaceUri", apk.getAbsolutePath());
			LuaEvent.updateReplaceVersion();
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 2; getNotification gives null for an id that was
		// never posted.
		assertNotNull(shadowOf(nm).getNotification(2));
	}
}
