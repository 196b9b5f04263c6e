/*
 * Wraps an existing HttpsURLConnection and forwards each overridden call to it, adding request
 * monitoring through a shared LocalMetricsRecorder. connect records request ids and
 * getResponseCode records the status code. getInputStream and getOutputStream return CInputStream
 * and COutputStream built on that recorder, so body transfer is timed and reported as it happens.
 * Each overridden call that declares a checked exception, including the TLS peer lookups, reports
 * a failure as an ErrorData through DataReportUtils.saveMonReport and then rethrows it. TLS
 * settings and session details such as the cipher suite, certificates, hostname verifier and
 * socket factory pass straight to and from the delegate.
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
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * 基于Http协议实现的代理HttpsURLConnection
 */
public class CHttpsURLConnection extends HttpsURLConnection {

	/**
	 * The delegate that owns the real TLS connection; every overridden method forwards to it.
	 * Methods not overridden here, toString among them, run on this wrapper's own base-class
	 * state.
	 */
	private HttpsURLConnection connection = null;
	/**
	 * Shared with the CInputStream and COutputStream this class creates. The constructors without
	 * it leave it null, yet connect, both stream getters, getResponseCode and every catch block
	 * read it.
	 */
	private LocalMetricsRecorder recorder;

	/**
	 * Leaves both connection and recorder null.
	 */
	protected CHttpsURLConnection(URL url) {
		super(url);
	}

	public CHttpsURLConnection(HttpsURLConnection connection) {
		// The base constructor needs a URL, and the delegate's URL keeps the inherited url field
		// matching it. This form leaves recorder null.
		super(connection.getURL());
		this.connection = connection;
	}

	public CHttpsURLConnection(HttpsURLConnection connection,
			LocalMetricsRecorder recorder) {
		// The constructor that enables metrics and error reporting, since those paths read the
		// recorder set here.
		super(connection.getURL());
		this.connection = connection;
		this.recorder = recorder;
	}

	/**
	 * 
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
			// Request ids are built from the recorder's curl value via Utils.matchMonitorId and
			// stored before the TLS connection is made. That way a failed connect or handshake is
			// reported under them. They are set only here, so an implicit connect done by the
			// delegate itself leaves the recorder's previous ids in place.
			recorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(
					recorder.getCurl(), "")));
			connection.connect();
		} catch (IOException e) {
			// Only IOException is caught here; an unchecked exception thrown while setting request
			// ids passes through without a report.
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			// The report is saved first, then the same exception is rethrown so the caller's
			// handling is unchanged.
			throw e;
		}
	}

	/**
	 * 
	 * @see java.net.HttpURLConnection#disconnect()
	 */
	@Override
	public void disconnect() {
		// Only closes the delegate. No metrics report is written, because CInputStream saves one
		// only on reaching end of stream.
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
	 * @see javax.net.ssl.HttpsURLConnection#getCipherSuite()
	 */
	public String getCipherSuite() {
		// The library throws IllegalStateException when no connection is established yet. That
		// exception is unchecked and passes through unreported.
		return connection.getCipherSuite();
	}

	/**
	 * @return
	 * @see java.net.URLConnection#getConnectTimeout()
	 */
	public int getConnectTimeout() {
		return connection.getConnectTimeout();
	}

	/**
	 * The delegate's content handler reads the delegate's own stream rather than a CInputStream,
	 * so this path produces no body timing, only failure reports.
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
		// Error bodies are returned raw from the delegate; reading them starts no timers and saves
		// no metrics report.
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
	 * @see javax.net.ssl.HttpsURLConnection#getHostnameVerifier()
	 */
	public HostnameVerifier getHostnameVerifier() {
		// Returns the delegate's verifier, which setHostnameVerifier also writes, so the wrapper's
		// inherited verifier is never the one used.
		return connection.getHostnameVerifier();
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
			// The request timer stops only when the delegate succeeds in returning a stream; on
			// failure it keeps running and an ErrorData is reported. The CInputStream shares the
			// recorder: it times its first read as the wait, later reads as the response, and
			// saves the captured metrics once at end of stream.
			InputStream is = new CInputStream(connection.getInputStream(),
					recorder);
			// Marks the end of the request phase when the response stream becomes available,
			// before any body byte is read.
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
	 * @see javax.net.ssl.HttpsURLConnection#getLocalCertificates()
	 */
	public Certificate[] getLocalCertificates() {
		// The library returns null when no local certificates were sent during the handshake.
		return connection.getLocalCertificates();
	}

	/**
	 * @return
	 * @see javax.net.ssl.HttpsURLConnection#getLocalPrincipal()
	 */
	public Principal getLocalPrincipal() {
		return connection.getLocalPrincipal();
	}

	/**
	 * @return
	 * @throws IOException
	 * @see java.net.URLConnection#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		try {
			// COutputStream is given the same recorder, so the request body goes through it rather
			// than straight to the delegate's stream.
			OutputStream os = new COutputStream(connection.getOutputStream(),
					recorder);
			return os;
		} catch (IOException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
	}

	/**
	 * @return
	 * @throws SSLPeerUnverifiedException
	 * @see javax.net.ssl.HttpsURLConnection#getPeerPrincipal()
	 */
	public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
		try {
			// SSLPeerUnverifiedException is the only checked exception here. It is reported like
			// the I/O failures, which lets an unverified peer appear in the monitoring data.
			return connection.getPeerPrincipal();
		} catch (SSLPeerUnverifiedException e) {
			ErrorData error = new ErrorData(recorder.getRequestIds(),
					BDebugUtil.getErrorMsg(e));
			DataReportUtils.saveMonReport(error);
			throw e;
		}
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
			int code = connection.getResponseCode();
			// Stored as a decimal string, so a 200 response becomes "200". Calling again
			// overwrites the stored value with the delegate's code.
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
	 * @see javax.net.ssl.HttpsURLConnection#getSSLSocketFactory()
	 */
	public SSLSocketFactory getSSLSocketFactory() {
		// Returns the delegate's factory, the one its handshake actually uses, not the wrapper's
		// inherited default.
		return connection.getSSLSocketFactory();
	}

	/**
	 * @return
	 * @throws SSLPeerUnverifiedException
	 * @see javax.net.ssl.HttpsURLConnection#getServerCertificates()
	 */
	public Certificate[] getServerCertificates()
			throws SSLPeerUnverifiedException {
		try {
			// Reporting the failure here records a peer that could not be verified under the
			// current request ids before the caller sees the exception.
			return connection.getServerCertificates();
		} catch (SSLPeerUnverifiedException e) {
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
	 * @param hv
	 * @see javax.net.ssl.HttpsURLConnection#setHostnameVerifier(javax.net.ssl.HostnameVerifier)
	 */
	public void setHostnameVerifier(HostnameVerifier hv) {
		// The delegate uses this during its handshake, so it must be set before the delegate
		// connects to affect this connection.
		connection.setHostnameVerifier(hv);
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
			// Only the declared ProtocolException is reported; an unchecked exception from the
			// delegate passes through.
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
	 * @param sslSocketFactory
	 * @see javax.net.ssl.HttpsURLConnection#setSSLSocketFactory(javax.net.ssl.SSLSocketFactory)
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		// The delegate uses this factory when it creates its socket, so it must be set before
		// connecting to apply to this connection.
		connection.setSSLSocketFactory(sslSocketFactory);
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
	 * @see java.net.HttpURLConnection#usingProxy()
	 */
	public boolean usingProxy() {
		// Answers for the delegate's connection; this wrapper opens none of its own.
		return connection.usingProxy();
	}

}
