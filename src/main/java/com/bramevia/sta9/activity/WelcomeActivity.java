/*
 * Runs the splash screen and the startup request chain before handing off to LoginActivity.
 * onCreate starts a login through HttpAboutLoginView. handleResponse routes each reply on the
 * content action by request tag; it stores the result and sends the next request, collecting user
 * info, the competition list and the answer list. When the answers arrive, a returning user goes
 * straight to LoginActivity, while a first launch first shows five auto-advancing guide images. A
 * separate init broadcast that reports failure opens a retry dialog.
 */
package com.bramevia.sta9.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bramevia.sta9.R;
import com.bramevia.sta9.adapters.SplashPagerAdapter;
import com.bramevia.sta9.task.HttpAboutLoginView;
import com.bramevia.sta9.util.CompeteInfo;
import com.bramevia.sta9.util.QuestionInfo;
import com.bramevia.sta9.util.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener {

	private HttpAboutLoginView mHttpAboutLoginView;
	private UserInfo mUserInfo;
	private Dialog mDialog;
	private ArrayList<QuestionInfo> mAnswerList;
	private ArrayList<CompeteInfo> mList;
	private ViewPager mViewPager;
	/**
	 * This is true only on the launch that first stores the shut setting, and it chooses between
	 * the guide pages and going straight on.
	 */
	private boolean fisrt;
	/**
	 * Guide pages step1 to step5, filled only on first launch.
	 */
	ArrayList<ImageView> images = new ArrayList<ImageView>();

	// 获取内容 回调广播
	private String ACTION_NAME = "com.fih.sta9.init";
	private BroadcastReceiver mBroadcastReceiver_Content = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies without request_tag are ignored; tags with no case in handleResponse fall
			// through to default.
			if (intent.hasExtra("request_tag")) {
				int requestTag = intent.getIntExtra(
						"request_tag", 20);
				handleResponse(intent, requestTag);
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A false init value means startup failed. The mDialog == null check keeps a second
			// failure from stacking another dialog on an open one.
			if (intent.hasExtra("init")) {
				boolean b = intent.getBooleanExtra("init", false);
				if (!b && mDialog == null)
					initDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		initView();
		registerBoradcastReceiver();
		mHttpAboutLoginView = new HttpAboutLoginView(this);
		mHttpAboutLoginView.login();
	}

	/**
	 * 处理返回事件
	 */
	public void handleResponse(Intent resposne, int requestTag) {
		// Each case reacts to one reply. Tag 0 leads to signIn, 5 to the competition request, 10
		// stores the competitions and asks for answers, 4 stores user info and requests a
		// question, and 2 ends the chain.
		switch (requestTag) {
		// 登陆
		case 0:
			// 签到
			mHttpAboutLoginView.signIn();
			break;
		// 竞赛 答题信息
		case 5:
			// 首页i--竞赛数据
			mHttpAboutLoginView.getIndexInfoAboutCompete();
			break;
		// 首页i--竞赛数据
		case 10:
			mList = resposne.getParcelableArrayListExtra(requestTag + "");
			mHttpAboutLoginView.getIndexInfoAboutAnswer();
			break;
		// 首页i--答题信息
		case 2:
			// When the list is non-empty, this case needs mUserInfo already set by a tag 4 reply,
			// because the first question's content is saved into it.
			if (mAnswerList != null) {
				mAnswerList.clear();
				mAnswerList = null;
			}
			mAnswerList = resposne.getParcelableArrayListExtra(requestTag + "");
			// 保存
			if (mAnswerList != null && !mAnswerList.isEmpty()) {
				mUserInfo.setCrruentQuestion((HashMap<String, String>) mAnswerList.get(0)
						.getQuestionContent());
			}
			// A returning user leaves at once. On first launch the guide pager is shown and the
			// first auto-advance is scheduled 4000 ms later.
			if (!fisrt) {
				goLoginActivity();
			} else {
				mViewPager.setAdapter(new SplashPagerAdapter(images));
				mViewPager.setOnPageChangeListener(this);
				mViewPager.setVisibility(View.VISIBLE);
				handler.postDelayed(task, 4000);
			}

			break;
		// 首次登陆--个人信息
		case 4:
			// The user's balances are cached in preferences under no, yse, no_result, money and
			// hreatnum; IntroduceCompeteActivity later reads and lowers money.
			mUserInfo = (UserInfo) resposne.getSerializableExtra(requestTag
					+ "");
			MainApp.preference
					.setSettings("no", mUserInfo.getMoney_no());
			MainApp.preference
					.setSettings("yse", mUserInfo.getMoney_yes());
			MainApp.preference.setSettings("no_result",
					mUserInfo.getMoney_no_result());
			MainApp.preference.setSettings("money", mUserInfo.getMoney());
			MainApp.preference.setSettings("hreatnum",
					mUserInfo.getHeartNum());
			// 读取问题 取第一题
			mHttpAboutLoginView.loadQuestionAboutAnswer(mUserInfo.getAnswerNum(), null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen, for example from the system settings opened by the failure
		// dialog, retries startup.
		chongshi();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	Handler handler = new Handler();
	/**
	 * Advances one page every 4000 ms until index 4, the last of five pages; the run after that
	 * opens LoginActivity. From page 0 that is four moves plus a fifth run, about 20 s. It reads
	 * the current item on every run, so manual swipes shift where the schedule is.
	 */
	private final Runnable task = new Runnable() {
		public void run() {
			int i = mViewPager.getCurrentItem();
			if (i < 4) {
				mViewPager.setCurrentItem(++i, true);
				handler.postDelayed(this, 4000);
			} else {
				goLoginActivity();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending page task so it cannot call goLoginActivity or touch the pager after
		// destruction.
		handler.removeCallbacks(task);
		unRegisterBoradcastReceiver();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Index 4 is the last guide page.
		if (arg0 == 4) {
			mViewPager.setFocusable(false);
		}
	}

	public void initView() {
		// The shut setting reads 0 until the first launch stores 1, so the guide and the shortcut
		// happen once unless preferences are cleared.
		boolean isFirstLauche = MainApp.preference.getSettings(
				"shut", 0) == 0;
		if (isFirstLauche) {

			MainApp.preference.setSettings("shut", 1);
			createShortcut();
			fisrt = true;
			mViewPager = (ViewPager) findViewById(R.id.index_vp_spish);

			for (int i = 1; i < 6; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.MATCH_PARENT));
				ApplicationInfo appinfo = getApplicationInfo();
				String name = "step" + i;
				name = name.trim();
				// Looks up step1 to step5 by name among the drawables, giving five pages at
				// indexes 0 to 4.
				int resId = getResources().getIdentifier(name, "drawable",
						appinfo.packageName);
				imageView.setImageResource(resId);
				images.add(imageView);
			}
		} else {
			fisrt = false;
		}
	}

	public void goLoginActivity() {
		// 取消Dialog和清理
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		Intent intent = new Intent();
		// Passes everything the chain collected; any value not yet received is sent as null.
		intent.putParcelableArrayListExtra("AnswerList", mAnswerList);
		intent.putExtra("UserInfo", mUserInfo);
		intent.putParcelableArrayListExtra("List", mList);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}

	/**
	 * 取消广播接受者
	 */
	private void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver_Content);
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 注册广播接受者
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter_content = new IntentFilter();
		myIntentFilter_content.addAction("com.bramevia.sta9.content");
		registerReceiver(mBroadcastReceiver_Content, myIntentFilter_content);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void initDialog() {
		// The dialog cannot be cancelled. Settings opens the system settings, and the retry then
		// happens in onRestart on return; Retry calls chongshi directly. Both clear mDialog so a
		// later failure can show the dialog again.
		mDialog = new AlertDialog.Builder(this)

				.setCancelable(false).setTitle("网络状况不佳")
				.setMessage("重新选择网络")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentToNetwork = new Intent(
								Settings.ACTION_SETTINGS);
						startActivity(intentToNetwork);
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				})
				.setNeutralButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						chongshi();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				}).show();
	}

	/**
	 * 重试
	 */
	public void chongshi() {
		mHttpAboutLoginView.chongshi();

	}

	/**
	 * 创建快捷方式
	 */
	private void createShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// The launch intent targets this activity by package plus local class name, with MAIN and
		// LAUNCHER, so tapping the shortcut starts the app here.
		ComponentName comp = new ComponentName(getPackageName(),
				getPackageName() + "." + getLocalClassName());
		Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		// 快捷点击事件
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				WelcomeActivity.this, R.drawable.icon_really);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);
	}

}
