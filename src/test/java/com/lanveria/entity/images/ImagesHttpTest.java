package com.lanveria.entity.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.lanveria.AppTestBase;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.lordland.tv.R;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Image downloads and uploads, HTTP requests and the share picture, against an HTTP server on 127.0.0.1. */
public class ImagesHttpTest extends AppTestBase {
	private HttpServer server;
	/** Request bodies by path, read as ISO-8859-1 text. */
	private final Map<String, String> received = new ConcurrentHashMap<String, String>();

	/** Answers path with code and body, keeps what was posted; returns the URL. */
	private String serve(final String path, final int code, final byte[] answer, final Runnable onRequest) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		server.createContext(path, ex -> {
			received.put(path, new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			if (onRequest != null) {
				onRequest.run();
			}
			ex.sendResponseHeaders(code, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static File png(File file) throws Exception {
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private int calls(String function) {
		return Collections.frequency(LuaHostActivity.getLuaCalls(), function);
	}

	/** Answers the picker the request started, as the system would. */
	private void answerPicker(int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
	}

	@Test
	public void downloadImageSavesPictureOrReportsNoPath() throws Exception {
		byte[] picture = Files.readAllBytes(png(File.createTempFile("head", ".png")).toPath());
		final String url = serve("/head.png", 200, picture, null);
		lua(() -> {
			AppActivity.dict_set_string("DownloadImage", "imgUrl", url);
			AppActivity.dict_set_string("DownloadImage", "imgName", "head_1.png");
			LuaEvent.DownloadImage();
		});
		waitCall("NativeEvent.onImageDownloadComplete");
		File saved = new File(activity.mImagePath, "head_1.png");
		assertEquals(url, dict("ImageDownloadComplete", "imgUrl"));
		assertEquals(saved.getAbsolutePath(), dict("ImageDownloadComplete", "imgPath"));
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));

		// server error: no path, no file
		final String missing = serve("/missing.png", 404, new byte[0], null);
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("DownloadImage", "imgUrl", missing);
			AppActivity.dict_set_string("DownloadImage", "imgName", "head_2.png");
			LuaEvent.DownloadImage();
		});
		waitCall("NativeEvent.onImageDownloadComplete");
		assertEquals(missing, dict("ImageDownloadComplete", "imgUrl"));
		assertEquals("", dict("ImageDownloadComplete", "imgPath"));
		assertFalse(new File(activity.mImagePath, "head_2.png").exists());
	}

	@Test
	public void downloadImageExtFetchesOneAfterAnother() throws Exception {
		final File first = new File(activity.mImagePath, "a.png");
		final boolean[] firstDoneBeforeSecond = new boolean[1];
		final String a = serve("/a.png", 200, "picture a".getBytes(), () -> sleep(300));
		final String b = serve("/b.png", 200, "picture b".getBytes(), () -> firstDoneBeforeSecond[0] = first.exists());
		lua(() -> {
			AppActivity.dict_set_string("DownloadImage2", "imgUrl", a);
			AppActivity.dict_set_string("DownloadImage2", "imgName", "a.png");
			LuaEvent.DownloadImageExt();
			AppActivity.dict_set_string("DownloadImage2", "imgUrl", b);
			AppActivity.dict_set_string("DownloadImage2", "imgName", "b.png");
			LuaEvent.DownloadImageExt();
		});
		waitFor(() -> calls("NativeEvent.onImageDownloadComplete") == 2);
		assertTrue(firstDoneBeforeSecond[0]);
		assertEquals(b, dict("ImageDownloadComplete", "imgUrl"));
		assertEquals("picture b", new String(Files.readAllBytes(new File(activity.mImagePath, "b.png").toPath())));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void uploadImagePostsPickedPictureOrFailsOnCancel() throws Exception {
		final String url = serve("/upload", 200, "{\"icon\":\"u1234.png\"}".getBytes(), null);
		lua(() -> {
			AppActivity.dict_set_string("UploadImage", "url", url);
			AppActivity.dict_set_string("UploadImage", "data", "1234");
			LuaEvent.UploadImage();
		});
		// a crop picker answers with the picture itself under "data"
		answerPicker(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		waitCall("NativeEvent.onImageUploadComplete");
		assertEquals(1, AppActivity.dict_get_int("ImageUploadComplete", "result", -1));
		assertEquals("{\"icon\":\"u1234.png\"}", dict("ImageUploadComplete", "jsonData"));
		String body = received.get("/upload");
		assertTrue(body.contains("name=\"uid\"\r\n\r\n1234\r\n"));
		assertTrue(body.contains("name=\"file\"; filename=\"__upload.png\""));
		assertTrue(new File(activity.getImagePath() + "__upload.png").length() > 0);

		// the user cancels the picker
		LuaHostActivity.clearLuaCalls();
		received.clear();
		lua(LuaEvent::UploadImage);
		answerPicker(Activity.RESULT_CANCELED, null);
		waitCall("NativeEvent.onImageUploadComplete");
		assertEquals(0, AppActivity.dict_get_int("ImageUploadComplete", "result", -1));
		assertTrue(received.isEmpty());
	}

	@Test
	public void chosenFeedbackPictureIsUploadedOrFailsOnServerError() throws Exception {
		final File picked = png(new File(activity.getCacheDir(), "photo.png"));
		lua(LuaEvent::choosePicture);
		// a gallery answers with the picture's Uri
		answerPicker(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitCall("NativeEvent.onChoosePictureComplete");
		assertEquals(1, AppActivity.dict_get_int("onChoosePictureComplete", "result", -1));
		assertEquals(picked.getAbsolutePath(), dict("onChoosePictureComplete", "path"));
		assertTrue(new File(activity.mImagePath, "feedback_thumbnail.png").exists());

		final String url = serve("/feedback", 200, "ok".getBytes(), null);
		lua(() -> {
			AppActivity.dict_set_string("sendFeedbackPicture", "url", url);
			AppActivity.dict_set_string("sendFeedbackPicture", "method", "Feedback.sendPicture");
			AppActivity.dict_set_string("sendFeedbackPicture", "data", "{\"mid\":7}");
			AppActivity.dict_set_string("sendFeedbackPicture", "path", dict("onChoosePictureComplete", "path"));
			LuaEvent.sendFeedbackPicture();
		});
		waitCall("NativeEvent.onSendFeedbackPicComplete");
		assertEquals(1, AppActivity.dict_get_int("onSendFeedbackPicComplete", "result", -1));
		assertEquals("ok", dict("onSendFeedbackPicComplete", "desc"));
		String body = received.get("/feedback");
		assertTrue(body.contains("name=\"method\"\r\n\r\nFeedback.sendPicture\r\n"));
		assertTrue(body.contains("name=\"data\"\r\n\r\n{\"mid\":7}\r\n"));
		assertTrue(body.contains(new String(Files.readAllBytes(picked.toPath()), "ISO-8859-1")));

		// server error
		final String broken = serve("/broken", 500, new byte[0], null);
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("sendFeedbackPicture", "url", broken);
			LuaEvent.sendFeedbackPicture();
		});
		waitCall("NativeEvent.onSendFeedbackPicComplete");
		assertEquals(0, AppActivity.dict_get_int("onSendFeedbackPicComplete", "result", -1));
	}

	@Test
	public void upDumpFilePostsZippedDumpOrFailsOnBadUrl() throws Exception {
		File dump = new File(activity.getCacheDir(), "dump.txt");
		Files.write(dump.toPath(), "native crash dump".getBytes());
		final String files = "/nowhere/old.log," + dump.getAbsolutePath();
		final String url = serve("/dump", 200, "saved".getBytes(), null);
		lua(() -> {
			AppActivity.dict_set_string("UpDumpFile", "url", url);
			AppActivity.dict_set_string("UpDumpFile", "data", "mid=7");
			AppActivity.dict_set_string("UpDumpFile", "filepath", files);
			LuaEvent.UpDumpFile();
		});
		waitCall("NativeEvent.onDumpFileUpload");
		assertEquals(1, AppActivity.dict_get_int("onDumpFileUpload", "result", -1));
		String body = received.get("/dump");
		assertTrue(body.contains("name=\"data\"\r\n\r\nmid=7\r\n"));
		assertTrue(body.contains("filename=\"dump.zip\""));
		assertTrue(body.contains("PK\u0003\u0004"));

		// a URL that is not one
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("UpDumpFile", "url", "not a url");
			LuaEvent.UpDumpFile();
		});
		waitCall("NativeEvent.onDumpFileUpload");
		assertEquals(0, AppActivity.dict_get_int("onDumpFileUpload", "result", -1));
	}

