package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.linphone.LinphonePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的引擎核心。真的引擎在设备端，这里不重建；
 * 这里只在内存里记下帐号、注册状态、通话和通话记录，状态变化交给构造时给的 Listener。
 * <ul>
 * <li>注册：LinphonePreferences 保存的第一个帐号有代理和用户名、且网络可达时，refreshRegisters 即注册成功；
 * 保存或删除帐号、网络变化时也重新判断。isRegistered() 读当前状态。</li>
 * <li>呼出：invite 建立通话，依次进入 OutgoingInit、OutgoingProgress、OutgoingRinging。</li>
 * <li>通话结束（CallEnd 或 Error）时写一条通话记录（最新的在前，时长从接通算起），再进入 CallReleased。</li>
 * <li>静音、免提作用于 AudioManager；DTMF 本地音用 ToneGenerator。</li>
 * </ul>
 * 扮演对方（只供运行和测试用），此外没有别的：
 * <ul>
 * <li>farEndAnswer(call)：对方接听呼出的电话（StreamsRunning）；</li>
 * <li>farEndRefuse(call, reason)：对方以原因短语拒绝呼出的电话（Error，消息为 reason，如 "Call declined"、
 * "Busy Here"、"Not Found"、"Temporarily Unavailable"）；</li>
 * <li>farEndCall(userName)：对方（用户名 userName）来电（IncomingReceived），返回这通电话；</li>
 * <li>farEndSilent(silent)：silent 为 true 时，之后呼出的电话对方既不振铃也不应答（停在 OutgoingProgress）。</li>
 * </ul>
 */
public class LinphoneCore {
	private static final String TAG = "LinphoneCore";

	/** 核心的状态变化，在引起变化的线程上调用 */
	public interface Listener {
		void callState(LinphoneCall call, LinphoneCall.State state, String message);

		void registrationState(boolean registered, String message);
	}

	private final Listener listener;
	private final AudioManager audioManager;
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	/** 和真的引擎一样，通话记录在引擎重启后还在（本进程内） */
	private static final List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();
	/**
	 * This stub offers a fixed list of five codecs, all enabled at start; the real engine lists
	 * the codecs that its build and configuration provide.
	 */
	private final PayloadType[] audioCodecs = { new PayloadType("PCMU"), new PayloadType("PCMA"),
			new PayloadType("G729"), new PayloadType("GSM"), new PayloadType("speex") };
	private boolean networkReachable = true;
	private boolean registered;
	private boolean farEndSilent;
	private ToneGenerator toneGenerator;

	/**
	 * The real engine is built through its factory and only advances when its iterate() is called
	 * regularly; this stub acts at once inside each method, so it has no iterate loop.
	 */
	public LinphoneCore(Context context, Listener listener) {
		this.listener = listener;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	// ---------------- 注册 ----------------

	/** 按已存帐号和网络重新注册，结果交给 Listener */
	public synchronized void refreshRegisters() {
		LinphonePreferences prefs = LinphonePreferences.instance();
		boolean account = prefs.getAccountCount() > 0 && !TextUtils.isEmpty(prefs.getAccountProxy(0))
				&& !TextUtils.isEmpty(prefs.getAccountUsername(0));
		registered = account && networkReachable;
		listener.registrationState(registered,
				registered ? "Registration successful" : account ? "Network unreachable" : "No account");
	}

	public synchronized boolean isRegistered() {
		return registered;
	}

	/** 网络可达与否；不可达时注册失效，恢复时重新注册 */
	public synchronized void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
		if (reachable || registered) {
			refreshRegisters();
		}
	}

	// ---------------- 通话 ----------------

