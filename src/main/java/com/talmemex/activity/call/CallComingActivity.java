/*
 * Shows an incoming SIP call screen that wakes the device and appears over the lock screen, with
 * the caller's name and number taken from the launching intent. The user can only leave it by
 * accepting or hanging up, because the back key is swallowed. Accepting answers the call through
 * SipCallService and opens SendCallActivity. Hanging up ends the current call and closes the
 * screen. While registered with LinphoneManager, the activity hears call-state changes and closes
 * itself shortly after the call ends; each pause also reads back the latest call log entry.
 */
package com.talmemex.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.util.Logger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.service.CalllogService;

import java.util.UUID;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreException;
import org.linphone.util.SipCallService;

/**
 * @ 用户来电界面
 *
 */
public class CallComingActivity extends MyBaseActivty implements View.OnClickListener,
		LinphoneSimpleListener.LinphoneOnCallStateChangedListener {

	private Handler mHandler;
	
	private String number;
	private String name;

	// 主要控件
	private TextView tv_name;
	private TextView tv_num;
	private ImageButton ibtn_accept;
	private ImageButton ibtn_hangup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_coming);
		// These flags wake the screen and show the window above the keyguard, so the call can be
		// answered without unlocking first.
		int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().addFlags(flags);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		this.tv_name = (TextView) findViewById(R.id.tv_income_name);
		this.tv_num = (TextView) findViewById(R.id.tv_income_num);
		this.ibtn_accept = (ImageButton) findViewById(R.id.ibtn_income_accept);
		this.ibtn_hangup = (ImageButton) findViewById(R.id.ibtn_income_hangup);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The launching intent must carry extras, or getString is called on null and throws; a
		// missing key yields null, which the logging below prints as "null" through the string
		// concatenation.
		this.number = bundle.getString("callnumber");
		this.name = bundle.getString("callname");
		
		this.tv_name.setText(name);
		this.tv_num.setText(number);
		
		Logger.v("number", number +"");
		Logger.v("name", name +"");

		// 按钮事件
		this.ibtn_accept.setOnClickListener(this);// 同意
		this.ibtn_hangup.setOnClickListener(this);// 挂断

		// The Handler is created here, before onResume registers the call-state listener, so it
		// already exists when the first callback posts to it.
		mHandler = new Handler();
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 挂断
		case R.id.ibtn_income_hangup:
			// 挂断当前通话
			SipCallService.hangupCurrentCall();
			// The screen closes right after the hang-up request, without waiting for the CallEnd
			// state to arrive.
			finish();
			break;
		case R.id.ibtn_income_accept:
			// SendCallActivity is started once the call is accepted. If accepting throws, the
			// error is only printed, and this screen finishes without opening it.
			Intent intent = new Intent();
			intent.setClass(this, SendCallActivity.class);
			intent.putExtra("callnum", number);
			intent.putExtra("callname", name);
			intent.putExtra("start", "");
			intent.putExtra("fromPage", "CallComingActivity");
			// 接听电话
			try {
				// startActivity sits inside the try after the accept, so a failed accept skips it
				// but still reaches finish below.
				SipCallService.acceptIncomingCall();
				startActivity(intent);
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallStateChanged(final LinphoneCall call,
			final LinphoneCall.State cstate, final String message) {
		// Only CallEnd and StreamsRunning are acted on. CallEnd, for example when the caller gives
		// up before an answer, posts finish with a 500 ms delay; StreamsRunning only logs.
		if (LinphoneCall.State.CallEnd == cstate) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Logger.i("呼叫", "通话结束.");
				}
			});
			/* 结束来电界面 */
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {	
					finish();
				}
			}, 500);
		}else if(LinphoneCall.State.StreamsRunning == cstate){
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Logger.i("呼叫", "通话中....");
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// The listener is added on every resume but removed only in onDestroy, so it keeps
		// receiving call states while the activity is paused.
		LinphoneManager.addListener(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// saveCallLog runs on every pause, including the one that follows accepting or hanging up.
		saveCallLog();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from starting, so
		// back neither finishes nor leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 忽略返回键 */
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		LinphoneManager.removeListener(this);
		super.onDestroy();
	}
	
	/**
	 * 保存消息记录
	 * @param content
	 */
	private void saveMessage(String content) {
		// Builds a text message addressed to the caller's number with "-yihu" appended, marks it
		// with is_voice_call set to true, gives it a random UUID id, and hands it to the chat
		// manager's saveMessage.
		String msgid = UUID.randomUUID().toString();
		
		// 实例化消息对象
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		String to = number + "-yihu";
		// 设置消息接收方
		message.setReceipt(to);
		// 设置文字消息体内容
		TextMessageBody txtBody = new TextMessageBody(content);
		// 设置消息属性
		message.setAttribute("is_voice_call", true);
		// 添加消息内容
		message.addBody(txtBody);
		
		message.setMsgId(msgid);
		EMChatManager.getInstance().saveMessage(message, false);

	}
	
	/**
	 *@功能：保存通话记录
	 */
	private void saveCallLog(){
		// A null result does nothing; for incoming or outgoing entries a duration label is built
		// from the formatted duration, and other types fall through untouched.
		CallLogBean calllogBean = CalllogService.querySoftCalllog(this);
		if(calllogBean != null){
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