	@Test
	public void getContentFromGZURLAnswersTextOrFails() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gz);
		out.write("{\"notice\":\"欢迎\"}".getBytes("UTF-8"));
		out.close();
		final String url = serve("/notice.gz", 200, gz.toByteArray(), null);
		lua(() -> {
			AppActivity.dict_set_string("GetContentFromGZURL", "url", url);
			LuaEvent.GetContentFromGZURL();
		});
		waitCall(HandMachine.kLuacallEvent);
		assertEquals(HandMachine.GETGZ_RESPONSE, dict(HandMachine.kcallEvent, HandMachine.kcallEvent));
		assertEquals(0, AppActivity.dict_get_int(HandMachine.GETGZ_RESPONSE, HandMachine.kCallResult, -1));
		assertEquals("{\"notice\":\"欢迎\"}", dict(HandMachine.GETGZ_RESPONSE, HandMachine.GETGZ_RESPONSE + HandMachine.kResultPostfix));

		// the file is missing on the server
		final String missing = serve("/missing.gz", 404, new byte[0], null);
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("GetContentFromGZURL", "url", missing);
			LuaEvent.GetContentFromGZURL();
		});
		waitCall(HandMachine.kLuacallEvent);
		assertEquals(1, AppActivity.dict_get_int(HandMachine.GETGZ_RESPONSE, HandMachine.kCallResult, -1));
	}

	@Test
	public void httpPostAnswersBodyOrFails() throws Exception {
		final String url = serve("/api", 200, "{\"ret\":0}".getBytes(), null);
		lua(() -> {
			AppActivity.dict_set_string("HttpPost", "url", url);
			AppActivity.dict_set_string("HttpPost", "data", "method=User.login&mid=7");
			LuaEvent.HttpPost();
		});
		waitCall(HandMachine.kLuacallEvent);
		assertEquals("method=User.login&mid=7", received.get("/api"));
		assertEquals("HttpPost", dict(HandMachine.kcallEvent, HandMachine.kcallEvent));
		assertEquals(0, AppActivity.dict_get_int("HttpPost", HandMachine.kCallResult, -1));
		assertEquals("{\"ret\":0}", dict("HttpPost", "HttpPost_result"));

		// server error
		final String broken = serve("/broken", 500, new byte[0], null);
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("HttpPost", "url", broken);
			LuaEvent.HttpPost();
		});
		waitCall(HandMachine.kLuacallEvent);
		assertEquals(1, AppActivity.dict_get_int("HttpPost", HandMachine.kCallResult, -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void composeSharePicWritesSharePicture() {
		int avatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.defaultplayer_boy).getPixel(70, 70);
		// Each type's 141x141 avatar square, where the background lets the avatar show.
		int[][] avatarAt = { { 399, 131 }, { 399, 58 }, { 386, 50 } };
		for (int type = 0; type < 3; type++) {
			final int t = type;
			LuaHostActivity.clearLuaCalls();
			lua(() -> {
				AppActivity.dict_set_int("composeSharePic", "type", t);
				AppActivity.dict_set_string("composeSharePic", "headPicPath", "defaultPlayer_Boy.png");
				AppActivity.dict_set_string("composeSharePic", "coins", "5000");
				AppActivity.dict_set_int("composeSharePic", "multiplier", 24);
				LuaEvent.composeSharePic();
			});
			waitCall("NativeEvent.onComposeSharePicComplete");
			String filePath = dict("onComposeSharePicComplete", "filePath");
			assertTrue(filePath, filePath.matches("sns_share/\\d+\\.png"));
			Bitmap pic = BitmapFactory.decodeFile(activity.mImagePath + filePath);
			assertEquals(avatar, pic.getPixel(avatarAt[t][0] + 70, avatarAt[t][1] + 70));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void feedShareSendsScreenPicture() {
		activity.mGLView.setBackgroundColor(0xffff0000);
		final Bundle[] sent = new Bundle[1];
		HandMachine.getHandMachine().addEventListener("QQSendFeed", o -> sent[0] = ((Bundle) o).getBundle("data"));
		lua(() -> {
			AppActivity.dict_set_string("SendFeedQQ", "link", "http://127.0.0.1/ddz");
			AppActivity.dict_set_string("SendFeedQQ", "message", "我赢了");
			AppActivity.dict_set_int("SendFeedQQ", "w", 100);
			AppActivity.dict_set_int("SendFeedQQ", "h", 50);
			LuaEvent.SendFeedQQ();
		});
		waitFor(() -> sent[0] != null);
		assertEquals("http://127.0.0.1/ddz", sent[0].getString("url"));
		assertEquals(activity.getImagePath() + "share.png", sent[0].getString("pic"));
		assertEquals(0xffff0000, BitmapFactory.decodeFile(sent[0].getString("pic")).getPixel(1, 1)); // the screen is drawn
	}
}
