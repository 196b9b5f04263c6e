/*
 * Connects the app's activity to Android services through one shared instance: web views placed by
 * design coordinates, a loading spinner, battery and network state, dialogs, notifications, image
 * picking and upload, share-image composition, package checks, unzip and socket events. init must
 * run first, because it creates the view maps, measures the screen, computes the scale and offsets
 * every placement uses, creates the wake lock and registers the battery receiver. Web views are
 * kept by integer handle in mViews, and later calls find them by that handle. Many results go back
 * through LuaEvent callbacks rather than return values. Picker flows span two calls: a picker
 * method records its request code and values in static fields, onActivityResult reads them when
 * the picker returns, and onSaveInstanceState and onRestoreInstanceState carry them across
 * activity recreation.
 */
package com.lanveria.made;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.file.UploadFile;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entry.qqconnect.QQConnect;
import com.lanveria.net.Client;
import com.lanveria.net.Server;
import com.lanveria.net.SocketBase;
import com.lanveria.util.ZipUtil;
import com.lanveria.wx.WXShare;
import com.umeng.analytics.MobclickAgent;
import com.unicom.dcLoader.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.conn.util.InetAddressUtils;

public class Utility {
	/**
	 * The one shared instance; the nested NotificationReceiver reaches the class through it.
	 */
	public static Utility instance = new Utility();

	/**
	 * Handles come from a static counter added to mHandleStart (4096), so the first call returns
	 * 4097 and the next 4098; the counter only grows. newWebView takes its handle as a parameter
	 * rather than calling this.
	 */
	public int newViewHandle() {
		mHandleCount++;
		return mHandleStart + mHandleCount;
	}

