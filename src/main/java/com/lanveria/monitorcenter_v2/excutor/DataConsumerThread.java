package com.lanveria.monitorcenter_v2.excutor;

import com.lanveria.monitorcenter_v2.entity.BasicData;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.util.concurrent.BlockingQueue;

/**
 * 消费者: saves each queued report into its own data path (ErrorData into Constants.errPath, the
 * rest into Constants.dataPath) under the write lock, where ReportDataTask reads them. It sleeps
 * while the queue is empty until wakeUp.
 */
public class DataConsumerThread extends Thread {
	public static final String TAG = "DataConsumerThread";

	private BlockingQueue queue;

	public DataConsumerThread(BlockingQueue queue) {
		super(TAG);
		this.queue = queue;
	}

	public synchronized void wakeUp() {
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (queue.isEmpty()) {
						wait();
					}
				}
				BasicData data = (BasicData) queue.poll();
				Constants.lock.writeLock().lock();
				try {
					FileUtils.writeObjectFile(data.getDataPath(), data);
				} finally {
					Constants.lock.writeLock().unlock();
				}
			} catch (Exception e) {
				BDebugUtil.error(TAG, "save report error", e);
			}
		}
	}
}
