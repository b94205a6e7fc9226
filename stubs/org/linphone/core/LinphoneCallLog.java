package org.linphone.core;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的一条通话记录，通话结束时写下。
 * 呼出时 from 为本机帐号、to 为对方；呼入相反。时间戳为通话开始的时刻（毫秒），
 * 时长为接通到结束的秒数（没接通时为 0）。
 */
public class LinphoneCallLog {
	private final LinphoneAddress from;
	private final LinphoneAddress to;
	private final long timestamp;
	private final int duration;

	LinphoneCallLog(LinphoneAddress from, LinphoneAddress to, long timestamp, int duration) {
		this.from = from;
		this.to = to;
		this.timestamp = timestamp;
		this.duration = duration;
	}

	public LinphoneAddress getFrom() {
		return from;
	}

	public LinphoneAddress getTo() {
		return to;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** 通话时长（秒） */
	public int getCallDuration() {
		return duration;
	}
}
