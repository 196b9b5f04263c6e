package com.lanveria.monitorcenter_v2.exception;

import android.content.Context;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;

/**
 * 异常统计
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    /** The handler found at init (the platform's, which ends the app), or null. */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context ctx) {
        Thread.UncaughtExceptionHandler prior = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the handler found by the first, so a crash never comes back here.
        defaultHandler = prior == this ? defaultHandler : prior;
        // Installs this single instance as the process-wide handler for exceptions that no thread
        // catches.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 捕获未知异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        BDebugUtil.error("CrashHandler", "uncaughtException", ex);
        // Queues the crash as an ErrorData with level "2". sendData later parses that string into
        // the integer crash level.
        DataReportUtils.saveMonReport(new ErrorData(NetConstant.CRASH_ID, BDebugUtil.getErrorMsg(ex), "2"));
        // Then the crash goes on to the handler found at init, which ends the app as before.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
