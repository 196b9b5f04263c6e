/*
 * Static helpers that read device and environment facts from Android system services, /proc and
 * the build properties: network class, screen size, app version, device identifiers, model, OS
 * release and memory figures, plus a number formatter. The methods keep no state.
 * getUniqueDeviceId chains getAndroidId and getMacAddress as fallbacks. Unavailable values come
 * back as an empty string, null or 0, as each method's own comment states.
 */
package com.lanveria.monitorcenter_v2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 公共的工具类
 * 
 */
public class BUtility {

    public static String TAG = "BUtility";

    /**
     * 获取当前网络类型<br/>
     * 需要 ACCESS_NETWORK_STATE权限<br/>
     * 
     * @return 2G，3G，wifi，无网络时为空字符串
     */
    public static String getNetworkType(Context context) {

        ConnectivityManager connecttivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and the null check below
        // handles that.
        NetworkInfo activeNetInfo = connecttivityManager.getActiveNetworkInfo();

        String netType = "";

        if (activeNetInfo != null && activeNetInfo.isAvailable()) {

            // Only the wifi case sets netType and falls through to the final return; each mobile
            // case returns directly from the switch.
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                netType = "wifi";

            } else {

                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // For example, NETWORK_TYPE_EDGE yields "2G" and NETWORK_TYPE_HSPA yields "3G".
                switch (manager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
				return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                default:
                    // LTE and the types not listed here (newer or unknown) report the faster class.
                    return "3G";
                }
            }

        } else {
            return "";
        }

        return netType;
    }

    /**
     * 获取手机屏幕像素
     * 
     * {高}_{宽}
     * 
     * @param context
     * @return
     */
    public static String getPhonePixelInfo(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        StringBuilder sBuilder = new StringBuilder();
        // DisplayMetrics follows the current orientation, so a 1080x1920 panel gives "1920_1080"
        // in portrait and "1080_1920" in landscape.
        sBuilder.append(dm.heightPixels).append("_").append(dm.widthPixels);

        return sBuilder.toString();
    }

    /**
     * 获取应用的版本信息<br/>
     * 
     * @param context
     * @return
     */
    public static String requireAppVersion(Context context) {

        String version = "";

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            // versionName can be null when the manifest sets none, and it is returned as is.
            version = packageInfo.versionName;

        } catch (Exception e) {

            // On any failure the method returns the initial empty string.
            BDebugUtil.error(TAG, "getPackageInfo error", e);
        }

        return version;
    }

    /**
     * 独立设备标识<br>
     * 需要权限：READ_PHONE_STATE<br>
     * 先尝试获取IMEI，如果失败，则使用AndroidId代替，<br>
     * 再次失败时使用MAC地址代替。
     * 
     * @param context
     * @return
     */
    public static String getUniqueDeviceId(Context context) {

        // imei
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE, getDeviceId throws SecurityException, which is not caught
        // here; a null return is handled by TextUtils.isEmpty.
        String deviceId = tm.getDeviceId();

        if (TextUtils.isEmpty(deviceId)) {
            // Android id
            deviceId = getAndroidId(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            // 使用mac地址
            deviceId = getMacAddress(context);
        }

        // When IMEI, Android id and MAC are all empty, the result is an empty string.
        return deviceId;

    }

    /**
     * 获取android设备的ID
     * 
     * @param context
     * @return string，取不到时为空字符串
     */
    public static String getAndroidId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId)) {
            return "";
        }

        return androidId;
    }

    /**
     * 
     * 获取手机型号。<br>
     * 
     * 如果包含空格则使用下划线代替手机型号中的空格。<br>
     * 
     * @return 手机型号，取不到时为空字符串
     */
    public static String getDeviceName() {

    	Build build = new Build();

		String deviceName = build.MODEL;

        // For example, a model of "Pixel 7" is returned as "Pixel_7".
        if (deviceName != null) {

			// 替换空格为下划线。
            deviceName = deviceName.replace(" ", "_");

            return deviceName;
        }

        return "";
    }

    /**
     * 获取系统的MAC地址
     * 
     * 需要权限：ACCESS_WIFI_STATE<br>
     * 
     * @return MAC地址，如果取不到为空字符串
     */
    public static String getMacAddress(Context context) {

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String macAddress = wm.getConnectionInfo().getMacAddress();

        if (TextUtils.isEmpty(macAddress)) {
            return "";
        }

        return macAddress;
    }

    public static String getAndroidVersion(Context context) {

        return Build.VERSION.RELEASE;
    }

    /**
     * 按指定格式格式化数字
     * 
     * @param d
     * @param format
     * @return
     */
    public static String getResult(double d, String format) {

        // The pattern drives both digits and rounding: getResult(3.14159, "0.00") gives "3.14"
        // under the default HALF_EVEN mode. The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat(format);

        return df.format(d);
    }

    /**
     * 获取手机内存<br/>
     * 
     * 读取 /proc/meminfo 第一行中的数值
     * 
     * @param context
     * @return 读取失败时为null
     */
    public static String getMobileMemory(Context context) {

        FileReader fileReader = null;

        BufferedReader bufferedReader = null;
        try {

            fileReader = new FileReader("/proc/meminfo");

            bufferedReader = new BufferedReader(fileReader, 8192);

	        // readLine returns null on an empty file; split then throws NullPointerException,
	        // which the IOException catch does not cover.
	        String firstLine = bufferedReader.readLine();

            // The first line of /proc/meminfo looks like "MemTotal:   3891234 kB", so index 1 is
            // the number in kB, here "3891234".
            String[] parStrings = firstLine.split("\\s+");

            bufferedReader.close();

            return parStrings[1];

        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;

    }

    /**
     * 获取当前进程的 dalvikPrivateDirty 内存<br/>
     * 
     * @param context
     * @return 取不到时为0
     */
    public static int getOsMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = android.os.Process.myPid();

        BDebugUtil.debug(TAG, "pid为：" + pid);

        int dalvikPrivateDirty = 0;

        // One MemoryInfo is returned per requested pid; the length check keeps the result at 0 if
        // none comes back. dalvikPrivateDirty is in kB.
        Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[] { pid });
        if (memInfos.length > 0) {

	        Debug.MemoryInfo memory = memInfos[0];
            dalvikPrivateDirty = memory.dalvikPrivateDirty;
        }

        return dalvikPrivateDirty;
    }

}
