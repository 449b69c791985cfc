// Stand-in for the WeChat SDK's API interface; the WeChat app cannot be had here.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
