/*
 * Runs the monitoring work on two shared pools: a cached pool for one-off tasks, and a five-thread
 * scheduled pool for delayed and periodic work. saveMonReport queues a record through
 * DataQueueHandler. sendMonReport chooses from Constants.PZ_STAT whether to do nothing, wipe the
 * stored files, or start periodic uploads with ReportDataTask.
 */
package com.lanveria.monitorcenter_v2.excutor;

import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DataReportUtils {

    protected static ExecutorService executorService;
    protected static ScheduledExecutorService scheduledThreadPool;

    static {
        executorService = Executors.newCachedThreadPool();
        scheduledThreadPool = Executors.newScheduledThreadPool(5);
    }

    public static void runDelayTask(Runnable r, long time, TimeUnit timeUnit) {
        scheduledThreadPool.schedule(r, time, timeUnit);
    }

    public static void runTask(Runnable r) {
        executorService.execute(r);
    }

    /**
     * 保存监控数据
     */
    public static void saveMonReport(final Object obj) {
        DataQueueHandler.addTask(obj);
    }

    public static void sendMonReport() {

        // Both checks ignore case. "ERROR" leaves the files and the schedule alone. "FAIL" deletes
        // both stored batches without sending them.
        if(Constants.PZ_STAT.equalsIgnoreCase("ERROR")){
            return;

        }else if(Constants.PZ_STAT.equalsIgnoreCase("FAIL")){

            FileUtils.clear(Constants.dataPath);
            FileUtils.clear(Constants.errPath);

        }else{

            // NET_FREQ counts minutes, and zero turns off uploading. For example, a value of 5
            // gives a first run after 60 seconds and then a run every 300 seconds. Each call adds
            // a further schedule.
            if(NetConstant.NET_FREQ != 0) {
                scheduledThreadPool.scheduleAtFixedRate(new ReportDataTask(), 60, NetConstant.NET_FREQ * 60, TimeUnit.SECONDS);
            }else{
                return;
            }

        }

    }
}
