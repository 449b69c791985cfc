/*
 * Shows one competition's details and leaderboard and drives the flow into a challenge. It reads a
 * CompeteInfo from the launch intent and renders it. On Start it asks DownLoadingSerice to fetch
 * the questions, or first to buy an attempt with diamonds, then opens CompeteActivity for a
 * result. Service replies arrive as broadcasts on the content action and are routed by request tag
 * through handleResponse, which changes the shared info, the three leaderboard arrays and whether
 * Start is clickable. A full-screen waiting popup held in mWatting covers each request; the reply,
 * onResume or the network-failure receiver dismisses it.
 */
package com.bramevia.sta9.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevia.sta9.R;
import com.bramevia.sta9.adapters.RankListAdapter;
import com.bramevia.sta9.net.MiServer;
import com.bramevia.sta9.service.DownLoadingSerice;
import com.bramevia.sta9.service.MusicService;
import com.bramevia.sta9.task.HttpAboutLoginView;
import com.bramevia.sta9.util.CompeteInfo;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.view.PromptView;

import java.util.ArrayList;

public class IntroduceCompeteActivity extends BaseActivty implements
		View.OnClickListener {
	private View mBack;
	/**
	 * Start is made unclickable while a request is in flight, and every path that ends the request
	 * makes it clickable again, so one tap sends at most one request.
	 */
	private View mStart;
	private TextView mTitle;
	private TextView mCompeteNum;
	private TextView mCompeteRank;
	private TextView mTime;
	private TextView mJeiSao;
	private ListView mListView;
	/**
	 * Waiting overlay. It is null when nothing is showing, because every dismiss also clears the
	 * field, and waitting() replaces any overlay already up.
	 */
	private PopupWindow mWatting;
	private PopupWindow mPopupWindow;
	private PromptView mPromptView;
	private HttpAboutLoginView mHttpAboutLoginView;
	private ArrayList<QuestionInfo> mQuestionList;
	private LayoutInflater mInflater;
	/**
	 * Current competition, replaced wholesale by a C_COMPETITION_INFO reply. Its competeNum string
	 * holds the attempts left and is decremented locally when a challenge starts.
	 */
	private CompeteInfo info;
	private Dialog mDialog;
	/**
	 * These three leaderboard columns are taken from info and passed together to RankListAdapter;
	 * each detail reload swaps them for the new info's arrays.
	 */
	private SparseArray<Object> mRankList; // 名次
	private SparseArray<Object> mNameList; // 昵称
	private SparseArray<Object> mTimeList;

	// 获取内容 回调广播
	private BroadcastReceiver mBroadcastReceiver_Content = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other screens' requests also reply on the content action, and handleResponse does
			// nothing for a tag it has no branch for.
			int requestTag = intent.getIntExtra("request_tag", 20);
			handleResponse(intent, requestTag);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unRegisterBoradcastReceiver also nulls the receiver fields, so it must run only this
		// once.
		unRegisterBoradcastReceiver();
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mPromptView = null;
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		mHttpAboutLoginView = null;
		mBack = null;
		info = null;
		mStart = null;
		mRankList = null;
		mNameList = null;
		mTimeList = null;
		mListView = null;
	}

	// 网络状态 回调广播
	private String ACTION_NAME = "com.fih.sta9.net";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with the net extra count as a network failure. The waiting overlay is
			// removed first so no request overlay stays up under the dialog.
			if (intent.hasExtra("net")) {
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				// The dialog cannot be cancelled, so the user must pick a button. OK closes only
				// this screen; the neutral button also finishes the LoginActivity instance
				// returned by its static getInstance.
				new AlertDialog.Builder(context).setCancelable(false)
						.setTitle("网络状况不佳").setMessage("先休息一会儿")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
						.setNeutralButton("退出应用", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LoginActivity.getInstance().finish();
								finish();
							}
						}).show();
			}

		}
	};

	/**
	 * Offers to buy one more attempt when competeNum is "0". onClick has already made Start
	 * unclickable. Confirming keeps it that way and starts the exchange request, while cancelling
	 * makes it clickable again. Either button clears mDialog.
	 */
	private void showDuihuanView() {
		mDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle("提示")
				.setMessage("\t\t\t\t亲，你的挑战次数已经用完了，用10颗砖石兑换吧！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						waitting();
						// The answer comes back through the COMPETENUBER_UP branch of
						// handleResponse.
						CompeteNumUp();

						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;

							System.gc();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;

							System.gc();
						}
						mStart.setClickable(true);

					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			refreshView();
		} else {
			if (resultCode == 3) {
				waitting();
				// The reply arrives as C_COMPETITION_INFO, which dismisses this overlay and
				// redraws.
				mHttpAboutLoginView.loadCompeteInfoToIntroduce(info.getId());
			}
			if (resultCode == 4) {
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				refreshView();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_compete);
		registerBoradcastReceiver();
		mPromptView = new PromptView(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Bundle b = getIntent().getExtras();
		// onCreate needs the launch intent to carry a CompeteInfo under info, because everything
		// below reads from it.
		info = b.getParcelable("info");
		MainApp.preference.setSettings("cname", info.getCompeteImage());
		mRankList = info.getRank_item();
		mNameList = info.getName_item();
		mTimeList = info.getTime_item();
		mTitle = (TextView) findViewById(R.id.compete_title);
		mTitle.setTypeface(TYPEFACE);
		mBack = findViewById(R.id.c_back);
		mListView = (ListView) findViewById(R.id.list_compete);
		mJeiSao = (TextView) findViewById(R.id.jiesao);
		mJeiSao.setTypeface(TYPEFACE);
		mCompeteNum = (TextView) findViewById(R.id.compete_num);
		mCompeteNum.setTypeface(TYPEFACE);
		// Counter and rank are one size smaller than the time label; noTextSize and TYPEFACE are
		// inherited from BaseActivty.
		mCompeteNum.setTextSize(noTextSize - 1);
		mCompeteRank = (TextView) findViewById(R.id.compete_rank);
		mCompeteRank.setTextSize(noTextSize - 1);
		mCompeteRank.setTypeface(TYPEFACE);
		mTime = (TextView) findViewById(R.id.time);
		mTime.setTextSize(noTextSize);
		mTime.setTypeface(TYPEFACE);
		mStart = findViewById(R.id.c_start);
		mBack.setOnClickListener(this);
		mStart.setOnClickListener(this);
		mStart.setClickable(true);
		mHttpAboutLoginView = new HttpAboutLoginView(this);
		// refreshView runs last because it writes into every view found above.
		refreshView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses background music through MusicService, and onResume sends
		// RESTART_MUSIC to resume it.
		Intent service = new Intent(this, MusicService.class);
		service.putExtra("opt", MusicService.PAUSE_MUSIC);
		startService(service);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from CompeteActivity, the overlay from the question download is still up, so
		// it is removed here.
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		Intent service = new Intent(this, MusicService.class);
		service.putExtra("opt", MusicService.RESTART_MUSIC);
		startService(service);
	}

	public void handleResponse(Intent resposne, int requestTag) {
		// 请求竞赛数据
		if (requestTag == MiServer.REQUESTTAG.COMPETE.ordinal()) {
			mQuestionList = resposne
					.getParcelableArrayListExtra(requestTag + "");
			Intent intent = new Intent(IntroduceCompeteActivity.this,
					CompeteActivity.class);
			mStart.setClickable(true);
			intent.putExtra("info", info);
			int num = Integer.parseInt(info.getCompeteNum().trim());
			intent.putParcelableArrayListExtra("list", mQuestionList);
			if (mQuestionList != null && mQuestionList.size() > 0) {
				num--;
				info.setCompeteNum(num + "");
				startActivityForResult(intent, 0);
			} else
				finish();

		}
		// 挑战次数扣砖石
		if (requestTag == MiServer.REQUESTTAG.COMPETENUBER_UP.ordinal()) {

			// Success is the string "true". The cached money setting, read as "999" if absent, is
			// reduced by the diamond price; for example 50 with price 10 stores 40. Attempts are
			// then set to exactly 1 and the download starts, with Start still disabled and the
			// overlay still showing.
			if (resposne.getStringExtra(requestTag + "").equals("true")) {
				int money = Integer.parseInt(MainApp.preference.getSettings(
						"money", "999"));
				money -= Integer.parseInt(info.getNeedDaimond());
				MainApp.preference
						.setSettings("money", money + "");
				info.setCompeteNum("1");
				mStart.setClickable(false);
				DownLoadingQuestion();
			} else {
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				mStart.setClickable(true);
				mPromptView.showAlertDailog("孩子，你没钱了!");
			}
		}
		// 竞赛详情页
		if (requestTag == MiServer.REQUESTTAG.C_COMPETITION_INFO.ordinal()) {
			// The server copy replaces info entirely, so title and state are saved from the old
			// object and copied onto the new one.
			String title = info.getTitle();
			int state = info.getState();
			info = resposne.getParcelableExtra(requestTag + "");
			info.setTitle(title);
			info.setState(state);
			// The old arrays are cleared, then the fields point at the new info's arrays;
			// refreshView builds a fresh adapter over them.
			mRankList.clear();
			mNameList.clear();
			mTimeList.clear();
			mRankList = info.getRank_item();
			mNameList = info.getName_item();
			mTimeList = info.getTime_item();
			if (mWatting != null && mWatting.isShowing()) {
				mWatting.dismiss();
				mWatting = null;
			}
			refreshView();
		}

	}

	private void DownLoadingQuestion() {
		// Sends opt 1 with the competition id to DownLoadingSerice; handleResponse's COMPETE
		// branch consumes the questions.
		Intent intent = new Intent(this, DownLoadingSerice.class);
		Bundle b = new Bundle();
		// 下载竞赛题目
		b.putInt("opt", 1);
		b.putString("id", info.getId());
		intent.putExtras(b);
		startService(intent);
	}

	private void CompeteNumUp() {
		// Sends opt 8 with the id and the price from getNeedDaimond as coin; the COMPETENUBER_UP
		// branch handles the answer.
		Intent intent = new Intent(this, DownLoadingSerice.class);
		Bundle b = new Bundle();
		// 用砖石兑换挑战次数
		b.putInt("opt", 8);
		b.putString("id", info.getId());
		b.putString("coin", info.getNeedDaimond());
		intent.putExtras(b);
		startService(intent);
	}

	private void refreshView() {
		// This always makes Start clickable again, so every redraw also releases any in-flight
		// lock.
		mStart.setClickable(true);
		mCompeteRank.setText("第 " + info.getRank() + " 名");
		mJeiSao.setText(info.getCompeteJS());
		mTime.setText(info.getTimeByShow());
		// State 2 replaces the attempt count with the ended label.
		if (info.getState() == 2) {
			mCompeteNum.setText("已结束");
		} else
			mCompeteNum.setText(info.getCompeteNum());
		mTitle.setText(info.getTitle());
		// A new adapter is built each time because the array fields may point to new objects after
		// a detail reload.
		mListView.setAdapter(new RankListAdapter(this, mRankList, mNameList, mTimeList,
				TYPEFACE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only state 1 starts anything. With "0" attempts after trimming, the exchange dialog
		// opens; otherwise the question download starts. Both paths disable Start first. States 0
		// and 2 only show a prompt and leave Start clickable.
		case R.id.c_start:
			// 开始比赛
			if (info.getState() == 1) {
				if (info.getCompeteNum().trim().equals("0")) {
					// 兑换砖石
					mStart.setClickable(false);
					showDuihuanView();
				} else {
					mStart.setClickable(false);
					waitting();
					DownLoadingQuestion();
				}
			}
			if (info.getState() == 0) {
				mPromptView.showAlertDailog("小伙伴，比赛还未开始呢!");
			}
			if (info.getState() == 2) {
				mPromptView.showAlertDailog("比赛已经结束了，谢谢关注!");
			}
			break;
		case R.id.c_back:
			// Back returns RESULT_CANCELED with an intent aimed at LoginActivity, then closes this
			// screen.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播接受者
	 */
	public void registerBoradcastReceiver() {
		// The content action carries service replies and ACTION_NAME carries network-failure
		// notices. Both are registered in onCreate, before any request can be sent.
		IntentFilter myIntentFilter_content = new IntentFilter();
		myIntentFilter_content.addAction("com.bramevia.sta9.content");
		registerReceiver(mBroadcastReceiver_Content, myIntentFilter_content);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 取消广播接受者
	 */
	public void unRegisterBoradcastReceiver() {
		// Each field is nulled after it is unregistered, so this may be called only once, from
		// onDestroy.
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
		unregisterReceiver(mBroadcastReceiver_Content);
		mBroadcastReceiver_Content = null;
	}

	public void waitting() {
		// Only one overlay exists at a time: one that is showing is dismissed before the new one
		// is created.
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.view_waitting, null);
		mWatting = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The popup is not focusable, so key events such as Back still reach the activity while it
		// shows.
		mWatting.setFocusable(false);
		mWatting.setOutsideTouchable(true);
		mWatting.showAtLocation(mInflater.inflate(
				R.layout.activity_info_compete, null), Gravity.NO_GRAVITY, 0, 0);
	}
}
