/*
 * Holds one call-log entry for display: the name and number, a type code, the duration in seconds,
 * the start time in milliseconds and the number's location. It is Serializable so it can be passed
 * whole between components. The only derived value is the formatted duration, which is built on
 * each call through TimeFormatUtil with the application context.
 */
package com.quamelio.my_library.bean;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.util.TimeFormatUtil;

import java.io.Serializable;

/**
 * 
 * @ClassName: CallLogBean
 * @Description: 一条通话记录（系统或SIP），带联系人名字和号码归属地
 */
public class CallLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 通话类型：来电、去电、未接（不是系统CallLog.Calls.TYPE的1/2/3） */
	public static final int CALLLOG_TYPE_INCOMING = 16;
	/**
	 * The type codes are local values that sit after 16. A type read from the system call log must
	 * be mapped to one of these before it is stored here.
	 */
	public static final int CALLLOG_TYPE_OUTGOING = 17;
	public static final int CALLLOG_TYPE_MISSED = 18;

	private String displayName;

	private String callLogNumber;

	private int callLogType;

	/** 通话时长（秒） */
	private long callLogDuration;

	/** 通话时间（毫秒） */
	private long callLogTime;

	private String location;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCallLogNumber() {
		return callLogNumber;
	}

	public void setCallLogNumber(String callLogNumber) {
		this.callLogNumber = callLogNumber;
	}

	public int getCallLogType() {
		return callLogType;
	}

	public void setCallLogType(int callLogType) {
		this.callLogType = callLogType;
	}

	public void setCallLogDuration(long callLogDuration) {
		this.callLogDuration = callLogDuration;
	}

	/** 格式化的通话时长，例如“1分5秒”，时长为0时为“未接通” */
	public String getFormatedCallLogDuration() {
		// The text is built on every call and never cached. For example, 65 seconds gives 1, the
		// minute string, 5 and the second string. Zero or a negative value gives the unconnected
		// string.
		return TimeFormatUtil.formatDuration(MyApplication.getCalldaContext(), callLogDuration);
	}

	public long getCallLogTime() {
		return callLogTime;
	}

	public void setCallLogTime(long callLogTime) {
		this.callLogTime = callLogTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
