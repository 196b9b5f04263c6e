/*
 * Contract for a per-request holder of timers and a BasicMetrics snapshot.
 */
package com.lanveria.monitorcenter_v2.entity;

public interface MetricsRecorder {
	void reset();

	BasicMetrics getBasicMetrics();

	BasicMetrics captureMetrics();

	Timer getRequestTimer();

	Timer getWaitTimer();
	
	Timer getDNSTimer();

}
