/*
 * Stands in for an Apache HttpResponse so monitoring code can see what the response handler reads.
 * The header, locale, params, status and entity methods forward to the wrapped response instead of
 * the state BasicHttpResponse keeps, so changes made through this object land on the wrapped
 * response. Two calls add behaviour. getEntity wraps the body in a WHttpEntity bound to the shared
 * recorder, and getStatusLine stores the status code in the recorder's BasicMetrics each time it
 * is read.
 */
package com.lanveria.monitorcenter_v2.client;

import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;

public class WHttpResponse extends BasicHttpResponse {
	public static final String TAG = "WHttpResponse";

	private HttpResponse response;
	private LocalMetricsRecorder recorder;

	public WHttpResponse(HttpResponse resp, LocalMetricsRecorder recorder) {
		// BasicHttpResponse needs a status line to be built, so resp's own line is passed; resp
		// must not be null, since its getter is called first.
		super(resp.getStatusLine());
		this.response = resp;
		this.recorder = recorder;
	}

	public void addHeader(final String name, final String value) {
		response.addHeader(name, value);
	}

	public void addHeader(final Header header) {
		response.addHeader(header);
	}

	public boolean containsHeader(String name) {
		return response.containsHeader(name);
	}

	public Header[] getAllHeaders() {
		return response.getAllHeaders();
	}

	/**
	 * A new WHttpEntity is built on each call. A response with no entity, such as a 204 reply or
	 * a HEAD answer, gives null.
	 */
	public WHttpEntity getEntity() {
		return response.getEntity() == null ? null : new WHttpEntity(response.getEntity(), recorder);
	}

	public Header getFirstHeader(String name) {
		return response.getFirstHeader(name);
	}

	public Header[] getHeaders(String name) {
		return response.getHeaders(name);
	}

	public Header getLastHeader(String name) {
		return response.getLastHeader(name);
	}

	public Locale getLocale() {
		return response.getLocale();
	}

	public HttpParams getParams() {
		return response.getParams();
	}

	public ProtocolVersion getProtocolVersion() {
		return response.getProtocolVersion();
	}

	public StatusLine getStatusLine() {
		// The code is read from the wrapped response on every call, so a status set later through
		// setStatusCode or setStatusLine is what gets recorded.
		StatusLine statusLine = response.getStatusLine();
		// Stored as text, so a status of 404 becomes the string "404" in repCode, replacing any
		// earlier value.
		String statusCode = "" + statusLine.getStatusCode();

		recorder.getBasicMetrics().setRepCode(statusCode);
		return statusLine;
	}

	public HeaderIterator headerIterator() {
		return response.headerIterator();
	}

	public HeaderIterator headerIterator(final String name) {
		return response.headerIterator(name);
	}

	public void removeHeader(Header header) {
		response.removeHeader(header);
	}

	public void removeHeaders(String name) {
		response.removeHeaders(name);
	}

	/**
	 * The raw entity goes onto the wrapped response, and getEntity wraps it in a new WHttpEntity
	 * only when it is read back.
	 */
	public void setEntity(final HttpEntity entity) {
		response.setEntity(entity);
	}

	public void setHeader(final Header header) {
		response.setHeader(header);
	}

	public void setHeader(String name, String value) {
		response.setHeader(name, value);
	}

	public void setHeaders(Header[] headers) {
		response.setHeaders(headers);
	}

	public void setLocale(final Locale loc) {
		response.setLocale(loc);
	}

	public void setParams(HttpParams params) {
		response.setParams(params);
	}

	public void setReasonPhrase(String reason) {
		response.setReasonPhrase(reason);
	}

	public void setStatusCode(int code) {
		response.setStatusCode(code);
	}

	public void setStatusLine(final ProtocolVersion ver, final int code) {
		response.setStatusLine(ver, code);
	}

	public void setStatusLine(final ProtocolVersion ver, final int code,
			final String reason) {
		response.setStatusLine(ver, code, reason);
	}

	public void setStatusLine(final StatusLine statusline) {
		response.setStatusLine(statusline);
	}

}
