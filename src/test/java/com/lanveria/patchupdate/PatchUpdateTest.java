/*
 * Tests the patch-update methods of LuaEvent against files in the Robolectric activity's files
 * folder. Inputs and results pass through the "patchUpdate" table: each lua() block sets keys and
 * runs the event, then the test reads the result key with -1 as default, so a key left unwritten
 * fails the check. Results are 1 on success and 0 on failure.
 */
package com.lanveria.patchupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.AppTestBase;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The update folder, MergeNewApk, VerifyMD5, PatchApkInstall. */
public class PatchUpdateTest extends AppTestBase {

	@Test
	public void internalUpdateFolderIsGivenAndMade() {
		lua(() -> {
			// The path is asked for first, then PatchUpdateDir makes the folder.
			LuaEvent.getInternalUpdatePathForLua();
			LuaEvent.PatchUpdateDir();
		});
		File dir = new File(dict("patchUpdate", "internalUpdatePath"));
		assertTrue(dir.isDirectory());
		assertTrue(dir.getAbsolutePath().startsWith(activity.getFilesDir().getAbsolutePath()));
	}

	@Test
	public void mergeNewApkAppliesBsdiffPatchToInstalledApk() throws Exception {
		// The installed package's file, and a new version of it.
		byte[] oldApk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
		// The new file is the old one padded with 100 zero bytes, with every 97th byte
		// overwritten, so the patch holds both changed and added data.
		byte[] newApk = Arrays.copyOf(oldApk, oldApk.length + 100);
		for (int i = 0; i < newApk.length; i += 97) {
			newApk[i] = (byte) i;
		}
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// jbsdiff writes a bsdiff patch turning oldApk into newApk.
		Diff.diff(oldApk, newApk, patch);
		final File dir = activity.getFilesDir();
		Files.write(new File(dir, "game.patch").toPath(), patch.toByteArray());
		Files.write(new File(dir, "bad.patch").toPath(), "not a patch".getBytes("UTF-8"));

		lua(() -> {
			AppActivity.dict_set_string("patchUpdate", "patchPath", new File(dir, "game.patch").getAbsolutePath());
			AppActivity.dict_set_string("patchUpdate", "newApkPath", new File(dir, "new.apk").getAbsolutePath());
			LuaEvent.MergeNewApk();
		});
		assertEquals(1, AppActivity.dict_get_int("patchUpdate", "mergeResult", -1));
		assertArrayEquals(newApk, Files.readAllBytes(new File(dir, "new.apk").toPath()));

		lua(() -> {
			// Only patchPath changes; newApkPath keeps the value set in the block above, since the
			// table persists.
			AppActivity.dict_set_string("patchUpdate", "patchPath", new File(dir, "bad.patch").getAbsolutePath());
			LuaEvent.MergeNewApk();
		});
		assertEquals(0, AppActivity.dict_get_int("patchUpdate", "mergeResult", -1));
	}

	@Test
	public void verifyMD5MatchesOrReportsMismatch() throws Exception {
		final File apk = new File(activity.getFilesDir(), "new.apk");
		Files.write(apk.toPath(), "abc".getBytes("UTF-8"));
		lua(() -> {
			AppActivity.dict_set_string("patchUpdate", "newApkPath", apk.getAbsolutePath());
			// The MD5 of the bytes "abc" in upper-case hex; this match gives verifyResult 1.
			AppActivity.dict_set_string("patchUpdate", "md5", "900150983CD24FB0D6963F7D28E17F72");
			LuaEvent.VerifyMD5();
		});
		assertEquals(1, AppActivity.dict_get_int("patchUpdate", "verifyResult", -1));

		lua(() -> {
			AppActivity.dict_set_string("patchUpdate", "md5", "00000000000000000000000000000000");
			LuaEvent.VerifyMD5();
		});
		assertEquals(0, AppActivity.dict_get_int("patchUpdate", "verifyResult", -1));

		lua(() -> {
			// A missing file gives 0 rather than an exception.
			AppActivity.dict_set_string("patchUpdate", "newApkPath", apk.getAbsolutePath() + ".missing");
			LuaEvent.VerifyMD5();
		});
		assertEquals(0, AppActivity.dict_get_int("patchUpdate", "verifyResult", -1));
	}

	@Test
	public void patchApkInstallStartsInstallerOnNewApk() {
		// The file is never written; the install intent only needs its path.
		final File apk = new File(activity.getFilesDir(), "new.apk");
		lua(() -> {
			AppActivity.dict_set_string("patchUpdate", "newApkPath", apk.getAbsolutePath());
			LuaEvent.PatchApkInstall();
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
