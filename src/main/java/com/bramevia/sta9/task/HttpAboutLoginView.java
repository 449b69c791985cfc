/*
 * Starts DownLoadingSerice with a fresh extras bundle for each login, sign-in, setup and
 * competition request. The "opt" code picks the REQUESTTAG there, and keys such as offset, limit
 * and id travel in the same bundle. Each call is independent and keeps no state apart from the
 * context.
 */
package com.bramevia.sta9.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevia.sta9.service.DownLoadingSerice;

// 签到  
public class HttpAboutLoginView {
	private Context mContext;

	public HttpAboutLoginView(Context context) {
		this.mContext = context;
	}

	
	//获取版本
		public void getVersion() {
			Intent intent = new Intent(mContext, DownLoadingSerice.class);
			Bundle bundle = new Bundle();
			// Opt 19 maps to UPDATE.
			bundle.putInt("opt", 19);
			intent.putExtras(bundle);
			mContext.startService(intent);
		}
	
	
	// 初始化登陆
	public void login() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		// Opt 3 maps to LOGIN.
		bundle.putInt("opt", 3);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	

	// 签到
	public void signIn() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 2);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	
	

	// 获得初始化信息
	public void getIndexInfoAboutAnswer() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		// Opt 4 maps to INIT; opt 6 below maps to INIT_COMPETE.
		bundle.putInt("opt", 4);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	// 初始化竞赛
	public void getIndexInfoAboutCompete() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 6);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	// 获得答题页面中的问题
	public void loadQuestionAboutAnswer(String answerNum, String limit) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		// Opt 5 maps to L_ANSWER, a different tag from the opt 0 used by
		// HttpAboutAnswerView.loadingQuestin.
		bundle.putInt("opt", 5);
		bundle.putString("offset", answerNum);
		// The limit sent is always "3"; the limit argument does not reach the bundle.
		bundle.putString("limit", "3");
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	
	
	// 上传答题数量
	public void answerNumberUp(){
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		// Opt 13 maps to L_ANSWERNUBER_UP, while the answer view's answerNumberUp sends 12.
		bundle.putInt("opt", 13);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	// 获得竞赛信息
	public void loadCompeteInfo(String id) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		// Opt 7 maps to COMPETITION_INFO and opt 9 below maps to C_COMPETITION_INFO; both send the
		// id under "id".
		bundle.putInt("opt", 7);
		bundle.putString("id", id);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	

	// 获得竞赛介绍信息
	public void loadCompeteInfoToIntroduce(String id) {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 9);
		bundle.putString("id", id);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	
	//重试
	public void chongshi() {
		Intent intent = new Intent(mContext, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 18);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

}
