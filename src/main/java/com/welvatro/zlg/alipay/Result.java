package com.welvatro.zlg.alipay;

/**
 * The answer of an Alipay payment: {@code resultStatus={9000};memo={..};result={..}}. The status
 * and the memo (the text for the user) are read.
 */
public class Result {
	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The text between "key={" and the "}" closing it: the one before the next ";" for the
	 * first fields, the last one for the final field.
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0)
			return null;
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0)
			end = raw.lastIndexOf("}");
		if (end < start)
			return null;
		return raw.substring(start, end);
	}

	/**
	 * 9000 支付成功; 0 when the answer has no status.
	 */
	public int getResultStatus() {
		try {
			return Integer.parseInt(resultStatus);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The message to show the user (the memo of the answer).
	 */
	public String getResult() {
		return memo;
	}
}
