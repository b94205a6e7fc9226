/*
 * Shows a voice-callback screen: it reads a name and number from the launching intent, stores them
 * in shared preferences, shows an optional custom background and looping sound, and asks a remote
 * HTTP service to place the call. A worker thread posts exactly one Message, and its what code
 * (200, -100, -200 or -1) is turned by a main-thread Handler into a status text. On success it
 * starts AutoAnswerService and logs the call; any other outcome shows an error and closes the
 * screen after two seconds, stopping the floating window. The hang-up button and back key close it
 * at once, and pausing stops the sound.
 */
package com.talmemex.activity.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.NetworkUtil;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.util.net.HttpUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.call.floatwindown.FloatWindowService;
import com.talmemex.activity.call.floatwindown.MyWindowManager;
import com.talmemex.service.CalllogService;
import com.talmemex.service.autoanswer.AutoAnswerService;
import com.talmemex.service.autoanswer.AutoAnswerUtil;
import com.talmemex.service.receiver.PhoneStateReceiver;
import com.talmemex.utils.BitmapHelp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 语音回拨
 * 
 */
public class CallbackDisplayActivity extends MyBaseActivty implements View.OnClickListener {

	/**
	 * Contact name from the "name" extra, shown in callName and used as the nick in saveMessage.
	 */
	private String phoneName;

	/**
	 * 联系人号码
	 */
	private String phoneNumber;

	/**
	 * 联系人
	 */
	private TextView callName;

	private TextView callState;

	private ImageButton ibtn_hangup;

	private CalllogService calllogService;

	private ViewFlipper vf_calling;
	private MediaPlayer mp;
	private SharedPreferenceUtil preferenceUtil;

	/**
	 * Static, so it is shared across instances; every path that unregisters it also sets it to
	 * null so a later check skips a second unregister.
	 */
	public static PhoneStateReceiver mPhoneStateReceiver;

	private BitmapUtils bitmapUtils;

