package com.lanveria.iap.alixpay;

/**
 * The answer Alipay's pay call gives, e.g. resultStatus={9000};memo={...};result={...}.
 */
public class Result {
	private String resultStatus;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
	}

	/** 9000 paid, 8000 in progress, 4000 failed, 6001 cancelled, 6002 network error; null if absent. */
	public String getResultStatus() {
		return resultStatus;
	}

	private static String getValue(String content, String key) {
		if (content == null) {
			return null;
		}
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("}", start);
		return end < 0 ? null : content.substring(start, end);
	}
}
