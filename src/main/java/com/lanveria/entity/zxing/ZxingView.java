package com.lanveria.entity.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import org.json.JSONObject;

/**
 * The QR scanner of kOpenZxingView/kCloseZxingView: a camera preview at the design rectangle whose
 * frames are decoded until the first code, which goes to Lua through onZxingDecodeSuccess. Also
 * decodes the QR code of a picture file.
 */
public class ZxingView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	static ZxingView mZxingView;
	Camera mCamera;
	RelativeLayout mLayout;

	public static void init() {
		HandMachine.getHandMachine().addEventListener(HandMachine.kOpenZxingView, new HandMachine.EventFunc() {
			@Override
			public void run(Object o) {
				close();
				try {
					JSONObject rect = new JSONObject(((Bundle) o).getBundle("data").getString("data"));
					mZxingView = new ZxingView(rect.getInt("x"), rect.getInt("y"), rect.getInt("w"), rect.getInt("h"));
				} catch (Exception e) {
					Log.e("ZxingView", "open: " + e.toString());
				}
			}
		});
		HandMachine.getHandMachine().addEventListener(HandMachine.kCloseZxingView, new HandMachine.EventFunc() {
			@Override
			public void run(Object o) {
				close();
			}
		});
	}

	static void close() {
		if (mZxingView != null) {
			mZxingView.release();
			((ViewGroup) mZxingView.mLayout.getParent()).removeView(mZxingView.mLayout);
			mZxingView = null;
		}
	}

	ZxingView(int x, int y, int width, int height) {
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		// Design coordinates become screen pixels as Utility maps its web views.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * Utility.mViewScale), (int) (height * Utility.mViewScale));
		params.leftMargin = (int) (x * Utility.mViewScale) + Utility.mViewLeft;
		params.topMargin = (int) (y * Utility.mViewScale) + Utility.mViewTop;
		SurfaceView surfaceView = new SurfaceView(AppActivity.mActivity);
		surfaceView.getHolder().addCallback(this);
		mLayout = new RelativeLayout(AppActivity.mActivity);
		mLayout.addView(surfaceView, params);
		AppActivity.mActivity.addContentView(mLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	void release() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The surface comes back after the background, where surfaceDestroyed released the camera.
			if (mCamera == null) {
				mCamera = Camera.open();
				mCamera.setPreviewCallback(this);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("ZxingView", "preview: " + e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
		if (result != null) {
			// Only the first code is reported.
			camera.setPreviewCallback(null);
			LuaEvent.onZxingDecodeSuccess(result);
		}
	}

	/**
	 * The QR text of the picture at path, or null when it has none or can't be read.
	 */
	public static String decodePicture(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
	}

	static String decode(LuminanceSource source) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