	private BitmapDisplayConfig bigPicDisplayConfig;
	/** 触屏显示背景图 **/
	@ViewInject(R.id.iv_call_bg)
	private ImageView iv_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before loadBackground, because its ViewUtils.inject call
		// looks up iv_bg in this layout.
		setContentView(R.layout.activity_sendcall);
		loadBackground();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		// With no extras the bundle is null, the exception is caught here, and both fields stay
		// null.
		try {
			phoneName = bundle.getString("name");
			phoneNumber = bundle.getString("number");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.v("", "phoneName=" + phoneName + "\nphoneNumber=" + phoneNumber);

		preferenceUtil = SharedPreferenceUtil.getInstance(this);

		// Each launch overwrites the stored number and name and resets hasAcceptCall to false.
		SharedPreferenceUtil.getInstance(this).putString("calbackNum", phoneNumber, true);
		SharedPreferenceUtil.getInstance(this).putString("calbackName", phoneName, true);
		SharedPreferenceUtil.getInstance(this).putBoolean("hasAcceptCall", false, true);

		callState = (TextView) findViewById(R.id.tv_call_state);
		callName = (TextView) findViewById(R.id.tv_calling_name);

		Logger.v("imgUrl", "SDCARDPATH--->" + MyFrameworkParams.getInstance().getIvPath());

		callState.setTextColor(getResources().getColor(R.color.black));
		ibtn_hangup = (ImageButton) findViewById(R.id.ibtn_handup);
		vf_calling = (ViewFlipper) findViewById(R.id.vf_calling);
		vf_calling.setVisibility(View.INVISIBLE);
		callName.setTextColor(getResources().getColor(R.color.black));
		callName.setText(phoneName);

		calllogService = new CalllogService(this, null);
		iv_bg.setImageResource(R.drawable.callback);
		// callback() creates its Handler here on the UI thread, so status updates run on that
		// thread.
		callback();
		playSound();
		ibtn_hangup.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * 触屏显示背景图片
	 */
	private void loadBackground() {
		ViewUtils.inject(this);
		String imgUrl = MyFrameworkParams.getInstance().getIvPath();
		Logger.v("imgUrl", "SDCARDPATH--->" + MyFrameworkParams.getInstance().getIvPath());
		// A null or empty path falls back to the bundled drawable; otherwise the image is loaded
		// by xUtils.
		if (imgUrl == null || "".equals(imgUrl)) {
			iv_bg.setImageResource(R.drawable.callback);
		} else {
			if (bitmapUtils == null) {
				bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
			}
			bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 uses 2 bytes per pixel and the max size caps decoding at screen size, e.g. a
			// 1080x1920 screen costs about 4 MB instead of about 8 MB with ARGB_8888.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
			// Both overrides only defer to the default callback, which puts the loaded bitmap into
			// iv_bg.
			BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);

				}

				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config, from);

				};
			};
			bitmapUtils.display(iv_bg, imgUrl, bigPicDisplayConfig, callback);
		}
	}

	@SuppressLint("HandlerLeak")
	private void callback() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 200) {
					try {
						String result = (String) msg.obj;
						// The reply is split on "|": first field "0" means the call was placed,
						// anything else shows the second field and closes. A reply like "0|x"
						// succeeds; "5|text" shows "text"; a non-"0" reply with no pipe throws on
						// content[1] and is shown as a server error.
						String[] content = result.split("\\|");
						Logger.i(CallbackDisplayActivity.class.getSimpleName(), result);
						if ("0".equals(content[0])) {
							Intent intent = new Intent(CallbackDisplayActivity.this, AutoAnswerService.class);
							// Auto-answer is started only after the server accepts, and the
							// outgoing callback is recorded in the call log.
							startService(intent);
							calllogService.saveBackCallLog("", phoneNumber);
							callState.setText("号码已拨出，请接听...");
							callState.setTextColor(getResources().getColor(R.color.black));
						} else {
							callState.setText(content[1]);
							delayFinish();
						}
					} catch (Exception e) {
						Logger.e(CallbackDisplayActivity.class.getSimpleName(), e.toString());
						callState.setText(R.string.server_error);
						delayFinish();
					}
				} else if (msg.what == -100) {
					callState.setText(R.string.network_error);
					delayFinish();
				} else if (msg.what == -200) {
					callState.setText(R.string.callback_timeout);
					delayFinish();
				} else {
					callState.setText(R.string.unknownerror);
					delayFinish();
				}
			}

			// Waits 2000 ms so the status text stays readable, then stops the floating window
			// service, removes its big window and finishes.
			private void delayFinish() {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(CallbackDisplayActivity.this, FloatWindowService.class);
						stopService(intent);
						MyWindowManager.removeBigWindow(CallbackDisplayActivity.this);
						finish();
					}
				}, 2000);
			}
		};

		// The HTTP request runs off the main thread; only the Message crosses back to the Handler.
		new Thread() {
			public void run() {
				ActivityUtil activityUtil = new ActivityUtil();
				String lan = activityUtil.language(CallbackDisplayActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("loginName", MyFrameworkParams.getInstance().getUsername());
				params.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
				params.put("softType", "android");
				params.put("caller", MyFrameworkParams.getInstance().getUsername());
				params.put("callee", phoneNumber);
				params.put("lan", lan);
				// copy without the password, used only for logging
				Map<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("loginPwd");
				// The message is taken before the try so the finally block can always send it.
				Message msg = mHandler.obtainMessage();
				try {
					Logger.v("", "" + logParams);
					// Without a network no request is made and the handler gets -100.
					if (NetworkUtil.detect(getApplicationContext())) {
						Logger.i("send callback url:", "http://inter.callback-service.example/inter/call/callbacking.jsp" + logParams);
						String result = HttpUtils.getDataFromHttpPost("http://inter.callback-service.example/inter/call/callbacking.jsp", params);
						msg.what = 200;
						// Line breaks are stripped so the split fields and the "0" comparison are
						// not thrown off by trailing newlines.
						msg.obj = result.replace("\n", "").replace("\r", "");
					} else {
						msg.what = -100;
					}
				} catch (ConnectTimeoutException cte) {
					cte.printStackTrace();
					msg.what = -200;
					// A return inside catch still runs finally, so the handler receives one
					// message on every path; a null result also lands here through the catch below
					// as -1.
					return;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					return;
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Builds a text message addressed to phoneNumber + "-yihu" with a nick and an is_voice_call
	 * flag, gives it a random UUID id, and stores it locally through EMChatManager.
	 */
	private void saveMessage(String body) {
		String msgid = UUID.randomUUID().toString();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt(phoneNumber + "-yihu");

		message.setAttribute("toUserNick", phoneName);
		TextMessageBody txtBody = new TextMessageBody(body);

		message.setAttribute("is_voice_call", true);
		message.addBody(txtBody);
		message.setMsgId(msgid);

		EMChatManager.getInstance().saveMessage(message, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_handup:
			// Hanging up tears down the floating window and its service before closing, the same
			// steps delayFinish takes after a failure.
			MyWindowManager.removeBigWindow(this);
			Intent intent = new Intent(CallbackDisplayActivity.this, FloatWindowService.class);
			stopService(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 触屏背景音
	 */
	private void playSound() {
		String path = MyFrameworkParams.getInstance().getVideoPath();
		// With no sound path no player is created, mp stays null and stopMusic does nothing.
		if (path == null || "".equals(path)) {

		} else {
			try {
				mp = new MediaPlayer();
				Logger.i("", "----------->" + MyFrameworkParams.getInstance().getVideoPath());
				mp.setDataSource(MyFrameworkParams.getInstance().getVideoPath());
				mp.setLooping(true);
				// prepare blocks until the source is ready; any failure is only logged, leaving mp
				// possibly created but not started.
				mp.prepare();
				mp.start();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		// The sound stops whenever the screen is paused; it is not restarted on resume, since
		// playSound is only called from initView.
		stopMusic();
		super.onPause();
	}

	/**
	 * 关闭声音
	 * */
	private void stopMusic() {
		// stop throws on a player that never got prepared, so the catch still releases it and
		// clears the field.
		try {
			if (mp != null) {
				mp.stop();// 停止播放
				mp.release();// 释放自己
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 没准备好或出错的播放器停不了，也要释放
			mp.release();
			mp = null;
		}
	}

	/**
	 * Listens for phone state: ringing closes the screen and tries to auto-answer, idle
	 * unregisters the receiver, and after 38000 ms the receiver is unregistered and the screen
	 * closed regardless.
	 */
	private void startAnswer() {
		mPhoneStateReceiver = PhoneStateReceiver.getInstance(this);
		mPhoneStateReceiver.registerPhoneStateChangeListener(new PhoneStateReceiver.PhoneStateChangeListener() {
			@Override
			public void onPhoneStateChange(int currentPhoneState) {
				switch (currentPhoneState) {
				case PhoneStateReceiver.CALL_STATE_RINGING:
					// finish is both posted to this thread's queue and called directly below; a
					// second finish on a finishing activity has no further effect.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					AutoAnswerUtil.answerPhone(CallbackDisplayActivity.this, new AutoAnswerUtil.AutoAnswerListener() {

						@Override
						public void autoAnswerSuccess() {
						}

						@Override
						public void autoAnswerFailed() {
							// If auto-answer fails, the receiver is dropped so no more state
							// changes reach this listener.
							if (mPhoneStateReceiver != null) {
								try {
									mPhoneStateReceiver.unregisterReceiver();
									mPhoneStateReceiver = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
					finish();
					break;
				case PhoneStateReceiver.CALL_STATE_IDLE:
					if (mPhoneStateReceiver != null) {
						try {
							mPhoneStateReceiver.unregisterReceiver();
							mPhoneStateReceiver = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		});
		// Registration happens after the listener is set so the first state change already has a
		// listener.
		mPhoneStateReceiver.registerReceiver();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPhoneStateReceiver != null) {
					try {
						mPhoneStateReceiver.unregisterReceiver();
						mPhoneStateReceiver = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		}, 38000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is consumed; it drops the receiver before finishing, and every other
		// key returns false.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mPhoneStateReceiver != null) {
				try {
					mPhoneStateReceiver.unregisterReceiver();
					mPhoneStateReceiver = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
			handled = true;

		}
		return handled;
	}
}
