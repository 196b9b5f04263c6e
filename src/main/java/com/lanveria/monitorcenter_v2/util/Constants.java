/*
 * Process-wide mutable static state shared by the monitoring code, plus a wrapper over the
 * "mon_config" SharedPreferences file. BRequestUtil.getTasksInfo fills appKey, deviceId, gameType,
 * the udp fields, monitorTasks and PZ_STAT from the server reply, and Utils reads PZ_STAT,
 * monitorTasks and gameType. editMonConfig and getMonConfig choose the SharedPreferences accessor
 * from the runtime type of the value or from the requested class.
 */
package com.lanveria.monitorcenter_v2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.monitorcenter_v2.entity.NanoSecondTimer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Constants {

    /**
     * 配置文件的名字
     * 
     */
    public static final String MON_CONFIG = "mon_config";

    /**开发调试*/
    public static boolean DEBUG = true;

    /**当前网络类型*/
    public static String netType = "";

    public static String TASK_URL="http://monitor-config.example/api/getConfig";

    /**appKey*/
    public static String appKey = "";

    /**应用开始时间*/
    public static NanoSecondTimer appStartTimer = new NanoSecondTimer();

    public static String versionName = "";

    public static String deviceId = "";

    public static boolean S_REPORT = true;

    /**
     * Raw list of TaskEntity; it stays null until the first successful fetch, and Utils treats
     * null as having no tasks.
     */
    public static List monitorTasks = null;

    public static  String dataPath = "/b_statics.txt";

    public static  String errPath = "/b_error.txt";

    public static  String gameType = "0";

    public static  String absolutePath = "";

    public static final int TIME_OUT = 60 * 1000;

    public static final int count = 10;

    /**
     * The file that BRequestUtil reads the saved task list from and rewrites after each successful
     * fetch.
     */
    public static String taskPath = "/b_task.txt";

    public static ReadWriteLock lock = new ReentrantReadWriteLock();


    /**
     * Starts as ""; getTasksInfo sets SUCCEED, FAIL or ERROR. isLookingUp treats FAIL and ERROR as
     * off, while "" and SUCCEED fall through to the task check.
     */
    public static String PZ_STAT="";

    /**
     * Port to ip map, replaced as a whole on each successful fetch.
     */
    public static HashMap udpTask=null;

    public static int udpId=0;

    public static String udpSwitch="0";//UDP开关

    public static String uID="";

    public static String macAddress="";

    public  static  String socketActionType="";

    public static long overTime=0;

    /**
     * A value of any type not listed below, null included, writes nothing, but the edit is still
     * committed and its result returned.
     */
    public static boolean editMonConfig(Context context, String key, Object value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(MON_CONFIG, Context.MODE_APPEND).edit();

        if (value instanceof Integer) {

            editor.putInt(key, (Integer) value);

        } else if (value instanceof Long) {

            editor.putLong(key, (Long) value);

        } else if (value instanceof String) {

            editor.putString(key, (String) value);

        } else if (value instanceof Boolean) {

            editor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }

    /**
     * 
     * 读取SharedPreferences中的数据.<br>
     * 通过传入的特定的类型来获取相对应的参数值.<br>
     * 
     * @param c
     * @param key
     * @param type
     * @return 类型不支持时为null
     */
    public static Object getMonConfig(Context c, String key, Class type) {

        // Missing keys yield 0, 0L, false, 0.0f or "" by type; a key stored under a different type
        // makes the getter throw ClassCastException.
        SharedPreferences share = c.getSharedPreferences(MON_CONFIG, Context.MODE_APPEND);

        Object value = null;

        if (type == Integer.class) {

            value = share.getInt(key, 0);

        } else if (type == Long.class) {

            value = share.getLong(key, 0l);

        } else if (type == Boolean.class) {

            value = share.getBoolean(key, false);

        } else if (type == Float.class) {

            value = share.getFloat(key, 0.0f);
            
        } else if (type == String.class) {
            
            value = share.getString(key, "");
        }

        return value;

    }
    
    /**
     * String-only shortcut; for example, getMonConfig(c, "sb_url") returns the URL saved by
     * getTasksInfo, or "" before any save.
     */
    public static String getMonConfig(Context c, String key) {
        
        SharedPreferences share = c.getSharedPreferences(MON_CONFIG, Context.MODE_APPEND);
        
        return share.getString(key, "");
        
    }

}
