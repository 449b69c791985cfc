// Stand-in for the WeChat SDK's factory: the WeChat app is not installed unless a test's own call
// to installForTest installs it; then sendReq keeps each request it is handed in SENT.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();
	private static int installedApi = 0;

	private WXAPIFactory() {
	}

	/** For tests only: the API level of an installed WeChat app, or 0 for none. */
	public static void installForTest(int supportApi) {
		installedApi = supportApi;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return installedApi > 0;
			}

			public boolean isWXAppInstalled() {
				return installedApi > 0;
			}

			public boolean isWXAppSupportAPI() {
				return installedApi > 0;
			}

			public int getWXAppSupportAPI() {
				return installedApi;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (installedApi == 0) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
