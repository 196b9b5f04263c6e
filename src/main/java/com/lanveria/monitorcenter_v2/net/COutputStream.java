/*
 * Wraps another OutputStream and passes every write, flush and close to it, while each write first
 * decodes the outgoing bytes to text and matches it against the recorder's curl through
 * Utils.matchMonitorId to set the recorder's request ids. Any IOException from the wrapped stream
 * is saved as an ErrorData monitor report tagged with the recorder's current ids, then rethrown.
 * Because ids are overwritten on every write, a failing flush or close reports the ids of the
 * latest write.
 */
package com.lanveria.monitorcenter_v2.net;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.Utils;

import java.io.IOException;
import java.io.OutputStream;

public class COutputStream extends OutputStream {

	public static final String TAG = "COutputStream";

	/**
	 * Receives every call unchanged; it is never null-checked, so a null delegate fails on the
	 * first call.
	 */
	private OutputStream delegate;

	/**
	 * Shared with the caller when passed in, so the ids set here are visible to whoever else holds
	 * it.
	 */
	private LocalMetricsRecorder recorder;

	public COutputStream(OutputStream delegate, LocalMetricsRecorder recorder) {
		this.delegate = delegate;
		this.recorder = recorder;
	}

	public COutputStream(OutputStream delegate) {
		// A recorder of the stream's own, with no curl, so writes match no monitor id.
		this(delegate, new LocalMetricsRecorder());
	}

	@Override
	public void close() throws IOException {
		try {
			delegate.close();
		} catch (IOException e) {
			// Rethrowing after the report keeps the failure visible to the caller; the report
			// itself never replaces the exception.
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			delegate.flush();
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		try {
			// The single byte is matched as its decimal text, not as a character: writing 65
			// matches "65", not "A".
			recorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(recorder.getCurl(), oneByte + "")));
			delegate.write(oneByte);
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		try {

			// Decoded only for matching and logging; a multi-byte character split across two
			// writes decodes to replacement characters here, but the delegate still gets the
			// original bytes.
			String data = new String(buffer, "UTF-8");
			recorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(recorder.getCurl(), data)));
			BDebugUtil.debug(TAG, "write info：" + data);
			delegate.write(buffer);
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		try {
			// Only count bytes from offset are decoded; a range outside the buffer throws
			// IndexOutOfBoundsException, which is not an IOException and so escapes without a
			// report.
			String data = new String(buffer, offset, count, "UTF-8");
			recorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(recorder.getCurl(), data)));
			BDebugUtil.debug(TAG, "write info：" + data);
			delegate.write(buffer, offset, count);
		} catch (IOException e) {
			DataReportUtils.saveMonReport(new ErrorData(recorder.getRequestIds(), BDebugUtil.getErrorMsg(e)));
			throw e;
		}
	}

}
