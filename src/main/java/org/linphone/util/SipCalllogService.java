/*
 * Static helpers over the Linphone core's call history: load all entries, clear them, remove one
 * entry, or remove every entry from one caller. Each helper catches any exception and prints it,
 * so the caller never sees an error and the history keeps whatever state it had reached.
 */
package org.linphone.util;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCallLog;

/**
 * 通话记录管理
 */
public class SipCalllogService {
	
	public static void deleteAllCalllog() {
		try {
			LinphoneManager.getLc().clearCallLogs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * An entry is matched by the callee's user name for outgoing logs or the caller's for incoming
	 * ones, plus an exact timestamp; only the first match is removed.
	 */
	public static void deleteSingleCalllog(boolean outgoingcall, String calllogNumber, long callTimeStamp) {
		
		try {
			LinphoneCallLog[] calllogs = LinphoneManager.getLc().getCallLogs();
			for (LinphoneCallLog calllog : calllogs) {
				// 呼出记录 - 被叫
				if (outgoingcall) {
					if(calllog.getTo().getUserName().equals(calllogNumber)	//呼出记录
							&& calllog.getTimestamp() == callTimeStamp) {	// 并且是同一时间戳
						LinphoneManager.getLc().removeCallLog(calllog);
						return;
					}
				} else { // 呼入记录- 主叫
					if (calllog.getFrom().getUserName().equals(calllogNumber) 	// 找到对方是这个数字
							&& calllog.getTimestamp() == callTimeStamp) {	// 并且是同一时间戳
						LinphoneManager.getLc().removeCallLog(calllog);
						return;
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 删除主叫是phoneNumber 的所有通话记录
	 * @param phoneNumber
	 */
	public static void deleteSameCalllog(String phoneNumber) {
		try {
			LinphoneCallLog[] calllogs = LinphoneManager.getLc().getCallLogs();
			for (LinphoneCallLog calllog : calllogs) {

				// Only the caller side is compared, and every matching entry is removed.
				if (calllog.getFrom().getUserName().equals(phoneNumber)) // 找到主叫是这个数字
					{
						LinphoneManager.getLc().removeCallLog(calllog);
					}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 加载通话记录，其中包括呼入，呼出的混合通话记录
	 * @return 通话记录集合，无就是null
	 */
	public static LinphoneCallLog[] loadCalllog() {
		LinphoneCallLog[] callLogs = null;
		try {
			callLogs = LinphoneManager.getLc().getCallLogs();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null when reading the logs threw.
		return callLogs;
	}
	
}
