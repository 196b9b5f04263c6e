/*
 * Feeds monitoring records to a producer thread and a consumer thread that share one unbounded
 * LinkedBlockingQueue. Both threads are created and started when the class loads. Each addTask
 * call hands the object to the producer and then wakes the consumer, so the consumer does not have
 * to wait for its next cycle.
 */
package com.lanveria.monitorcenter_v2.excutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataQueueHandler {
    public static final String TAG = "DataQueueHandler";

    private static BlockingQueue queue = new LinkedBlockingQueue();
    private static DataProducerThread producerThread = null;
    private static DataConsumerThread consumerThread = null;

    // 类加载时即启动生产和消费线程
    static {
        if (producerThread == null) {
            producerThread = new DataProducerThread(queue);
            producerThread.start();
        }

        if (consumerThread == null) {
            consumerThread = new DataConsumerThread(queue);
            consumerThread.start();
        }
    }

    public static void addTask(Object o) {

        // Both threads are checked again here, so a caller never reaches putData or wakeUp through
        // a null thread reference.
        if (producerThread == null) {
            producerThread = new DataProducerThread(queue);
            producerThread.start();
        }

        if (consumerThread == null) {
            consumerThread = new DataConsumerThread(queue);
            consumerThread.start();
        }
        producerThread.putData(o);
        consumerThread.wakeUp();
    }
}
