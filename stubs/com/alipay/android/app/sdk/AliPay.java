package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment SDK, which no package registry serves. No payment is made: pay
 * always answers that the order is unpaid because the user cancelled (result status 6001), in the
 * SDK's answer format.
 */
public class AliPay {

	/** The answer: unpaid, the user cancelled. */
	public static final String CANCELLED = "resultStatus={6001};memo={user cancelled};result={}";

	public AliPay(Activity activity, Handler handler) {
	}

	/** The answer to the order orderInfo. */
	public String pay(String orderInfo) {
		// orderInfo is ignored here; the SDK's pay runs the payment.
		return CANCELLED;
	}
}
