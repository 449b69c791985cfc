/*
 * Runs the main screen shown after login. It has a two-page ViewPager, with the current question
 * on page 0 and a list of competitions on page 1, plus diamond and heart counters. Its starting
 * data comes from intent extras. Later updates arrive as broadcasts: one receiver routes server
 * replies by request tag to handleResponse and pay results to handlePay, and the other reacts to
 * timer and init events. Starting an answer or opening a competition launches another activity for
 * a result, and onActivityResult folds what comes back into mUserInfo and mAnswerList. Every path
 * that replaces these shared fields ends in refreshPage, which redraws the screen from them.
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
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevia.sta9.R;
import com.bramevia.sta9.adapters.CompeteInfoadapter;
import com.bramevia.sta9.adapters.MainPagerAdapter;
import com.bramevia.sta9.service.MusicService;
import com.bramevia.sta9.service.TimerService;
import com.bramevia.sta9.task.AsyncImageLoader;
import com.bramevia.sta9.task.HttpAboutLoginView;
import com.bramevia.sta9.tools.PayUtil;
import com.bramevia.sta9.update.UpdateManager;
import com.bramevia.sta9.util.CompeteInfo;
import com.bramevia.sta9.util.DiamondNumber;
import com.bramevia.sta9.util.HeartNumber;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.util.UserInfo;
import com.bramevia.sta9.view.PromptView;
import com.iapppay.mpay.ifmgr.SDKApi;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class LoginActivity extends BaseActivty implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Set in onCreate to the most recently created instance so other classes can reach its
	 * instance methods through getInstance.
	 */
	private static LoginActivity loginActivity;
	/**
	 * Competition tapped in the list; handleResponse case 1 swaps it for the detail object sent
	 * back by the server.
	 */
	private CompeteInfo mCompeteInfo;
	public AsyncImageLoader mAsyncImageLoader;
	private ArrayList<CompeteInfo> mList;
	private ArrayList<QuestionInfo> mAnswerList;
	private ViewPager mViewPager;
	private ListView mListView;
	private TextView mAnswerRank;
	private TextView mUserName;
	private CompeteInfoadapter mCompeteInfoadapter;
	private ViewGroup indicatorViewGroup;
	private View mAnswerPage;
	private View mRecharge;
	private TextView mAnswerNum;
	private TextView mAnswerTxT;
	private ImageView mImgQuestion;
	private View mStart_a;
	private LayoutInflater mInflater;
	private UserInfo mUserInfo;
	PopupWindow daimonWindow;
	private PopupWindow netAboutWindow;
	private ImageView[] mImageViews;
	/**
	 * Six digit images for the diamond count and five heart images, filled by
	 * initHreatsAndDiamond.
	 */
	private ImageView[] diamondList = new ImageView[6];
	private ImageView[] hreatList = new ImageView[5];
	private Dialog mDialog;
	private DiamondNumber mDiamondNumber;
	private int music;
	private SoundPool sp;
	/**
	 * Full-screen waiting popup; every path that closes it also nulls it, so at most one is
	 * tracked at a time.
	 */
	private PopupWindow mWatting;
	private ImageView touxiang;
	/**
	 * Gate for onItemClick: cleared while a competition detail request is pending so repeated taps
	 * are ignored, and set again by onActivityResult and onRestart.
	 */
	private boolean tag = true;
	/**
	 * 0 for the answer page, 1 for the competition page; it decides which text refreshPage puts in
	 * mAnswerRank.
	 */
	private int page;
	/**
	 * 1 while this screen is in front, 0 once a child activity has been started for a result; pay
	 * broadcasts are only handled while it is 1.
	 */
	private int pageIsrunning = 1;
	private View mAbout;
	private ArrayList<View> mPageViews;
	private HttpAboutLoginView mHttpAboutLoginView;
	private PayUtil mPayUtil;
	private PromptView mPromptView;
	PopupWindow aboutWindow;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With null data nothing runs, not even the super call; RESULT_OK brings back an updated
		// user and question list, while RESULT_CANCELED only reloads the saved money.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				page = 0;
				mUserInfo = (UserInfo) data.getSerializableExtra("info");
				mAnswerList.clear();

				mAnswerList = null;
				mAnswerList = data.getParcelableArrayListExtra("list");
				// The user's current question number is used as an index into the returned list;
				// for example "3" with five questions selects index 3, but "3" with three
				// questions sets the current question to null, which shows the out-of-questions
				// text.
				int qusetionNum = Integer.parseInt(mUserInfo
						.getCrruentQuestionNum());
				if (qusetionNum < mAnswerList.size()) {
					mUserInfo.setCrruentQuestion((HashMap<String, String>) mAnswerList
							.get(qusetionNum).getQuestionContent());
				} else {
					mUserInfo.setCrruentQuestion(null);
				}
				// Lets competition items be tapped again after returning.
				tag = true;
				refreshPage(true, false);
			}
			if (resultCode == RESULT_CANCELED) {
				page = 1;
				// Only a non-empty saved money string triggers a redraw on this path.
				String m = MainApp.preference.getSettings("money", "");
				if (!m.equals("") && mUserInfo != null) {
					mUserInfo.setMoney(m);
					refreshPage(true, true);
				}
			}
			pageIsrunning = 1;
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/*
	 * 
	 * 返回本类的引用 解决对本类中非静态方法的引用
	 */
	public static LoginActivity getInstance() {
		// Returns null until onCreate has run.
		return loginActivity;
	}

	// 音乐服务
	public void startMusicService() {
		Intent service = new Intent(LoginActivity.this, MusicService.class);
		service.putExtra("opt", MusicService.START_MUSIC);
		startService(service);
	}

	public void stopMusicService() {
		Intent service = new Intent(LoginActivity.this, MusicService.class);
		stopService(service);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the music service to pause rather than stopping it; onResume sends the restart
		// option and onDestroy stops the service.
		Intent service = new Intent(LoginActivity.this, MusicService.class);
		service.putExtra("opt", MusicService.PAUSE_MUSIC);
		startService(service);
		System.gc();
	}

	@Override
	protected void onDestroy() {
		stopMusicService();
		sp.release();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the empty catch lets onDestroy continue to super in that case.
		try {
			Intent intent = new Intent(this, TimerService.class);
			stopService(intent);
			unRegisterBoradcastReceiver();
		} catch (IllegalArgumentException e) {

		}
		System.gc();
		super.onDestroy();
	}

	public void chongshi() {
		// Shows the waiting popup before the retry request so the user sees progress; this is
		// called by onRestart and by the retry button of the network dialog.
		waitting();

		mHttpAboutLoginView.chongshi();

	}

	@Override
	protected void onResume() {
		Intent service = new Intent(LoginActivity.this, MusicService.class);
		service.putExtra("opt", MusicService.RESTART_MUSIC);
		startService(service);
		// Re-enables the recharge button, which onClick disables while the shop popup is open.
		mRecharge.setClickable(true);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// On return from another activity, retries through chongshi, reopens the list gate and
		// start button, and requests fresh competition info.
		chongshi();
		tag = true;
		mStart_a.setClickable(true);
		mHttpAboutLoginView.getIndexInfoAboutCompete();
		super.onRestart();
	}

	/**
	 * 
	 * @param r
	 *            是否刷新页面内容
	 */
	private void refreshPage(boolean r, Boolean closeWaitting) {
		// Any tracked dialog is dismissed first. With r false only the diamond counter is redrawn,
		// which is how handlePay updates money; closeWaitting decides whether the waiting popup is
		// closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (r) {
			showQuestionContent();
			mUserName.setText(mUserInfo.getName());
			switch (page) {
			case 0:
				// A rank of "0" shows the no_1 string; any other value, such as "12", becomes
				// "你前面有12人" (12 people ahead of you).
				if (mUserInfo.getAnswerRank().trim().equals("0")) {
					mAnswerRank.setText(R.string.no_1);
				} else {
					mAnswerRank.setText("你前面有" + mUserInfo.getAnswerRank()
							+ "人");
				}
				break;
			case 1:
				// The online count is read from the first competition entry, so an empty or
				// missing list leaves the previous text in place.
				if (mList != null && !mList.isEmpty() && mList.get(0)!=null) {
					mAnswerRank.setText("在线的有"+mList.get(0).getCompeterNumber()+"人");
				}
				break;
			}
			HeartNumber.showHreat(hreatList,
					mUserInfo.getHeartNum());

			// onActivityResult passes false here, so a waiting popup shown before the answer
			// screen opened stays up after this redraw.
			if (mWatting != null && mWatting.isShowing() && closeWaitting) {
				mWatting.dismiss();
				mWatting = null;

			}
		}
		// Runs whether or not r is set, so the diamonds are always redrawn from mUserInfo.
		mDiamondNumber.showDaimon(diamondList, mUserInfo.getMoney());
	}

	private void showQuestionContent() {

		// The question map carries "type" and "content". Type "txt" shows the content as indented
		// text and clears the image. Any other type treats content as an image source for the
		// async loader and clears the text.
		HashMap<String, String> map = mUserInfo.getCrruentQuestion();
		if (map != null) {
			// 判断题目类型
			if (map.get("type").equals("txt")) {
				mAnswerTxT.setText("\t\t"+map.get("content"));
				
				mImgQuestion.setImageBitmap(null);
			} else {
				mAsyncImageLoader.loadBitmap(mImgQuestion, map.get("content"));
				mAnswerTxT.setText("");
			}
			// The title number is the answered count plus one; for example answerNum "4" gives
			// "第5题" (question 5). A non-numeric value throws NumberFormatException.
			mAnswerNum.setText("第"+(Integer.parseInt(mUserInfo.getAnswerNum())+1)+"题");
		} else {
			// A null map means no question is left, so a message with the user's name and a "厉害"
			// title are shown instead.
			mAnswerTxT
					.setText("\t\t"+mUserInfo.getName()+",好厉害啊。"+ "服务器目前没题了，请耐心等待！");
			mAnswerNum.setText("厉害");
			mImgQuestion.setImageBitmap(null);
		}

	}

	public void waitting() {
		// Replaces any visible waiting popup rather than stacking a second one.
		if (mWatting != null && mWatting.isShowing()) {
			mWatting.dismiss();
			mWatting = null;
		}
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.view_waitting, null);
		// Fills the screen at 0,0 and is not focusable, anchored on a freshly inflated copy of the
		// activity layout.
		mWatting = new PopupWindow(popupWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mWatting.setFocusable(false);
		mWatting.setOutsideTouchable(true);
		mWatting.showAtLocation(
				mInflater.inflate(R.layout.activity_login, null),
				Gravity.NO_GRAVITY, 0, 0);
	}

	private void initHreatsAndDiamond() {
		// Must run after initView because it reads mAnswerPage. Afterwards mAnswerPage is nulled,
		// so this can only run once; the page itself stays alive in mPageViews.
		diamondList[0] = (ImageView) findViewById(R.id.d_0);
		diamondList[1] = (ImageView) findViewById(R.id.d_1);
		diamondList[2] = (ImageView) findViewById(R.id.d_2);
		diamondList[3] = (ImageView) findViewById(R.id.d_3);
		diamondList[4] = (ImageView) findViewById(R.id.d_4);
		diamondList[5] = (ImageView) findViewById(R.id.d_5);
		// Hearts are filled in reverse id order: slot 0 is index_heart4 and slot 4 is
		// index_heart0.
		hreatList[0] = (ImageView) mAnswerPage.findViewById(R.id.index_heart4);
		hreatList[1] = (ImageView) mAnswerPage.findViewById(R.id.index_heart3);
		hreatList[2] = (ImageView) mAnswerPage.findViewById(R.id.index_heart2);
		hreatList[3] = (ImageView) mAnswerPage.findViewById(R.id.index_heart1);
		hreatList[4] = (ImageView) mAnswerPage.findViewById(R.id.index_heart0);
		mAnswerPage = null;

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		// Starting lists and user come from the extras "AnswerList", "List" and "UserInfo".
		mAnswerList = intent.getParcelableArrayListExtra("AnswerList");
		mList = intent.getParcelableArrayListExtra("List");

		mUserInfo = (UserInfo) intent.getSerializableExtra("UserInfo");

		// Receivers are registered before any request is sent, including getVersion below, so
		// their broadcast replies are not missed.
		registerBoradcastReceiver();
		mAsyncImageLoader = new AsyncImageLoader(this);
		loginActivity = this;
		mPromptView=new PromptView(this);
		mHttpAboutLoginView=new HttpAboutLoginView(this);
		mDiamondNumber = new DiamondNumber();
		// initView has to come before setViewListener and initHreatsAndDiamond, because both use
		// the views it creates.
		initView();
		setViewListener();
		// 初始化支付SDK
		SDKApi.init(this, 1, PayUtil.APP_ID);
		SDKApi.preGettingData(this, PayUtil.APP_ID);
		mPayUtil = new PayUtil(this);
		initHreatsAndDiamond();
		// 开启音乐服务
		startMusicService();
		// 获取版本号
		mHttpAboutLoginView.getVersion();
		
		// The competition adapter is only attached when the starting list has entries; otherwise
		// the list page stays empty.
		if (mList != null && !mList.isEmpty()) {
			mCompeteInfoadapter = new CompeteInfoadapter(this, mList,getHeight());
			mListView.setAdapter(mCompeteInfoadapter);
		}
		// 启动定时器
		Intent serverIntent = new Intent(this, TimerService.class);
		// Option 0x04 is the same value that mBroadcastReceiver handles as case 4.
		serverIntent.putExtra("opt", 0x04);
		startService(serverIntent);
		
		refreshPage(true, true);
	}

	private void initView() {
		// Sizes and TYPEFACE used below are inherited fields, not declared in this class.
		mInflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mViewPager = (ViewPager) findViewById(R.id.myviewpager);
		mRecharge = findViewById(R.id.main_diamond);
		mAnswerRank = (TextView) findViewById(R.id.prompt);
		mAnswerRank.setTextSize(youTextSize);
		mAnswerRank.setTypeface(TYPEFACE);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserName.setTextSize(contentTextSize - 3);
		mUserName.setTypeface(TYPEFACE);
		// 滚动ViewPager 小圆点
		indicatorViewGroup = (ViewGroup) findViewById(R.id.indicator);
		// 装载资源
		mPageViews = new ArrayList<View>();
		View competePage = mInflater.inflate(R.layout.compete_view, null);
		mListView = (ListView) competePage.findViewById(R.id.list_name);
		mAnswerPage = mInflater.inflate(R.layout.activity_index_answer, null);
		mAnswerTxT = (TextView) mAnswerPage.findViewById(R.id.answer_question_txt);
		mAnswerTxT.setTextSize(contentTextSize);
		mAnswerTxT.setTypeface(TYPEFACE);
		mImgQuestion = (ImageView) mAnswerPage.findViewById(R.id.answer_question_img);
		mAnswerNum = (TextView) mAnswerPage.findViewById(R.id.answer_title);
		mAnswerNum.setTypeface(TYPEFACE);
		mAnswerNum.setTextSize(contentTextSize);
		mAbout = mAnswerPage.findViewById(R.id.about_btn);
		mStart_a = mAnswerPage.findViewById(R.id.answer_start);
		// The answer page is added first and the competition page second, matching page values 0
		// and 1 and the two indicator dots.
		mPageViews.add(mAnswerPage);
		mPageViews.add(competePage);
		// 小圆点
		mImageViews = new ImageView[mPageViews.size()];
		mImageViews[0] = new ImageView(this);
		mImageViews[0].setBackgroundResource(R.drawable.page_0);
		mImageViews[1] = new ImageView(this);
		mImageViews[1].setBackgroundResource(R.drawable.page_1);

		indicatorViewGroup.addView(mImageViews[0]);
		indicatorViewGroup.addView(mImageViews[1]);
		mViewPager.setAdapter(new MainPagerAdapter(mPageViews));
		mViewPager.setOnPageChangeListener(this);
		// Two streams on the system audio stream; music is the id of the click sound played by
		// every sp.play call.
		sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.button, 1);
		
		touxiang=(ImageView) findViewById(R.id.zuoxiajiao_img);
		getTouxiang();
	}

	private void getTouxiang() {
		// The avatar resource id is kept in the preference "id_tou", where 0 means none has been
		// chosen yet.
		int value=MainApp.preference.getSettings("id_tou", 0);
		if (value==0) {
			Random random=new Random();
			// nextInt(11) returns 0 to 10 and the loop rejects 0, so the result lies in 1 to 10.
			int i=random.nextInt(11);
			
			while (i==0) {
				i=random.nextInt(11);
			}
			// Looks up the drawable field by name through reflection; for example i=7 reads
			// R.drawable.head7. Its id is saved so later launches show the same avatar.
			String name = "head" + i;
	        Class<R.drawable> myCls = R.drawable.class;
	        Field myField;
			try {
				 myField = myCls.getDeclaredField(name);
				 value = myField.getInt(null);
				 MainApp.preference.setSettings("id_tou", value);
				 touxiang.setImageResource(value);
			} catch (Exception e) {e.printStackTrace();}
		}else {  
			touxiang.setImageResource(value);
		}
	}


	private void setViewListener() {
		mStart_a.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

	}

	public void handleResponse(Intent resposne, final int requestTag) {
		// Dispatches server replies that arrive on the content broadcast, keyed by request_tag.
		// Each case reads its payload from an extra named after its tag, and unknown tags are
		// ignored.
		switch (requestTag) {
		// 跳转比赛介绍
		case 1:
			// Title, state and image are taken from the tapped list entry and copied onto the
			// detail object read from extra "1", so the intro screen receives them together.
			String title = mCompeteInfo.getTitle();
			int State = mCompeteInfo.getState();
			String image = mCompeteInfo.getCompeteImage();
			mCompeteInfo = resposne.getParcelableExtra("1");
			Intent intent = new Intent(this, IntroduceCompeteActivity.class);
			mCompeteInfo.setTitle(title);
			mCompeteInfo.setState(State);
			mCompeteInfo.setCompeteImage(image);
			intent.putExtra("info", mCompeteInfo);

			startActivityForResult(intent, 1);
			// Marks this screen as not in front, so pay broadcasts are ignored until
			// onActivityResult sets it back to 1.
			pageIsrunning = 0;

			break;
		// 获取题目列表
		case 2:
			// The old question list is dropped and the first new question becomes current; an
			// empty or missing list leaves the previous current question in place.
			if (mAnswerList != null) {
				mAnswerList.clear();
				mAnswerList = null;
			}
			mAnswerList = resposne.getParcelableArrayListExtra("2");
			if (mAnswerList != null && !mAnswerList.isEmpty()) {
				mUserInfo.setCrruentQuestion((HashMap<String, String>) mAnswerList.get(0).getQuestionContent());
			}
			refreshPage(true, true);
			break;

		// 首页所有信息<answerNun,Question>
		case 4:
			mUserInfo = null;
			mUserInfo = (UserInfo) resposne.getSerializableExtra("4");
			// Money and heart values are saved to preferences; "money" is what onActivityResult
			// reloads after a cancelled child activity.
			MainApp.preference.setSettings("no", mUserInfo.getMoney_no());
			MainApp.preference.setSettings("yse", mUserInfo.getMoney_yes());
			MainApp.preference.setSettings("no_result",mUserInfo.getMoney_no_result());
			MainApp.preference.setSettings("money", mUserInfo.getMoney());
			MainApp.preference.setSettings("hreatnum", mUserInfo.getHeartNum());
			// Uses the answered count from the new user info to ask for the matching questions.
			mHttpAboutLoginView.loadQuestionAboutAnswer(mUserInfo.getAnswerNum(), null);
			break;
		// 取得钻石
		case 9:
			String sumDiamond = resposne.getStringExtra("9");
			// A reply of "10203" is met with the out-of-diamonds prompt and hearts set to "0", and
			// "10000" with the server-busy prompt. Both re-enable the start button.
			if (sumDiamond.equals("10203")) {
				mWatting.dismiss();
				mWatting = null;
				mPromptView.showAlertDailog("钻石不够了,请充值!");
				mStart_a.setClickable(true);
				mUserInfo.setHeartNum("0");
			} else {
				if (sumDiamond.equals("10000")) {
					mWatting.dismiss();
					mWatting = null;
					mPromptView.showAlertDailog("服务器忙，稍后再试!");
					mStart_a.setClickable(true);
				} else {
					// Any other reply is taken as the new diamond total; hearts go up by one, for
					// example "0" to "1", and the answer screen opens only if a question list and
					// current question exist.
					mUserInfo.setMoney(sumDiamond);
					String s = mUserInfo.getHeartNum();
					mUserInfo.setHeartNum((Integer.parseInt(s) + 1) + "");
					Intent intents = new Intent(this, AnswerActivity.class);
					if (mAnswerList != null && !mAnswerList.isEmpty()
							&& mUserInfo.getCrruentQuestion() != null) {
						intents.putParcelableArrayListExtra("list", mAnswerList);
						intents.putExtra("user", mUserInfo);
						startActivityForResult(intents, 1);
						pageIsrunning = 0;
					} else {
						mWatting.dismiss();
						mWatting = null;
						mPromptView.showAlertDailog("服务器没题了，这个可以是真的!");
						mStart_a.setClickable(true);
					}

				}
			}
			break;
			
		case 10:
			mHttpAboutLoginView.getIndexInfoAboutAnswer();
			break;
		//版本更新
		case 19:
			 String version=resposne.getStringExtra("19");
			 // The trimmed version string is inserted into the download path before UpdateManager
			 // checks for a newer version.
			 UpdateManager updateManager=new UpdateManager(this, "http://203.0.113.1/sta9v"+version.trim()+".apk", getPackageName(),
					 version);
			 updateManager.checkNewVersion();
			
			break;
		default:
			break;
		}

	}

	private void showAboutView() {
		// The about button stays disabled from onClick until the back button here re-enables it,
		// which prevents a second popup.
		View popupWindow = LayoutInflater.from(LoginActivity.this).inflate(R.layout.view_about, null);
		TextView infoTextView = (TextView) popupWindow.findViewById(R.id.content_info);
		TextView wel_infoTextView = (TextView) popupWindow.findViewById(R.id.welcome_info);
		infoTextView.setTypeface(TYPEFACE);
		infoTextView.setTextSize(netTextSize);
		wel_infoTextView.setTextSize(netTextSize);
		wel_infoTextView.setTypeface(TYPEFACE);
		aboutWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		aboutWindow.setContentView(popupWindow);
		popupWindow.findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aboutWindow.dismiss();
				mAbout.setClickable(true);
				aboutWindow = null;
				System.gc();
				sp.play(music, getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
				
			}
			
		});
		aboutWindow.setOutsideTouchable(true);
		aboutWindow.showAtLocation(mInflater.inflate(R.layout.activity_login, null), Gravity.NO_GRAVITY, 0, 0);
		
	}

	private void showDaimonView() {
		// Shop item taps are routed to this activity's onClick; the exit button closes the popup
		// and re-enables the recharge button.
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.view_shop, null);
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
		daimonWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		daimonWindow.setContentView(popupWindow);
		popupWindow.findViewById(R.id.eixt_shop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						daimonWindow.dismiss();
						mRecharge.setClickable(true);
						daimonWindow = null;
						sp.play(music, getVolumnRatio(), getVolumnRatio(), 0,
								0, 1);
					}
				});
		daimonWindow.setOutsideTouchable(true);
		daimonWindow.showAtLocation(
				mInflater.inflate(R.layout.activity_login, null),
				Gravity.NO_GRAVITY, 0, 0);

	}

	// 第一次判断是否是第一次出现的 网络点
	private void showNetAboutView() {
		View popupWindow = LayoutInflater.from(LoginActivity.this).inflate(
				R.layout.view_index, null);
		netAboutWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		WebView webView = (WebView) popupWindow.findViewById(R.id.index);
		webView.loadUrl("http://203.0.113.1/hn04/issue.html");
		ImageView iButton = (ImageView) popupWindow.findViewById(R.id.out_web);
		iButton.setOnClickListener(this);
		netAboutWindow.setOutsideTouchable(true);
		netAboutWindow.showAtLocation(
				mInflater.inflate(R.layout.activity_login, null),
				Gravity.NO_GRAVITY, 0, 0);
	}

	private void showDuihuanView() {
		// Not cancelable, so it closes only through its two buttons. Confirm asks the server to
		// exchange diamonds for a try and shows the waiting popup; cancel re-enables the start
		// button.
		mDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle("提示")
				.setMessage("\t\t\t\t亲，你的挑战次数已经用完了，用10颗砖石兑换吧！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHttpAboutLoginView.answerNumberUp();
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
						mStart_a.setClickable(true);
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and stores its time; a second press within 2000 ms
		// finishes the activity. For example, presses at 10000 and 11500 ms are 1500 apart, so the
		// screen closes. Because firstTime starts at 0, the first press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果两次按键时间间隔大于2000毫秒，则不退出
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再次点击，退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;

			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Buttons that open popups or start requests disable themselves first, so repeated taps
		// cannot open a second window.
		switch (v.getId()) {
		case R.id.about_btn:
			mAbout.setClickable(false);
			sp.play(music, getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
			showAboutView();
			break;
		case R.id.answer_start:
			mStart_a.setClickable(false);
			sp.play(music, getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
			// Starting needs a question list; hearts equal to "0" lead to the exchange dialog
			// instead of the answer screen.
			if (mAnswerList != null && !mAnswerList.isEmpty()) {
				if (mUserInfo.getHeartNum().equals("0")) {
					showDuihuanView();
				} else {
					waitting();
					Intent intent = new Intent(this, AnswerActivity.class);
					intent.putParcelableArrayListExtra("list", mAnswerList);
					intent.putExtra("user", mUserInfo);
					startActivityForResult(intent, 1);
					pageIsrunning = 0;
				}
			} else {
				mPromptView.showAlertDailog("服务器没题了，这个可以是真的");
				mStart_a.setClickable(true);
			}
			break;
		case R.id.main_diamond:
			mRecharge.setClickable(false);
			showDaimonView();
			sp.play(music, getVolumnRatio(), getVolumnRatio(), 0, 0, 1);

			break;
		// Each shop item closes the shop and starts a payment with its ware id. The result is
		// handled by handlePay when a content broadcast without request_tag arrives.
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
		case R.id.out_web:
			// If no competitions have arrived yet, the waiting popup is shown as the web notice
			// closes.
			if (mList == null || mList.size() == 0) {
				waitting();
			}
			if (netAboutWindow != null && netAboutWindow.isShowing()) {
				netAboutWindow.dismiss();
				netAboutWindow = null;
			}

			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		// arg2 is the tapped position in mList. State 0 shows a not-started prompt; any other
		// state closes the gate and requests that competition's detail.
		sp.play(music, getVolumnRatio(), getVolumnRatio(), 0, 0, 1);
		if (tag) {
			mCompeteInfo = mList.get(arg2);
			if (mCompeteInfo.getState() != 0) {
				tag = !tag;
				waitting();
				mHttpAboutLoginView.loadCompeteInfo(mCompeteInfo.getId());
			}else {

				mPromptView.showAlertDailog("还未开始，敬请期待。。。");
			}

		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Updates page and the rank text in the same way as refreshPage, then gives page_0 to the
		// selected dot and page_1 to the other.
		switch (arg0) {
		case 0:
			page = 0;
			if (mUserInfo.getAnswerRank().trim().equals("0")) {
				mAnswerRank.setText("你是第一名哟！");
			} else {
				mAnswerRank.setText("你前面有" + mUserInfo.getAnswerRank() + "人");
			}
			break;
		case 1:
			page = 1;
			if (mList!=null&&!mList.isEmpty())
			if (mList.get(0)!=null) {
				mAnswerRank.setText("在线的有" + mList.get(0).getCompeterNumber() + "人");
			}
			break;
		
		}
		// 改变点的状态
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == arg0) {
				mImageViews[i].setBackgroundResource(R.drawable.page_0);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.page_1);
			}
		}

	}

	private void initDialog() {

		// Not cancelable. "设置" closes the waiting popup and opens system settings, and "重试"
		// retries through chongshi; both clear mDialog so a later init failure can open it again.
		mDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle("网络状况不佳").setMessage("重新选择网络")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mWatting != null && mWatting.isShowing()) {
							mWatting.dismiss();
							mWatting = null;
						}
						Intent intentToNetwork = new Intent("android.settings.SETTINGS");
						startActivity(intentToNetwork);
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}

					}
				}).setNeutralButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						chongshi();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				}).show();

	}

	@SuppressLint("SimpleDateFormat")
	public String getHyphenDate() {
		// Today's date as yyyy-MM-dd in the default time zone; compared with the saved "time"
		// preference, so the web notice appears once per day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			String action = intent.getAction();
			// Handles broadcasts with ACTION_NAME. With opt 4, the first such event of a day shows
			// the web notice; later ones show the waiting popup while no competition list exists.
			// Other opt values are ignored.
			if (action.equals(ACTION_NAME)) {

				if (intent.hasExtra("opt")) {
					int opt = intent.getIntExtra("opt", 0x03);
					switch (opt) {
					case 4:
						// 判断是否与系统时间不同 是--》关于 否--》 点
						String nowTme = getHyphenDate();
						String tme = MainApp.preference.getSettings("time", "");
						if (!nowTme.equals(tme)) {
							MainApp.preference.setSettings("time", nowTme);
							showNetAboutView();
						} else {
							if (mList==null) {
								waitting();
							}
						}
						break;
					default:
						break;

					}
				} else {
					// Without opt, an "init" value of false opens the network dialog, unless a
					// dialog is already tracked in mDialog.
					if (intent.hasExtra("init")) {
						if (!intent.getBooleanExtra("init", false)) {
							if (mDialog == null) {
								initDialog();
							}
						}

					}
				}
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver_Content = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			// The default tag 20 is never used because hasExtra is checked first. For pay results,
			// the defaults 3 and 11 match no case in handlePay, so missing extras change nothing.
			if (intent.hasExtra("request_tag")) {
				int requestTag = intent.getIntExtra("request_tag", 20);
				handleResponse(intent, requestTag);
			} else {
				if (pageIsrunning == 1) {
					// 充值的处理
					int Pay_Result = intent.getIntExtra("result", 3);
					int wares_id = intent.getIntExtra("id", 11);
					handlePay(Pay_Result, wares_id);

				}
			}
		}

	};

	private void handlePay(int Pay_Result, int wares_id) {
		// Result 0 adds diamonds by ware id: 1 adds 20, 2 adds 110, 3 adds 240, 4 adds 800 and 5
		// adds 2000. For example, money "35" with ware 2 becomes "145". Result 2 only shows a
		// failure prompt, and other results are ignored.
		switch (Pay_Result) {
		case 0:
			int sumMoney = Integer.parseInt(mUserInfo.getMoney());
			mPromptView.showAlertDailog("充值成功");
			
			switch (wares_id) {
			case 1:
				mUserInfo.setMoney((sumMoney + 20) + "");
				
				break;
			case 2:
				mUserInfo.setMoney((sumMoney + 110) + "");
				
				break;
			case 3:
				mUserInfo.setMoney((sumMoney + 240) + "");
				
				break;
			case 4:
				mUserInfo.setMoney((sumMoney + 800) + "");
				
				break;
			case 5:
				mUserInfo.setMoney((sumMoney + 2000) + "");
				break;

			default:
				break;
			}
			// r is false, so only the diamond counter is redrawn and the question page is left as
			// it is.
			refreshPage(false, true);
			break;
		case 2: {
			mPromptView.showAlertDailog("充值失败");
		}
			break;

		}
	}

	private void registerBoradcastReceiver() {
		// Two filters: the content action for server and pay replies, and ACTION_NAME for timer
		// and init events. Both receivers are unregistered in onDestroy.
		IntentFilter myIntentFilter_content = new IntentFilter();
		myIntentFilter_content.addAction("com.bramevia.sta9.content");
		// 注册广播
		registerReceiver(mBroadcastReceiver_Content, myIntentFilter_content);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	private void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver_Content);

	}

	/**
	 * Set when the instance is constructed, so it already holds its value by the time onCreate
	 * registers the filter.
	 */
	private String ACTION_NAME = "com.fih.sta9.init";
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0.
	 */
	private long firstTime;
}
