/*
 * Makes QR codes with the ZXing writer and feeds them to the app's two decoders. As PNG files they
 * go to parseQRCodePicture, and as NV21 camera frames they go through the shadow camera's preview
 * callback of the view that openZxingView opens. The file tests check the success flag and the
 * text reported to Lua. The scanner test checks that the preview sits at the Lua rectangle
 * converted to screen coordinates and still works after its surface is destroyed and created
 * again. It also checks that only the first code decoded is reported, and that closeZxingView
 * clears the view, detaches its layout and releases the camera.
 */
package com.lanveria.entity.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveria.AppTestBase;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.luahost.LuaHostActivity;

/** parseQRCodePicture, openZxingView/closeZxingView. */
public class ZxingViewTest extends AppTestBase {

	private static BitMatrix qr(String text, int width, int height) throws Exception {
		// The matrix is width by height, and a set bit marks a dark pixel.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
	}

	/**
	 * The image is always 200x200 and reads the matrix at each of those positions, so the matrix
	 * should be made at that size, as qr(..., 200, 200) is. A null matrix gives an all-white
	 * picture with no code in it.
	 */
	private File picture(String name, BitMatrix m) throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File file = new File(activity.getFilesDir(), name);
		ImageIO.write(img, "png", file);
		return file;
	}

	private void parse(final File file) {
		// Clearing earlier Lua calls makes waitCall wait for this parse's own completion event
		// rather than one left by an earlier parse in the same test.
		LuaHostActivity.clearLuaCalls();
		lua(() -> {
			AppActivity.dict_set_string("parseQRCodePicture", "path", file.getAbsolutePath());
			LuaEvent.parseQRCodePicture();
		});
		waitCall("NativeEvent.onParseQRCodePicComplete");
	}

	@Test
	public void parseQRCodePictureGivesItsText() throws Exception {
		parse(picture("qr.png", qr("http://127.0.0.1/invite?room=42", 200, 200)));
		assertEquals(1, AppActivity.dict_get_int("onParseQRCodePicComplete", "success", -1));
		assertEquals("http://127.0.0.1/invite?room=42", dict("onParseQRCodePicComplete", "result"));
	}

	@Test
	public void parseQRCodePictureWithoutCodeFails() throws Exception {
		parse(picture("blank.png", null));
		assertEquals(0, AppActivity.dict_get_int("onParseQRCodePicComplete", "success", -1));

		// A file with a .png name but plain text inside checks that an image that cannot be
		// decoded also reports success 0.
		File notPicture = new File(activity.getFilesDir(), "text.png");
		Files.write(notPicture.toPath(), "no picture".getBytes("UTF-8"));
		parse(notPicture);
		assertEquals(0, AppActivity.dict_get_int("onParseQRCodePicComplete", "success", -1));
	}

	/** A camera frame in the preview's NV21 format: the luminance plane, then neutral colour. */
	private static byte[] frame(BitMatrix m, int width, int height) {
		// NV21 holds a full luminance plane of width*height bytes followed by interleaved chroma
		// at a quarter of the resolution, width*height/2 bytes. For example, 640x480 gives 307200
		// + 153600 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// 128 is the neutral chroma value. Filling everything with it and then overwriting only
		// the luminance bytes gives a grey-scale frame.
		Arrays.fill(data, (byte) 128);
		for (int i = 0; i < width * height; i++) {
			// Byte i maps to column i % width and row i / width. A dark module gets luminance 0
			// and everything else gets 255, stored as the byte -1.
			data[i] = (byte) (m != null && m.get(i % width, i / width) ? 0 : 255);
		}
		return data;
	}

	@Test
	public void scannerAtRectReportsFirstCodeAndCloses() throws Exception {
		lua(() -> {
			AppActivity.dict_set_int("openZxingView", "x", 100);
			AppActivity.dict_set_int("openZxingView", "y", 50);
			AppActivity.dict_set_int("openZxingView", "width", 400);
			AppActivity.dict_set_int("openZxingView", "height", 300);
			LuaEvent.openZxingView();
		});
		ZxingView view = ZxingView.mZxingView;
		assertNotNull(view);
		assertSame(activity.findViewById(android.R.id.content), view.mLayout.getParent());
		SurfaceView preview = (SurfaceView) view.mLayout.getChildAt(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) preview.getLayoutParams();
		// The Lua rectangle is in design units. Each margin is scaled by Utility.mViewScale and
		// then shifted by mViewLeft or mViewTop, while width and height are only scaled. For
		// example, with scale 2 and mViewLeft 10, x 100 gives a left margin of 210.
		assertEquals((int) (100 * Utility.mViewScale) + Utility.mViewLeft, lp.leftMargin);
		assertEquals((int) (50 * Utility.mViewScale) + Utility.mViewTop, lp.topMargin);
		assertEquals((int) (400 * Utility.mViewScale), lp.width);
		assertEquals((int) (300 * Utility.mViewScale), lp.height);

		// Home and back: the preview's surface is destroyed and created again.
		view.surfaceDestroyed(preview.getHolder());
		view.surfaceCreated(preview.getHolder());
		// The camera is read after the surface is created again, so the frames go to the camera in
		// use after re-creation.
		Camera camera = view.mCamera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The blank frame must not be reported. Of the two codes that follow, table/7 must be the
		// one reported and table/8 must be ignored.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		shadowOf(camera).invokePreviewCallback(frame(qr("lanveria://table/7", size.width, size.height), size.width, size.height));
		shadowOf(camera).invokePreviewCallback(frame(qr("lanveria://table/8", size.width, size.height), size.width, size.height));
		waitCall("NativeEvent.onZxingDecodeSuccess");
		// Draining the main looper lets a second success report, if one were sent, reach the count
		// before the check that there was exactly one.
		idle();
		assertEquals(1, Collections.frequency(LuaHostActivity.getLuaCalls(), "NativeEvent.onZxingDecodeSuccess"));
		assertEquals("lanveria://table/7", dict("onZxingDecodeSuccess", "result"));

		lua(LuaEvent::closeZxingView);
		// Closing must clear the static instance, detach the layout from the content view and
		// release the camera that was in use.
		assertNull(ZxingView.mZxingView);
		assertNull(view.mLayout.getParent());
		assertTrue(shadowOf(camera).isReleased());
	}
}