	public int newWebView(int handle, int x, int y, int width, int height) {
		// The back key goes to mGLView while one exists, so back inside the page reaches that
		// view's own handling instead of the page history; with no mGLView the WebView handles the
		// key normally.
		WebView webview = new WebView(AppActivity.mActivity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
					res = true;
				} else {
					res = super.onKeyDown(keyCode, event);
				}
				return res;
			}
		};

		// Downloads do not happen in the WebView; the link is handed to whichever app handles
		// ACTION_VIEW for that URL.
		webview.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppActivity.mActivity.startActivity(intent);
			}
		});

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mInnerlayout = new RelativeLayout(AppActivity.mActivity);
		mInnerlayout.addView(webview);
		// Design coordinates become screen pixels through the scale and offsets from init. With
		// design 1280x720 on a 2160x1080 screen, the scale is 1.5 and the left offset 120, so
		// x=100, y=50, width=400 and height=300 give px=270, py=75, pwidth=600 and pheight=450.
		int px = (int) (x * mViewScale) + mViewLeft;
		int py = (int) (y * mViewScale) + mViewTop;
		int pwidth = (int) (width * mViewScale);
		int pheight = (int) (height * mViewScale);
		// The page fills the inner layout minus this padding, so the padding frames it. Continuing
		// the example, right padding is 2160-600-270=1290 and bottom padding 1080-450-75=555,
		// which leaves a 600x450 area at (270,75).
		mInnerlayout.setPadding(px, py, Utility.mScreenWidth - pwidth - px, Utility.mScreenHeight - pheight - py);

		RelativeLayout layout = new RelativeLayout(AppActivity.mActivity);
		layout.addView(mInnerlayout, layoutParam);

		// The outer full-size layout is added over the existing content, so the web view floats
		// above it.
		AppActivity.mActivity.addContentView(layout, layoutParam);

		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);

		// Starts hidden with a transparent background; showView makes it visible.
		webview.setVisibility(View.INVISIBLE);
		webview.setBackgroundColor(0);

		mViews.put(handle, webview);

		// Registering a release action, even an empty one, makes delView only hide this view
		// instead of removing it through the window manager.
		mViewsReleaseFunc.put(handle, new Runnable() {
			public void run() {
			}
		});

		return handle;
	}

	/**
	 * Builds the same structure as newWebView: a WebView that forwards the back key, inside a
	 * padded inner layout on a full-size overlay, hidden, transparent and registered under the
	 * given handle.
	 */
	public int newFullScreenWebView(int handle, int x, int y, int width, int height) {
		WebView webview = new WebView(AppActivity.mActivity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
					res = true;
				} else {
					res = super.onKeyDown(keyCode, event);
				}
				return res;
			}
		};

		webview.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppActivity.mActivity.startActivity(intent);
			}
		});

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mInnerlayout = new RelativeLayout(AppActivity.mActivity);
		mInnerlayout.addView(webview);
		int px = (int) (x * mViewScale) + mViewLeft;
		int py = (int) (y * mViewScale) + mViewTop;
		int pwidth = (int) (width * mViewScale);
		int pheight = (int) (height * mViewScale);
		// 开启自动 调整定位
		mInnerlayout.setPadding(px, py, Utility.mScreenWidth - pwidth - px, Utility.mScreenHeight - pheight - py);

		RelativeLayout layout = new RelativeLayout(AppActivity.mActivity);
		layout.addView(mInnerlayout, layoutParam);

		AppActivity.mActivity.addContentView(layout, layoutParam);

		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setVisibility(View.INVISIBLE);
		webview.setBackgroundColor(0);

		mViews.put(handle, webview);

		mViewsReleaseFunc.put(handle, new Runnable() {
			public void run() {
			}
		});
		return handle;
	}

	// 回退按钮
	private RelativeLayout mBackButtonlayout;
	private Button mBackButton;

	/**
	 * Holds the inner layout of the web view made most recently; changeWebViewPosAndSize does not
	 * use it and reaches each view's own parent instead.
	 */
	private RelativeLayout mInnerlayout;
	/**
	 * Replaces any back button from an earlier call, then places a button with the launcher icon
	 * at the design rectangle, scaled the same way as web views. A click goes to LuaEvent and is
	 * not handled here.
	 */
	public void newBackButton(int x, int y, int width, int height) {
		hideBackButton();
		mBackButtonlayout = new RelativeLayout(AppActivity.mActivity);
		int px = (int) (x * mViewScale) + mViewLeft;
		int py = (int) (y * mViewScale) + mViewTop;
		int pwidth = (int) (width * mViewScale);
		int pheight = (int) (height * mViewScale);
		// 开启自动 调整定位
		mBackButtonlayout.setPadding(px, py, Utility.mScreenWidth - pwidth - px, Utility.mScreenHeight - pheight - py);

		mBackButton = new Button(AppActivity.mActivity);
		mBackButton.setBackgroundResource(R.drawable.ic_launcher);
		mBackButton.setWidth(pwidth);
		mBackButton.setHeight(pheight);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LuaEvent.onBackButtonClick();
			}
		});

		if (null != mBackButtonlayout) {
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mBackButtonlayout.addView(mBackButton);
			AppActivity.mActivity.addContentView(mBackButtonlayout, layoutParam);
		}

	}

	/**
	 * Takes the button out of its layout and forgets it. The layout stays in the content view, and
	 * a later newBackButton adds a new layout.
	 */
	public void hideBackButton() {

		if (mBackButton != null && mBackButtonlayout != null) {
			mBackButtonlayout.removeView(mBackButton);
			mBackButton = null;
		}

	}

	/**
	 * Recomputes the padding the same way newWebView does and applies it to the view's parent,
	 * which for views made here is the inner layout, so the page moves and resizes without being
	 * rebuilt. An unknown handle does nothing.
	 */
	public void changeWebViewPosAndSize(int handle, int x, int y, int width, int height) {
		int px = (int) (x * mViewScale) + mViewLeft;
		int py = (int) (y * mViewScale) + mViewTop;
		int pwidth = (int) (width * mViewScale);
		int pheight = (int) (height * mViewScale);
		View view = mViews.get(handle);
		if (null != view) {
			((View) view.getParent()).setPadding(px, py, Utility.mScreenWidth - pwidth - px, Utility.mScreenHeight - pheight - py);
		}
	}

	/**
	 * Hides the view, then runs its release action if one is registered, otherwise removes it
	 * through the window manager. The map entries are dropped even when no view was found, so a
	 * repeated call with the same handle does nothing more.
	 */
	public void delView(int handle) {
		View view = mViews.get(handle);
		Runnable func = mViewsReleaseFunc.get(handle);
		if (null != view) {
			view.setVisibility(View.GONE);
			if (func != null) {
				func.run();
			} else {
				AppActivity.mActivity.getWindowManager().removeView(view);
			}
		}
		mViews.remove(handle);
		mViewsReleaseFunc.remove(handle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewUrl(int handle, String url) {
		WebView webView = (WebView) mViews.get(handle);
		if (null != webView) {
			// A fresh client is installed on each call, so link routing and load callbacks refer
			// to this handle.
			webView.setWebViewClient(new WebViewClient() {

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Every finished page reports 1. The spinner is hidden only when the view is
					// already visible, so a page that loads while the view is hidden leaves the
					// spinner up.
					LuaEvent.onWebViewDidFinishLoad(handle, 1);

					if (view.getVisibility() == View.VISIBLE) {
						LuaEvent.HideLoading();
					}
					// Focus moves to the page, so key input reaches it after loading.
					view.requestFocus();
				}

				public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// A load error reports 0 and always hides the spinner, whatever the
					// visibility.
					LuaEvent.onWebViewDidFinishLoad(handle, 0);

					LuaEvent.HideLoading();
				}

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean loadSuccess = false;
					if (url.indexOf(lanveriaSchemes) == 0) {
						LuaEvent.onWebViewShouldStartLoad(handle, url.substring(lanveriaSchemes.length()));
					} else if (url.startsWith(alipaySchemes)) {
						Intent intent = null;
						try {
							intent = Intent.parseUri(url, 0);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);

						} catch (URISyntaxException e) {
							e.printStackTrace();
							return true;
						}
						if (intent != null && intent.resolveActivity(AppActivity.mActivity.getPackageManager()) != null) {
							AppActivity.mActivity.startActivity(intent);
						}
						loadSuccess = true;
					} else if (url.indexOf("jump") >= 1 || url.contains("buy=")) {
						Log.d("Activity Goto", "Now  here is Utility shouldOverrideUrlLoading");
						LuaEvent.shouldOverrideUrlLoading(handle, url);
						loadSuccess = true;
					} else {
						// All other links load in the same WebView, and LuaEvent is told of each
						// one too.
						view.loadUrl(url);
						LuaEvent.shouldOverrideUrlLoading(handle, url);
						loadSuccess = true;
					}

					return loadSuccess;
				}
			});

			webView.setWebChromeClient(new WebChromeClient());

			// These settings are applied before loadUrl, so the first page already has JavaScript
			// on, zoom off and overview mode fitting its width.
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings mWebSettings = webView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);

			mWebSettings.setSupportZoom(false);

			mWebSettings.setLoadWithOverviewMode(true);

			mWebSettings.setBuiltInZoomControls(false);
			mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

			webView.loadUrl(url);

		}
	}

	/**
	 * Returns false for an unknown handle as well as for a view with no history.
	 */
	public boolean canGoBackWebView(int handle) {
		boolean res = false;
		WebView webView = (WebView) mViews.get(handle);
		if (null != webView) {
			res = webView.canGoBack();
		}
		return res;
	}

	public void goBackWebView(int handle) {
		WebView webView = (WebView) mViews.get(handle);
		if (null != webView) {
			webView.goBack();
		}
	}

	public void showView(int handle) {
		View view = mViews.get(handle);
		if (null != view) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideView(int handle) {
		View view = mViews.get(handle);
		if (null != view) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages up by the view height less a 30-pixel overlap, and goes to the top when within the
	 * first screen. With height 600, scroll 1000 moves to 430, scroll 400 moves to 0, and scroll 0
	 * does nothing.
	 */
	public void moveUpView(int handle) {
		WebView webView = (WebView) mViews.get(handle);
		if (null != webView) {
			int current = webView.getScrollY();
			if (current > 0 && current < webView.getHeight()) {
				webView.scrollTo(0, 0);
			} else if (current > 0) {
				webView.scrollTo(0, current - webView.getHeight() + 30);
			}
		}
	}

	/**
	 * Pages down the same way, but only while content remains below. With content 2000 at scale 1
	 * and height 600, scroll 1000 leaves 2000-1600=400>0 and moves to 1570; at scroll 1400 nothing
	 * remains, so the view stays.
	 */
	public void moveDownView(int handle) {
		WebView webView = (WebView) mViews.get(handle);
		if (null != webView) {
			int current = webView.getScrollY();
			if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) > 0) {
				webView.scrollTo(0, current + webView.getHeight() - 30);
			}
		}
	}

	/**
	 * onPause clears the receiver, so a new one is made here before registering. The
	 * battery-changed broadcast is sticky, so registering returns the latest one at once and the
	 * level is set immediately instead of on the next change; level 45 of scale 100 gives 0.45.
	 * HandMachine is then told of the resume.
	 */
	public void onResume() {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 0);
					Utility.mBatteryLevel = (float) level / scale;
				}
			};
		}
		IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = AppActivity.mActivity.registerReceiver(mBroadcastReceiver, batteryIntentFilter);
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 0);
		Utility.mBatteryLevel = (float) level / scale;
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_ONRESUME_APP, "");
	}

	/**
	 * Unregisters and clears the receiver, so battery updates stop while paused and the next
	 * onResume registers a new one.
	 */
	public void onPause() {
		if (mBroadcastReceiver != null) {
			AppActivity.mActivity.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * 1 acquires the wake lock if it is not yet held, and 0 releases it if held; any other value
	 * does nothing. The lock is created in init, which must come first.
	 */
	public void WakeLock(int isLock) {
		if (isLock == 1) {
			if (!wakeLock.isHeld() ) {
				wakeLock.acquire(); // 设置保持唤醒

			}

		}
		if (wakeLock.isHeld() && isLock == 0) {
			wakeLock.release(); // 取消保持唤醒
		}
	}

	/**
	 * Vibrates for 300 ms; mVibrator is set in init.
	 */
	public void deviceShake() {
		mVibrator.vibrate(300);
	}

	/**
	 * Must run before the view, spinner, vibration and wake-lock methods, which use the maps,
	 * scale, vibrator and lock made here.
	 */
	public void init(AppActivity activity) {
		mVibrator = (Vibrator) (activity.getSystemService(Context.VIBRATOR_SERVICE));
		mViews = new HashMap<Integer, View>();
		mViewsReleaseFunc = new HashMap<Integer, Runnable>();
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();

		mScreenWidth = disp.getWidth();
		mScreenHeight = disp.getHeight();

		
		// Sizes are forced into landscape order, so a reported 1080x2160 becomes width 2160 and
		// height 1080.
		if(mScreenWidth < mScreenHeight)
		{
			Log.d("Tobias", "Tobias: mScreenWidth < mScreenHeight. now switch them");
			int t = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = t;
			
		}

		float screenAspectRatio = (float) mScreenWidth / (float) mScreenHeight;
		float viewAspectRatio = (float) mViewWidth / (float) mViewHeight;

		// Fits the design size into the screen while keeping its aspect ratio. A wider screen
		// scales by height and centres horizontally: 2160x1080 against 1280x720 gives scale 1.5
		// and left (2160-1920)/2=120. A taller screen scales by width and centres vertically
		// instead.
		if (screenAspectRatio == viewAspectRatio) {
			mViewScale = (float) mScreenHeight / (float) mViewHeight;
			mViewLeft = 0;
			mViewTop = 0;
		} else if (screenAspectRatio > viewAspectRatio) {
			mViewScale = (float) mScreenHeight / (float) mViewHeight;
			mViewTop = 0;
			mViewLeft = (int) (mScreenWidth - mViewWidth * mViewScale) / 2;
		} else {
			mViewScale = (float) mScreenWidth / (float) mViewWidth;
			mViewTop = (int) (mScreenHeight - mViewHeight * mViewScale) / 2;
			mViewLeft = 0;
		}

		// The spinner image is found by resource name. mProgressShow starts false, so the first
		// showLoading displays it.
		mProgress = (ImageView) AppActivity.mActivity.findViewById(AppGame.GetId("progressBar1"));
		mProgressShow = false;
		
		//友盟启动
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(AppActivity.mActivity);
		
		//屏幕唤醒锁
		powerManager = (PowerManager) AppActivity.mActivity.getSystemService(Context.POWER_SERVICE);  //屏幕唤醒管理类
        // A SCREEN_DIM lock keeps the screen on, possibly dimmed, while held; WakeLock switches
        // it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");   // 实例化一个屏幕唤醒类
		
		// Unlike onResume, this always creates and registers a new receiver, with the same sticky
		// read that sets the level at once.
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				Utility.mBatteryLevel = (float) level / scale;
			}
		};
		IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = AppActivity.mActivity.registerReceiver(mBroadcastReceiver, batteryIntentFilter);
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 0);
		Utility.mBatteryLevel = (float) level / scale;
	}

	/**
	 * The last fraction the battery receiver stored; it is 1.0 until the first reading.
	 */
	public float getBatteryInfo() {
		return Utility.mBatteryLevel;
	}

	/**
	 * HandMachine is told of the exit before the process ends; killProcess ends it without that
	 * notice.
	 */
	public void exitApp() {
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_EXIT_APP, "");
		AppGame.terminateProcess();
	}

	public void killProcess() {
		AppGame.terminateProcess();
	}

	/**
	 * Opens the URL outside the app. With isForce the process ends right after, leaving only the
	 * opened page or download.
	 */
	public void updateApp(String url, boolean isForce) {

		Uri uri = Uri.parse(url);
		if (null != uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			AppActivity.mActivity.startActivity(intent);
		}
		if (isForce) {
			AppActivity.terminateProcess();
		}
	}

	/**
	 * The relaunch is scheduled through AlarmManager 2000 ms ahead and then the process is killed,
	 * so the app starts again about two seconds later. An RTC alarm does not wake a sleeping
	 * device, so the start can come later.
	 */
	public void rebootApp() {
		Intent intent = AppActivity.mActivity.getPackageManager().getLaunchIntentForPackage(AppActivity.mActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent startit = PendingIntent.getActivity(AppActivity.mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) AppActivity.mActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, startit);
		AppActivity.terminateProcess();
	}

	/**
	 * The ok button reports 1 to LuaEvent and the cancel button reports 0.
	 */
	public void showAlert(String title, String txt, String cancel, String ok, boolean isForce) {
		AppActivity.mActivity.showDialog(title, txt, ok, new Runnable() {
			public void run() {
				LuaEvent.onAlertButtonClick(1);
			}
		}, null, cancel, new Runnable() {
			public void run() {
				LuaEvent.onAlertButtonClick(0);
			}
		});
	}

	/**
	 * Closes the dialog the activity shows.
	 */
	public void hitAlert() {
		AppActivity.mActivity.dismissDialog();
	}

	public boolean isLoading() {
		return mProgressShow;
	}

	/**
	 * Posted through runOnLuaThreadPost; a repeated call while the spinner is shown does nothing.
	 * When isCanTouch is true, touch on mGLView is turned off until hideLoading turns it back on.
	 */
	public void showLoading(final boolean isCanTouch) {
		AppActivity.mActivity.runOnLuaThreadPost(new Runnable() {
			public void run() {
				Log.d("Utility", "showLoading, mProgressShow = " + mProgressShow);
				if (mProgressShow) {
					return;
				} else {

					if (isCanTouch && AppActivity.mActivity.mGLView != null) {
						AppActivity.mActivity.mGLView.setCanTouch(false);
					}
					mProgressShow = true;
					// The interpolator floors progress to twelfths, so each 800 ms turn advances
					// in 12 steps of about 30 degrees, one every 66.7 ms, giving a stepped tick
					// rather than a smooth spin.
					final RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(800);
					animation.setRepeatCount(RotateAnimation.INFINITE);
					animation.setInterpolator(new Interpolator() {
						@Override
						public float getInterpolation(float v) {
							return (float) Math.floor(v * 12) / 12;
						}
					});
					mProgress.setAnimation(animation);
					animation.start();

					mProgress.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Touch on mGLView is re-enabled on every call, even when no spinner is shown; the spinner is
	 * cleared only if it was shown.
	 */
	public void hideLoading() {
		AppActivity.mActivity.runOnLuaThreadPost(new Runnable() {
			public void run() {
				Log.d("Utility", "hideLoading");
				if (AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.setCanTouch(true);
				}
				if (!mProgressShow) {
					return;
				} else {
					mProgressShow = false;
					mProgress.setAnimation(null);
					mProgress.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only a reboot button is supplied, and pressing it runs rebootApp.
	 */
	public void popupErrorDialog(String msg)
	{
		String ok = AppActivity.mActivity.getString(AppGame.GetString("reboot"));
		String title = AppActivity.mActivity.getString(AppGame.GetString("error_title"));
		AppActivity.mActivity.showDialog(title, msg, ok, new Runnable() {
				public void run() {
					rebootApp();
				}
			}, null, null, null);
	}
	
	/**
	 * Asks a picker for an image cropped square to 256x256 and returned as a bitmap extra. The url
	 * and path are stored with the request code, so onActivityResult can upload the picture when
	 * the picker returns.
	 */
	public void uploadImage(String url, String path) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		mActivityActionValues.put("url", url);
		mActivityActionValues.put("data", path);
		mActivityActionCode = PHOTO_PICKED_WITH_DATA;
		String selImagePrompt=UtilTool.getMsg(AppGame.GetString("selportrait_title"));
		AppActivity.mActivity.startActivityForResult(Intent.createChooser(intent, selImagePrompt), PHOTO_PICKED_WITH_DATA);
	}

	// 上传 dump 文件
	public void upDumpFile(String url, String data, String filepath) {
		// This method reports nothing to LuaEvent; the upload is left to UploadFile.
		UploadFile uploadFile = new UploadFile();
		uploadFile.onThreadRun(AppActivity.mActivity, filepath, data, url);
	}

	/**
	 * delayTimer 0 posts a notification at once, tagged by title with id 1, so a later one with
	 * the same title replaces it. Any other value sets an RTC_WAKEUP alarm at now plus delayTimer
	 * milliseconds plus 10 seconds, and NotificationReceiver then calls back here with 0 to post
	 * it.
	 */
	public void startNotification(String title, String txt, int delayTimer) {
		Intent intent = new Intent(AppActivity.mActivity, AppActivity.class);
		// Tapping the notification brings the activity back and clears activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (delayTimer == 0) {
			Notification noty = new Notification();
			int icon = AppGame.GetDrawable("icon");
			long when = System.currentTimeMillis() + delayTimer * 1000;

			noty.icon = icon;
			noty.tickerText = txt;
			noty.when = when;
			noty.flags |= Notification.FLAG_AUTO_CANCEL;

			PendingIntent pi = PendingIntent.getActivity(AppActivity.mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			noty.setLatestEventInfo(AppActivity.mActivity, AppActivity.mActivity.getString(AppGame.GetString("app_name")), txt, pi);
			NotificationManager mNM = (NotificationManager) AppActivity.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.notify(title, 1, noty);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis() + delayTimer);
			cal.add(Calendar.SECOND, 10);

			Intent alarm = new Intent(AppActivity.mActivity, NotificationReceiver.class).putExtra("title", title).putExtra("txt", txt);
			// Each delayed call builds the same broadcast PendingIntent, so a new call replaces
			// the earlier pending alarm and its extras.
			PendingIntent pi = PendingIntent.getBroadcast(AppActivity.mActivity, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) AppActivity.mActivity.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		}
	}

	/**
	 * The alarm of a delayed startNotification: posts the notification then. It needs the game's
	 * activity, so an alarm that finds the game closed shows nothing.
	 */
	public static class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != AppActivity.mActivity) {
				instance.startNotification(intent.getStringExtra("title"), intent.getStringExtra("txt"), 0);
			}
		}
	}

	/**
	 * The active network's type name and type are cached in static fields whenever a network
	 * exists, even one that is not connected. The result is true only when that network is both
	 * available and connected.
	 */
	public boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager connManager = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connManager) {
			NetworkInfo netinfo = connManager.getActiveNetworkInfo();
			if (null != netinfo) {
				mNetworkTypeName = netinfo.getTypeName();
				mNetworkType = netinfo.getType();
				if (netinfo.isAvailable() && netinfo.isConnected()) {
					isAvailable = true;
				}
			}
		}
		return isAvailable;
	}

	/**
	 * A flag in private preferences allows the install broadcast once per app data. The flag is
	 * set after sending whether or not the launcher adds the shortcut, and "duplicate" false also
	 * asks the launcher not to duplicate it.
	 */
	public void addShortcut() {
		SharedPreferences mSharedPreferences = AppActivity.mActivity.getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
		boolean installed = mSharedPreferences.getBoolean("InstallShortcut", false);
		if (!installed){
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			String title = AppActivity.mActivity.getString(R.string.app_name);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(AppActivity.mActivity, com.lanveria.lordland.tv.R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.setClass(AppActivity.mActivity, AppActivity.mActivity.getClass());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
			// 发送广播。OK
			AppActivity.mActivity.sendBroadcast(shortcut);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("InstallShortcut", true);
			mEditor.commit();
		}
	}

	/**
	 * A URL that no app can open is ignored without notice.
	 */
	public void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			if (null != uri) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppActivity.mActivity.startActivity(intent);
			}
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Returns the system brightness setting, 0 to 255, or 255 if the setting is missing.
	 */
	public int getBrightness() {
		ContentResolver resolver = AppActivity.mActivity.getContentResolver();
		int gBright = 255;
		try {
			gBright = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return gBright;
	}

	/**
	 * Switches the system to manual brightness, applies the value to this window as a fraction
	 * (128/255 ≈ 0.50), then stores it in system settings and notifies observers of that setting.
	 */
	public void setBrightness(int brightness) {

		ContentResolver resolver = AppActivity.mActivity.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		final WindowManager.LayoutParams winParams = AppActivity.mActivity.getWindow().getAttributes();
		float valueFloat = (float) Float.valueOf(brightness) / 255f;
		winParams.screenBrightness = valueFloat;
		AppActivity.mActivity.getWindow().setAttributes(winParams);
		final Uri mBrightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		resolver.notifyChange(mBrightnessUri, null);
	}


	/**
	 * Draws the view at its own size into an ARGB bitmap and writes it as PNG to the app's private
	 * files as "screenshot_.png", overwriting the previous one. The File is returned even if
	 * writing failed.
	 */
	public static File screenshot(Activity context, View view) {
		// 生成相同大小的图片
		Bitmap temBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(temBitmap));
		String bmName = "screenshot_.png";

		byte[] mapByte = bitmapToBytes(temBitmap);
		if (mapByte != null) {
			try {
				BufferedOutputStream filecon = new BufferedOutputStream(context.openFileOutput(bmName, Context.MODE_PRIVATE));
				filecon.write(mapByte, 0, mapByte.length);
				filecon.flush();
				filecon.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String path = context.getFilesDir().getAbsolutePath();
		String fileName = path + "/" + bmName;
		return new File(fileName);
	}

	/**
	 * Null in gives null out; otherwise the result is PNG bytes, and the quality 100 has no effect
	 * on lossless PNG.
	 */
	private static byte[] bitmapToBytes(Bitmap bm) {
		if (bm == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

			return baos.toByteArray();
		}

	}

	/**
	 * Reads the line number from the telephony service; the platform can return null or an empty
	 * string.
	 */
	public static String getPhoneNum() {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String tel = tm.getLine1Number();
		return tel;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or enumeration fails.
	 */
	public static String GetIPAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : interfaces) {
				List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (InetAddress i : ialist) {
					if (!i.isLoopbackAddress()) {
						String ip = i.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	// 压缩逗号分隔列表中的最后一个文件，返回 zip 路径
	public static String zipFile(String filePath) {
		// Example: "/a/b.log,/a/c.txt" zips "/a/c.txt" as the entry "c.txt" into "/a/c.zip".
		String[] endFilePathArr = filePath.split(",");
		String endFilePath = endFilePathArr[endFilePathArr.length - 1];

		File f = new File(endFilePath);
		String fileName = "";
		int lenName = endFilePath.lastIndexOf(".");
		if (lenName != -1) {
			fileName = endFilePath.substring(0, lenName);
		}
		String zipFilePath = fileName + ".zip";
		try {
			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);

			byte[] buf = new byte[1024];
			FileOutputStream fos = new FileOutputStream(zipFilePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ZipOutputStream zos = new ZipOutputStream(bos);

			ZipEntry ze = new ZipEntry(f.getName());
			zos.putNextEntry(ze);
			int len = -1;
			while ((len = bis.read(buf)) != -1) {
				zos.write(buf, 0, len);
				zos.flush();
			}

			bis.close();
			zos.close();

			return zipFilePath;
		} catch (Exception ex) {
			// The path is still returned, but a failure leaves no zip behind for the caller to send.
			new File(zipFilePath).delete();
		}
		return zipFilePath;
	}


	/**
	 * Resolves a content Uri to a file path through UploadImage.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		return UploadImage.getPath(AppActivity.mActivity, contentUri);
	}

	/**
	 * Decodes bounds only, takes the smaller of the width and height ratios as the sample size (at
	 * least 1), decodes, then centre-crops to exactly width x height. For 1000x800 to 141x141 the
	 * ratios are 7 and 5, so the sample size is 5 before the crop. Returns null if the file can't
	 * be decoded.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);

		if (bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * Same sampling and crop as getImageThumbnail, but from a bundled resource.
	 */
	private Bitmap getImageResThumbnail(int res, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), res, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), res, options);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;

	}


	/**
	 * Unlike uploadImage, this asks for no crop; onActivityResult then saves the choice and a
	 * 50x50 thumbnail instead of uploading.
	 */
	public void choosePicture() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("return-data", true);
		mActivityActionCode = PHOTO_PICKED_WITHOUT_DATA;
		String selImagePrompt=UtilTool.getMsg( AppGame.GetString("select_feedback_pic"));
		AppActivity.mActivity.startActivityForResult(Intent.createChooser(intent, selImagePrompt), PHOTO_PICKED_WITHOUT_DATA);
	}

	/**
	 * The upload result reaches LuaEvent as 1 with the value onSuccessed gets, or as 0 with an
	 * empty string.
	 */
	public void sendFeedbackPicture(String url, String method, String data, String filePath) {
		UploadImage upload = new UploadImage();
		upload.setCallback(new UploadImage.UploadImageCallback() {
			public void onBeginUpload() {
			}

			public void onSuccessed(String value) {
				LuaEvent.onSendFeedbackPicComplete(1, value);
			}

			public void onFailed() {
				LuaEvent.onSendFeedbackPicComplete(0, "");
			}
		});
		
		upload.sendFeedbackPicture(AppActivity.mActivity, url, method, data, filePath);
	}

	/**
	 * Any result other than RESULT_OK, even for choosePicture, is reported as a failed image
	 * upload. A matching request code runs the branch for the picker that was started; on a
	 * mismatch a failed upload is reported only when the pending code is PHOTO_PICKED_WITH_DATA.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			LuaEvent.onImageUploadComplete(0, null, "");
			return;
		}
		if (requestCode == mActivityActionCode) {
			switch (mActivityActionCode) {
			case PHOTO_PICKED_WITHOUT_DATA: {
				String path = null;
				// A picker that returns a bitmap extra has it saved as feedback.png and re-read as
				// a 50x50 thumbnail, falling back to the extra if that read fails. Otherwise the
				// path comes from the returned Uri, and with no Uri the branch ends without any
				// event.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				if (photo != null) {
					SDTools.saveBitmap(AppActivity.mActivity, AppActivity.mActivity.mImagePath, "feedback", photo);
					path = AppActivity.mActivity.mImagePath + "/" + "feedback.png";
					photo = getImageThumbnail(path, 50, 50);
					if (photo == null) {
						photo = (Bitmap) data.getParcelableExtra("data");
					}
				} else {
					Uri origUri = data.getData();
					if (origUri != null) {
						path = getRealPathFromURI(origUri);
						Bitmap smallPhoto = getImageThumbnail(path, 50, 50);
						photo = smallPhoto;
					} else {
						break;
					}
				}

				// The thumbnail is written to feedback_thumbnail.png, but the event carries the
				// full picture's path. If no bitmap was obtained, nothing is reported.
				if (photo != null) {
					try {
						String thumbFilePath = AppActivity.mActivity.mImagePath + "/" + "feedback_thumbnail.png";
						File thumb = new File(thumbFilePath);
						FileOutputStream fos = new FileOutputStream(thumb);
						photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
						photo.recycle();
						fos.flush();
						fos.close();
						LuaEvent.onChoosePictureComplete(1, path);
					} catch (FileNotFoundException e) {
						LuaEvent.onChoosePictureComplete(0, "");
						e.printStackTrace();
					} catch (IOException e) {
						LuaEvent.onChoosePictureComplete(0, "");
						e.printStackTrace();
					}
				}

			}
				;
				break;

			case PHOTO_PICKED_WITH_DATA: {
				// The upload needs the returned intent. url and uid are the values uploadImage
				// stored, possibly restored after activity recreation.
				if (data == null) {
					LuaEvent.onImageUploadComplete(0, null, "");
					return;
				}

				String url = mActivityActionValues.get("url");
				String uid = mActivityActionValues.get("data");

				UploadImage upload = new UploadImage();
				upload.setCallback(new UploadImage.UploadImageCallback() {
					public void onBeginUpload() {
					}

					public void onSuccessed(String value) {
						LuaEvent.onImageUploadComplete(1, "upload.png", value);
						UtilTool.showToast("图片上传成功");
					}

					public void onFailed() {
						LuaEvent.onImageUploadComplete(0, null, "");
						UtilTool.showToast("图片上传失败(可能原因:网络卡顿)，请重试");
					}
				});

				// The picture is staged at the image path plus "__upload.png". Success reports
				// "upload.png" with the value onSuccessed gets and failure reports 0, each with a
				// toast.
				upload.uploadPhoto(AppActivity.mActivity, data, uid, url, AppActivity.mActivity.getImagePath() + "__upload.png");
			}
				;
				break;
			default:
				break;
			}
		} else {
			switch (mActivityActionCode) {
			case PHOTO_PICKED_WITH_DATA:
				LuaEvent.onImageUploadComplete(0, null, "");
				break;
			}
		}
	}

	/**
	 * Saves the pending request code and values, so a result that arrives in a recreated activity
	 * still matches in onActivityResult; missing values are left out of the bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mActivityActionCode", mActivityActionCode);
		String url = mActivityActionValues.get("url");
		String data = mActivityActionValues.get("data");
		if (null != url) {
			outState.putString("mActivityActionValues.url", url);
		}
		if (null != data) {
			outState.putString("mActivityActionValues.data", data);
		}
	}

	/**
	 * Absent keys give 0 for the code and leave the map's current values as they are.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mActivityActionCode = savedInstanceState.getInt("mActivityActionCode");
		String url = savedInstanceState.getString("mActivityActionValues.url");
		String data = savedInstanceState.getString("mActivityActionValues.data");
		if (null != url) {
			mActivityActionValues.put("url", url);
		}
		if (null != data) {
			mActivityActionValues.put("data", data);
		}
	}

	/**
	 * Builds a share image from a background chosen by type and the avatar cropped to 141x141.
	 * Type 0 reads coins and multiplier from the bundle, type 1 reads rank, and type 2 reads
	 * nothing.
	 */
	public void composeSharePic(int type, String headPicPath, Bundle bunb) {

		Bitmap bitmap = null; // 合成层
		Bitmap currentBitmap = null; // 头像层
		String score = "";
		int multiple = 0;
		int rank = 1;
		switch (type) {
		case 0:
			bitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.game_result_share);
			score = bunb.getString("coins");
			multiple = bunb.getInt("multiplier");
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.match_result_share);
			rank = bunb.getInt("rank");
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.yuanbao_result_share);
			break;
		}

		Log.d("Tobias", "Tobias: headFullPath = " + headPicPath);
		// Avatar paths ending in the two default names map to bundled images; any other path is
		// decoded from file.
		if (headPicPath.endsWith("defaultPlayer_Boy.png")) {
			currentBitmap = getImageResThumbnail(com.lanveria.lordland.tv.R.drawable.defaultplayer_boy, 141, 141);
		} else if (headPicPath.endsWith("defaultPlayer_Girl.png")) {
			currentBitmap = getImageResThumbnail(com.lanveria.lordland.tv.R.drawable.defaultplayer_girl, 141, 141);
		} else {
			currentBitmap = getImageThumbnail(headPicPath, 141, 141);
		}
		
		// Without an avatar bitmap no image is made and no event is sent.
		if (currentBitmap != null) {
			Bitmap newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
			Canvas cv = new Canvas(newb);
			switch (type) {
			case 0:
				// The avatar is drawn before the background, so it shows only where the background
				// is transparent; the fixed offsets differ for each type.
				cv.drawBitmap(currentBitmap, 399, 131, null);
				cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
				Paint mPaint = new Paint();
				mPaint.setTextSize(40);
				mPaint.setColor(Color.WHITE);
				cv.drawText(score + "金币", 75, 365, mPaint);
				cv.drawText(multiple + "倍", 400, 365, mPaint);
				break;
			case 1:
				Bitmap rankBitmap = null;
				// Ranks 1 to 3 add a badge; any other rank adds none.
				if (rank == 1) {
					rankBitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.champion);
				} else if (rank == 2) {
					rankBitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.second);
				} else if (rank == 3) {
					rankBitmap = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), com.lanveria.lordland.tv.R.drawable.third);
				}

				cv.drawBitmap(currentBitmap, 399, 58, null);
				cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
				if (rankBitmap != null) {
					cv.drawBitmap(rankBitmap, 80, 0, null);
				}
				break;
			case 2:
				cv.drawBitmap(currentBitmap, 386, 50, null);
				cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
				break;
			}

			cv.save(Canvas.ALL_SAVE_FLAG);// 保存
			cv.restore();

			File file = null;
			// The share folder is emptied before each write, so it holds only the newest image
			// from here; the file is named by the current time in milliseconds.
			File dir = new File(AppActivity.mActivity.mImagePath + "sns_share");
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				File[] files = dir.listFiles();
				for (File delfile : files) {
					delfile.delete();
				}
			}

			String imageFileName = System.currentTimeMillis() + ".png";
			try {
				file = new File(AppActivity.mActivity.mImagePath + "sns_share/" + imageFileName);
				FileOutputStream fileOut = new FileOutputStream(file);
				newb.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
				fileOut.flush();
				fileOut.close();

			} catch (java.io.FileNotFoundException e) {
				e.printStackTrace();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			
			// The event carries the path relative to mImagePath and is sent even if writing
			// failed.
			LuaEvent.onComposeSharePicComplete("sns_share/" + imageFileName);
		
		}

	}

	// *******以下为第三方平台分享函数*******//

	public void shareToQQ(String title, String summary, String targetUrl, String imageLocalUrl) {
		// Packs the share fields into a Bundle for QQConnect; req_type and cflag are passed as
		// they stand.
		Bundle params = new Bundle();
		params.putString("title", title);
		// 设置分享跳转的url地址
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("imageUrl", imageLocalUrl);
		params.putString("appName", "示例棋牌");
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);

		QQConnect.instance().doShareToQQ(params);
	}

	/**
	 * Differs from shareToQQ in cflag 1, a fixed target URL, and the title reused as the summary.
	 */
	public void shareToQzone(String title, String imageLocalUrl) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", "http://share.example/");
		params.putString("summary", title);
		params.putString("imageUrl", imageLocalUrl);
		params.putString("appName", "示例棋牌");
		params.putInt("req_type", 1);
		params.putInt("cflag", 1);
		QQConnect.instance().doShareToQzone(params);
	}

	// 分享到微信
	public void shareToWeixin(String appid, int shareType, String webContext, String imgIconPath, String shareUrl) {
		// Packs the fields for WXShare; shareToWeixinTimeline builds the identical bundle and
		// differs only in the WXShare method it calls.
		Bundle bunb = new Bundle();
		bunb.putString("appid", appid);
		bunb.putInt("type", shareType);
		bunb.putString("text", webContext);
		bunb.putString("imgPath", imgIconPath);
		bunb.putString("webpageUrl", shareUrl);
		WXShare.instance().shareToWeixin(bunb);
	}

	// 分享到微信朋友圈
	public void shareToWeixinTimeline(String appid, int shareType, String webContext, String imgIconPath, String shareUrl) {
		Bundle bunb = new Bundle();
		bunb.putString("appid", appid);
		bunb.putInt("type", shareType);
		bunb.putString("text", webContext);
		bunb.putString("imgPath", imgIconPath);
		bunb.putString("webpageUrl", shareUrl);
		WXShare.instance().shareToWeixinTimeline(bunb);
	}

	public void shareToWeibo(String title, String imgIconPath) {

	}

	public void shareToRenRen(String title, String imgIconPath) {

	}

	// *******以上为第三方平台分享函数*******//

	// 判断当前包名的应用程序是否有安装
	public void isPackageInstalled(String packageName, String version) {
		// Reports true only when the package is installed with a version strictly newer than the
		// one given. Parts are compared in order until they differ: "2.10.1" against "2.9" stops
		// at 10 > 9 and gives true, "1.2" against "1.2" gives false, and "1.2.1" against "1.2"
		// gives true by having more parts. A null version on either side counts as installed, and
		// a missing package counts as not installed.
		boolean isInstalled = false;
		PackageInfo ppi;
		try {
			ppi = AppActivity.mActivity.getPackageManager().getPackageInfo(packageName, 0);
			if (null != ppi) {
				String installedVersion = ppi.versionName;
				if (null != installedVersion && null != version) {
					isInstalled = true;
					String[] installVn = installedVersion.split("\\.");
					String[] vn = version.split("\\.");
					int i = 0;
					for (; i < installVn.length && i < vn.length && installVn[i].equals(vn[i]); ++i)
						;
					if (i < installVn.length && i < vn.length) {
						isInstalled = Integer.valueOf(installVn[i]).compareTo(Integer.valueOf(vn[i])) > 0 ? true : false;
					} else {
						isInstalled = installVn.length - vn.length > 0 ? true : false;
					}
				} else {
					isInstalled = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
			e.printStackTrace();
		}
		if (isInstalled) {
			LuaEvent.onIsPackageInstalled(true);
		} else {
			LuaEvent.onIsPackageInstalled(false);
		}

	}

	// 生成镜像
	public void createMirrorImage(String fileName, String imageName, int x, int y) {
		// Scales an asset image by x and y and saves it only when the output file does not exist
		// yet, so an existing file is kept. A negative factor flips the image, so x=-1 and y=1
		// give a left-right mirror.
		try {
			String path = AppActivity.mActivity.mImagePath + "/";
			File file = new File(path, imageName);
			if (null != file && !file.exists()) {
				InputStream inputStream = AppActivity.mActivity.getAssets().open("images/" + fileName);
				Bitmap bm = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				Matrix matrix = new Matrix();
				matrix.postScale(x, y);
				Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				FileOutputStream fos = new FileOutputStream(file);
				if (fos != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			} else {
				System.out.println("not create");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unzips on a new thread and reports 1 or 0 with zipKey to LuaEvent from that thread, not the
	 * UI thread.
	 */
	public void unzipFile(final String srcPath, final String destPath, final String zipKey) {

		// 开一个线程去进行解压操作
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//解压
				File destDir = new File(destPath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				boolean bRet = ZipUtil.Unzip(srcPath, destPath);
				LuaEvent.onUnzipFileComplete(srcPath, bRet ? 1 : 0, zipKey);

			}
		});

		thread.start();

	}

	/**
	 * Offers the downloaded APK for install: posts an insistent notification with id 2 whose tap
	 * opens the installer, and also starts the installer at once. The notification text is the
	 * decoded file name, so "my%20game.apk" shows as "my game.apk".
	 */
	public static void updateReplaceVersion(Context context, String uriString) {
		// setup replace offer intent
		Intent dwnloadIntent = new Intent("android.intent.action.VIEW");
		Uri data = Uri.parse("file://" + uriString);
		dwnloadIntent.setDataAndType(data, "application/vnd.android.package-archive");
		dwnloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Prepare notification
		String ns = Context.NOTIFICATION_SERVICE;
		int icon = com.lanveria.lordland.tv.R.drawable.icon;
		CharSequence tickerText = "下载完成";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_INSISTENT;

		String fileName = uriString.substring(uriString.lastIndexOf("/") + 1);
		fileName = URLDecoder.decode(fileName);
		// Notification title
		CharSequence contentTitle = "下载完成";
		CharSequence contentText = fileName;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, dwnloadIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		NotificationManager notificationManager = (NotificationManager) AppActivity.mActivity.getSystemService(ns);
		notificationManager.notify(2, notification);
		// 启动下载安装
		context.startActivity(dwnloadIntent);
	}

	// webview 交易结果回调
	public void webviewPayResponseCallback(int handle, String result, String orderid, String msg) {
		// Calls the page's payResponseCallback with the three values as JavaScript strings; an
		// unknown handle does nothing.
		WebView webView = (WebView) mViews.get(handle);
		String strRet = "javascript:payResponseCallback(\"" + escapeJs(result) + "\", \"" + escapeJs(orderid) + "\", \"" + escapeJs(msg) + "\")";
		if (null != webView) {
			webView.loadUrl(strRet);
		}
	}

	// 转义后放入 JavaScript 双引号字符串
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added later for quotes and line breaks
		// are not doubled again: a"b becomes a\"b. Null becomes the text null, which lands inside
		// the quotes as the string "null".
		if (value == null) {
			return "null";
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Launches the app with this package name if it is installed; otherwise nothing happens.
	 */
	public void goBackToAlipayApp() {
		Intent intent = AppActivity.mActivity.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");

		if (intent != null) {
			AppActivity.mActivity.startActivity(intent);
		}

	}

	// 判断支付宝安装与否
	public void isCheckZFBInstalled(String packageName, String version) {
		// Uses the same version rule as isPackageInstalled, but here a non-numeric version part is
		// caught and counts as not installed; the result goes to its own LuaEvent callback.
		boolean isInstalled = false;
		PackageInfo ppi;
		try {
			ppi = AppActivity.mActivity.getPackageManager().getPackageInfo(packageName, 0);
			if (null != ppi) {
				String installedVersion = ppi.versionName;
				if (null != installedVersion && null != version) {
					isInstalled = true;
					String[] installVn = installedVersion.split("\\.");
					String[] vn = version.split("\\.");
					int i = 0;
					for (; i < installVn.length && i < vn.length && installVn[i].equals(vn[i]); ++i)
						;
					if (i < installVn.length && i < vn.length) {
						isInstalled = Integer.valueOf(installVn[i]).compareTo(Integer.valueOf(vn[i])) > 0 ? true : false;
					} else {
						isInstalled = installVn.length - vn.length > 0 ? true : false;
					}
				} else {
					isInstalled = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			isInstalled = false;
			e.printStackTrace();
		}
		if (isInstalled) {
			LuaEvent.onIsCheckZFBInstalled(true);
		} else {
			LuaEvent.onIsCheckZFBInstalled(false);
		}
	}

	public interface IOkOnUIDo {
		public void okOnUIDo();
	}

	/**
	 * LuaEvent's server and client events also go on to Lua's NativeNet: through LuaServerListener
	 * (an accepted client gets its client handle there) and LuaSocketListener, which an opened client
	 * keeps for the packets it receives. Each answers whether the event is a success.
	 */
	public Boolean LuaServerOnServerError(Server server, int err, int handle) {
		// Only logs; the error is not passed on, and the call reports failure.
		Log.e("Utility", "server " + handle + " on port " + server.mPort + " error " + err);
		return false;
	}

	public Boolean LuaServerOnServerClosed(Server server, int handle) {
		// A new listener is made for each event, keyed by the server handle, so it carries no
		// state between events.
		Server.ServerListener listener = new LuaServerListener(handle);
		listener.onClose();
		return true;
	}

	public Boolean LuaServerOnClientConnected(Client client, int handle) {
		Server.ServerListener listener = new LuaServerListener(handle);
		listener.onAccept(client);
		return true;
	}

	/**
	 * Reports success only for error code 0; the listener hears of the close either way.
	 */
	public Boolean LuaClientOnClientClosed(Client client, int id, int err) {
		SocketBase.SocketListener listener = new LuaSocketListener(id);
		listener.onClose();
		return err == 0;
	}

	public Boolean LuaClientOnClientOpen(Client client, int id, int err, String errString) {
		SocketBase.SocketListener listener = new LuaSocketListener(id);
		// On error the listener is told and none is attached. On success the listener is attached
		// before onOpen, so packets that arrive after the open reach it.
		if (err != 0) {
			listener.onError(err);
			return false;
		}
		client.setListener(listener);
		listener.onOpen();
		return true;
	}

	/**
	 * Request codes for the two picker flows; mActivityActionCode holds whichever was launched
	 * last.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001;

	public static final int PHOTO_PICKED_WITHOUT_DATA = 1002;

	protected Vibrator mVibrator;

	private ImageView mProgress;
	private boolean mProgressShow;

	/**
	 * Screen pixels in landscape order, set by init.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;
	/**
	 * The design size that web view and button coordinates are given in; init derives mViewScale,
	 * mViewLeft and mViewTop from it.
	 */
	public static int mViewWidth = AppGame.OutScreenWidth;
	public static int mViewHeight = AppGame.OutScreenHeight;
	public static int mViewLeft = 0;
	public static int mViewTop = 0;
	public static float mViewScale = 1;

	/**
	 * Static, so all instances share it; newViewHandle adds it to mHandleStart.
	 */
	private static int mHandleCount = 0;
	private static int mHandleStart = 0x1 << 12;

	/**
	 * Created in init and null until then.
	 */
	public Map<Integer, View> mViews;
	public Map<Integer, Runnable> mViewsReleaseFunc;

	/**
	 * Static and shared by init, onResume and onPause, which create, register and clear it.
	 */
	private static BroadcastReceiver mBroadcastReceiver;
	public static float mBatteryLevel = 1.0f;
	public static boolean mIsExiting = false;
	/**
	 * The request code of the picker launched last, with its url and data values, kept static and
	 * saved with the instance state.
	 */
	public static int mActivityActionCode = 0;
	public static Map<String, String> mActivityActionValues = new HashMap<String, String>();
	public static int defaultBrightness = -1;
	public static String mNetworkTypeName = "unknow";
	public static int mNetworkType = 0;

	/**
	 * The prefixes shouldOverrideUrlLoading matches: the first is stripped and passed to LuaEvent,
	 * the second is sent to an external app.
	 */
	public static String lanveriaSchemes = "lanveria://ddz/";
	public static String alipaySchemes = "alipays://";
	
	//屏幕唤醒管理
	private static PowerManager powerManager = null;
	/**
	 * Created by init; WakeLock needs it.
	 */
	private static PowerManager.WakeLock wakeLock = null;

}
