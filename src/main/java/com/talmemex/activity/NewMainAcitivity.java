/*
 * Main screen with four fragment pages in a ViewPager, kept in step with a row of radio buttons. A
 * tab_flag extra can arrive in the launch intent, in a new intent or in a local broadcast; each of
 * these goes through handleTabFlag, which switches to the keyboard page and can hand it a number
 * and a name. The broadcast receiver is registered in initView and unregistered in onDestroy. The
 * automatic login goes through the shared LoginController and reuses the login page's task
 * builder.
 */
package com.talmemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.logic.UserLoginListener;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.fragment.AllLogFragment;
import com.talmemex.activity.fragment.ContactFragment;
import com.talmemex.activity.fragment.KeyBoardFragment;
import com.talmemex.activity.fragment.MyMoreInfoFragment;
import com.talmemex.activity.logic.LoginActivity;
import com.talmemex.activity.logic.LoginController;
import com.talmemex.service.MainService;

/**
 * 主界面：通话记录、联系人、拨号键盘、我 四个标签页。
 * 收到 tab_flag（NewContactDetailActivity 的 int 2，或通话记录页本地广播的 "boardFragment"）时切到拨号键盘，
 * call 为 true 时把 callee、calleeName 交给键盘。
 * 注册后进入（isLogin 为 false）时，用保存的号码和密码登录。
 */
