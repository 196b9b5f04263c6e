/*
 * Wraps an existing HttpURLConnection and forwards each overridden call to it, while a
 * LocalMetricsRecorder collects data about the request. connect stores request ids in the recorder
 * and getResponseCode stores the status code. getInputStream and getOutputStream return
 * CInputStream and COutputStream built on the same recorder, so timing and reporting continue
 * while the body moves. Each overridden call that declares a checked exception reports a failure
 * as an ErrorData through DataReportUtils.saveMonReport, keyed by the recorder's request ids, then
 * rethrows it unchanged. Besides the delegate and the recorder, the wrapper keeps no state of its
 * own.
 */
package com.lanveria.monitorcenter_v2.net;

import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Map;

public class CHttpURLConnection extends HttpURLConnection {

	/**
	 * The delegate that does the real network work, and every overridden method forwards to it.
	 * Inherited methods not overridden here act on this object's own base-class fields instead of
	 * the delegate.
	 */
	private HttpURLConnection connection = null;
	/**
	 * Shared with the streams this class creates, it holds the request ids, timers and basic
	 * metrics for one request. connect, getInputStream, getOutputStream, getResponseCode and every
	 * catch block read it, so those paths need a constructor that sets it.
	 */
	private LocalMetricsRecorder recorder;

	/**
	 * Leaves both connection and recorder null.
	 */
	protected CHttpURLConnection(URL url) {
		super(url);
	}

	public CHttpURLConnection(HttpURLConnection connection) {
		// The base constructor requires a URL, and taking the delegate's URL keeps the inherited
		// url field matching it. This form leaves recorder null.
		super(connection.getURL());
		this.connection = connection;
	}

	public CHttpURLConnection(HttpURLConnection connection,
			LocalMetricsRecorder recorder) {
		// Sets up the full wrapper: the metric and error-reporting paths read the recorder given
		// here.
		super(connection.getURL());
		this.connection = connection;
		this.recorder = recorder;
	}

	/**
	 * @param field
	 * @param newValue
	 * @see java.net.URLConnection#addRequestProperty(java.lang.String,
	 *      java.lang.String)
	 */
	public void addRequestProperty(String field, String newValue) {
		connection.addRequestProperty(field, newValue);
	}

