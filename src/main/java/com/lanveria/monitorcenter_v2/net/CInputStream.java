package com.lanveria.monitorcenter_v2.net;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 实现对InputStream的代理，记录代理过程中的性能指标
 */
public class CInputStream extends InputStream {

	/**
	 * Wraps a response body stream. The recorder's flags make each timing step run once per
	 * recorder, whichever read overload the caller uses.
	 */
	private InputStream stream = null;
	/**
	 * The one-argument constructor gives a recorder of the stream's own, whose report is marked as
	 * already saved, so the stream measures no request.
	 */
	private LocalMetricsRecorder recorder;

	public CInputStream(InputStream stream) {
		this(stream, new LocalMetricsRecorder());
		recorder.setDataSaveFirst(false);
	}

	public CInputStream(InputStream stream, LocalMetricsRecorder recorder) {
		this.stream = stream;
		this.recorder = recorder;
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		try {
			return stream.available();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * 
	 * @throws IOException
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		try {
			stream.close();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param limit
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public void mark(int limit) {
		stream.mark(limit);
	}

	/**
	 * @return
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read() throws IOException {
		try {
			int byt = 0;
			// First Servers Response
			if (recorder.isFirst()) {
				// The wait timer covers only the first read call, that is, the wait for the first
				// bytes from the server.
				recorder.getWaitTimer().start();
				byt = stream.read();
				recorder.getWaitTimer().stop();
				recorder.setFirst(false);
			} else {
				// Start Receiving Response
				if (recorder.isRepFirst()) {
					// Starts on the second read call, so bytes returned by the first call fall
					// outside the response timer.
					recorder.getResponseTimer().start();
					recorder.setRepFirst(false);
				}
				byt = stream.read();
			}

			// Finish Receiving Response
			if (byt == -1 && recorder.isDataSaveFirst()) {
				// dataSaveFirst makes this run once, so later -1 results save no duplicate report.
				// A caller that stops before -1 gets no metrics report.
				recorder.getResponseTimer().stop();
				recorder.getAllTimer().stop();
				recorder.setDataSaveFirst(false);
				// Collect Data and Save Report
				DataReportUtils.saveMonReport(recorder.captureMetrics());
			}

			return byt;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param buffer
	 * @return
	 * @throws IOException
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		try {
			int byt = 0;
			// First Servers Response
			if (recorder.isFirst()) {
				recorder.getWaitTimer().start();
				// Reads from the wrapped stream directly rather than through this.read(buffer, 0,
				// length), so the flags advance once per call.
				byt = stream.read(buffer);
				recorder.getWaitTimer().stop();
				recorder.setFirst(false);
			} else {
				// Start Receiving Response
				if (recorder.isRepFirst()) {
					recorder.getResponseTimer().start();
					recorder.setRepFirst(false);
				}
				byt = stream.read(buffer);
			}

			// Finish Receiving Response
			if (byt == -1 && recorder.isDataSaveFirst()) {
				recorder.getResponseTimer().stop();
				recorder.getAllTimer().stop();
				recorder.setDataSaveFirst(false);

				// Collect Data and Save Report
				DataReportUtils.saveMonReport(recorder.captureMetrics());
			}

			return byt;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return
	 * @throws IOException
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		try {
			int byt = 0;
			// First Servers Response
			if (recorder.isFirst()) {
				recorder.getWaitTimer().start();
				byt = stream.read(buffer, offset, length);
				recorder.getWaitTimer().stop();
				recorder.setFirst(false);
			} else {
				// Start Receiving Response
				if (recorder.isRepFirst()) {
					recorder.getResponseTimer().start();
					recorder.setRepFirst(false);
				}
				byt = stream.read(buffer, offset, length);
			}
			// Finish Receiving Response
			if (byt == -1 && recorder.isDataSaveFirst()) {
				recorder.getResponseTimer().stop();
				recorder.getAllTimer().stop();
				recorder.setDataSaveFirst(false);

				// Collect Data and Save Report
				DataReportUtils.saveMonReport(recorder.captureMetrics());
			}

			return byt;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @throws IOException
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		try {
			stream.reset();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param byteCount
	 * @return
	 * @throws IOException
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long byteCount) throws IOException {
		try {
			// Bypasses the timers and the end-of-stream check, so reaching the end by skipping
			// saves no metrics report.
			return stream.skip(byteCount);
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

}