	/** 呼叫 userName（号码） */
	public synchronized LinphoneCall invite(String userName) {
		// Unlike the real engine, where ringing is reported only after the remote side sends a
		// provisional reply to the INVITE, this stub fires OutgoingInit, OutgoingProgress and
		// (unless silent) OutgoingRinging before invite returns.
		LinphoneCall call = new LinphoneCall(true, new LinphoneAddress(userName));
		calls.add(call);
		change(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		change(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		if (!farEndSilent) {
			change(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
		}
		return call;
	}

	/** 最近建立、尚未结束的通话，没有时为 null */
	public synchronized LinphoneCall getCurrentCall() {
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** 所有未结束的通话 */
	public synchronized LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (!calls.contains(call) || call.state != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("no incoming call to accept");
		}
		change(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	public synchronized void terminateCall(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call terminated");
	}

	public synchronized void terminateAllCalls() {
		for (LinphoneCall call : getCalls()) {
			terminateCall(call);
		}
	}

	/** 替身没有会议通话 */
	public boolean isInConference() {
		return false;
	}

	/** 替身没有会议通话，无事可做 */
	public void terminateConference() {
	}

	public void muteMic(boolean mute) {
		// The real engine mutes its own microphone capture; this stub sets Android's system-wide
		// microphone mute instead, which also reaches other apps.
		audioManager.setMicrophoneMute(mute);
	}

	public void enableSpeaker(boolean speaker) {
		audioManager.setSpeakerphoneOn(speaker);
	}

	/** 给正在通话的对方发 DTMF；替身的对方只记日志 */
	public synchronized void sendDtmf(char number) {
		LinphoneCall call = getCurrentCall();
		if (call != null && call.state == LinphoneCall.State.StreamsRunning) {
			Log.i(TAG, "DTMF " + number + " to " + call.remote);
		}
	}

	/** 本地播放 DTMF 音，duration 毫秒；小于 0 时一直放到 stopDtmf */
	public synchronized void playDtmf(char number, int duration) {
		int tone = number >= '0' && number <= '9' ? ToneGenerator.TONE_DTMF_0 + (number - '0')
				: number == '*' ? ToneGenerator.TONE_DTMF_S : number == '#' ? ToneGenerator.TONE_DTMF_P : -1;
		if (tone < 0) {
			return;
		}
		if (toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			} catch (RuntimeException e) {
				Log.w(TAG, "no tone generator: " + e);
				return;
			}
		}
		toneGenerator.startTone(tone, duration);
	}

	public synchronized void stopDtmf() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
		}
	}

	// ---------------- 通话记录、编码 ----------------

	/** 通话记录，最新的在前 */
	public synchronized LinphoneCallLog[] getCallLogs() {
		return callLogs.toArray(new LinphoneCallLog[0]);
	}

	public synchronized void removeCallLog(LinphoneCallLog log) {
		callLogs.remove(log);
	}

	public synchronized void clearCallLogs() {
		callLogs.clear();
	}

	public PayloadType[] getAudioCodecs() {
		return audioCodecs.clone();
	}

	public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
		for (PayloadType codec : audioCodecs) {
			if (codec == pt) {
				pt.enabled = enable;
				return;
			}
		}
		throw new LinphoneCoreException("unknown payload type " + pt.getMime());
	}

	// ---------------- 扮演对方 ----------------

	/** 对方接听呼出的电话 */
	public synchronized void farEndAnswer(LinphoneCall call) {
		checkOutgoingUnanswered(call);
		change(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	/** 对方以原因短语 reason 拒绝呼出的电话 */
	public synchronized void farEndRefuse(LinphoneCall call, String reason) {
		checkOutgoingUnanswered(call);
		end(call, LinphoneCall.State.Error, reason);
	}

	/** 用户名为 userName 的对方来电 */
	public synchronized LinphoneCall farEndCall(String userName) {
		LinphoneCall call = new LinphoneCall(false, new LinphoneAddress(userName));
		calls.add(call);
		change(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** silent 为 true 时，之后呼出的电话对方不振铃也不应答 */
	public synchronized void farEndSilent(boolean silent) {
		farEndSilent = silent;
	}

	private void checkOutgoingUnanswered(LinphoneCall call) {
		if (!calls.contains(call) || !call.outgoing || call.state == LinphoneCall.State.StreamsRunning) {
			throw new IllegalStateException("not an outgoing call waiting for an answer");
		}
	}

	private void change(LinphoneCall call, LinphoneCall.State state, String message) {
		if (state == LinphoneCall.State.StreamsRunning) {
			call.connectedTime = SystemClock.elapsedRealtime();
		}
		call.state = state;
		listener.callState(call, state, message);
	}

	/** 结束通话：进入 state，写通话记录，再释放 */
	private void end(LinphoneCall call, LinphoneCall.State state, String message) {
		if (!calls.remove(call)) {
			return;
		}
		change(call, state, message);
		LinphonePreferences prefs = LinphonePreferences.instance();
		LinphoneAddress me = new LinphoneAddress(prefs.getAccountCount() > 0 ? prefs.getAccountUsername(0) : "");
		int duration = call.connectedTime == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - call.connectedTime) / 1000);
		callLogs.add(0, call.outgoing ? new LinphoneCallLog(me, call.remote, call.startTime, duration)
				: new LinphoneCallLog(call.remote, me, call.startTime, duration));
		change(call, LinphoneCall.State.CallReleased, "Call released");
	}
}
