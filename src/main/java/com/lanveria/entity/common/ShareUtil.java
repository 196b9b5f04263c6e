package com.lanveria.entity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The share picture of the feed events: the rectangle x, y, w, h of the game screen (design
 * coordinates, like the views of Utility; an empty or outside rectangle takes the whole screen) is
 * cut from a screenshot and saved as share.png under the image path. Its path goes into the bundle
 * under "pic", and the bundle is sent as the string event to the share owners.
 */
public class ShareUtil {
	public static void creatShareBmp(final String event, final Bundle bundle, final int x, final int y, final int w, final int h) {
		LuaEvent.runOnUIThread(false, new Runnable() {
			public void run() {
				Bitmap screen = BitmapFactory.decodeFile(Utility.screenshot(AppActivity.mActivity, AppActivity.mActivity.mGLView).getAbsolutePath());
				if (screen != null) {
					int left = (int) (x * Utility.mViewScale) + Utility.mViewLeft;
					int top = (int) (y * Utility.mViewScale) + Utility.mViewTop;
					Rect rect = new Rect(left, top, left + (int) (w * Utility.mViewScale), top + (int) (h * Utility.mViewScale));
					if (rect.isEmpty() || !rect.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
						rect.set(0, 0, screen.getWidth(), screen.getHeight());
					}
					String path = AppActivity.mActivity.getImagePath() + "share.png";
					try {
						FileOutputStream out = new FileOutputStream(path);
						Bitmap.createBitmap(screen, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						bundle.putString("pic", path);
					} catch (IOException e) {
						Log.e("ShareUtil", path + ": " + e);
					}
				}
				LuaEvent.sendMessage(event, bundle);
			}
		});
	}
}
