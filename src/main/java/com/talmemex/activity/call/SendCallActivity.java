/*
 * Places an outgoing SIP voice call and shows its progress until the call ends. initView reads the
 * callee from the intent. If the screen was opened from CallComingActivity, it only starts the
 * talk timer; otherwise it checks the login state, logs in on request, and then enters
 * initSipCall. initSipCall re-registers and retries on mHandler before dialing. Once dialing
 * starts, Linphone state callbacks in onCallStateChanged drive the status text, the timeout
 * watchdog, the 50 s push countdown, the DTMF gate and the delayed finish. refresh handles server
 * replies: what 13 for a push request and what 24 for a callee lookup.
 */
package com.talmemex.activity.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.logic.UserLoginListener;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.PhoneUtils;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.MyToast;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.logic.LoginController;
import com.talmemex.bean.Task;
import com.talmemex.service.CalllogService;
import com.talmemex.service.sip.SipCallServiceImpl;
import com.talmemex.utils.CallLightController;
import com.talmemex.view.MyNewDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.util.SipCallService;
import org.linphone.util.SipRegisterService;

/**
 * 发起呼叫页面
 */
public class SendCallActivity extends MyBaseActivty implements View.OnClickListener, LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
	private static final String TAG = SendCallActivity.class.getName();
	/**
	 * Set in onResume and cleared only in onDestroy, so it stays true while the screen is paused.
	 */
	public static boolean isForeground = false; // 是否前台更新UI
	private EditText edt_input; // 输入框
	private Handler mHandler;
	private TextView callState;// 呼叫状态
	private TextView callName;// 呼叫名字
	private Chronometer chronometer;// 界面计时器
	private int mode;
	// 显示键盘布局
	private ViewFlipper viewFlipper;
	private ImageButton ibtn_menu_keyboard; // 显示键盘按钮
	private ImageButton ibtn_menu_quite; // 开启、关闭静音按钮
	private ImageButton ibtn_hangup; // 挂断按钮
	private ImageButton ibtn_menu_handfree; // 开启、关闭扬声器按钮
	private TextView tv_hide; // 隐藏键盘按钮

	private PhoneUtils phoneUtils; // 判断号码工具类

	private boolean isMute = false; // 是否开启静音模式
	private boolean isSpeaker = false; // 是否开启扬声器模式

	/**
	 * Counts registration attempts made by initSipCall; the value 0 forces a registration before
	 * the first dial, and above 3 the call is abandoned.
	 */
	private int currentCallRetryTime = 0; // 重复呼叫次数
	/**
	 * Set once Linphone reports StreamsRunning and never cleared; it gates sendDtmfKey.
	 */
	private boolean streamsRunning = false; // 通话中才允许发送dtmf

	private ImageView num0;
	private ImageView num1;
	private ImageView num2;
	private ImageView num3;
	private ImageView num4;
	private ImageView num5;
	private ImageView num6;
	private ImageView num7;
	private ImageView num8;
	private ImageView num9;
	private ImageView numjing;
	private ImageView numxing;
	private String phoneNumber;
	private String phoneName;
	private String fromPage;
	private String callTime;
	/**
	 * Dial prefix from the "start" extra, put in front of the number in makeVoiceCall; it stays
	 * empty when the extra is absent.
	 */
	private String start = "";
	/**
	 * Watchdog seconds; it only grows and is never reset, so repeated OutgoingProgress events
	 * share one budget.
	 */
	private int timeoutTicks = 0;
	private boolean calleeReached = false;
	/**
	 * "push" after a Temporarily Unavailable or Request Timeout error, which stops the
	 * CallReleased branch from scheduling its own finish.
	 */
	private String lastState = "";
	String language;
	String countrycode = "";
	String username;
	String unencryptedpsw;
	String password;
	String callee;
	private SharedPreferenceUtil preferenceUtil;
	private int isPush = 0;
	private CallLightController mCallLightController;
	/**
	 * Used only for timeoutWatchdog; it is separate from mHandler, so
	 * mHandler.removeCallbacksAndMessages in the hang-up path does not stop the watchdog.
	 */
	Handler handler = new Handler();
	/**
	 * Self-reposting one-second tick started by OutgoingProgress: the first tick runs 1 s after
	 * that state and the 51st tick (about 51 s) hangs up if the callee was never reached.
	 */
	Runnable timeoutWatchdog = new Runnable() {
		@Override
		public void run() {
			timeoutTicks++;
			Logger.i("计时", timeoutTicks + "");
			// calleeReached becomes true only on OutgoingRinging or OutgoingEarlyMedia. After that,
			// the watchdog keeps ticking until a state change removes it.
			if (timeoutTicks > 50 && !calleeReached) {
				SipCallService.hangupCurrentCall();
				// 提示网络太差
				MyToast calldaToast = new MyToast();
				calldaToast.showToast(getApplicationContext(),R.string.callout_timeout);
				// The watchdog stops by not re-posting; this removal only clears a stray queued
				// copy.
				handler.removeCallbacks(timeoutWatchdog);
				Logger.v(TAG,"超时，自动挂断");
				delayFinishActivity();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 锁屏时显示并保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout is set before super.onCreate, and the light controller registered here is
		// released in onDestroy.
		setContentView(R.layout.activity_sendcall);
		mCallLightController = new CallLightController(this);
		mCallLightController.registerLightController();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The listener added in onResume is removed only here, so call state updates keep arriving
		// while the screen is paused. Pending retries, the watchdog and the push timer end with the
		// screen.
		LinphoneManager.removeListener(this);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		handler.removeCallbacks(timeoutWatchdog);
		if (mRegisterCountDownTimer != null) {
			mRegisterCountDownTimer.cancel();
		}
		mCallLightController.releaseLightController();
		isForeground = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LinphoneManager.addListener(this);
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving runs on every pause, not only at the end of the call.
		saveCallLog();
		super.onPause();
	}

	@Override
	public void initView() {
		// Country code of the current locale, for example "CN" for a zh_CN locale, not a language
		// code.
		Locale locale = getResources().getConfiguration().locale;
		language = locale.getCountry();
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("callnum"); // 被叫号码
		phoneName = intent.getStringExtra("callname"); // 被叫名字
		// Reading the extra only when present keeps start at "" rather than null, so the dial
		// string never begins with "null".
		if (intent.getStringExtra("start") != null) {
			start = intent.getStringExtra("start"); // 号码前缀
		}
		phoneUtils = new PhoneUtils();
		try {
			fromPage = intent.getStringExtra("fromPage");
		} catch (Exception e) {
		}
		Logger.i("SendCallActivity", "phoneNumber:" + phoneNumber
				+ "\nphoneName:" + phoneName);
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_calling);
		ibtn_menu_keyboard = (ImageButton) findViewById(R.id.ibtn_call_keyboard);
		ibtn_menu_quite = (ImageButton) findViewById(R.id.ibtn_quite);
		ibtn_hangup = (ImageButton) findViewById(R.id.ibtn_handup);
		ibtn_menu_handfree = (ImageButton) findViewById(R.id.ibtn_hands_free);
		tv_hide = (TextView) findViewById(R.id.tv_hide);
		edt_input = (EditText) findViewById(R.id.edt_calling_input);
		callState = (TextView) findViewById(R.id.tv_call_state);
		callName = (TextView) findViewById(R.id.tv_calling_name);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		callName.setText(phoneName);
		// Falls back to showing the number when no name was passed or the name is empty.
		if (phoneName == null || "".equals(phoneName)) {
			callName.setText(phoneNumber);
		}
		// 键盘的参数定义和赋值

		num0 = (ImageView) findViewById(R.id.ibtn_num_zero);
		num1 = (ImageView) findViewById(R.id.ibtn_num_one);
		num2 = (ImageView) findViewById(R.id.ibtn_num_two);
		num3 = (ImageView) findViewById(R.id.ibtn_num_three);
		num4 = (ImageView) findViewById(R.id.ibtn_num_four);
		num5 = (ImageView) findViewById(R.id.ibtn_num_five);
		num6 = (ImageView) findViewById(R.id.ibtn_num_six);
		num7 = (ImageView) findViewById(R.id.ibtn_num_seven);
		num8 = (ImageView) findViewById(R.id.ibtn_num_eight);
		num9 = (ImageView) findViewById(R.id.ibtn_num_nine);
		numxing = (ImageView) findViewById(R.id.ibtn_num_xin);
		numjing = (ImageView) findViewById(R.id.ibtn_num_jin);

		num0.setOnClickListener(this);
		num1.setOnClickListener(this);
		num2.setOnClickListener(this);
		num3.setOnClickListener(this);
		num4.setOnClickListener(this);
		num5.setOnClickListener(this);
		num6.setOnClickListener(this);
		num7.setOnClickListener(this);
		num8.setOnClickListener(this);
		num9.setOnClickListener(this);
		numjing.setOnClickListener(this);
		numxing.setOnClickListener(this);
		ibtn_menu_keyboard.setOnClickListener(this);
		ibtn_menu_quite.setOnClickListener(this);
		ibtn_menu_handfree.setOnClickListener(this);
		tv_hide.setOnClickListener(this);
		ibtn_hangup.setOnClickListener(this);
		// mHandler must exist before the branches below, because initSipCall and
		// delayFinishActivity post to it and delayFinishActivity finishes at once while it is
		// null.
		mHandler = new Handler();
		// Coming from the incoming-call screen means the call is already connected: only the talk
		// timer starts, with no login check and no dialing.
		if ("CallComingActivity".equals(fromPage)) {
			callState.setText(R.string.call_speaking);
			chronometer.setVisibility(View.VISIBLE);
			chronometer.setFormat("%s");
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
		} else {
			countrycode = MyFrameworkParams.getInstance().getCountryCode();
			username = MyFrameworkParams.getInstance().getUsername();
			password = MyFrameworkParams.getInstance().getPassword();
			preferenceUtil = SharedPreferenceUtil.getInstance(this);
			unencryptedpsw = preferenceUtil.getString("pd_key");
			// When logged out, the user confirms a background login (doInsideLogin) or cancels,
			// which closes the screen after 3 s.
			if (!LoginController.getInstance().getUserLoginState()) {
				final MyNewDialog myNewDialog = new MyNewDialog(this,getString(R.string.dialog_title),getString(R.string.login_tip),
						getString(R.string.sure),getString(R.string.cancel));
				myNewDialog.show();
				myNewDialog.setClicklistener(new MyNewDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						myNewDialog.dismiss();
						doInsideLogin();// 如果当前后台没有登录就执行登录
					}

					@Override
					public void doCancel() {
						myNewDialog.dismiss();
						delayFinishActivity();
					}
				});
			} else {
				initSipCall();
			}
		}

	}

	@Override
	public void refresh(Object... param) {
		// Error codes in arg1 are checked before what, so -200 (timeout) or -300 (unknown host)
		// shows a toast whatever the request was.
		Message msg = (Message) param[0];
		if (msg.arg1 == -200) {
			MyToast calldaToast = new MyToast();
			calldaToast.showToast(getApplicationContext(), R.string.net_timeout);
		} else if (msg.arg1 == -300) {
			MyToast calldaToast = new MyToast();
			calldaToast.showToast(getApplicationContext(), R.string.unknow_host);
		}else if (msg.what == 13){
			if(msg.arg1==200){
			try{
				String result = (String) msg.obj;
				Logger.v(TAG, result);
				// Replies have the form "code|text". A reply with no '|' leaves content with one
				// element, and reading content[1] then throws into the catch below.
				String[] content = result.split("\\|");
				if("0".equals(content[0])){
					Logger.v("呼叫push返回值：", result+"");
					// Duration and interval are both 50 s, so onFinish fires 50 s later unless
					// ringing, streams running or call end cancels the timer first.
					mRegisterCountDownTimer = new RegisterCountDownTimer(
							50000, 50000);
					mRegisterCountDownTimer.start();
				}else{
					callState.setText(content[1]);
					MyToast calldaToast = new MyToast();
					calldaToast.showToast(getApplicationContext(), content[1]);
				}
			}catch (Exception e) {
				MyToast calldaToast = new MyToast();
				calldaToast.showToast(getApplicationContext(), R.string.sin_hqsjsb);
				e.printStackTrace();
			}
			}else {
				MyToast calldaToast = new MyToast();
				calldaToast.showToast(getApplicationContext(), R.string.sin_hqsjsb);
			}
		}else if(msg.what == 24){
			if(msg.arg1==200){
				try {
					String result = (String) msg.obj;
					Logger.v(TAG, result);
					String[] content = result.split("\\|");
					// In the lookup reply, content[0] "0" means the lookup worked and content[1]
					// holds the callee status, e.g. "0|1" dials through initSipCall and "0|-2"
					// shows not found and closes; "1|text" shows the server text and closes.
					if("0".equals(content[0])){
						if ("1".equals(content[1])) {
							initSipCall();
						}else if ("-1".equals(content[1])||"2".equals(content[1])){
							//未响应或忙等
							mHandler.postDelayed(new Runnable() {
								public void run() {
								}
							}, 1000);
						}else if ("0".equals(content[1])){
							//不是移护用户
							callState.setText(R.string.not_mb_user);
							delayFinishActivity();
						}else if ("-2".equals(content[1])){
							//未找到
							callState.setText(R.string.not_found);
							delayFinishActivity();
						}
						
					}else if("1".equals(content[0])){
						callState.setText(content[1]);
						delayFinishActivity();
					}
				} catch (Exception e) {
					MyToast calldaToast = new MyToast();
					calldaToast.showToast(getApplicationContext(), R.string.sin_hqsjsb);
				}
			}else {
				callState.setText(R.string.not_found);
				delayFinishActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_quite: // 点击禁音按钮
			// Equivalent to isMute = !isMute; the same toggle is used for the speaker below.
			isMute = !isMute ? true : false;
			setMute();
			break;
		case R.id.ibtn_call_keyboard:
			Logger.i("显示键盘", "显示键盘");
			// The flipper swaps the menu for the keypad; tv_hide goes back with showPrevious.
			viewFlipper.showNext();
			tv_hide.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtn_hands_free: // 点击扬声器按钮
			isSpeaker = !isSpeaker ? true : false;
			setHandsFree();
			break;
		case R.id.ibtn_handup: // 点击挂断按钮
			// Hanging up finishes immediately, without the 3 s delay used for other endings, and
			// drops any registration retry still pending, so nothing is dialed afterwards.
			mHandler.removeCallbacksAndMessages(null);
			SipCallService.hangupCurrentCall();
			finish();
			break;
		case R.id.tv_hide:
			viewFlipper.showPrevious();
			tv_hide.setVisibility(View.INVISIBLE);
			break;
		case R.id.ibtn_num_one: // 数字键盘事件
			sendDtmfKey('1');
			break;
		case R.id.ibtn_num_two:
			sendDtmfKey('2');
			break;
		case R.id.ibtn_num_three:
			sendDtmfKey('3');
			break;
		case R.id.ibtn_num_four:
			sendDtmfKey('4');
			break;
		case R.id.ibtn_num_five:
			sendDtmfKey('5');
			break;
		case R.id.ibtn_num_six:
			sendDtmfKey('6');
			break;
		case R.id.ibtn_num_seven:
			sendDtmfKey('7');
			break;
		case R.id.ibtn_num_eight:
			sendDtmfKey('8');
			break;
		case R.id.ibtn_num_nine:
			sendDtmfKey('9');
			break;
		case R.id.ibtn_num_xin:
			sendDtmfKey('*');
			break;
		case R.id.ibtn_num_zero:
			sendDtmfKey('0');
			break;
		case R.id.ibtn_num_jin:
			sendDtmfKey('#');
			break;
		}
	}

	/**
	 * 数字键盘按钮 功能实现
	 */
	private void sendDtmfKey(char number) {
		// streamsRunning is set only once media streams run. Before that, key presses are ignored:
		// nothing is echoed, sent or played.
		if (streamsRunning) {
			// Each digit is echoed in the input box, sent in-band to the far end and played
			// locally as a tone.
			edt_input.append(String.valueOf(number));
			SipCallService.sendDTMF(number);
			SipCallServiceImpl.playDTMFToneAutoStop(number);
		}
	}

	/**
	 * 设置扬声器
	 */
	private void setHandsFree() {
		// The engine is switched first, then the icon is set to match the new state.
		SipCallService.setSpeaker(isSpeaker);
		if (isSpeaker) {
			ibtn_menu_handfree.setImageResource(R.drawable.menu_handsup_on);
		} else {
			ibtn_menu_handfree.setImageResource(R.drawable.menu_handsfree);
		}
	}

	/**
	 * 设置静音
	 */
	private void setMute() {
		// The icon is updated before the engine mute, the reverse of setHandsFree; both read the
		// already toggled flag.
		if (isMute) {
			ibtn_menu_quite.setImageResource(R.drawable.menu_quite_on);
		} else {
			ibtn_menu_quite.setImageResource(R.drawable.menu_quite);
		}
		SipCallServiceImpl.setMute(isMute);
	}

	private void initSipCall() {
		// 呼叫
		if (MyFrameworkParams.getInstance().isSipServiceRegistered()
				&& currentCallRetryTime != 0) {// 但是前提是 需要注册成功
			try {
				Logger.i("sendcallActivity", "注册正常，进行直拨呼叫-->name=" + phoneName);
				// A '+' becomes the "00" international prefix, e.g. start "" and "+44123" give
				// "0044123".
				SipCallService.getInstance().makeVoiceCall(start + phoneNumber.replace("+", "00"), phoneName);
			} catch (Exception e) {
				callState.setText(R.string.call_end);
				MyToast calldaToast = new MyToast();
				calldaToast.showToast(getApplicationContext(), R.string.sipcall_illegal);
				delayFinishActivity();
			}
		} else {
			Logger.i("send call", "打电话先注册");
			// Registers with the SIP server on port "5070" and user "86" + username; with no
			// stored password it only refreshes the existing registration. The counter increases
			// even when registration throws.
			Runnable reRegisterRunnable = new Runnable() {
				public void run() {
					try {
						SipRegisterService sipRegisterService = SipRegisterService.getInstance();
						if (!TextUtils.isEmpty(unencryptedpsw)) {
							sipRegisterService.initAccountInfo(MyFrameworkParams.getInstance().getSipServerIP(),
									"5070", "86" + username, unencryptedpsw);
							Logger.v("执行SIP呼叫", MyFrameworkParams.getInstance().getSipServerIP());
						}
						sipRegisterService.refreshRegister();// 刷新注册
					} catch (Exception e) {
						e.printStackTrace();
					}
					currentCallRetryTime++;
				}
			};
			// Both runnables go to the same main-thread handler, so the registration runs and
			// bumps the counter before initSipCall is retried 500 ms later. Counter values 0 to 3
			// allow four passes, and a fifth unregistered pass ends the call.
			if (mHandler != null) {
				if (currentCallRetryTime > 3) {
					callState.setText(R.string.call_end);
					delayFinishActivity();
					MyToast calldaToast = new MyToast();
					calldaToast.showToast(getApplicationContext(), R.string.sipcall_unavailable);
				} else {
					mHandler.post(reRegisterRunnable);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							initSipCall();
						}
					}, 500);
				}
			}
		}
	}

	/**
	 * 延迟销毁当前activity
	 */
	private void delayFinishActivity() {
		// Before initView creates mHandler, the screen closes immediately; afterwards the 3 s
		// delay leaves the final status readable.
		if (mHandler == null) {
			finish();
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 3000);
		}
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state,
			final String message) {
		// UI changes below are posted to mHandler, which initView creates on the main thread.
		// Every state change stops the timeout watchdog; OutgoingProgress (the call is on its way)
		// starts it.
		Logger.i("state", "----" + state.toString() + "---->" + message);
		// Removing first keeps exactly one watchdog chain alive, even when OutgoingProgress
		// arrives more than once.
		handler.removeCallbacks(timeoutWatchdog);
		if (LinphoneCall.State.OutgoingProgress == state) {
			handler.postDelayed(timeoutWatchdog, 1000);
		}
		if (LinphoneCall.State.Error == state) {
			mHandler.post(new Runnable() {
				public void run() {
					Logger.i("呼叫", message);
					// Only these SIP reason phrases change the text. Other Error messages leave
					// the status unchanged and do not schedule a finish here.
					if ("Call declined".equals(message)) {
						callState.setText(R.string.call_declined);
					} else if ("Not Found".equals(message)) {
						callState.setText(R.string.not_found);
					} else if ("Busy Here".equals(message)) {
						callState.setText(R.string.busy_here);
					}else if ("Temporarily Unavailable".equals(message)) {
					    // Clearing the registered flag makes the next initSipCall re-register
					    // before dialing.
					    MyFrameworkParams.getInstance().setSipServiceRegistered(false);
						Logger.v("呼叫结果", "Temporarily Unavailable----->push");
						lastState = "push";
					    callState.setText(R.string.temporarily_unavailable);
					    delayFinishActivity();
					}else if ("Request Timeout".equals(message)) {
						Logger.v("呼叫结果", "Request Timeout----->push");
						lastState = "push";
        				callState.setText(R.string.callback_timeout);
					    delayFinishActivity();
					}
				}
			});
		} else if (LinphoneCall.State.OutgoingRinging == state
				|| LinphoneCall.State.OutgoingEarlyMedia == state) {
			handler.removeCallbacks(timeoutWatchdog);
			// Ringing, streams running and call end all cancel the 50 s push countdown so its
			// onFinish cannot override the status.
			if (mRegisterCountDownTimer != null) {
				mRegisterCountDownTimer.cancel();
				mRegisterCountDownTimer = null;
			}
			mHandler.post(new Runnable() {
				public void run() {
					callState.setText(R.string.outgoingearlymedia);
					Logger.i("呼叫", "对方振铃");
				}
			});
			// Set after the UI post is queued; the watchdog was removed just above, so a queued
			// tick sees true at the latest when it next runs.
			calleeReached = true;
		} else if (LinphoneCall.State.CallEnd == state) {
			// call ended
			handler.removeCallbacks(timeoutWatchdog);
			if (mRegisterCountDownTimer != null) {
				mRegisterCountDownTimer.cancel();
				mRegisterCountDownTimer = null;
			}
			mHandler.post(new Runnable() {
				public void run() {
					if ("Call declined".equals(message)) {
						callState.setText(R.string.call_declined_);
					} else {
						callState.setText(R.string.call_end);
					}
					try {
						chronometer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.i("呼叫", message + "");
				}
			});
			// Finishes after 3 s independently of the status update posted above; CallReleased may
			// schedule a further finish.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 3000);
		} else if (LinphoneCall.State.StreamsRunning == state) {
			// 开始计时
			streamsRunning = true;
			handler.removeCallbacks(timeoutWatchdog);
			if (mRegisterCountDownTimer != null) {
				mRegisterCountDownTimer.cancel();
				mRegisterCountDownTimer = null;
			}
			mHandler.post(new Runnable() {
				public void run() {
					chronometer.setVisibility(View.VISIBLE);
					chronometer.setFormat("%s");
					// The timer base is the moment streams started, so the display counts talk
					// time rather than ringing time.
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					callState.setText(R.string.call_speaking);
					Logger.i("呼叫", "通话中");
				}
			});
		} else if (LinphoneCall.State.CallReleased == state) {
			// call ended
			handler.removeCallbacks(timeoutWatchdog);
			if (mRegisterCountDownTimer != null) {
				// Unlike the branches above, the reference is kept after cancel; only onDestroy
				// uses it again.
				mRegisterCountDownTimer.cancel();
			}
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// The push errors already scheduled their own finish through
					// delayFinishActivity, so this branch only skips a second one.
					if (!"push".equals(lastState)) {
						finish();
					}
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen closes only through hang-up or one of the automatic
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽回退键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 从本地获取登录信息并执行后台登录
	 */
	protected void doInsideLogin() {
		Task task = new Task(1);
		Map<String, Object> taskParams = new HashMap<String, Object>();
		// The username comes from preferences at login time, while the password is the unencrypted
		// copy read in initView, so this path relies on initView's non-incoming branch having run.
		username = preferenceUtil.getString("username");
		taskParams.put("username", username);
		taskParams.put("password", unencryptedpsw);
		// The task holds the username, password and login type "0".
		taskParams.put("loginType", "0");
		task.setTaskParams(taskParams);
		LoginController.getInstance().setInsideLogin(true);
		LoginController.getInstance().userLogin(this, task,
				new UserLoginListener() {
					@Override
					public void serverLoginFailed(String errorInfo) {
						MyToast mToast = new MyToast();
						mToast.showToast(SendCallActivity.this, errorInfo);
						delayFinishActivity();
					}

					@Override
					public void loginSuccess(String[] resultInfo) {
						// Saves the login result and then dials; initSipCall still performs its
						// own registration pass first.
						LoginController.parseLoginSuccessResult(
								SendCallActivity.this, username, unencryptedpsw,
								countrycode, resultInfo);
						// 登录成功后发起呼叫
						initSipCall();
					}

					@Override
					public void localLoginFailed(UserLoginErrorMsg errorMsg) {
						LoginController.parseLocalLoginFaildInfo(
								SendCallActivity.this, errorMsg);
						delayFinishActivity();
					}
				});
	}
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private RegisterCountDownTimer mRegisterCountDownTimer;

	class RegisterCountDownTimer extends CountDownTimer {
		public RegisterCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Formats the remaining time on each tick, but the result is not shown; the status only
		 * changes in onFinish.
		 */
		@SuppressLint("SimpleDateFormat")
		public void onTick(long millisUntilFinished) {
			Date date = new Date(millisUntilFinished);
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
			sdf.format(date);
		}

		public void onFinish() {
			// Shows a fixed message that no one is answering yet and to try again later, then
			// closes after 3 s.
			callState.setText("暂时无人接听，请稍后再拨");
			delayFinishActivity();
		}
	}

	/**
	 * 保存信息到会话当中
	 * @param body
	 */
	private void saveMessage(String body) {
		// Builds a local text message with a random UUID as its id, addressed to phoneNumber +
		// "-yihu" and tagged with is_voice_call, then stores it in the Easemob conversation
		// without sending it.
		String msgid = UUID.randomUUID().toString();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(body);
		// 设置接收人
		message.setReceipt(phoneNumber + "-yihu");
		message.setAttribute("toUserNick", phoneName);
		message.setAttribute("is_voice_call", true);
		message.addBody(txtBody);
		message.setMsgId(msgid);
		EMChatManager.getInstance().saveMessage(message, false);
	}
	/**
	 * 保存通话记录
	 */
	private void saveCallLog(){
		Logger.i(TAG, "saveCallLog");
		// Reads the soft call log entry from CalllogService. A null result does nothing, and only
		// incoming or outgoing entries get a duration label built from their formatted duration.
		CallLogBean calllogBean = CalllogService
				.querySoftCalllog(SendCallActivity.this);
		if (calllogBean != null) {
			switch (calllogBean.getCallLogType()) {
			case CallLogBean.CALLLOG_TYPE_INCOMING:
			case CallLogBean.CALLLOG_TYPE_OUTGOING:
				String durationInfo = "通话时长：" + calllogBean.getFormatedCallLogDuration();
				break;
			default:
				break;
			}
		}
	}
}
