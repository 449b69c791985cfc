/*
 * Turns each start request into one call on the shared MainApp.mMiServer. The integer "opt" in the
 * intent's extras picks a REQUESTTAG, and the whole extras bundle, opt included, is passed along
 * so request can read any other keys the caller added. The service returns no binder and keeps no
 * state beyond the last opt.
 */
package com.bramevia.sta9.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bramevia.sta9.activity.MainApp;
import com.bramevia.sta9.net.MiServer.REQUESTTAG;

public class DownLoadingSerice extends Service {
	private int opt;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		REQUESTTAG tag = null;
		// A null intent, or an intent without extras, sends nothing.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A bundle with no "opt" key reads as 0 and so maps to A_ANSWER. These codes are
				// the ones the HttpAboutAnswerView and HttpAboutLoginView methods put in their
				// bundles.
				opt = bundle.getInt("opt");
				switch (opt) {
				case 0:
					tag = REQUESTTAG.A_ANSWER;
					break;
				case 1:
					tag = REQUESTTAG.COMPETE;
					break;
				case 2:
					tag = REQUESTTAG.SIGN;// 签到
					break;
				case 3:
					tag = REQUESTTAG.LOGIN;// 登录
					break;
				case 4:
					tag = REQUESTTAG.INIT;// 初始化
					break;
				case 5:
					tag = REQUESTTAG.L_ANSWER;
					break;
				case 6:
					tag = REQUESTTAG.INIT_COMPETE;
					break;
				case 7:
					tag = REQUESTTAG.COMPETITION_INFO;
					break;
				case 8:
					tag = REQUESTTAG.COMPETENUBER_UP;
					break;
				case 9:
					tag = REQUESTTAG.C_COMPETITION_INFO;
					break;
				case 10:
					tag = REQUESTTAG.UPANSWERRESULT;// 上传结果
					break;
				case 11:
					tag = REQUESTTAG.ANSWERNUBER_DOWN;// 下载答题数量
					break;
				case 12:
					tag = REQUESTTAG.ANSWERNUBER_UP;// 上传答题数量
					break;
				case 13:
					tag = REQUESTTAG.L_ANSWERNUBER_UP;// 上传答题数量
					break;
				case 14:
					tag = REQUESTTAG.COMPETE_PASS_CARD;// 过关结果
					break;
				case 15:
					tag = REQUESTTAG.UPCOMPETERESULT;// 上传过关结果
					break;
				case 16:
					tag = REQUESTTAG.UPSHAREANSWER;// 上传分享结果
					break;
				case 17:
					tag = REQUESTTAG.UPSHARECOMPETE;// 上传分享结果
					break;
				case 18:
					tag = REQUESTTAG.AGAINT;// 重试
					break;
				case 19:
					tag = REQUESTTAG.UPDATE;// 获取更新
					break;
				default:
					break;
				}
				MainApp.mMiServer.request(tag, bundle);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
