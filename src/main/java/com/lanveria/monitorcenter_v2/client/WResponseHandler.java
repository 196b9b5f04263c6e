/*
 * Decorates a ResponseHandler so each HTTP response is timed and watched before the real handler
 * sees it. handleResponse stops the recorder's request timer, then passes the response on wrapped
 * in a WHttpResponse. An IOException is saved as ErrorData under the recorder's request ids and
 * rethrown. equals, hashCode and toString all answer for the inner handler.
 */
package com.lanveria.monitorcenter_v2.client;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class WResponseHandler implements ResponseHandler {
	public static final String TAG = "WResponseHandler";
	private ResponseHandler handler;
	private LocalMetricsRecorder recorder;

	public WResponseHandler(ResponseHandler handler,
			LocalMetricsRecorder recorder) {
		this.handler = handler;
		this.recorder = recorder;
	}

	protected Object clone() throws CloneNotSupportedException {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	public final boolean equals(Object obj) {
		return handler.equals(obj);
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public Object handleResponse(HttpResponse resp) throws IOException {
		try {
			// Stopped before the inner handler runs, so the request time excludes the handler's
			// own work on the body.
			recorder.getRequestTimer().stop();
			return handler.handleResponse(new WHttpResponse(resp, recorder));
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}

	}

	public final int hashCode() {
		return handler.hashCode();
	}

	public final String toString() {
		return handler.toString();
	}
}
