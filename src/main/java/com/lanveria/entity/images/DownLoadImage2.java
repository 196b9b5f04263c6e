package com.lanveria.entity.images;

import com.lanveria.entity.core.HandMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lua's DownloadImageExt (814): the pictures are downloaded one after another, in the order they
 * were added, each answered like DownLoadImage.
 */
public class DownLoadImage2 {
	private static DownLoadImage2 instance;
	private ExecutorService mQueue = Executors.newSingleThreadExecutor();

	public static synchronized DownLoadImage2 getInstance() {
		if (instance == null) {
			instance = new DownLoadImage2();
		}
		return instance;
	}

	public void addData(final String json) {
		mQueue.execute(new Runnable() {
			public void run() {
				new DownLoadImage(HandMachine.kDownLoadImage2).downLoadPic(json);
			}
		});
	}
}
