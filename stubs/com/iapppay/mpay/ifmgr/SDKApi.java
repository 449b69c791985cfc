// Stand-in for the billing SDK: no payment service can be had here. Every payment answers unpaid
// (1002) unless a test's own call to answerPaidForTest makes the next ones answer paid (1001).
package com.iapppay.mpay.ifmgr;

import android.app.Activity;

public final class SDKApi {
	public static final int PAY_SUCCESS = 1001;
	public static final int PAY_FAIL = 1002;
	private static boolean paid = false;

	private SDKApi() {
	}

	public static void init(Activity activity, int orientation, String appId) {
	}

	public static void preGettingData(Activity activity, String appId) {
	}

	public static void startPay(Activity activity, String signedParams, IPayResultCallback callback) {
		int code = paid ? PAY_SUCCESS : PAY_FAIL;
		callback.onPayResult(code, "", code == PAY_SUCCESS ? "paid" : "unpaid");
	}

	/** For tests only: makes the payments that follow answer paid (true) or unpaid (false). */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}
}