	/**
	 * @throws IOException
	 * @see java.net.URLConnection#connect()
	 */
	@Override
	public void connect() throws IOException {
		try {
			// Request ids are derived by Utils.matchMonitorId from the recorder's curl value. They
			// are stored before the delegate connects, so the ErrorData built in the catch block
			// already carries them. They are set only here: if the delegate connects implicitly,
			// for example inside its own getInputStream or getResponseCode, the recorder keeps
			// whatever ids it held before.
			recorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(
					recorder.getCurl(), "")));
			connection.connect();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			// Rethrowing after the report is saved means the caller still sees the original
			// exception and its type.
			throw e;
		}
	}

	/**
	 * 
	 * @see java.net.HttpURLConnection#disconnect()
	 */
	@Override
	public void disconnect() {
		// Only the delegate is closed. No metrics report is saved here, because CInputStream saves
		// one only when a read returns end of stream.
		connection.disconnect();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getAllowUserInteraction()
	 */
	public boolean getAllowUserInteraction() {
		return connection.getAllowUserInteraction();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getConnectTimeout()
	 */
	public int getConnectTimeout() {
		return connection.getConnectTimeout();
	}

	/**
	 * The delegate's content handler reads the delegate's own stream, not a CInputStream, so no
	 * body timing applies on this path. A failure is still reported.
	 */
	public Object getContent() throws IOException {
		try {
			return connection.getContent();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param types
	 * @return
	 * @throws IOException
	 * @see java.net.URLConnection#getContent(java.lang.Class[])
	 */
	public Object getContent(Class[] types) throws IOException {
		try {
			return connection.getContent(types);
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getContentEncoding()
	 */
	public String getContentEncoding() {
		return connection.getContentEncoding();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getContentLength()
	 */
	public int getContentLength() {
		return connection.getContentLength();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getContentType()
	 */
	public String getContentType() {
		return connection.getContentType();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getDate()
	 */
	public long getDate() {
		return connection.getDate();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getDefaultUseCaches()
	 */
	public boolean getDefaultUseCaches() {
		return connection.getDefaultUseCaches();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getDoInput()
	 */
	public boolean getDoInput() {
		return connection.getDoInput();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getDoOutput()
	 */
	public boolean getDoOutput() {
		return connection.getDoOutput();
	}

	/**
	 * @return
	 * @see java.net.HttpURLConnection#getErrorStream()
	 */
	public InputStream getErrorStream() {
		// Error-response bodies come straight from the delegate, not through CInputStream, so
		// reading them starts no timers and saves no metrics report.
		return connection.getErrorStream();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getExpiration()
	 */
	public long getExpiration() {
		return connection.getExpiration();
	}

	/**
	 * @param pos
	 * @return
	 * @see java.net.URLConnection#getHeaderField(int)
	 */
	public String getHeaderField(int pos) {
		return connection.getHeaderField(pos);
	}

	/**
	 * @param key
	 * @return
	 * @see java.net.URLConnection#getHeaderField(java.lang.String)
	 */
	public String getHeaderField(String key) {
		return connection.getHeaderField(key);
	}

	/**
	 * @param key
	 * @param Default
	 * @return
	 * @see java.net.URLConnection#getHeaderFieldDate(java.lang.String, long)
	 */
	public long getHeaderFieldDate(String key, long Default) {
		return connection.getHeaderFieldDate(key, Default);
	}

	/**
	 * @param field
	 * @param Default
	 * @return
	 * @see java.net.URLConnection#getHeaderFieldInt(java.lang.String, int)
	 */
	public int getHeaderFieldInt(String field, int Default) {
		return connection.getHeaderFieldInt(field, Default);
	}

	/**
	 * @param posn
	 * @return
	 * @see java.net.URLConnection#getHeaderFieldKey(int)
	 */
	public String getHeaderFieldKey(int posn) {
		return connection.getHeaderFieldKey(posn);
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getHeaderFields()
	 */
	@SuppressWarnings("rawtypes")
	public Map getHeaderFields() {
		return connection.getHeaderFields();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getIfModifiedSince()
	 */
	public long getIfModifiedSince() {
		return connection.getIfModifiedSince();
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.URLConnection#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		try {
			// The request timer is stopped only after the delegate returned a stream. If that call
			// fails, the timer is left running and an ErrorData is reported instead. The returned
			// CInputStream shares the recorder: its first read is timed as the wait, later reads
			// as the response, and reaching end of stream saves the captured metrics once.
			InputStream is = new CInputStream(connection.getInputStream(),
					recorder);
			// Ends the request phase as soon as the response stream is available, before any body
			// byte is read.
			recorder.getRequestTimer().stop();
			return is;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @see java.net.HttpURLConnection#getInstanceFollowRedirects()
	 */
	public boolean getInstanceFollowRedirects() {
		return connection.getInstanceFollowRedirects();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getLastModified()
	 */
	public long getLastModified() {
		return connection.getLastModified();
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.URLConnection#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		OutputStream os;
		try {
			// COutputStream receives the same recorder, so the request body is written through it
			// rather than straight to the delegate's stream.
			os = new COutputStream(connection.getOutputStream(), recorder);
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
		return os;
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.URLConnection#getPermission()
	 */
	public Permission getPermission() throws IOException {
		try {
			return connection.getPermission();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getReadTimeout()
	 */
	public int getReadTimeout() {
		return connection.getReadTimeout();
	}

	/**
	 * @return
	 * @see java.net.HttpURLConnection#getRequestMethod()
	 */
	public String getRequestMethod() {
		return connection.getRequestMethod();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getRequestProperties()
	 */
	@SuppressWarnings("rawtypes")
	public Map getRequestProperties() {
		return connection.getRequestProperties();
	}

	/**
	 * @param field
	 * @return
	 * @see java.net.URLConnection#getRequestProperty(java.lang.String)
	 */
	public String getRequestProperty(String field) {
		return connection.getRequestProperty(field);
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.HttpURLConnection#getResponseCode()
	 */
	public int getResponseCode() throws IOException {
		try {
			// The code is stored as a decimal string, so 404 becomes "404". Each call overwrites
			// the stored value with the delegate's current code.
			int code = connection.getResponseCode();
			recorder.getBasicMetrics().setRepCode(String.valueOf(code));
			return code;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.HttpURLConnection#getResponseMessage()
	 */
	public String getResponseMessage() throws IOException {
		try {
			return connection.getResponseMessage();
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getURL()
	 */
	public URL getURL() {
		return connection.getURL();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getUseCaches()
	 */
	public boolean getUseCaches() {
		return connection.getUseCaches();
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setAllowUserInteraction(boolean)
	 */
	public void setAllowUserInteraction(boolean newValue) {
		connection.setAllowUserInteraction(newValue);
	}

	/**
	 * @param chunklen
	 * @see java.net.HttpURLConnection#setChunkedStreamingMode(int)
	 */
	public void setChunkedStreamingMode(int chunklen) {
		connection.setChunkedStreamingMode(chunklen);
	}

	/**
	 * @param timeoutMillis
	 * @see java.net.URLConnection#setConnectTimeout(int)
	 */
	public void setConnectTimeout(int timeoutMillis) {
		connection.setConnectTimeout(timeoutMillis);
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setDefaultUseCaches(boolean)
	 */
	public void setDefaultUseCaches(boolean newValue) {
		connection.setDefaultUseCaches(newValue);
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setDoInput(boolean)
	 */
	public void setDoInput(boolean newValue) {
		connection.setDoInput(newValue);
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setDoOutput(boolean)
	 */
	public void setDoOutput(boolean newValue) {
		connection.setDoOutput(newValue);
	}

	/**
	 * @param contentLength
	 * @see java.net.HttpURLConnection#setFixedLengthStreamingMode(int)
	 */
	public void setFixedLengthStreamingMode(int contentLength) {
		connection.setFixedLengthStreamingMode(contentLength);
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setIfModifiedSince(long)
	 */
	public void setIfModifiedSince(long newValue) {
		connection.setIfModifiedSince(newValue);
	}

	/**
	 * @param auto
	 * @see java.net.HttpURLConnection#setInstanceFollowRedirects(boolean)
	 */
	public void setInstanceFollowRedirects(boolean auto) {
		connection.setInstanceFollowRedirects(auto);
	}

	/**
	 * @param timeoutMillis
	 * @see java.net.URLConnection#setReadTimeout(int)
	 */
	public void setReadTimeout(int timeoutMillis) {
		connection.setReadTimeout(timeoutMillis);
	}

	/**
	 * @param method
	 * @throws ProtocolException
	 * @see java.net.HttpURLConnection#setRequestMethod(java.lang.String)
	 */
	public void setRequestMethod(String method) throws ProtocolException {
		try {
			// ProtocolException is the only checked exception this call declares, so it is the
			// only one reported.
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @param field
	 * @param newValue
	 * @see java.net.URLConnection#setRequestProperty(java.lang.String,
	 *      java.lang.String)
	 */
	public void setRequestProperty(String field, String newValue) {
		connection.setRequestProperty(field, newValue);
	}

	/**
	 * @param newValue
	 * @see java.net.URLConnection#setUseCaches(boolean)
	 */
	public void setUseCaches(boolean newValue) {
		connection.setUseCaches(newValue);
	}

	/**
	 * @return
	 * @see java.net.HttpURLConnection#toString()
	 */
	public final String toString() {
		// Declared final, so subclasses cannot replace it. The text returned is the delegate's
		// description, not one built from this wrapper.
		return connection.toString();
	}

	/**
	 * @return
	 * @see java.net.HttpURLConnection#usingProxy()
	 */
	public boolean usingProxy() {
		return connection.usingProxy();
	}

}
