/*
 * Runs one quiz session. Questions handed in by the launching intent are shown one at a time, and
 * the player answers by dragging a slider to either end. Each answer adjusts hearts, diamonds and
 * a pending upload of question ids and answers. Broadcasts drive the stages: the opt extra moves
 * from a question to its result popup and then to the next question, while a second receiver
 * routes server replies by request_tag to handleResponse and payment results to handlePay.
 * backMainView uploads pending answers, writes mlist, currentQtNum, num and sumMoney back into
 * mUserInfo and returns them as the activity result.
 */
package com.bramevia.sta9.activity;

import android.app.Activity;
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevia.sta9.R;
import com.bramevia.sta9.service.MusicService;
import com.bramevia.sta9.service.TimerService;
import com.bramevia.sta9.task.AsyncImageLoader;
import com.bramevia.sta9.task.HttpAboutAnswerView;
import com.bramevia.sta9.tools.PayUtil;
import com.bramevia.sta9.tools.SinaApi;
import com.bramevia.sta9.tools.WeiXinAPI;
import com.bramevia.sta9.util.DiamondNumber;
import com.bramevia.sta9.util.HeartNumber;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.util.UserInfo;
import com.bramevia.sta9.view.PromptView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AnswerActivity extends BaseActivty implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Shop popup built by showDaimonView; set to null when a shop item is chosen, when the exit
	 * button is pressed or when the result popup is closed.
	 */
	PopupWindow daimonWindow;
	/**
	 * Plays the four effects loaded into music; it is created in initView and released in
	 * onDestroy, so it is only usable between the two.
	 */
	private SoundPool sp;
	private LayoutInflater mInflater;
	private View mDiamond;
	private ImageView mBack;
	private SeekBar mSeekBar;
	private ImageView mImg_question;
	private ImageView mImage_gaiZhang;
	private TextView mNum;
	/**
	 * Static, so every instance of this activity shares it; onDestroy sets it back to null.
	 */
	private static TextView mTitle;
	/**
	 * Questions for this session, first taken from the list extra and extended by tag 3 of
	 * handleResponse; the whole list, answered entries included, is returned by backMainView.
	 */
	private ArrayList<QuestionInfo> mlist = new ArrayList<QuestionInfo>();
	/**
	 * Index in mlist of the question to show next; showRuslt advances it, not refreshPage.
	 */
	private int currentQtNum = 0;
	/**
	 * Six image views that DiamondNumber.showDaimon redraws from the sumMoney string.
	 */
	private ImageView[] diamondList = new ImageView[6];
	/**
	 * Filled from heart4 down to heart0. A lost heart greys hreatList[5 - num], so with num 5 the
	 * first entry (heart4) goes grey and with num 1 the last (heart0).
	 */
	private ImageView[] hreatList = new ImageView[5];
	/**
	 * Colon-joined ids of answered questions not yet uploaded, paired position by position with
	 * mAnswerBuffer; both are emptied only when an upload reply reports success.
	 */
	private StringBuffer mQuestionIdBuffer = new StringBuffer();
	private StringBuffer mAnswerBuffer = new StringBuffer();
	/**
	 * Hearts left. It starts from the user's heart count and drops on wrong answers. A diamond
	 * balance reply to the exchange sets it to 1, an error code sets it to 0, and at 0 the
	 * exchange dialog replaces the next question.
	 */
	private int num;
	/**
	 * Questions answered overall, used for the heading and the upload; unlike currentQtNum it is
	 * not reset to 0 for this session.
	 */
	private int mQusetionNum;
	/**
	 * Diamonds won since the last successful upload; sent with every upload and reset to 0 when
	 * tag 6 reports success.
	 */
	private int getMoney;
	private UserInfo mUserInfo;
	private HttpAboutAnswerView mHttpAboutAnswerView;
	private AnimationDrawable draw_anim;
	private View mQuestionView;
	private ImageView mShare;
	private ImageView duihuanView;
	private EditText mShareEditText;
	private int shareType = 0;
	private int[] music = new int[4];
	/**
	 * Set when the player accepts the exchange, so the next successful upload reply also calls
	 * answerNumberUp once.
	 */
	private boolean DH = false;
	/**
	 * 0 while a shown question waits for its answer and 1 otherwise; onStopTrackingTouch ignores
	 * the slider unless it is 0, so each question is answered once.
	 */
	private int ANSWER = 1;
	private int diamondToNum;
	/**
	 * Shown diamond balance; it starts from the stored money setting (default 130) and is replaced
	 * by the user's money when extras are present.
	 */
	private int sumMoney;
	/**
	 * Diamonds added for a right answer, a wrong answer and an answer to a no-result question,
	 * parsed from the user info.
	 */
	private int y_m, n_m, no_result_m;
	private Bitmap tumBitmap;
	private ImageView mTFimg;
	private Dialog mDialog;
	private Dialog shareDialog;
	private Dialog netDialog;
	/**
	 * Half-size share image of the current question; it is built on the first share and recycled
	 * when the next question is shown or the result popup is closed.
	 */
	private Bitmap shareBitmap = null;
	private TextView miaoshuTextView;
	private QuestionInfo mQuestionInfo;
	private AsyncImageLoader mAsyncImageLoader;
	private DiamondNumber mDiamondNumber;
	private PromptView mPromptView;
	private Context mContext;
	private PopupWindow shareWindow;
	private PopupWindow mWatting;
	/**
	 * Seal drawable picked by popupShareView; it keeps its value between calls.
	 */
	private int id;
	private PopupWindow mPopupWindow;
	private SinaApi mSinaApi;
	private WeiXinAPI mWeiXinAPI;
	private PayUtil mPayUtil;
	/**
	 * Next button of the result popup; its first tap disables it, so a double tap cannot advance
	 * twice.
	 */
	private ImageView nextView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is released before its reference is dropped; the remaining fields are nulled so
		// the finished activity keeps no views or helpers reachable.
		sp.release();
		sp = null;
		mInflater = null;
		mDiamond = null;
		mBack = null;
		mSeekBar = null;
		mImg_question = null;
		mImage_gaiZhang = null;
		mNum = null;
		mlist = null;
		mTitle = null;
		diamondList = null;
		hreatList = null;
		mQuestionIdBuffer = null;
		mAnswerBuffer = null;
		mUserInfo = null;
		mHttpAboutAnswerView = null;
		draw_anim = null;
		mQuestionView = null;
		mShare = null;
		duihuanView = null;
		music = null;
		mTFimg = null;
		miaoshuTextView = null;
		mAsyncImageLoader = null;
		mDiamondNumber = null;
		mPromptView = null;
		mContext = null;
		shareWindow = null;
		mWatting = null;
		mPopupWindow = null;
		mPayUtil = null;
		mWeiXinAPI = null;

		if (tumBitmap != null && !tumBitmap.isRecycled()) {
			tumBitmap.recycle();
			tumBitmap = null;
			System.gc();
		}

		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
			System.gc();
		}

		// Resumes the music paused in onCreate and unregisters both receivers registered there,
		// keeping each registration paired.
		Intent service = new Intent(this, MusicService.class);
		service.putExtra("opt", MusicService.RESTART_MUSIC);
		startService(service);
		unRegisterBoradcastReceiver();
		System.gc();

	}
	
	  	@Override  
	    protected void onPause() {  
	        super.onPause();  
	    }  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		// Background music stays paused for the whole session and is restarted in onDestroy.
		pauseBGMusic();
		mContext = AnswerActivity.this;
		mPromptView = new PromptView(mContext);
		mSinaApi = new SinaApi(mContext);
		mWeiXinAPI = new WeiXinAPI();
		mHttpAboutAnswerView = new HttpAboutAnswerView(mContext);
		registerBoradcastReceiver();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		mPayUtil = new PayUtil(this);
		// Fallback balance from preferences; parseInt throws NumberFormatException if the stored
		// setting is not a number.
		sumMoney = Integer.parseInt(MainApp.preference.getSettings("money", "130"));
		if (getIntent().getExtras() != null) {
			mlist = getIntent().getExtras().getParcelableArrayList("list");
			mUserInfo = (UserInfo) getIntent().getExtras().getSerializable("user");
			// Every counter comes from the user info extra, and each parseInt throws on a
			// non-numeric field.
			sumMoney = Integer.parseInt(mUserInfo.getMoney());
			y_m = Integer.parseInt(mUserInfo.getMoney_yes());
			n_m = Integer.parseInt(mUserInfo.getMoney_no());
			no_result_m = Integer.parseInt(mUserInfo.getMoney_no_result());
			mQusetionNum = Integer.parseInt(mUserInfo.getAnswerNum());
			num = Integer.parseInt(mUserInfo.getHeartNum());
			currentQtNum = 0;

		}
		// initView must run before viewSetListener, because the listeners attach to mSeekBar and
		// mBack, which initView looks up.
		initView();
		initHreatAndDiamod();
		viewSetListener();
		// The first question is not shown here: refreshPage runs when the receiver gets an opt
		// extra of 2.
		Intent intent = new Intent(AnswerActivity.this, TimerService.class);
		intent.putExtra("opt", 2);
		startService(intent);

	}

	private void initView() {
		// Pool of up to four simultaneous streams on the system audio stream.
		sp = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The question layout is inflated separately and added into question_view_filler, so its
		// title, number and image views are found on mQuestionView, not on the activity.
		mQuestionView = mInflater.inflate(R.layout.view_question, null);
		mDiamondNumber = new DiamondNumber();
		mTitle = (TextView) mQuestionView.findViewById(R.id.a_title);
		mTitle.setTypeface(TYPEFACE);
		mNum = (TextView) mQuestionView.findViewById(R.id.a_num);
		mNum.setTextSize(contentTextSize);
		mTitle.setTextSize(contentTextSize);
		mNum.setTypeface(TYPEFACE);
		mQuestionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((LinearLayout) findViewById(R.id.question_view_filler)).addView(mQuestionView);
		mBack = (ImageView) findViewById(R.id.a_back);
		mSeekBar = (SeekBar) findViewById(R.id.slider);
		// The thumb is rescaled by the factors from getThumdXYForA; zoomDrawable keeps the result
		// in tumBitmap.
		HashMap<String, Float> map = getThumdXYForA();
		mSeekBar.setThumb(zoomDrawable(R.drawable.slide_bt, map.get("width"), map.get("height")));
		mDiamond = findViewById(R.id.a_diamond);
		mImage_gaiZhang = (ImageView) findViewById(R.id.seal_ok);
		mImage_gaiZhang.setImageResource(R.anim.animotion_gaizhang);
		draw_anim = (AnimationDrawable) mImage_gaiZhang.getDrawable();
		mImg_question = (ImageView) mQuestionView.findViewById(R.id.a_img_question);
		// Index 0 plays when a question appears, 1 on a right or no-result answer, 2 on a wrong
		// one and 3 on clicks.
		music[0] = sp.load(mContext, R.raw.gz, 1);
		music[1] = sp.load(mContext, R.raw.right, 1);
		music[2] = sp.load(mContext, R.raw.wrong, 1);
		music[3] = sp.load(mContext, R.raw.button, 1);
	}

	private void pauseBGMusic() {
		Intent service = new Intent(this, MusicService.class);
		service.putExtra("opt", MusicService.PAUSE_MUSIC);
		startService(service);
	}

	/**
	 * Decodes the resource and scales it by the factors w and h (1 keeps the size, 0.5 halves it).
	 * It then recycles the decoded original and wraps the copy. The copy is kept in tumBitmap so
	 * onDestroy can recycle it, and a later call replaces that field.
	 */
	public Drawable zoomDrawable(int id, float w, float h) {
		Bitmap oldbmp = BitmapFactory.decodeResource(getResources(), id);
		int width = oldbmp.getWidth();
		int height = oldbmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(w, h);
		tumBitmap = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
		if (oldbmp != null && !oldbmp.isRecycled()) {
			oldbmp.recycle();
		}
		return new BitmapDrawable(tumBitmap);
	}

	private void viewSetListener() {
		mSeekBar.setOnSeekBarChangeListener(this);
		mBack.setOnClickListener(this);
		mDiamond.setOnClickListener(this);

	}

	/**
	 * Must run before refreshPage or showRuslt touch diamondList or hreatList.
	 */
	public void initHreatAndDiamod() {
		diamondList[0] = (ImageView) findViewById(R.id.d_a_0);
		diamondList[1] = (ImageView) findViewById(R.id.d_a_1);
		diamondList[2] = (ImageView) findViewById(R.id.d_a_2);
		diamondList[3] = (ImageView) findViewById(R.id.d_a_3);
		diamondList[4] = (ImageView) findViewById(R.id.d_a_4);
		diamondList[5] = (ImageView) findViewById(R.id.d_a_5);
		hreatList[0] = (ImageView) findViewById(R.id.heart4);
		hreatList[1] = (ImageView) findViewById(R.id.heart3);
		hreatList[2] = (ImageView) findViewById(R.id.heart2);
		hreatList[3] = (ImageView) findViewById(R.id.heart1);
		hreatList[4] = (ImageView) findViewById(R.id.heart0);
	}

	/**
	 * Appends the current question's id and the given answer, colon-separated after the first
	 * entry; ids 12 then 15 answered yes then no give 12:15 and yes:no. It reads mQuestionInfo, so
	 * it must run before refreshPage moves to the next question.
	 */
	private void getQuestionIdAndAnsewer(String result) {
		if (mQuestionIdBuffer.toString().trim().equals("")) {
			mQuestionIdBuffer.append(mQuestionInfo.getId());
			mAnswerBuffer.append(result);
		} else {
			mQuestionIdBuffer.append(":" + mQuestionInfo.getId());
			mAnswerBuffer.append(":" + result);
		}
	}

	/**
	 * Dispatches a server reply by tag; each case reads its extra under the tag number as a
	 * string. Every reply first closes netDialog if it is open.
	 */
	public void handleResponse(Intent resposne, int requestTag) {
		if (resposne != null) {

			if (netDialog != null && netDialog.isShowing()) {
				netDialog.dismiss();
				netDialog = null;
			}

			switch (requestTag) {
			case 3:
				// Appends newly loaded questions after the existing ones, so currentQtNum still
				// points at the same entry.
				mlist.addAll(resposne.getParcelableArrayListExtra("3"));
				break;
			// On success the pending buffers and getMoney are cleared, and a pending exchange
			// calls answerNumberUp. On failure the same data is uploaded again, and each further
			// failure reply repeats this.
			case 6:
				boolean value = resposne.getBooleanExtra("6", false);
				if (value) {
					if (DH) {
						mHttpAboutAnswerView.answerNumberUp();
						DH = false;
					}
					mQuestionIdBuffer.delete(0,
							mQuestionIdBuffer.length());
					mAnswerBuffer.delete(0, mAnswerBuffer.length());
					getMoney = 0;
				}else{
					mHttpAboutAnswerView.upDoadingResult(String.valueOf(getMoney),
							String.valueOf(mQusetionNum),
							mQuestionIdBuffer.toString(), mAnswerBuffer.toString());
				}
				break;
			case 8:
				// Carries the new diamond balance as a string, or one of two codes. A balance sets
				// hearts to 1 and shows the next question; either code sets hearts to 0 and ends
				// the session through backMainView.
				String resultString = resposne.getStringExtra("8");
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
					System.gc();
				}
				if (resultString.equals("10203")) {
					num = 0;
					new AlertDialog.Builder(mContext).setMessage("钻石不够了,请充值！")
							.setTitle("是真的吗？")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									backMainView();
								}
							}).setCancelable(false).show();
				} else if (resultString.equals("10000")) {
					num = 0;
					mPromptView.showAlertDailog("服务器忙，稍后再试");
					backMainView();
				} else {
					num = 1;
					// parseInt throws on any other non-numeric reply.
					sumMoney = Integer.parseInt(resultString);
					mUserInfo.setMoney(resultString);
					mUserInfo.setHeartNum(String.valueOf(num));
					refreshPage();
				}
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				break;
			case 16:
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				// A missing flag counts as success and adds one diamond to the shown balance.
				boolean succeed = resposne.getBooleanExtra("16", true);
				if (succeed) {
					sumMoney+=1;
					mDiamondNumber.showDaimon(diamondList,
							String.valueOf(sumMoney));
					mPromptView.showAlertDailog("分享成功获得一个钻石");
				}
				break;
			}
		}
	}

	/**
	 * Shows a full-screen, non-focusable waiting popup and replaces one already showing; the
	 * matching reply or broadcast dismisses it.
	 */
	public void waitting() {
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		View popupWindow = LayoutInflater.from(mContext).inflate(R.layout.view_waitting, null);
		mWatting = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWatting.setFocusable(false);
		mWatting.setOutsideTouchable(true);

		mWatting.showAtLocation(mInflater.inflate(R.layout.view_question, null), Gravity.NO_GRAVITY, 0, 0);
		if (duihuanView != null) {
			duihuanView.setClickable(true);
		}
	}

	/**
	 * Shows mlist[currentQtNum] and arms the slider. Running past the end of the list, or reaching
	 * an entry without an id, ends the session through backMainView.
	 */
	private void refreshPage() {
		if (currentQtNum < mlist.size()) {
			mQuestionInfo = mlist.get(currentQtNum);
			if (mQuestionInfo.getId() == null) {
				mPromptView.showAlertDailog("题库的题居然赶不上你答题的速度，NB，哟亲!");
				backMainView();
			} else {
				// Adds 1 because the counter holds questions already answered; with 20 answered
				// the heading reads question 21.
				mNum.setText("第" + (mQusetionNum + 1) + "题");
				showQuestionContent(mImg_question, mTitle);
				if (draw_anim.isRunning()) {
					draw_anim.stop();
				}
				draw_anim.start();
				sp.play(music[0], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
				mDiamondNumber.showDaimon(diamondList, String.valueOf(sumMoney));
				HeartNumber.showHreat(hreatList, String.valueOf(num));
				// Returns the slider to the middle of the 14 to 85 band, so neither end counts as
				// an answer.
				mSeekBar.setProgress(50);
				// The share image belongs to the previous question, so it is dropped here and
				// rebuilt on demand.
				if (shareBitmap != null && !shareBitmap.isRecycled()) {
					shareBitmap.recycle();
					shareBitmap = null;
					System.gc();
				}
				// Only from here does onStopTrackingTouch accept an answer.
				ANSWER = 0;
			}
		} else {
			mPromptView.showAlertDailog("题库的题居然赶不上你答题的速度，NB，哟亲!");
			backMainView();
		}
	}

	/**
	 * The content map has type and content keys. The type txt puts the text, after two tabs, into
	 * the text view; any other type loads content as an image through mAsyncImageLoader. The
	 * unused view is made INVISIBLE, so it still takes its space.
	 */
	private void showQuestionContent(ImageView imgageView, TextView textView) {
		HashMap<String, String> map = (HashMap<String, String>) mQuestionInfo.getQuestionContent();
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
	 * Copies the on-screen question through its drawing cache into the given view for the share
	 * image, so it relies on refreshPage having drawn the current question.
	 */
	private void showQuestionContent(ImageView imgageView) {
		if (((HashMap<String, String>) mQuestionInfo.getQuestionContent()).get("type").equals("txt")) {
			mTitle.setDrawingCacheEnabled(true);
			imgageView.setImageBitmap(mTitle.getDrawingCache());
		} else {
			mImg_question.setDrawingCacheEnabled(true);
			imgageView.setImageBitmap(mImg_question.getDrawingCache());
		}
	}

	@Override
	protected void onResume() {
		// Calls chongshi on every resume, including the first one after onCreate.
		chongshi();
		super.onResume();
	}

	/**
	 * Adds the reward for the outcome to both the pending total and the balance: null uses
	 * no_result_m, true y_m and false n_m. With y_m 5, getMoney 10 and sumMoney 100, a right
	 * answer gives 15 and 105.
	 */
	private void DealMoney(Boolean tags) {
		if (tags == null) {
			getMoney = no_result_m + getMoney;
			sumMoney += no_result_m;
		} else if (tags) {
			getMoney = y_m + getMoney;
			sumMoney += y_m;
		} else {
			getMoney += n_m;
			sumMoney += n_m;
		}
	}

	/**
	 * Handles one outcome: null for no result, true for right, false for wrong. With no hearts it
	 * only opens the exchange dialog. Otherwise it advances both counters, applies the reward,
	 * plays a sound, may take a heart and shows the matching popup, which the receiver's opt 1
	 * branch later replaces with popupShareView.
	 */
	private void showRuslt(Boolean tags) {
		if (num == 0) {
			showDuihuanView();
		} else {
			if (currentQtNum != mlist.size()) {
				// This local id shadows the field of the same name; the field is used only by
				// popupShareView.
				int id;
				mQusetionNum++;
				currentQtNum++;
				DealMoney(tags);
				if (tags == null) {
					id = R.layout.view_no_result;
					sp.play(music[1], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
				} else {
					if (tags) {
						id = R.layout.view_ture;
					} else {
						id = R.layout.view_false;
					}
					if (tags) {
						sp.play(music[1], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
					} else {
						sp.play(music[2], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
					}
				}
				// Only a wrong answer costs a heart
				if (tags != null && tags == false) {
					// For num 3, hreatList[2] (heart2) is greyed, num drops to 2 and
					// answerNumberDown is called.
					if (num >= 1) {
						hreatList[5 - num].setImageResource(R.drawable.heart_0);
						num--;
						mHttpAboutAnswerView.answerNumberDown();
					}
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(id, null);
				mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Only the right and no-result popups show a reward amount; the wrong popup is
				// left as inflated.
				if (tags != null && tags) {
					TextView jianglTextView = (TextView) view.findViewById(R.id.valse_money);
					jianglTextView.setTypeface(TYPEFACE);
					jianglTextView.setText(String.valueOf(y_m));
				} else if (tags == null) {
					TextView jianglTextView = (TextView) view.findViewById(R.id.valse_money);
					jianglTextView.setTypeface(TYPEFACE);
					jianglTextView.setText(String.valueOf(no_result_m));
				}
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.showAtLocation(inflater.inflate(R.layout.activity_answer, null), Gravity.NO_GRAVITY, 0, 0);
				Intent intent = new Intent(AnswerActivity.this, TimerService.class);
				intent.putExtra("opt", 1);
				startService(intent);
			}
		}
	}

	/**
	 * Builds the full-screen result popup for the question just answered, showing its number,
	 * content, reason and a seal chosen by getTorF. Its next button continues the session, and its
	 * share button opens the choice of share channel.
	 */
	private void popupShareView() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View result_view = layoutInflater.inflate(R.layout.view_result_answer, null);
		shareWindow = new PopupWindow(result_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mShare = (ImageView) result_view.findViewById(R.id.share);
		TextView Pop_num = (TextView) result_view.findViewById(R.id.question_num);
		Pop_num.setTextSize(contentTextSize);
		TextView cotent = (TextView) result_view.findViewById(R.id.a_content);
		cotent.setTextSize(contentTextSize);
		cotent.setTypeface(TYPEFACE);
		ImageView img_content = (ImageView) result_view.findViewById(R.id.a_img_content);
		showQuestionContent(img_content, cotent);

		// showRuslt has already increased mQusetionNum, so this number matches the one shown on
		// the question.
		Pop_num.setText("第" + mQusetionNum + "题");
		Pop_num.setTypeface(TYPEFACE);
		miaoshuTextView = (TextView) result_view.findViewById(R.id.ansysle);
		miaoshuTextView.setTypeface(TYPEFACE);
		miaoshuTextView.setTextSize(contentTextSize);
		if (mQuestionInfo.getReason() != null) {
			miaoshuTextView.setText("\t\t" + mQuestionInfo.getReason());
		}
		mTFimg = (ImageView) result_view.findViewById(R.id.image_result);
		// Any getTorF value other than 0, 1 or 2 leaves the id set by the previous call.
		switch (mQuestionInfo.getTorF()) {
		case 0:
			id = R.drawable.bisai_result_seal_noresult;
			break;
		case 1:
			id = R.drawable.bisai_result_seal_true;
			break;
		case 2:
			id = R.drawable.bisai_result_seal_fail;
			break;
		}
		mTFimg.setImageResource(id);
		nextView = (ImageView) result_view.findViewById(R.id.bt_next_exit);
		nextView.setClickable(true);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextView.setClickable(false);
				if (shareWindow != null && shareWindow.isShowing()) {
					shareWindow.dismiss();
					mWatting = null;
					daimonWindow = null;
					shareWindow = null;
				}
				if (shareBitmap != null && !shareBitmap.isRecycled()) {
					shareBitmap.recycle();
					shareBitmap = null;
				}
				System.gc();
				// Prefetches 10 more questions when fewer than five remain from currentQtNum on.
				// The offset counts every question handed out so far: with mQusetionNum 20,
				// currentQtNum 3 and 7 entries in mlist it asks from 24.
				if (mlist.size() < (currentQtNum + 5)) {
					mHttpAboutAnswerView.loadingQuestin(
							String.valueOf(mQusetionNum - currentQtNum + mlist.size()), "10");
				}
				// With no hearts left, the exchange dialog appears instead of the next question.
				if (num == 0) {
					showDuihuanView();
				} else {
					refreshPage();
				}
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShare.setClickable(false);
				// The choice list only sets shareType. The positive button acts on it, and both
				// buttons reset it to 0, so each dialog starts on the first entry.
				new AlertDialog.Builder(AnswerActivity.this).setTitle("分享方式")
				.setSingleChoiceItems(new String[] { "新浪微博", "微信朋友圈", "微信朋友"}, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShare.setClickable(true);
						// The share image is built once per question: view_share holds a copy of
						// the question view, is rendered off-screen and is then halved by
						// zoomShareBitmap.
						if (shareBitmap == null) {
							View result_view = LayoutInflater.from(AnswerActivity.this).inflate(R.layout.view_share,
									null);
							ImageView iView = (ImageView) result_view.findViewById(R.id.share_view_image);
							showQuestionContent(iView);
							zoomShareBitmap(convertViewToBitmap(result_view));
						}
						switch (shareType) {
						// This channel only starts a login. A login broadcast then opens
						// showShareView, and its OK button posts the image through shareOpt.
						case 0:
							mSinaApi.login();
							break;
						case 1: {
							// The other two channels send the image as JPEG at quality 90 and
							// differ only in the out or in argument.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
							byte[] img = baos.toByteArray();
							mWeiXinAPI.sendReq("out", AnswerActivity.this, img);
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
							break;
						case 2: {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
							byte[] img = baos.toByteArray();
							mWeiXinAPI.sendReq("in", AnswerActivity.this, img);
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
							break;
						}
						shareType = 0;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareType = 0;
						mShare.setClickable(true);
					}
				}).setCancelable(false).show();
			}
		});
		shareWindow.setFocusable(true);
		shareWindow.setOutsideTouchable(true);
		shareWindow.showAtLocation(layoutInflater.inflate(R.layout.activity_answer, null), Gravity.NO_GRAVITY, 0, 0);

	}

	/**
	 * Renders a detached view by measuring it unconstrained and laying it out at its natural size,
	 * then returns its drawing cache; zoomShareBitmap recycles that bitmap after copying it.
	 */
	public Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache();
	}

	/**
	 * Offers to trade diamonds for hearts. Accepting uploads pending answers with DH set and shows
	 * the waiting popup; tag 8 of handleResponse then sets the balance and hearts. Declining ends
	 * the session.
	 */
	private void showDuihuanView() {
		mDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("提示")
				.setMessage("\t\t\t\t亲，你的挑战次数已经用完了，用10颗砖石兑换吧！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHttpAboutAnswerView.upDoadingResult(
								String.valueOf(getMoney),
								String.valueOf(mQusetionNum), mQuestionIdBuffer.toString(),
								mAnswerBuffer.toString());
						DH = true;
						waitting();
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
						backMainView();
					}
				}).show();
	}

	/**
	 * While a question waits on screen (ANSWER 0), the upload is skipped if nothing is pending;
	 * otherwise it is sent even with empty buffers. The counters then go into mUserInfo, which
	 * returns with the full list as RESULT_OK.
	 */
	private void backMainView() {
		if (ANSWER == 0) {
			if (!mQuestionIdBuffer.toString().trim().equals("")) {
				mHttpAboutAnswerView.upDoadingResult(String.valueOf(getMoney),
						String.valueOf(mQusetionNum), mQuestionIdBuffer.toString(),
						mAnswerBuffer.toString());
			}
		} else {
			mHttpAboutAnswerView
					.upDoadingResult(String.valueOf(getMoney),
							String.valueOf(mQusetionNum), mQuestionIdBuffer.toString(),
							mAnswerBuffer.toString());

		}
		Intent intent = new Intent(AnswerActivity.this, LoginActivity.class);
		mUserInfo.setAnswerNum(String.valueOf(mQusetionNum));
		mUserInfo.setCrruentQuestionNum(String.valueOf(currentQtNum));
		mUserInfo.setHeartNum(String.valueOf(num));

		mUserInfo.setMoney(String.valueOf(sumMoney));
		intent.putExtra("info", mUserInfo);
		intent.putParcelableArrayListExtra("list", mlist);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Back ends the session, volume keys keep their default handling, and every other key is
	 * reported as handled and ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMainView();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}


	/**
	 * Clamps the slider to 14 to 85, so the answer positions are exactly these two ends; a drag to
	 * 0 settles at 14.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release counts only at an exact end; anywhere else the slider snaps back to 50.
		// getTorF 0 gives no result, 1 makes the left end right and 2 makes the right end right.
		if (ANSWER == 0) {
			// Slider at the left end answers "yes", at the right end "no"
			switch (seekBar.getProgress()) {
			case 14:
				int results = mQuestionInfo.getTorF();
				switch (results) {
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
					diamondToNum--;
					getQuestionIdAndAnsewer("yes");
					break;
				}
				// Set only after the answer is shown and recorded, so a second release cannot
				// answer the same question.
				ANSWER = 1;
				break;
			case 85:
				if (mQuestionInfo != null) {
					int result = mQuestionInfo.getTorF();
					switch (result) {
					case 0:
						showRuslt(null);
						getQuestionIdAndAnsewer("no");
						break;
					case 1:
						showRuslt(false);
						diamondToNum--;
						getQuestionIdAndAnsewer("no");
						break;
					case 2:
						showRuslt(true);
						getQuestionIdAndAnsewer("no");
						break;
					}
					ANSWER = 1;
				}
				break;
			default:
				seekBar.setProgress(50);
				break;
			}
		}
	}

	/**
	 * Handles the back button, the diamond counter, both share dialog buttons and the five shop
	 * items, and plays the click sound first for all of them.
	 */
	@Override
	public void onClick(View v) {
		sp.play(music[3], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
		switch (v.getId()) {
		case R.id.a_back:
			backMainView();
			break;
		case R.id.a_diamond:
			// Stays disabled while the shop is open; the shop's exit button or handlePay
			// re-enables it.
			mDiamond.setClickable(false);
			showDaimonView();
			break;
		case R.id.ok_share:
			// The waiting popup appears before posting, and the share broadcast dismisses it.
			waitting();
			shareDialog.dismiss();
			shareDialog = null;
			shareOpt();
			break;
		case R.id.canel_share:
			shareDialog.dismiss();
			shareDialog = null;
			break;
		// Each shop item closes the shop and starts a purchase; the result arrives at handlePay
		// through the content receiver.
		case R.id.shop_01:
			if (daimonWindow != null && daimonWindow.isShowing()) {
				daimonWindow.dismiss();
				daimonWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_1, "shop_1");
			break;
		case R.id.shop_02:
			if (daimonWindow != null && daimonWindow.isShowing()) {
				daimonWindow.dismiss();
				daimonWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_2, "shop_2");
			break;
		case R.id.shop_03:
			if (daimonWindow != null && daimonWindow.isShowing()) {
				daimonWindow.dismiss();
				daimonWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_3, "shop_3");
			break;
		case R.id.shop_04:
			if (daimonWindow != null && daimonWindow.isShowing()) {
				daimonWindow.dismiss();
				daimonWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_4, "shop_4");
			break;
		case R.id.shop_05:
			if (daimonWindow != null && daimonWindow.isShowing()) {
				daimonWindow.dismiss();
				daimonWindow = null;
			}
			mPayUtil.startPay(PayUtil.WARES_ID_5, "shop_5");
			break;
		}
	}

	private void showDaimonView() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.view_shop, null);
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
		daimonWindow = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.findViewById(R.id.eixt_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				daimonWindow.dismiss();
				mDiamond.setClickable(true);
				daimonWindow = null;

				sp.play(music[3], getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
			}
		});

		daimonWindow.setOutsideTouchable(true);
		daimonWindow.showAtLocation(mInflater.inflate(R.layout.activity_login, null), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Posts shareBitmap as JPEG at quality 100 with the typed text; showShareView must first have
	 * set mShareEditText, and the share image must already exist.
	 */
	public void shareOpt() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] img = baos.toByteArray();
		mSinaApi.shareContent(img, mShareEditText.getText().toString());
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A dialog with a preview of shareBitmap and a text field; its buttons reach onClick as
	 * ok_share and canel_share.
	 */
	public void showShareView() {
		View view = mInflater.inflate(R.layout.view_shareshortview, null);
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
	 * Keeps a half-size copy in shareBitmap and recycles the source; a 720 by 400 render becomes
	 * 360 by 200.
	 */
	public void zoomShareBitmap(Bitmap bitmapShare) {
		int width = bitmapShare.getWidth();
		int height = bitmapShare.getHeight();
		float scaleWidth = 0.5f;
		float scaleHeight = 0.5f;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		shareBitmap = Bitmap.createBitmap(bitmapShare, 0, 0, width, height, matrix, true);
		if (bitmapShare != null && (!bitmapShare.isRecycled())) {
			bitmapShare.recycle();
			System.gc();
		}
	}

	/**
	 * Rewards a share at most once per question id. The first share stores 1 under the id in
	 * preferences and sends a reward request, answered by tag 16; later shares only show a
	 * message.
	 */
	public void shareAnswer() {
		String nameid = mQuestionInfo.getId();
		int value = MainApp.preference.getSettings(nameid, -1);
		shareType = 0;
		if (value == -1) {
			MainApp.preference.setSettings(nameid, 1);
			mHttpAboutAnswerView.shareAnswer(mQuestionInfo.getId());
		} else {
			mPromptView.showAlertDailog("分享成功");
		}
	}
	private void chongshi(){
		mHttpAboutAnswerView.chongshi();
	}
	/**
	 * Result 0 adds the amount for wares_id 1 to 5 and redraws the balance, and 2 only shows a
	 * message. Other results or ids leave the balance unchanged, and the counter is re-enabled in
	 * every case.
	 */
	private void handlePay(int Pay_Result,int wares_id){
		mDiamond.setClickable(true);
		switch (Pay_Result) {
		case 0:
			mPromptView.showAlertDailog("充值成功");
			switch (wares_id) {
			case 1:
				sumMoney+=20;
				break;
			case 2:
				sumMoney+=110;
				break;
			case 3:
				sumMoney+=240;
				break;
			case 4:
				sumMoney+=800;
				break;
			case 5:
				sumMoney+=2000;
				break;
			}
			mUserInfo.setMoney(String.valueOf(sumMoney));
			mDiamondNumber.showDaimon(diamondList, String.valueOf(sumMoney));
			break;
		case 2:
			mPromptView.showAlertDailog("充值失败");
			break;
		}
	}
	
	/**
	 * One intent may carry several of the share, login, opt, result and fail extras, and each
	 * present extra is handled in that order.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (intent.hasExtra("share")) {
				if (mWatting != null && mWatting.isShowing()) {
					mWatting.dismiss();
					mWatting = null;
				}
				if (intent.getBooleanExtra("share", false)) {
					shareAnswer();
				} else {
					mPromptView.showAlertDailog("分享失败");
				}
			}
			if (intent.hasExtra("login")) {
				boolean result = intent.getBooleanExtra("login", false);
				if (result) {
					showShareView();
				} else {
					netDialog = new AlertDialog.Builder(AnswerActivity.this).setTitle("登录失败").setMessage("有情况，登录失败了，怎么办？")
					.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSinaApi.login();
						}
					}).setNegativeButton("放弃登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
			if(intent.hasExtra("opt")){
				int result = intent.getIntExtra("opt", 3);
				// opt 1 swaps the answer popup for the result popup; opt 2 shows the next
				// question.
				switch (result) {
				case 1:
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						System.gc();
					}
					popupShareView();
					break;
				case 2:
					refreshPage();
					break;
				}
			}

			if (action.equals(ACTION_NAME)) {
				if (intent.hasExtra("result")) {
					boolean result = intent.getBooleanExtra("result", false);
					if (result) {
					shareAnswer();
					}
				}

				if (intent.hasExtra("fail")) {
					// Skips creating a new dialog while mDialog, which the exchange dialog also
					// uses, is showing; the retry button calls chongshi again.
					if (mDialog == null || (!mDialog.isShowing())) {
						mDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle("网络状况不佳")
								.setMessage("重新选择网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intentToNetwork = new Intent(Settings.ACTION_SETTINGS);
										startActivity(intentToNetwork);
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
											mDialog = null;
											System.gc();
										}
									}
								}).setNeutralButton("重试", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
											mDialog = null;
											System.gc();
										}
										chongshi();
									}
								}).show();
					}
				}
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver_Content = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with request_tag go to handleResponse; any other intent is taken as a
			// payment result, whose defaults 3 and 11 match no handlePay case.
			if (intent.hasExtra("request_tag")) {
				int requestTag = intent.getIntExtra("request_tag", 20);

				handleResponse(intent, requestTag);
			} else {
				int Pay_Result = intent.getIntExtra("result", 3);
				int wares_id = intent.getIntExtra("id", 11);
				handlePay(Pay_Result,wares_id);
			}
		}
	};
	/**
	 * Being a field initialiser, it is set before onCreate registers the receiver with it.
	 */
	private String ACTION_NAME = "com.fih.sta9.share";

	/**
	 * Each registration is paired with an unregister in unRegisterBoradcastReceiver, which
	 * onDestroy calls.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter_content = new IntentFilter();
		myIntentFilter_content.addAction("com.bramevia.sta9.content");
		registerReceiver(mBroadcastReceiver_Content, myIntentFilter_content);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver_Content);
	}
}
