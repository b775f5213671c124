package com.welmerex.pay;

/**
 * The answer of an Alipay payment, in the form resultStatus={9000};memo={...};result={...}:
 * "9000" is paid; "6001" the user cancelled, "4000" the payment failed.
 */
public class PayResult {

	/**
	 * Stays "" when rawResult is null or has no resultStatus part, matching none of the codes
	 * above.
	 */
	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = braced(part.substring("resultStatus=".length()));
			}
		}
	}

	// the text between the outer braces of value, or value itself
	private static String braced(String value) {
		int open = value.indexOf('{');
		int close = value.lastIndexOf('}');
		// "{9000}" gives "9000"; an unbraced "9000" is returned as it is.
		return open >= 0 && close > open ? value.substring(open + 1, close) : value;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
