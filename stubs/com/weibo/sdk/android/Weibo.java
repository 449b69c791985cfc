// Stand-in for the Weibo SDK's sign-in: no Weibo account service can be had here, so it signs
// nobody in (onError) unless a test's own call to signInForTest hands it the values to answer with.
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

public class Weibo {
	private static Bundle testSignIn;

	private Weibo() {
	}

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}

	public void anthorize(Activity activity, WeiboAuthListener listener) {
		if (testSignIn == null) {
			listener.onError(new WeiboDialogError("sign-in is not available"));
		} else {
			listener.onComplete(new Bundle(testSignIn));
		}
	}

	/** For tests only: uid, access_token and expires_in the next sign-ins answer with; null refuses. */
	public static void signInForTest(Bundle values) {
		testSignIn = values;
	}
}
