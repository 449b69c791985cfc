/*
 * Starts DownLoadingSerice with an extras bundle for answer-page requests. The "opt" code in each
 * bundle picks the server request there, and any other keys ride along in the same bundle. The
 * bundle field is replaced on every call, so it only holds the latest request.
 */
package com.bramevia.sta9.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevia.sta9.service.DownLoadingSerice;

// 答题  获得答题节目表
public class HttpAboutAnswerView {
	private Bundle bundle;
	private Context mContext;

	public HttpAboutAnswerView(Context context) {
		this.mContext = context;
	}

	// 上传答题的结果
	public void upDoadingResult(String money, String number, String qid,
			String ans) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		// Opt 10 maps to UPANSWERRESULT; money, num_answer, qid and ans are sent under these key
		// names.
		bundle.putInt("opt", 10);
		bundle.putString("money", money);
		bundle.putString("num_answer", number);
		bundle.putString("qid", qid);
		bundle.putString("ans", ans);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	// 下载答题数量
	public void answerNumberDown() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		bundle.putInt("opt", 11);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	//重试
	public void chongshi() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		// Same opt 18 request as HttpAboutLoginView.chongshi.
		bundle.putInt("opt", 18);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	// 上传答题数量
	public void answerNumberUp() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		bundle.putInt("opt", 12);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	// 下载提问
	public void loadingQuestin(String id, String limit) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		// Opt 0 maps to A_ANSWER; the id is sent under the key "offset".
		bundle.putInt("opt", 0);
		bundle.putString("offset", id);
		bundle.putString("limit", limit);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	

	// 进行分享
	public void shareAnswer(String id) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		bundle = new Bundle();
		// Opt 16 maps to UPSHAREANSWER.
		bundle.putInt("opt", 16);
		bundle.putString("qid", id);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
}
