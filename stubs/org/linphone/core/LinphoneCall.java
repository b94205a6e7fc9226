package org.linphone.core;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的一通电话，状态由 LinphoneCore 推进。
 * 呼出：OutgoingInit → OutgoingProgress → OutgoingRinging →（对方接听）StreamsRunning；
 * 呼入：IncomingReceived →（接听）StreamsRunning；结束：CallEnd 或 Error，然后 CallReleased。
 */
public class LinphoneCall {

	public enum State {
		OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, IncomingReceived, StreamsRunning,
		Error, CallEnd, CallReleased
	}

	final boolean outgoing;
	final LinphoneAddress remote;
	final long startTime = System.currentTimeMillis();
	/** 接通（StreamsRunning）时的 SystemClock.elapsedRealtime()，没接通时为 0 */
	long connectedTime;
	volatile State state;

	LinphoneCall(boolean outgoing, LinphoneAddress remote) {
		this.outgoing = outgoing;
		this.remote = remote;
	}

	public State getState() {
		return state;
	}

	/** 对方的地址（来电时为主叫的用户名） */
	public LinphoneAddress getRemoteAddress() {
		return remote;
	}
}
