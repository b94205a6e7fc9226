/*
 * One row of the call-history list: adjacent calls to or from the same number on the same day,
 * grouped newest first by CalllogService.queryContinueDayCalllog. The row is Serializable, so it
 * can be passed whole only if every CallLogBean in its list is serializable too.
 */
package com.talmemex.bean;

import com.quamelio.my_library.bean.CallLogBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录列表的一行：同一天里与同一号码连续的几次通话合为一条（最新的在前）
 */
public class CalllogDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 合并进来的通话记录，最新的在前 */
	private List<CallLogBean> calllogBean = new ArrayList<CallLogBean>();

	/** 合并的通话次数 */
	private int occurrenceNumber;

	/** 日期标签（今天、昨天或yyyy-MM-dd） */
	private String date;

	/** 这组通话的号码 */
	private String callLogNumber;

	/**
	 * Returns the live list, not a copy; the grouping code appends to it directly and then sets
	 * occurrenceNumber to its size.
	 */
	public List<CallLogBean> getCalllogBean() {
		return calllogBean;
	}

	public int getOccurrenceNumber() {
		return occurrenceNumber;
	}

	/**
	 * The count is not tied to the list, so whoever adds records must keep it equal to the list
	 * size.
	 */
	public void setOccurrenceNumber(int occurrenceNumber) {
		this.occurrenceNumber = occurrenceNumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCallLogNumber() {
		return callLogNumber;
	}

	public void setCallLogNumber(String callLogNumber) {
		this.callLogNumber = callLogNumber;
	}
}
