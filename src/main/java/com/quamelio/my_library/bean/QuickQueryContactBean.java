/*
 * One result of the dial-pad quick search. It adds to the contact fields the source of the match
 * and the position of the match, which are used to order the results.
 */
package com.quamelio.my_library.bean;

/**
 * 
 * @ClassName: QuickQueryContactBean
 * @Description: 拨号盘（T9）快速查找的一条结果
 */
public class QuickQueryContactBean extends ContactPersonEntity {

	/**
	 * Kept fixed because this class adds fields to a Serializable parent.
	 */
	private static final long serialVersionUID = 1L;

	/** 结果来源（按来源排序，值小的在前） */
	private int quickSearchFrom;

	/** 输入在号码或拼音中匹配到的位置（同一来源内按位置排序） */
	private int quickSearchIndex;

	public QuickQueryContactBean() {
		super();
	}

	public int getQuickSearchFrom() {
		return quickSearchFrom;
	}

	public void setQuickSearchFrom(int quickSearchFrom) {
		this.quickSearchFrom = quickSearchFrom;
	}

	public int getQuickSearchIndex() {
		return quickSearchIndex;
	}

	public void setQuickSearchIndex(int quickSearchIndex) {
		// Any int is accepted here. The ordering of results by source and position is done by the
		// code that sorts them.
		this.quickSearchIndex = quickSearchIndex;
	}

}