public class NewMainAcitivity extends MyBaseActivty implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = NewMainAcitivity.class.getCanonicalName();

	/** 通话记录页发出的切到键盘的本地广播 */
	public static final String KEYBOARD_MESSAGE_RECEIVED_ACTION = "com.callda.KEYBOARD_MESSAGE_RECEIVED_ACTION";

	/** 键盘页的位置 */
	private static final int KEYBOARD_PAGE = 2;

	/** 键盘有待填入的号码，键盘页显示时取走 */
	public static boolean isCall = false;

	/** 账号在别处登录 */
	public boolean isConflict = false;

	/** 账号已被移除 */
	private boolean isCurrentAccountRemoved = false;

	private ViewPager mViewPager;
	private RadioButton[] tabs;
	private Fragment[] fragments;
	/**
	 * Held apart from the fragments array so handleTabFlag can pass call data to it and refresh it
	 * directly.
	 */
	private KeyBoardFragment keyBoardFragment;

	private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i(TAG, "keyboard message received");
			// Local broadcasts are delivered on the main thread, so the pager can be switched
			// here.
			handleTabFlag(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved flags are read before super.onCreate, so they are already set when initView
		// runs.
		setContentView(R.layout.new_mainactivity);
		if (savedInstanceState != null) {
			isConflict = savedInstanceState.getBoolean("isConflict", false);
			isCurrentAccountRemoved = savedInstanceState.getBoolean("account_removed", false);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		startService(new Intent(this, MainService.class));
		// 未经启动页进入时，在这里读入手机通讯录
		if (MyFrameworkParams.getInstance().getContactBeans() == null) {
			new QueryContacts(null).loadContact(this);
		}

		keyBoardFragment = new KeyBoardFragment();
		fragments = new Fragment[] { new AllLogFragment(), new ContactFragment(), keyBoardFragment,
				new MyMoreInfoFragment() };
		tabs = new RadioButton[] { (RadioButton) findViewById(R.id.rb_calllog),
				(RadioButton) findViewById(R.id.rb_contact), (RadioButton) findViewById(R.id.rb_keyboard),
				(RadioButton) findViewById(R.id.rb_more) };
		for (RadioButton tab : tabs) {
			tab.setOnClickListener(this);
		}

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// For four pages the limit is 3, which keeps every page alive off screen.
		mViewPager.setOffscreenPageLimit(fragments.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the pre-built instances, so index i of fragments matches index i of
				// tabs.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		mViewPager.setOnPageChangeListener(this);

		LocalBroadcastManager.getInstance(this).registerReceiver(keyboardReceiver,
				new IntentFilter(KEYBOARD_MESSAGE_RECEIVED_ACTION));

		// Handles a keyboard request in the launch intent. Later requests arrive through
		// onNewIntent or the broadcast.
		handleTabFlag(getIntent());
		// The default is true, so only an explicit false triggers the automatic login.
		if (!getIntent().getBooleanExtra("isLogin", true)) {
			login();
		}
	}

	/**
	 * 同登录页：Task 1（username、password、loginType），由 LoginController 先取密钥再登录
	 */
	private void login() {
		final SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(this);
		final String username = preferenceUtil.getString("username");
		// The saved number and password are read from the username and pd_key preference keys.
		final String password = preferenceUtil.getString("pd_key");
		LoginController.getInstance().setInsideLogin(true);
		LoginController.getInstance().setUserLoginState(false);
		LoginController.getInstance().userLogin(this, LoginActivity.loginTask(username, password), new UserLoginListener() {
			@Override
			public void loginSuccess(String[] resultInfo) {
				LoginController.parseLoginSuccessResult(NewMainAcitivity.this, username, password,
						preferenceUtil.getString("countryCode"), resultInfo);
			}

			@Override
			public void serverLoginFailed(String errorInfo) {
				new MyToast().showToast(getApplicationContext(), errorInfo);
			}

			@Override
			public void localLoginFailed(UserLoginErrorMsg errorMsg) {
				LoginController.parseLocalLoginFaildInfo(NewMainAcitivity.this, errorMsg);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the latest one.
		setIntent(intent);
		handleTabFlag(intent);
	}

	/**
	 * tab_flag 为 2 或 "boardFragment" 时切到键盘；call 为 true 时带上号码和名字
	 */
	private void handleTabFlag(Intent intent) {
		Bundle extras = intent.getExtras();
		// tab_flag can be an Integer or a String, so it is read untyped. A missing extras bundle
		// counts as no flag.
		Object tabFlag = extras == null ? null : extras.get("tab_flag");
		// Integer.valueOf(2).equals matches only an Integer 2, not a Long or the string "2". An
		// int extra 2 or the string boardFragment continues; any other value returns.
		if (!Integer.valueOf(KEYBOARD_PAGE).equals(tabFlag) && !"boardFragment".equals(tabFlag)) {
			return;
		}
		if (intent.getBooleanExtra("call", false)) {
			String callee = intent.getStringExtra("callee");
			// A missing callee becomes an empty string. The name is passed as it is and may be
			// null.
			keyBoardFragment.setCallNum(callee == null ? "" : callee);
			keyBoardFragment.setCalleename(intent.getStringExtra("calleeName"));
			isCall = true;
		}
		// Setting the current item to the page already shown fires no page change. The visibility
		// hint is set again here so the fragment picks up the number.
		if (mViewPager.getCurrentItem() == KEYBOARD_PAGE) {
			// 已在键盘页，翻页不会再通知键盘，直接让它取号码
			keyBoardFragment.setUserVisibleHint(true);
		} else {
			mViewPager.setCurrentItem(KEYBOARD_PAGE);
		}
	}

	@Override
	public void onClick(View v) {
		// Tab index equals page index, so the position of the clicked button selects the page.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radio buttons in step when the page changes by swipe as well as by tap.
		tabs[position].setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void refresh(Object... params) {
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(keyboardReceiver);
		super.onDestroy();
	}

	/**
	 * 重新启动应用：关闭所有页面，回到启动页
	 * 
	 * @param context
	 */
	public static void restartApplication(Context context) {
		// Finishes the tracked activities first. NEW_TASK with CLEAR_TASK then starts the start
		// screen as the only activity in a fresh task, and NEW_TASK also lets a non-activity
		// context start it.
		ActivityUtil.finishAllActivity();
		Intent intent = new Intent(context, GuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
