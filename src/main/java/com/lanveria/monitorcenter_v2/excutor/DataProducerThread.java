package com.lanveria.monitorcenter_v2.excutor;

import java.util.concurrent.BlockingQueue;

/**
 * 生产者: hands each report to the queue shared with DataConsumerThread; the caller never waits.
 */
public class DataProducerThread extends Thread {
	private BlockingQueue queue;

	public DataProducerThread(BlockingQueue queue) {
		super("DataProducerThread");
		this.queue = queue;
	}

	public void putData(Object o) {
		queue.offer(o);
	}
}
