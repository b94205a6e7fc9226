/*
 * Wraps the Linphone core for the call screen: placing outgoing calls, answering, hanging up,
 * muting, switching the speaker and sending or playing DTMF tones. A single lazily created
 * instance remembers the outgoing call found right after makeVoiceCall places it, and
 * getCurrentOutgoingCall returns that remembered call. The other operations are static and act
 * directly on the core returned by LinphoneManager, so they assume the manager is still running.
 */
package org.linphone.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

/**
 * 针对Sip呼叫相关的，比如免提，麦克，拨号，挂断，接听等
 */
public class SipCallService {
	private static SipCallService mSipCallService = null;
	/**
	 * Written only by initCurrentOutgoingCall, so it stays null until a call is placed and keeps
	 * its last value until another outgoing call is found.
	 */
	private LinphoneCall mCurrentOutgoingCall;
	
	private SipCallService(){
		
	}
	
	public synchronized static SipCallService getInstance() {
		if(mSipCallService == null)
			mSipCallService = new SipCallService();
		
		return mSipCallService;
	}
	

	
	/**
	 * 呼叫API
	 * @param phoneNumber
	 * @param displayName
	 */
	public void makeVoiceCall(String phoneNumber, String displayName){
		// 处理参数号码
		if(TextUtils.isEmpty(phoneNumber))
			throw new IllegalArgumentException("呼叫号码为空");
		
		// An empty display name falls back to the number, e.g. ("1001", "") dials 1001 and shows
		// it as 1001.
		if(TextUtils.isEmpty(displayName))
			displayName = phoneNumber;
		
		MyCallBean callBean = new MyCallBean(phoneNumber, displayName);
		// The call must be placed first so that the scan below can find it among the core's calls.
		LinphoneManager.getInstance().newOutgoingCall(callBean);
		//设置当前通话
		initCurrentOutgoingCall();
	}
	
	
	
	
	/**
	 * 返回当前通话
	 * @return
	 */
	public LinphoneCall getCurrentOutgoingCall() {
		return mCurrentOutgoingCall;
	}
	
	/**
	 * 初始化当前通话
	 */
	private void initCurrentOutgoingCall() {
		
		if(LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			List<LinphoneCall> listCall = LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc());
			for (LinphoneCall call : listCall) {
				// The first call still in one of the four outgoing setup states is taken; if none
				// matches, the previous value is kept.
				if (LinphoneCall.State.OutgoingProgress == call.getState()	//正在呼叫
						|| LinphoneCall.State.OutgoingRinging == call.getState()	//对方振铃
						|| LinphoneCall.State.OutgoingInit == call.getState() 	//呼叫初始化
						|| LinphoneCall.State.OutgoingEarlyMedia == call.getState()) {	//尚未建立，多媒体播放中
					mCurrentOutgoingCall = call;
					break;
				}
			}
		}
	}
	
	
	
	public static void setMute(boolean isMute) {
			LinphoneManager.getLc().muteMic(isMute);
	}
	
	public static void setSpeaker(boolean isSpeakerOn) {
		if (isSpeakerOn) {
			LinphoneManager.getInstance().routeAudioToSpeaker();
		} else {
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
		LinphoneManager.getLc().enableSpeaker(isSpeakerOn);
	}
		
	
	/**
	 * Ends the current call if there is one, otherwise the conference, otherwise every call.
	 */
	public static void hangupCurrentCall() {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall call = lc.getCurrentCall();
		if (call != null) {
			lc.terminateCall(call);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
	}
	
	public static void acceptIncomingCall() throws LinphoneCoreException {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall call = lc.getCurrentCall();
		if (call != null && call.getState() == LinphoneCall.State.IncomingReceived)
			lc.acceptCall(call);
	}
	
	/**
	 * 发送DTMF
	 * @param c
	 */
	public static void sendDTMF(char c) {
		LinphoneManager.getLc().sendDtmf(c);
	}
	
	public static void playDTMFTone(Context context, char c) {
		LinphoneManager.getInstance().playDtmf(context.getContentResolver(), c);
	}
	
	public static void stopDTMFTone() {
		LinphoneManager.getLc().stopDtmf();
	}
	
	/**
	 * 播放500ms后自动停止
	 * @param c
	 */
	public static void playDTMFToneAutoStop(char c) {
		LinphoneManager.getLc().playDtmf(c, 500);
	}
}
