/*
 * Runs one timed true/false quiz round. The question list and the competition info arrive as
 * intent extras, and each question is answered by dragging a slider to one end. Answers collect in
 * two colon-separated buffers and are sent through DownLoadingSerice once the last question is
 * done. A TimePiece thread drives the on-screen clock through the handler, and every wrong answer
 * adds five seconds. Replies from services come back as broadcasts: one receiver takes server
 * responses and payment results, the other takes login, share and next-question signals. Diamonds,
 * held as the money string, pay for pass cards, are bought in the shop and are earned by sharing.
 */
package com.bramevia.sta9.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevia.sta9.R;
import com.bramevia.sta9.net.MiServer;
import com.bramevia.sta9.service.DownLoadingSerice;
import com.bramevia.sta9.service.MusicService;
import com.bramevia.sta9.service.TimerService;
import com.bramevia.sta9.task.AsyncImageLoader;
import com.bramevia.sta9.task.TimePiece;
import com.bramevia.sta9.tools.PayUtil;
import com.bramevia.sta9.tools.SinaApi;
import com.bramevia.sta9.tools.WeiXinAPI;
import com.bramevia.sta9.util.CompeteInfo;
import com.bramevia.sta9.util.DiamondNumber;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.util.TimeNumber;
import com.bramevia.sta9.view.PromptView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements both listener interfaces itself, so one onClick serves the layout buttons and the
 * buttons inside the shop popup, the result popup and the share dialog, while the SeekBar
 * callbacks carry the answers.
 */
