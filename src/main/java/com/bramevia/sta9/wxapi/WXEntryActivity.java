/*
 * Receives WeChat SDK callbacks: the intent the activity was opened with, or a later one, goes to
 * handleIntent, which calls onReq or onResp here. A response is shown as a toast and then
 * broadcast, and the activity finishes either way.
 */
package com.bramevia.sta9.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bramevia.sta9.R;
import com.bramevia.sta9.tools.WeiXinAPI;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享的回调：微信把分享结果交给这里，再广播给等待分享结果的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_entry);
		api = WXAPIFactory.createWXAPI(this, WeiXinAPI.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaced so that getIntent matches the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wechat_succ;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wechat_cancel;
			break;
		default:
			result = R.string.wechat_wrong;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent("com.fih.sta9.share");
		// The extra is true only for ERR_OK; a cancel and any error both send false.
		intent.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK);
		sendBroadcast(intent);
		finish();
	}
}
