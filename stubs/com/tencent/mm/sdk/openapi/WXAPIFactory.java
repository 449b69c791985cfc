// Stand-in for the WeChat SDK's factory: the WeChat app is not installed unless a test's own call
// to installForTest installs it; then sendReq keeps each request it is handed in SENT. WeChat's
// answer to the last request comes only from a test's own call to answerForTest, which starts the
// app's entry activity as WeChat does; handleIntent reads that answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();
	private static final String ERR_CODE = "wx_resp_errcode";
	private static final String TRANSACTION = "wx_resp_transaction";
	private static int installedApi = 0;

	private WXAPIFactory() {
	}

	/** For tests only: the API level of an installed WeChat app, or 0 for none. */
	public static void installForTest(int supportApi) {
		installedApi = supportApi;
	}

	/**
	 * For tests only: the user finishes (ERR_OK) or leaves the share in WeChat, which answers the
	 * last request by starting the app's wxapi.WXEntryActivity in a new task.
	 */
	public static void answerForTest(Context context, int errCode) {
		if (SENT.isEmpty()) {
			throw new IllegalStateException("WeChat was handed no request");
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ERR_CODE, errCode);
		intent.putExtra(TRANSACTION, SENT.get(SENT.size() - 1).transaction);
		context.startActivity(intent);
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

			// Here handleIntent reads only intents built by answerForTest and only ever calls
			// onResp, whereas the WeChat SDK also hands requests that WeChat sends to the app to
			// onReq.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