public class CompeteActivity extends BaseActivty implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private View ShareView;
	private Bitmap contentBitmap;
	private View mBack;
	private View mDiamond;
	private TextView mTitle;
	private TextView mQuestionTextView;
	private TextView mQuestionNumTextView;
	private CompeteInfo info;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private WeiXinAPI mWeiXinAPI;
	private SinaApi mSinaApi;
	private PromptView mPromptView;
	private Dialog shareDialog;
	private EditText mShareEditText;
	/**
	 * Only the first successful share in this activity sends the reward request (opt 17); later
	 * shares only show a success prompt.
	 */
	private boolean hasShare = false;
	/**
	 * Scaled slider thumb made by zoomDrawable; it is kept here so onDestroy can recycle it.
	 */
	private Bitmap tumBitmap;
	private ArrayList<QuestionInfo> mQuestionlist;
	private ImageView mResultEixt;
	private SeekBar mSeekBar;
	private ImageView mShare;
	private PopupWindow mWatting;
	/**
	 * Set once the last question is settled and the result upload starts; after that the back
	 * button and the pass card do nothing, and backToCompeteInfoView leaves without the warning
	 * dialog.
	 */
	private boolean FINLSH = false;
	private ImageView[] diamondList = new ImageView[6];
	private ImageView[] timeList = new ImageView[5];
	private ImageView[] r_timeList = new ImageView[5];
	/**
	 * Number of questions taken from the list so far, which is also the 1-based number of the
	 * question on screen; getQuestion keeps it at or below the list size.
	 */
	private int currentQtNum = 0;
	/**
	 * Holds one "id:" entry per settled question, in step with mAnswerBuffer, which holds one
	 * "yes:" or "no:" entry for the same question.
	 */
	private StringBuffer mQuestionIdBuffer = new StringBuffer();
	private StringBuffer mAnswerBuffer = new StringBuffer();
	public PopupWindow popupWindowResult;
	private Dialog mDialog;
	private QuestionInfo mQuestionInfo;
	private TimePiece timer;
	/**
	 * Diamond balance as a decimal string read from preferences; every change parses it with
	 * Integer.parseInt and writes it back as a string, and it is saved under "money" only when
	 * recharging or when leaving.
	 */
	private String money;
	private TimeNumber mTimeNumber;
	private DiamondNumber mDiamondNumber;
	/**
	 * Share target chosen in the share dialog: 0 Sina Weibo, 1 WeChat moments ("out"), 2 WeChat
	 * friend ("in").
	 */
	private int shareType = 0;
	/**
	 * Becomes true when the first question is shown, so the TimePiece thread is built and started
	 * only once per activity.
	 */
	private boolean UPstate = false;
	private Random random = new Random();
	private ImageView silderOX;
	/**
	 * Offset added to the question's getTorF value in onStopTrackingTouch; randomOX sets it to 0
	 * or 3 before any answer can be given.
	 */
	private int bg_id = 4;
	private ImageView mPassImg;
	private ImageView mQuestionImageView;
	private AsyncImageLoader mAsyncImageLoader;
	private PayUtil mPayUtil;
	/**
	 * Handed to TimePiece when the timer is built; a message with what 0 redraws the clock digits
	 * from the timer's current time string.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshTime(timer.getShowTimeString());
				break;
			}
		}
	};

	/**
	 * Releases the thumb and share bitmaps, dismisses any popups, unregisters both receivers and
	 * stops the timer thread.
	 */
	@Override
	protected void onDestroy() {
		handler = null;
		mWeiXinAPI = null;
		if (tumBitmap != null && !tumBitmap.isRecycled()) {
			tumBitmap.recycle();
			tumBitmap = null;
			System.gc();
		}
		super.onDestroy();
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		if (popupWindowResult != null && popupWindowResult.isShowing()) {
			popupWindowResult.dismiss();
			popupWindowResult = null;
		}

		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
			System.gc();
		}
		unRegisterBoradcastReceiver();
		timer.stopRuner();
		System.gc();
	}

	/**
	 * Share image, built lazily by zoomShareBitmap the first time a share is confirmed and reused
	 * for every later share.
	 */
	private Bitmap shareBitmap = null;

	/**
	 * Scales the source to half its width and 70% of its height and then recycles the source, so
	 * callers must pass a bitmap nothing else draws with; for example, 720x1000 becomes 360x700.
	 */
	public void zoomShareBitmap(Bitmap bitmapShare) {
		int width = bitmapShare.getWidth();
		int height = bitmapShare.getHeight();
		float scaleWidth=0.5f;
		float scaleHeight=0.7f;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		shareBitmap = Bitmap
				.createBitmap(bitmapShare, 0, 0, width, height, matrix, true);
		if (bitmapShare != null && !bitmapShare.isRecycled()) {
			bitmapShare.recycle();
		}
	}

	/**
	 * Shows a full-screen, non-focusable waiting overlay, first dismissing any overlay already
	 * showing so that only one exists; the code dismisses it when the server response or share
	 * outcome arrives.
	 */
	public void waitting() {
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		View popupWindow = LayoutInflater.from(CompeteActivity.this).inflate(
				R.layout.view_waitting, null);
		mWatting = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mWatting.setFocusable(false);
		mWatting.setOutsideTouchable(true);
		mWatting.showAtLocation(mDiamond, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Moves mQuestionInfo to the next question and advances currentQtNum; it returns false and
	 * changes nothing when the list is used up or empty.
	 */
	private boolean getQuestion() {
		if (mQuestionlist.size() > currentQtNum) {
			mQuestionInfo = mQuestionlist.get(currentQtNum);
			++currentQtNum;
			mSeekBar.setClickable(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks one of two slider images at random and records in the bg_id field which one was
	 * picked: 0 for slide_ox and 3 for slide_xo. The answer switches therefore see sums 0–2 for
	 * one layout and 3–5 for the other.
	 */
	private int randomOX() {
		int ox_id = 3;
		// This local bg_id shadows the field; the field is set explicitly through this.bg_id
		// below.
		int bg_id = random.nextInt(2);
		switch (bg_id) {
		case 0:
			ox_id = R.drawable.slide_ox;
			this.bg_id = 0;
			break;
		case 1:
			ox_id = R.drawable.slide_xo;
			this.bg_id = 3;
			break;
		}
		return ox_id;
	}

	/**
	 * Fills the digit views used by DiamondNumber and TimeNumber; this must run before
	 * refreshQuestion, because that method draws into these arrays.
	 */
	private void initHreatsAndDiamond() {
		diamondList[0] = (ImageView) findViewById(R.id.d_c_0);
		diamondList[1] = (ImageView) findViewById(R.id.d_c_1);
		diamondList[2] = (ImageView) findViewById(R.id.d_c_2);
		diamondList[3] = (ImageView) findViewById(R.id.d_c_3);
		diamondList[4] = (ImageView) findViewById(R.id.d_c_4);
		diamondList[5] = (ImageView) findViewById(R.id.d_c_5);
		timeList[0] = (ImageView) findViewById(R.id.tme_0);
		timeList[1] = (ImageView) findViewById(R.id.tme_1);
		timeList[2] = (ImageView) findViewById(R.id.tme_2);
		timeList[3] = (ImageView) findViewById(R.id.tme_3);
		timeList[4] = (ImageView) findViewById(R.id.tme_4);
	}

	private void refreshTime(String time) {
		mTimeNumber.showTimerNumber(timeList, time);
	}

	/**
	 * Asks MusicService to pause background music while the round runs.
	 */
	private void pauseBGMusic(){
		Intent service = new Intent(this, MusicService.class);
		service.putExtra("opt", MusicService.PAUSE_MUSIC);
		startService(service);
	}
	/**
	 * Order matters: receivers are registered and helpers and views are bound before
	 * refreshQuestion(false) shows the first question and starts the timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compete);
		pauseBGMusic();
		registerBoradcastReceiver();
		mWeiXinAPI = new WeiXinAPI();
		mSinaApi = new SinaApi(this);
		mPromptView = new PromptView(this);
		mPayUtil = new PayUtil(this);
		mTimeNumber = new TimeNumber(this);
		mDiamondNumber = new DiamondNumber();
		mAsyncImageLoader = new AsyncImageLoader(this);
		mQuestionTextView = (TextView) findViewById(R.id.compete_question);
		mQuestionTextView.setTypeface(TYPEFACE);
		mQuestionTextView.setTextSize(contentTextSize);
		mQuestionImageView = (ImageView) findViewById(R.id.compete_question_img);

		initHreatsAndDiamond();
		money = MainApp.preference.getSettings("money", null);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both extras are read without a null check, so the starting intent must carry "info" and
		// "list".
		info = getIntent().getExtras().getParcelable("info");
		mQuestionlist = getIntent().getExtras().getParcelableArrayList("list");
		mTitle = (TextView) findViewById(R.id.c_title);
		
		mTitle.setTypeface(TYPEFACE);
		mQuestionNumTextView = (TextView) findViewById(R.id.c_qtn_num);
		mQuestionNumTextView.setTypeface(TYPEFACE);
		mQuestionNumTextView.setTextSize(contentTextSize);
		mBack = this.findViewById(R.id.c_back);
		mDiamond = this.findViewById(R.id.c_diamond);
		mPassImg = (ImageView) findViewById(R.id.pass_card);
		mPassImg.setOnClickListener(this);
		mDiamond.setOnClickListener(this);
		mTitle.setText(this.info.getTitle());
		mBack.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.slider);
		// The map holds the width and height scale factors that zoomDrawable applies through a
		// Matrix, not pixel sizes.
		HashMap<String, Float> map = getThumdXYForC();
		mSeekBar.setThumb(zoomDrawable(R.drawable.slide_bt, map.get("width"),
				map.get("height")));
		mSeekBar.setOnSeekBarChangeListener(this);
		silderOX = (ImageView) findViewById(R.id.slide_ox);
		refreshQuestion(false);
	}

	/**
	 * Decodes the resource, scales it by the factors w and h, recycles the decoded original and
	 * keeps the scaled copy in tumBitmap; for example, a factor of 0.5 turns an 80x80 image into
	 * 40x40.
	 */
	public Drawable zoomDrawable(int id, float w, float h) {
		Bitmap oldbmp = BitmapFactory.decodeResource(getResources(), id);
		int width = oldbmp.getWidth();
		int height = oldbmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(w, h);
		tumBitmap = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix,
				true);
		if (oldbmp != null && !oldbmp.isRecycled()) {
			oldbmp.recycle();
		}
		return new BitmapDrawable(tumBitmap);
	}

	/**
	 * Records the current question's id and the given answer, each followed by a colon; after two
	 * questions with ids 7 and 9 answered yes and no, the buffers read "7:9:" and "yes:no:".
	 */
	private void getQuestionIdAndAnsewer(String result) {
		mQuestionIdBuffer.append(mQuestionInfo.getId() + ":");
		mAnswerBuffer.append(result + ":");
	}

	/**
	 * Builds the end-of-round overlay: it shows the final clock value from the stopped timer and
	 * the rank set by handleResponse, loads an image from the "cname" preference, and wires the
	 * exit and share buttons to onClick.
	 */
	private void popResult() {
		View popupWindow = LayoutInflater.from(CompeteActivity.this).inflate(
				R.layout.view_result_compete, null);
		popupWindowResult = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mResultEixt = (ImageView) popupWindow.findViewById(R.id.c_r_exit);
		r_timeList[0] = (ImageView) popupWindow.findViewById(R.id.r_time0);
		r_timeList[1] = (ImageView) popupWindow.findViewById(R.id.r_time1);
		r_timeList[2] = (ImageView) popupWindow.findViewById(R.id.r_time2);
		r_timeList[3] = (ImageView) popupWindow.findViewById(R.id.r_time3);
		r_timeList[4] = (ImageView) popupWindow.findViewById(R.id.r_time4);
		mTimeNumber.showTimerNumber(r_timeList, timer.getShowTimeString());
		TextView r_rank = (TextView) popupWindow.findViewById(R.id.c_r_rank);
		r_rank.setTypeface(TYPEFACE);
		r_rank.setText(info.getRank());
		ShareView = popupWindow.findViewById(R.id.share_view);
		mShare = (ImageView) popupWindow.findViewById(R.id.c_r_share);
		ImageView comp_img = (ImageView) popupWindow.findViewById(R.id.cp_imgs);
		// A failed image load is swallowed, so the result overlay still opens.
		try {
			mAsyncImageLoader.loadBitmap(comp_img,
					MainApp.preference.getSettings("cname", null));
		} catch (Exception e) {
		}

		mResultEixt.setOnClickListener(this);
		mShare.setOnClickListener(this);
		popupWindowResult.setFocusable(true);
		popupWindowResult.setOutsideTouchable(true);
		popupWindowResult.showAtLocation(
				mInflater.inflate(R.layout.activity_compete, null),
				Gravity.NO_GRAVITY, 0, 0);
		popupWindowResult.update();
	}

	/**
	 * Guards the diamond shop so that only one shop popup opens at a time; the shop's exit button,
	 * any purchase button and onResume reset it.
	 */
	private boolean clickable = true;

	/**
	 * Opens the shop popup in mPopupWindow with five purchase buttons handled in onClick; it
	 * shares that field with showRuslt, so an open shop stops a result popup from appearing.
	 */
	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater
				.from(CompeteActivity.this);
		View popupWindow = layoutInflater.inflate(R.layout.view_shop, null);
		ImageView shop1 = (ImageView) popupWindow.findViewById(R.id.shop_01);
		ImageView shop2 = (ImageView) popupWindow.findViewById(R.id.shop_02);
		ImageView shop3 = (ImageView) popupWindow.findViewById(R.id.shop_03);
		ImageView shop4 = (ImageView) popupWindow.findViewById(R.id.shop_04);
		ImageView shop5 = (ImageView) popupWindow.findViewById(R.id.shop_05);
		shop1.setOnClickListener(this);
		shop2.setOnClickListener(this);
		shop3.setOnClickListener(this);
		shop4.setOnClickListener(this);
		shop5.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.findViewById(R.id.eixt_shop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
						mDiamond.setClickable(true);
						clickable = true;
					}
				});
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(
				layoutInflater.inflate(R.layout.activity_compete, null),
				Gravity.NO_GRAVITY, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview_about);
	}

	/**
	 * Shows the per-answer popup: null gives the no-result layout, true the correct layout and
	 * false the wrong layout. If the shop or an earlier result popup is still showing, nothing is
	 * shown and no service is started.
	 */
	private void showRuslt(Boolean tag) {
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
		int i;
		if (tag == null) {
			i = R.layout.view_no_result_bisai;
		} else {
			i = tag ? R.layout.view_match_ture : R.layout.view_match_false;
		}
			LayoutInflater layoutInflater = LayoutInflater
					.from(CompeteActivity.this);
			View result_view = layoutInflater.inflate(i, null);
			mPopupWindow = new PopupWindow(result_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.showAtLocation(
					mInflater.inflate(R.layout.activity_answer, null),
					Gravity.NO_GRAVITY, 0, 0);
			// Sends opt 3 to TimerService; the receiver's "opt" 3 branch is what dismisses this
			// popup and moves to the next question or ends the round.
			Intent intent = new Intent(this, TimerService.class);
			intent.putExtra("opt", 3);
			startService(intent);
		}
	}

	/**
	 * When rm is true, only redraws the diamond count, as after a purchase. Otherwise it recenters
	 * the slider and shows the next question if one is left, starting the timer on the first call.
	 */
	private void refreshQuestion(boolean rm) {
		if (rm) {
			mDiamondNumber.showDaimon(diamondList, money);
		} else {
			if (contentBitmap != null && !contentBitmap.isRecycled()) {
				contentBitmap.recycle();
				contentBitmap = null;
			}
			System.gc();
			// 50 is the neutral middle; only 14 and 85 count as answers.
			mSeekBar.setProgress(50);
			if (getQuestion()) {
				if (!UPstate) {
					timer = new TimePiece(handler, this);
					UPstate = true;
					timer.setTag(true);
					new Thread(timer).start();
				}
				silderOX.setImageResource(randomOX());
				mDiamondNumber.showDaimon(diamondList, money);
				mQuestionNumTextView.setText("第 " + currentQtNum + " 题");
				showQuestionContent(mQuestionImageView, mQuestionTextView);
				// Opens the new question for answering; the slider and the pass card check ANSWER
				// == 0.
				ANSWER = 0;
			}
		}
	}

	/**
	 * Expects the question content map to hold "type" and "content": "txt" shows the text indented
	 * by two tabs, and any other type passes content to the async image loader.
	 */
	private void showQuestionContent(ImageView imgageView, TextView textView) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) mQuestionInfo
				.getQuestionContent();
		if (map.get("type").equals("txt")) {
			textView.setText("\t\t" + map.get("content"));
			textView.setVisibility(View.VISIBLE);
			imgageView.setVisibility(View.INVISIBLE);
		} else {
			mAsyncImageLoader.loadBitmap(imgageView, map.get("content"));
			textView.setVisibility(View.INVISIBLE);
			imgageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks DownLoadingSerice to run request opt 14 with no further data after a pass card is
	 * spent.
	 */
	private void passCardUpLoading(){
		Intent intent = new Intent(this, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 14);
		intent.putExtras(bundle);
		startService(intent);
	}
	
	/**
	 * Sends the whole round as request opt 15: competition id, the timer's time string as the
	 * score, the id and answer buffers, and stat "0". Its reply arrives as UPCOMPETERESULT in
	 * handleResponse.
	 */
	private void upLoadingResult() {
		Intent intent = new Intent(this, DownLoadingSerice.class);
		Bundle bundle = new Bundle();
		bundle.putInt("opt", 15);
		bundle.putString("id", info.getId());
		bundle.putString("cnt", timer.getShowTimeString());
		bundle.putString("qid", mQuestionIdBuffer.toString());
		bundle.putString("ans", mAnswerBuffer.toString());
		bundle.putString("stat", "0");
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * Handles replies forwarded by mBroadcastReceiver_Content, keyed by the ordinal of a
	 * MiServer.REQUESTTAG value. The share reward adds one diamond on success, the round result
	 * stores the rank and opens the result overlay, and the competition info closes this activity.
	 */
	public void handleResponse(Intent response, int request_tag) {
		if (request_tag == MiServer.REQUESTTAG.UPSHARECOMPETE.ordinal()) {
			if (mWatting != null && mWatting.isShowing()) {
				mWatting.dismiss();
			}
			if (response.getBooleanExtra("" + request_tag, false)) {
				// Example: a balance of "12" becomes "13".
				int sum = Integer.parseInt(money);
				money = "" + (sum + 1);
				mDiamondNumber.showDaimon(diamondList, money);
				mPromptView.showAlertDailog("分享成功获得一个钻石");
			}
		}
		if (request_tag == MiServer.REQUESTTAG.UPCOMPETERESULT.ordinal()) {
			String paimin = response.getStringExtra("" + request_tag);
			info.setRank(paimin);

			if (mWatting != null && mWatting.isShowing()) {
				mWatting.dismiss();
			}
			popResult();
		}
		// The fresh info replaces the old one, but the title and state are copied over from the
		// old object before it goes back with result code 3.
		if (request_tag == MiServer.REQUESTTAG.C_COMPETITION_INFO.ordinal()) {
			String title = info.getTitle();
			int state = info.getState();
			MainApp.preference.setSettings("money", money);
			info = response.getParcelableExtra("" + request_tag);
			Intent intent = new Intent(CompeteActivity.this,
					IntroduceCompeteActivity.class);
			info.setTitle(title);
			info.setState(state);
			intent.putExtra("info", info);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setResult(3, intent);
			canel = true;
			finish();
		}
	}

	/**
	 * Before the round is finished, asks for confirmation and returns result code 4 on quitting;
	 * after it is finished, saves the balance and returns result code 3 without asking.
	 */
	private void backToCompeteInfoView() {
		if (!FINLSH) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("中途退出会痛失一次机会哟！")
					.setPositiveButton("继续比赛",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Keeps the timer running by setting the same tag value the
									// timer was started with.
									timer.setTag(true);

								}
							})
					.setNegativeButton("退出比赛",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									timer.stopRuner();
									canel = true;
									Intent intent = new Intent(
											CompeteActivity.this,
											IntroduceCompeteActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									setResult(4, intent);
									finish();
								}

							}).show();
		} else {
			canel = true;
			MainApp.preference.setSettings("money", money);
			Intent intent = new Intent(this, IntroduceCompeteActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("bundle", bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setResult(3, intent);
			finish();
		}
	}

	/**
	 * Dispatches clicks from the activity layout, the shop popup, the result overlay and the Sina
	 * share dialog by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c_back:
			if (!FINLSH)
				backToCompeteInfoView();
			break;
		case R.id.c_diamond:
			if (clickable) {
				clickable = false;
				mDiamond.setClickable(false);
				initPopuptWindow();
			}
			break;
		case R.id.pass_card:
			// Allowed only while a question is open and no pass-card dialog exists; mDialog goes
			// back to null on either button, so the dialog cannot stack.
			if (ANSWER == 0 && !FINLSH && mDialog == null) {
				mDialog=new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle("提示")
						.setMessage("要使用免答卡吗！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (currentQtNum <= mQuestionlist
												.size()) {
											miandaka();
											if (mDialog!=null&&mDialog.isShowing()) {
												mDialog.dismiss();
												mDialog=null;
												System.gc();
											}
										}
									}

								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mDialog!=null&&mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog=null;
									System.gc();
								}
							}
						}).show();
			}
			break;
		case R.id.c_r_share:
			// Set before leaving for a share app, so onPause and onRestart no longer pause or
			// restart the timer's music.
			canel = true;
			mShare.setClickable(false);
			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setSingleChoiceItems(
							new String[] { "新浪微博", "微信朋友圈", "微信朋友" }, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This listener fires only when the choice changes, which is
									// why shareType is reset to 0 after each dialog to match the
									// preselected first item.
									switch (which) {
									case 0:
										shareType = 0;
										break;

									case 1:
										shareType = 1;
										break;
									case 2:
										shareType = 2;
										break;
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mShare.setClickable(true);
									// The drawing cache is captured only the first time, so later
									// shares reuse the first image.
									if (shareBitmap == null) {
										ShareView.setDrawingCacheEnabled(true);
										// a copy: zoomShareBitmap recycles it, and the result view still draws with its cache
										zoomShareBitmap(ShareView
												.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false));
									}
									switch (shareType) {
									// The Sina path continues asynchronously: a "login" broadcast
									// opens showShareView, and its OK button calls shareOpt.
									case 0:
										mSinaApi.login();
										break;
									case 1:
										// Both WeChat paths send the share image as JPEG at
										// quality 90.
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										shareBitmap.compress(
												Bitmap.CompressFormat.JPEG, 90,
												baos);
										byte[] img = baos.toByteArray();
										mWeiXinAPI.sendReq("out",
												CompeteActivity.this, img);
										try {
											baos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										break;
									case 2:
										ByteArrayOutputStream bao = new ByteArrayOutputStream();
										shareBitmap.compress(
												Bitmap.CompressFormat.JPEG, 90,
												bao);
										byte[] imgs = bao.toByteArray();
										mWeiXinAPI.sendReq("in",
												CompeteActivity.this, imgs);
										try {
											bao.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										break;
									}
									shareType = 0;
								}

							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareType = 0;
							mShare.setClickable(true);

						}
					}).setCancelable(false).show();
			break;
		// The exit button belongs to the result overlay, which appears only after FINLSH is set,
		// so backToCompeteInfoView takes its finished branch and returns result code 3.
		case R.id.c_r_exit:
			timer.stopRuner();
			backToCompeteInfoView();
			break;
		// The waiting overlay stays up until a "share" broadcast or the reward response dismisses
		// it.
		case R.id.ok_share:
			waitting();
			shareDialog.dismiss();
			shareOpt();
			break;
		case R.id.canel_share:
			shareDialog.dismiss();
			break;
		// Each shop button closes the shop, starts a payment for its ware id and re-enables the
		// diamond button; the credit arrives later through handlePay.
		case R.id.shop_01:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_1, "shop_1");
			mDiamond.setClickable(true);
			clickable = true;
			break;
		case R.id.shop_02:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_2, "shop_2");
			mDiamond.setClickable(true);
			clickable = true;
			break;
		case R.id.shop_03:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_3, "shop_3");
			mDiamond.setClickable(true);
			clickable = true;
			break;
		case R.id.shop_04:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_4, "shop_4");
			mDiamond.setClickable(true);
			clickable = true;
			break;
		case R.id.shop_05:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_5, "shop_5");
			mDiamond.setClickable(true);
			clickable = true;
			break;
		}
	}

	/**
	 * Opens the Sina share dialog with a preview of shareBitmap and a text field read later by
	 * shareOpt; its buttons are handled as ok_share and canel_share in onClick.
	 */
	public void showShareView(boolean type) {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_shareshortview, null);
		shareDialog = new Dialog(this, R.style.DialogStyle);
		shareDialog.setContentView(view);
		Button mOKButton = (Button) view.findViewById(R.id.ok_share);
		mOKButton.setOnClickListener(this);
		Button mCanelButton = (Button) view.findViewById(R.id.canel_share);
		mCanelButton.setOnClickListener(this);
		mShareEditText = (EditText) view.findViewById(R.id.share_text);
		ImageView shateView = (ImageView) view.findViewById(R.id.share_view_look);
		shateView.setImageBitmap(shareBitmap);
		shareDialog.show();
	}

	/**
	 * Sends shareBitmap as a JPEG at quality 90 with the typed text to Sina; the outcome comes
	 * back as a "share" broadcast handled by the receiver.
	 */
	public void shareOpt() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] img = baos.toByteArray();
		mSinaApi.shareContent(img, mShareEditText.getText().toString());
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The first call requests the share reward (opt 17) with the competition id, and its reply
	 * lands in handleResponse as UPSHARECOMPETE; later calls just close the waiting overlay and
	 * report success.
	 */
	private void shareCompete() {
		shareType = 0;
		if (!hasShare) {
			hasShare = true;
			Intent intent = new Intent(this, DownLoadingSerice.class);
			Bundle bundle = new Bundle();
			bundle.putInt("opt", 17);
			bundle.putString("qid", info.getId());
			intent.putExtras(bundle);
			startService(intent);
		} else {
			if (mWatting != null && mWatting.isShowing()) {
				mWatting.dismiss();
				mWatting = null;
			}
			mPromptView.showAlertDailog("分享成功");
		}
	}

	/**
	 * Home pauses the timer and its music, back goes through the quit logic, and volume keys keep
	 * their default behaviour; every other key is consumed because handled stays true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			timer.setTag(false);
			timer.pauseMusic();
			break;
		case KeyEvent.KEYCODE_BACK:
			backToCompeteInfoView();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Once true, set when leaving or sharing, stops onPause and onRestart from pausing and
	 * restarting the timer's music.
	 */
	private boolean canel = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (!canel) {
			timer.pauseMusic();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!canel) {
			timer.reStartMusic();
		}
	}

	/**
	 * 0 while the shown question awaits an answer; 1 before the first question and after an
	 * answer, so a second slide cannot answer the same question twice.
	 */
	private int ANSWER = 1;

	/**
	 * Re-arms the shop guard when returning, for example from a payment screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		clickable = true;
	}

	/**
	 * Clamps the slider to the range 14–85; the nested setProgress calls fire this callback again,
	 * but then the value is already inside the range and the nesting stops.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.getProgress() >= 85) {
			seekBar.setProgress(85);
		}
		if (seekBar.getProgress() <= 14) {
			seekBar.setProgress(14);

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Only a release exactly at 14 (left end) or 85 (right end) counts; any other position snaps
	 * back to 50.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (ANSWER == 0)
			switch (seekBar.getProgress()) {
			case 14:
				int results = mQuestionInfo.getTorF();
				// The sum combines layout and truth value. With bg_id 0 and getTorF 1, left gives
				// case 1: correct, recorded as "yes". With bg_id 3 and the same question, left
				// gives case 4: wrong, plus five seconds, recorded as "no". A getTorF of 0 gives
				// the no-result popup.
				switch (bg_id + results) {
				case 0:
					showRuslt(null);
					getQuestionIdAndAnsewer("yes");
					break;
				case 1:
					showRuslt(true);
					getQuestionIdAndAnsewer("yes");
					break;
				case 2:
					showRuslt(false);
					// Penalty: five seconds are added to the running time, which is uploaded as
					// the score.
					timer.addSeacond(5);
					getQuestionIdAndAnsewer("yes");
					break;
				case 3:
					showRuslt(null);
					getQuestionIdAndAnsewer("no");
					break;
				case 4:
					showRuslt(false);
					timer.addSeacond(5);
					getQuestionIdAndAnsewer("no");
					break;
				case 5:
					showRuslt(true);
					getQuestionIdAndAnsewer("no");
					break;
				}
				// Closes the question; the next one opens when the receiver gets "opt" 3.
				ANSWER = 1;
				break;
			case 85:
				int result = mQuestionInfo.getTorF();
				// Mirror of the left-end table: the same sums give the opposite recorded answer
				// and the opposite correctness.
				switch (bg_id + result) {
				case 0:
					showRuslt(null);
					getQuestionIdAndAnsewer("no");
					break;
				case 1:
					showRuslt(false);
					timer.addSeacond(5);
					getQuestionIdAndAnsewer("no");
					break;
				case 2:
					showRuslt(true);
					getQuestionIdAndAnsewer("no");
					break;
				case 3:
					showRuslt(null);
					getQuestionIdAndAnsewer("yes");
					break;
				case 4:
					showRuslt(true);
					getQuestionIdAndAnsewer("yes");
					break;
				case 5:
					showRuslt(false);
					timer.addSeacond(5);
					getQuestionIdAndAnsewer("yes");
					break;
				}
				ANSWER = 1;
				break;
			// Only releases short of the ends reach here; the slider returns to the middle without
			// recording anything.
			default:
				seekBar.setProgress(50);
				break;
			}
	}

	/**
	 * Pass card: costs 10 diamonds and records the question as settled without sliding; for
	 * example, "25" becomes "15", while "8" only shows a not-enough prompt. The new balance is not
	 * saved to preferences here.
	 */
	private void miandaka() {
		if (ANSWER == 0 && !FINLSH) {
			int sumMoney = Integer.parseInt(money);
			int needMoney = 10;
			if (needMoney <= sumMoney) {
				sumMoney -= needMoney;
				money = String.valueOf(sumMoney);
				passCardUpLoading();
				// The recorded answer depends only on getTorF: 0 and 1 record "yes" and 2 records
				// "no"; any other value records nothing for this question.
				switch (mQuestionInfo.getTorF()) {
				case 0:
					getQuestionIdAndAnsewer("yes");
					break;
				case 1:
					getQuestionIdAndAnsewer("yes");
					break;
				case 2:
					getQuestionIdAndAnsewer("no");
					break;
				}
				// On the last question, the timer is stopped and results are uploaded instead of
				// another question being fetched; this mirrors the receiver's "opt" 3 branch.
				if (currentQtNum == mQuestionlist.size()) {
					waitting();
					timer.setTag(false);
					timer.stopRuner();
					FINLSH = true;
					upLoadingResult();
				} else {
					refreshQuestion(false);
				}
			} else {
				mPromptView.showAlertDailog("钻石不够啦！");
			}
		}
	}

	/**
	 * A payment result of 0 credits the diamonds for the ware id (1→20, 2→110, 3→240, 4→800,
	 * 5→2000) and saves the balance; other ids report success but add nothing. Result 2 only
	 * reports failure, and any other code is ignored.
	 */
	private void handlePay(int Pay_Result, int wares_id) {
		switch (Pay_Result) {
		case 0:
			mPromptView.showAlertDailog("充值成功");
			int sm = Integer.parseInt(money);
			switch (wares_id) {
			case 1:
				sm += 20;
				break;
			case 2:
				sm += 110;
				break;
			case 3:
				sm += 240;
				break;

			case 4:
				sm += 800;
				break;
			case 5:
				sm += 2000;
				break;
			}
			money = "" + sm;
			MainApp.preference.setSettings("money", money);
			refreshQuestion(true);
			break;
		case 2:
			mPromptView.showAlertDailog("充值失败");
			break;
		}
	}

	/**
	 * Handles Sina login results, the "opt" 3 next-question signal and the share-action extras; it
	 * is registered only for ACTION_NAME, so every intent it gets carries that action.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A failed login offers a retry through mSinaApi.login; on success the share dialog
			// opens.
			if (intent.hasExtra("login")) {
				boolean result = intent.getBooleanExtra("login", false);
				if (result) {
					showShareView(true);
				} else {
					new AlertDialog.Builder(CompeteActivity.this)
							.setTitle("登录失败")
							.setMessage("有情况，登录失败了，怎么办？")
							.setPositiveButton("重新登录",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mSinaApi.login();
										}
									})
							.setNegativeButton("放弃登录",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
			if (intent.hasExtra("opt")) {
				int result = intent.getIntExtra("opt", 1);
				switch (result) {
				case 3:
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					// When every question has been shown, this ends the round instead: waiting
					// overlay, timer stopped, FINLSH set, result upload. The return skips the
					// remaining checks for this intent.
					if (mQuestionlist.size() == currentQtNum) {
						waitting();
						timer.setTag(false);
						timer.stopRuner();
						FINLSH = true;
						upLoadingResult();
						return;
					} else {
						refreshQuestion(false);
					}
					break;
				}
			}
			if (action.equals(ACTION_NAME)) {
				if (intent.hasExtra("init_comp")) {
					boolean result = intent.getBooleanExtra("init_comp", false);
					// A false "init_comp" closes the activity at once, with canel set so no music
					// calls follow.
					if (!result) {
						canel=true;
						finish();
					}
				}
				if (intent.hasExtra("up_fail")) {
					boolean result = intent.getBooleanExtra("up_fail", false);
					// A false "up_fail" shows a non-cancelable notice whose only button closes the
					// activity.
					if (!result) {
						new AlertDialog.Builder(context)
						.setCancelable(false)
								.setTitle("网络状况不佳")
								.setMessage("先休息一会儿")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												canel=true;
												finish();
											}

										}).show();
					}
				}
				// Both "result" and "share" go through shareCompete on success, so the reward
				// request is sent at most once.
				if (intent.hasExtra("result")) {
					boolean result = intent
							.getBooleanExtra("result", false);
					if (result) {
						shareCompete();
					}
				}
				if (intent.hasExtra("share")) {
					boolean result = intent.getBooleanExtra("share", false);
					if (result) {
						shareCompete();
					} else {
						if (mWatting != null && mWatting.isShowing()) {
							mWatting.dismiss();
							mWatting = null;
						}
						mPromptView.showAlertDailog("分享失败");
					}
				}
			}
		}
	};


	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver_Content = new BroadcastReceiver(){
		// Intents that carry "request_tag" are server replies routed to handleResponse; all others
		// are treated as payment results, with 3 and 11 as defaults that handlePay ignores or
		// credits nothing for.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("request_tag")) {
				int requestTag = intent.getIntExtra("request_tag", 20);
				handleResponse(intent, requestTag);
			}else{
				int Pay_Result = intent.getIntExtra("result", 3);
				int wares_id= intent.getIntExtra("id", 11);
				handlePay(Pay_Result,wares_id);
			}
		}
	};
	private String ACTION_NAME = "com.fih.sta9.share";

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// Server and payment replies come on "com.bramevia.sta9.content", while share, login and
		// next-question signals come on ACTION_NAME, each to its own receiver.
		IntentFilter myIntentFilter_content = new IntentFilter();
		myIntentFilter_content.addAction("com.bramevia.sta9.content");
		registerReceiver(mBroadcastReceiver_Content, myIntentFilter_content);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	/**
	 * 取消广播注册
	 */
	public void unRegisterBoradcastReceiver() {
		// Pairs with the registration in onCreate and nulls both fields, so it runs once, from
		// onDestroy.
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
		unregisterReceiver(mBroadcastReceiver_Content);
		mBroadcastReceiver_Content = null;
	}

}
