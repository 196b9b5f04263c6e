package com.lanveria.monitorcenter_v2.entity;

/**
 * getDuration is in milliseconds. getStart and getStop return the implementation's raw readings.
 */
public interface Timer {
	/**
	 * 统计运行时间
	 */
	void start();

	void stop();

	void reset();

	/**
	 * 持续时间 , 单位毫秒
	 * 
	 * @return long
	 */
	long getDuration();

	/**
	 * 开始时间
	 * 
	 * @return long
	 */
	long getStart();

	/**
	 * 结束时间
	 * 
	 */
	long getStop();
}
