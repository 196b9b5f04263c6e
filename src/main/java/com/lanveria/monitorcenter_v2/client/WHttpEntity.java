/*
 * Wraps an Apache HttpEntity so a request's body can be watched by the monitor. getContent hands
 * back the wrapped stream inside a CInputStream tied to the same LocalMetricsRecorder. Content
 * type, length, encoding and the chunked, repeatable and streaming flags come straight from the
 * wrapped entity. consumeContent, getContent and writeTo each save an ErrorData record keyed by
 * the recorder's request ids when the wrapped call fails, then rethrow the same exception, so
 * callers see the failure unchanged.
 */
package com.lanveria.monitorcenter_v2.client;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.net.CInputStream;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class WHttpEntity implements HttpEntity {
	public static final String TAG = "WHttpEntity";

	/**
	 * Never null, because the constructor rejects a null entity before any call can reach it.
	 */
	private final HttpEntity wrapped;
	private LocalMetricsRecorder recorder;

	public WHttpEntity(final HttpEntity wrapped, LocalMetricsRecorder recorder) {
		if (wrapped == null) {
			throw new IllegalArgumentException("Missing wrapped entity");
		}
		this.wrapped = wrapped;
		this.recorder = recorder;
	}

	public void consumeContent() throws IOException {
		try {
			wrapped.consumeContent();
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	public InputStream getContent() throws IOException, IllegalStateException {
		try {
			BDebugUtil.debug(TAG, "把IputStream的数据转入包装类，传递数据过去！");
			// A new CInputStream is made on each call, each wrapping whatever the wrapped entity
			// returns at that time.
			return new CInputStream(wrapped.getContent(), recorder);
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		} catch (IllegalStateException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	public Header getContentEncoding() {
		return wrapped.getContentEncoding();
	}

	public long getContentLength() {
		return wrapped.getContentLength();
	}

	public Header getContentType() {
		return wrapped.getContentType();
	}

	public boolean isChunked() {
		return wrapped.isChunked();
	}

	public boolean isRepeatable() {
		return wrapped.isRepeatable();
	}

	public boolean isStreaming() {
		return wrapped.isStreaming();
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		try {
			wrapped.writeTo(outputStream);
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

}
