/*
 * Timer based on System.nanoTime that reports whole milliseconds.
 */
package com.lanveria.monitorcenter_v2.entity;

public class NanoSecondTimer implements Timer {
	/** @Fields start : 起始运行时间 */
	protected long start = 0;
	/** @Fields stop : 停止运行时间 */
	protected long stop = 0;

	@Override
	public long getDuration() {
		// 已开始但未停止时返回0，纳秒转为毫秒
		if (start != 0 && stop == 0) {
			return 0;
		}
		// Truncates, so start 1,000,000 and stop 3,500,000 ns give 2 ms, and a fresh or reset
		// timer gives 0.
		return (stop - start) / 1000000L;
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public long getStop() {
		return stop;
	}

	@Override
	public void reset() {
		start = 0;
		stop = 0;
	}

	@Override
	public void start() {
		start = System.nanoTime();
	}

	@Override
	public void stop() {
		stop = System.nanoTime();
	}


}
