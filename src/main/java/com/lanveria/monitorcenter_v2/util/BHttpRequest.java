/*
 * Blocking HTTP helpers built on HttpURLConnection: two GET variants, and a POST whose form body
 * comes from outputDataForBody and may be deflate-compressed. Each returns a HashMap whose "code"
 * starts at 0 and whose "result" starts as "fail". After a complete read they hold the status code
 * and the body text; after any exception "result" holds an error text and nothing is thrown.
 * Responses are decoded in the platform default charset.
 */
package com.lanveria.monitorcenter_v2.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class BHttpRequest {
	public static final String TAG = "BHttpRequest";
	
	public static HashMap requestGet(String strUrl) {
		HashMap<String, Object> reqResult = new HashMap<String, Object>();
		// These defaults stay in place when an empty URL returns early.
		reqResult.put("code", 0);	
		reqResult.put("result", "fail");
		HttpURLConnection connection = null;
		BufferedReader in = null;

		if(TextUtils.isEmpty(strUrl)) {
			reqResult.put("result", "url can not be empty!");
			return reqResult;
		}
		try {
			StringBuffer sBuf = new StringBuffer(strUrl);
			BDebugUtil.debug(TAG, sBuf.toString());
			connection = (HttpURLConnection)(new URL(sBuf.toString())).openConnection();
			
			// Below API level 13 the connection is also marked for output, even though no body is
			// sent.
			if(Build.VERSION.SDK_INT < 13){
				connection.setDoOutput(true);
			}
			connection.setDoInput(true);
			// Only a connect timeout is set, so reading the response has no time limit.
			connection.setConnectTimeout(Constants.TIME_OUT);
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			
			// For a status of 400 or more this throws, so "code" stays 0 and "result" becomes the
			// error text instead of the status.
			InputStream is = connection.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
	        String line = null;  
	        StringBuilder body = new StringBuilder();  
	        // readLine drops line breaks, so a multi-line body is joined without separators.
	        while((line = in.readLine())!=null){  
	        	body.append(line);
	        }
			reqResult.put("code", code);
			reqResult.put("result", body.toString());
		} catch(Exception e) {
			reqResult.put("result", "HTTP error!");
			BDebugUtil.error(TAG, "HTTP error!", e);
		} finally {
			try {
				if (connection != null) {
					// Failures while disconnecting or closing are only logged; they never change
					// the result already stored.
					connection.disconnect();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				BDebugUtil.error(TAG, "close connection error!", e);
			}
		}
		
		return reqResult;
		
	}
	
	
	/**
	 * isEncode selects deflate (zlib) compression for the body; parameters are encoded by
	 * outputDataForBody.
	 */
	public static HashMap requestPost(String strUrl, HashMap parameters, boolean isEncode) {
		HashMap<String, Object> reqResult = new HashMap<String, Object>();
		reqResult.put("code", 0);	
		reqResult.put("result", "fail");
		HttpURLConnection connection = null;
		BufferedReader in = null;
		
		if (TextUtils.isEmpty(strUrl)) {
			reqResult.put("result", "url can not be empty!");
			return reqResult;
		}
		try {			
			connection = (HttpURLConnection)(new URL(strUrl)).openConnection();	
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(Constants.TIME_OUT);
			connection.setRequestMethod("POST");
			
			byte[] outData = outputDataForBody(parameters);
			String result = new String(outData);
			// An empty or null parameter map sends no body at all.
			if (!TextUtils.isEmpty(result)) {
				BDebugUtil.debug(TAG, result);
				if (isEncode) {
					DeflaterOutputStream deOut = new DeflaterOutputStream(
							connection.getOutputStream());
					deOut.write(outData);
					deOut.flush();
					// Closing the deflate stream finishes the compressed data and closes the
					// connection's output stream.
					deOut.close();
				}else{
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					out.write(outData, 0, outData.length);
					out.flush();
					out.close();
				}
			}
			// Once a body has been written the connection is already open, and this call does
			// nothing more.
			connection.connect();
			
			int code = connection.getResponseCode();
			
			InputStream is = connection.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
	        String line = null;  
	        StringBuilder body = new StringBuilder();  
	        while((line = in.readLine())!=null){  
	        	body.append(line);
	        }
			reqResult.put("code", code);
			reqResult.put("result", body.toString());
		} catch(Exception e) {
			reqResult.put("result", "http error");
			BDebugUtil.error(TAG, "http error", e);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				BDebugUtil.error(TAG, "close connection error", e);
			}
		}
		
		return reqResult;
	}
	
	/**
	 * Builds "key=value" pairs joined by "&", with keys as given and values URL-encoded in UTF-8.
	 * For example {a: "x y", b: null} gives "a=x+y&b=", in the map's iteration order. A null map
	 * gives an empty array, and the text is turned into bytes in the platform default charset.
	 */
	public static byte[] outputDataForBody(Map params)
	{
		if (params != null) {
			
			StringBuffer parBuf = new StringBuffer();
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				parBuf.append(entry.getKey()).append("=");
				try{
					Object val = entry.getValue();
					if(val != null){
						parBuf.append(URLEncoder.encode(val.toString(),"utf-8"));
					}
					
					parBuf.append("&");
				}catch(Exception x){
					// Repeats the same encode; a second failure is printed and the entry still
					// ends with "&".
					x.printStackTrace();
					Object val = entry.getValue();
					if(val != null){
						try {
							parBuf.append(URLEncoder.encode(val.toString(),"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}					
					parBuf.append("&");
				}			 
			}
			if (parBuf.length() > 0)
				parBuf = parBuf.deleteCharAt(parBuf.length() - 1);
			return parBuf.toString().getBytes();
		}
		return "".getBytes();
	}
	
	public static HashMap requestGet(String strUrl,HashMap params){
		HashMap<String, Object> reqResult = new HashMap<String, Object>();
		reqResult.put("code", 0);	
		reqResult.put("result", "fail");
		HttpURLConnection connection = null;
		BufferedReader in = null;

		if(TextUtils.isEmpty(strUrl)) {
			reqResult.put("result", "url can not be empty!");
			return reqResult;
		}
		
		try {
			StringBuffer sBuf = new StringBuffer(strUrl);
			if(null != params){
				// "?" is added when the URL has none, and "&" when its query does not already end
				// with one of the two.
				if(strUrl.indexOf("?") < 0){
					sBuf.append("?");
				}else if(!strUrl.endsWith("?") && !strUrl.endsWith("&")){
					sBuf.append("&");
				}
						
				Iterator iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					sBuf.append(entry.getKey()).append("=");
					try{
						Object val = entry.getValue();
						if(val != null){
							sBuf.append(URLEncoder.encode(val.toString(),"utf-8"));
						}
						
						sBuf.append("&");
					}catch(Exception x){
						x.printStackTrace();
						Object val = entry.getValue();
						if(val != null){
							// A second encoding failure here is not caught in this loop; it
							// reaches the outer catch, which stores "http error".
							sBuf.append(URLEncoder.encode(val.toString(),"utf-8"));
						}					
						sBuf.append("&");
					}
				}
				
				// Drops the trailing "&". With an empty map, this removes the "?" or "&" just
				// added, or the one the URL ended with.
				if(sBuf.length() > 0)
					sBuf = sBuf.deleteCharAt(sBuf.length() - 1);
			}
			BDebugUtil.info(TAG,sBuf.toString());
			
			connection = (HttpURLConnection)(new URL(sBuf.toString())).openConnection();
			
			if(Build.VERSION.SDK_INT < 13){
				connection.setDoOutput(true);
			}
			connection.setDoInput(true);
			connection.setConnectTimeout(Constants.TIME_OUT);
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			
			InputStream is = connection.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
	        String line = null;  
	        StringBuilder body = new StringBuilder();  
	        while((line = in.readLine())!=null){  
	        	body.append(line);
	        }
			reqResult.put("code", code);
			reqResult.put("result", body.toString());
		} catch(Exception e) {
			reqResult.put("result", "http error");
			BDebugUtil.error(TAG, "http error", e);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				BDebugUtil.error(TAG, "close connection error", e);
			}
		}
		
		return reqResult;
		
	}
}
