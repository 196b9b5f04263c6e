package com.lanveria.made;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.zxing.ZxingView;
import com.lanveria.iap.alixpay.AlixPaySimpleStandard;
import com.lanveria.iap.mo9pay.Mo9Pay;
import com.lanveria.iap.phoneqqpay.PhoneQQPay;
import com.lanveria.iap.smspay.SmsPay;
import com.lanveria.tvpay.KukaiPay;
import com.lanveria.util.SimUtil;

import org.luahost.LuaHostActivity;

/**
 * The game's activity on top of the Lua engine's host activity. It owns the UI handler that every
 * LuaEvent message reaches, the start screen and loading dialog, and hands lifecycle, keys and
 * activity results on to Utility, Lua and HandMachine.
 */
public class AppActivity extends LuaHostActivity {
	public static AppActivity mActivity;
	/** The screen's size in pixels, as "widthxheight". */
	public static String dim = "";
	public String mImagePath;
	public String mAudioPath;

	private static Handler mHandler;
	/** HandMachine is process-wide: its listeners are registered by the first activity only. */
	private static boolean mListening;
	private long mExitOnBackgroundTime = 0;
	private View mStartScreen;
	private ProgressDialog mLoadingDialog;
	private AlertDialog mDialog;

	private final Runnable mExitOnBackground = new Runnable() {
		public void run() {
			Utility.instance.exitApp();
		}
	};

	public static Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					mActivity.handleMessage(msg);
				}
			};
		}
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mImagePath = getFilesDir().getAbsolutePath() + "/images/";
		mAudioPath = getFilesDir().getAbsolutePath() + "/audio/";
		new java.io.File(mImagePath).mkdirs();
		new java.io.File(mAudioPath).mkdirs();
		dim = getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels;
		mHandler = null;
		getHandler();

		FrameLayout root = new FrameLayout(this);
		mGLView = new LuaGLView(this);
		root.addView(mGLView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView progress = new ImageView(this);
		progress.setId(AppGame.GetId("progressBar1"));
		progress.setImageResource(AppGame.GetDrawable("icon"));
		progress.setVisibility(View.GONE);
		root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ImageView startScreen = new ImageView(this);
		startScreen.setImageResource(AppGame.GetDrawable("icon"));
		startScreen.setScaleType(ImageView.ScaleType.CENTER);
		startScreen.setBackgroundColor(0xff1e5a32);
		mStartScreen = startScreen;
		root.addView(mStartScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		mGLView.requestFocus();

		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();

		Utility.instance.init(this);
		if (mListening) {
			return;
		}
		mListening = true;
		SmsPay.instance().init();
		Mo9Pay.instance().init();
		AlixPaySimpleStandard.instance().init();
		PhoneQQPay.instance().init();
		KukaiPay.instance().init();
		SocialConnect.register();
		ZxingView.init();
		HandMachine hm = HandMachine.getHandMachine();
		hm.addEventListener(HandMachine.GUESTZH_LOGIN, new HandMachine.EventFunc() {
			public void run(Object o) {
				HandMachine.getHandMachine().luaCallEvent(HandMachine.kGuestZhLogin, SimUtil.getDeviceId());
			}
		});
		hm.addEventListener(HandMachine.HANDLER_PHONENUM_LOGIN, new HandMachine.EventFunc() {
			public void run(Object o) {
				HandMachine.getHandMachine().luaCallEvent(HandMachine.kPhoneNumLogin, SimUtil.getPhoneNumbers());
			}
		});
		hm.addEventListener(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, new HandMachine.EventFunc() {
			public void run(Object o) {
				mActivity.mExitOnBackgroundTime = ((Bundle) o).getLong("time");
			}
		});
		hm.addEventListener(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, new HandMachine.EventFunc() {
			public void run(Object o) {
				mActivity.mExitOnBackgroundTime = 0;
				mHandler.removeCallbacks(mActivity.mExitOnBackground);
			}
		});
	}

	private void handleMessage(Message msg) {
		Log.d("AppActivity", "handleMessage:" + msg.what);
		switch (msg.what) {
		case 3:
			if (mStartScreen != null) {
				((ViewGroup) mStartScreen.getParent()).removeView(mStartScreen);
				mStartScreen = null;
			}
			break;
		case 7:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			break;
		case HandMachine.HANDLER_GETGZ:
			HandMachine.getHandMachine().handle(msg.what, msg.obj);
			break;
		case HandMachine.HANDMACHINE_STRING:
			HandMachine.getHandMachine().handle(msg.what, msg.getData());
			break;
		default:
			Bundle bundle = msg.getData();
			HandMachine.getHandMachine().handle(msg.what, bundle.containsKey("data") ? bundle.get("data") : bundle);
			break;
		}
	}

	public static boolean isDebug() {
		return (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getCpuType() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getImagePath() {
		return mImagePath;
	}

	private String getMetaData(String name) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? "" : info.metaData.getString(name, "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppID() {
		return getMetaData("APP_ID");
	}

	public String getAppKEY() {
		return getMetaData("APP_KEY");
	}

	/**
	 * An alert with the buttons whose texts are given; a button's runnable runs when it is
	 * pressed. The fifth argument is kept for callers and not used.
	 */
	public void showDialog(final String title, final String msg, final String okText, final Runnable okRun,
			final Runnable unused, final String cancelText, final Runnable cancelRun) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this).setTitle(title).setMessage(msg).setCancelable(false);
				if (okText != null) {
					builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (okRun != null) okRun.run();
						}
					});
				}
				if (cancelText != null) {
					builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (cancelRun != null) cancelRun.run();
						}
					});
				}
				mDialog = builder.show();
			}
		});
	}

	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		HandMachine.getHandMachine().handle(keyCode == HandMachine.TV_HOME_KEY ? HandMachine.HOME_KEY : keyCode, "");
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.removeCallbacks(mExitOnBackground);
		Utility.instance.onResume();
		LuaEvent.becomeActive();
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_RESUME, "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.instance.onPause();
		LuaEvent.resignActive();
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_PAUSE, "");
		if (mExitOnBackgroundTime > 0) {
			mHandler.postDelayed(mExitOnBackground, mExitOnBackgroundTime * 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utility.instance.onActivityResult(requestCode, resultCode, data);
		Intent result = data == null ? new Intent() : new Intent(data);
		result.putExtra("onRequestCode", requestCode);
		result.putExtra("onResultCode", resultCode);
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_ACTIVITYRESULT, result);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.instance.onSaveInstanceState(outState);
		LuaEvent.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Utility.instance.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_DESTROY, "");
		super.onDestroy();
	}
}
