/*
 * A thin layer over Linphone for SIP calls. A single instance places outgoing calls and remembers
 * the call it started, while static helpers act on the core's current call for speaker, mute,
 * hang-up, answer and DTMF. makeCall hands the number and display name to LinphoneManager, then
 * scans the core's calls to record one in an outgoing state. The static helpers fetch the core on
 * each call and expect it to exist.
 */
package com.talmemex.service.sip;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.util.MyCallBean;

/**
 * 使用SIP协议来实现呼叫的service
 */
public class SipCallServiceImpl  {
	private static SipCallServiceImpl mSipCallService;
	private LinphoneCall mCurrentOutgoingCall;
	private SipCallServiceImpl() {
	}

	/**
	 * 获取一个线程安全的SipCallService对象
	 *
	 * @return SipCallService对象
	 */
	public static synchronized SipCallServiceImpl getInstance() {
		if (null == mSipCallService) {
			mSipCallService = new SipCallServiceImpl();
		}
		return mSipCallService;
	}

	/**
	 * 通过sip拨打电话
	 */
	public void makeCall(String phoneNumber, String displayName)
	{
		// A null or empty number is rejected before anything reaches Linphone. An empty display
		// name falls back to the number: makeCall("100", null) shows "100".
		if (TextUtils.isEmpty(phoneNumber)) {
			throw new IllegalArgumentException("呼叫号码为空");
		}
		String _displayName = displayName;
		if (TextUtils.isEmpty(_displayName)) {
			_displayName = phoneNumber;
		}
		MyCallBean callBean = new MyCallBean(phoneNumber, _displayName);
		LinphoneManager.getInstance().newOutgoingCall(callBean);
		initCurrentOutgoingCall();
	}


	/**
	 * 获取到当前电话对象(只针对拨打电话这方面)。
	 *
	 * @return 当前设备电话对象
	 */
	public LinphoneCall getCurrentOutgoingCall() {
		return mCurrentOutgoingCall;
	}
	private void initCurrentOutgoingCall() {
		// The scan is skipped when the manager's core is gone; otherwise the first call in any of
		// the four outgoing states is kept.
		if (null != LinphoneManager.getLcIfManagerNotDestroyedOrNull()) {
			List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc());
			for (LinphoneCall call : calls) {
				if (LinphoneCall.State.OutgoingProgress == call.getState()
						|| LinphoneCall.State.OutgoingRinging == call.getState()
						|| LinphoneCall.State.OutgoingInit == call.getState()
						|| LinphoneCall.State.OutgoingEarlyMedia == call.getState()) {
					mCurrentOutgoingCall = call;
					break;
				}
			}
		}
	}
	/**
	 * 设置免提，正在通话过程中使用。
	 */
	public static void setSpeaker(boolean isSpeakerOn) {
		if (isSpeakerOn) {
			LinphoneManager.getInstance().routeAudioToSpeaker();
		} else {
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
		// The core's speaker flag is set after the routing so that both agree.
		LinphoneCore lc = LinphoneManager.getLc();
		lc.enableSpeaker(isSpeakerOn);
	}

	/**
	 * 设置静音，正在通话过程中使用。
	 */
	public static void setMute(boolean isMute) {
		LinphoneCore lc = LinphoneManager.getLc();
		lc.muteMic(isMute);
	}

	/**
	 * 挂断当前电话。
	 */
	public static void hangupCurrentCall() {
		// Tries the current call first, then an active conference, then every call, so a hang-up
		// still ends something when no single call is current.
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();
		if (null != currentCall) {
			lc.terminateCall(currentCall);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
	}

	/**
	 * 接听当前电话。
	 */
	public static void acceptIncomingCall() throws LinphoneCoreException {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();
		// Answers only a call still in IncomingReceived; with any other state, or no current call,
		// nothing happens.
		if (null != currentCall
				&& currentCall.getState() == LinphoneCall.State.IncomingReceived) {
			lc.acceptCall(currentCall);
		}
	}

	/**
	 * 发送DTMF信号
	 *
	 * @param dtmf
	 *            信号的编码
	 */
	public static void sendDTMF(char dtmf) {
		LinphoneCore lc = LinphoneManager.getLc();
		// Sends the digit within the current call through the core.
		lc.sendDtmf(dtmf);
	}

	/**
	 * 播放信号的声音
	 *
	 * @param context
	 *            用户的上下文
	 * @param dtmf
	 *            DTMF信号的键值
	 */
	public static void playDTMFTone(Context context, char dtmf) {
		LinphoneManager.getInstance().playDtmf(context.getContentResolver(),
				dtmf);
	}

	/**
	 * 停止播放DTMF声音
	 */
	public static void stopDTMFTone() {
		LinphoneCore lc = LinphoneManager.getLc();
		lc.stopDtmf();
	}

	/**
	 * 播放并自动停止DTMF
	 *
	 * @param dtmf
	 *            DTMF信号的键值
	 */
	public static void playDTMFToneAutoStop(char dtmf) {
		LinphoneCore lc = LinphoneManager.getLc();
		// Plays for 500 ms, so no stopDTMFTone call is needed.
		lc.playDtmf(dtmf, 500);
	}
}
