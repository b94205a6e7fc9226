/*
 * Matches dial-pad input against contacts and recent call-log numbers in the background. Each
 * search snapshots contacts and the call log on the calling thread, takes a new request token, and
 * runs on one shared thread. entries builds one Entry per contact number plus each call-log number
 * not already present; match tries the name's key sections first and then a substring of the
 * number. The sorted results go to the listener on the main thread. startQuery, stopQuery and
 * every search advance the shared token, so only the newest search is computed and delivered.
 */
package com.talmemex.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.bean.QuickQueryContactBean;
import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.QuickSearchContactIndexComparator;
import com.quamelio.my_library.util.contact.PinYinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 拨号盘（九宫格）快速查找：在通讯录（MyFrameworkParams的联系人）和给定的通话记录中，按输入的数字查找号码，
 * 或按键上的字母（2=ABC … 9=WXYZ）查找名字的拼音（从某个字起，每个字取全拼或全拼的开头，例如“张三”可用
 * 94264、97、9426或726）。在后台查找，结果在主线程上交给监听器：Map以输入为键（长度不少于3时去掉开头的“00”），
 * 值为按来源（名字、联系人号码、通话记录）和匹配位置排好的结果，命中的部分在showDisplayName或showPhoneNumber中高亮
 */
public class NineKeyboardQuickSearch {

	/** 结果来源：名字的拼音 */
	public static final int FROM_CONTACT_NAME = 0;
	/** 结果来源：联系人的号码 */
	public static final int FROM_CONTACT_NUMBER = 1;
	/** 结果来源：通话记录中不在通讯录里的号码 */
	public static final int FROM_CALLLOG = 2;

	/**
	 * The matched part is wrapped in this markup while all other text is HTML-escaped, so the
	 * shown strings are HTML.
	 */
	private static final String HIGHLIGHT_START = "<font color=\"#1E88E5\">";
	private static final String HIGHLIGHT_END = "</font>";

	/** 字母A–Z所在的数字键 */
	private static final String T9_KEYS = "22233344455566677778889999";

	/** 所有查找共用一个后台线程，按提交的顺序执行 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		// A daemon thread, so the shared search thread never keeps the process's JVM alive.
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NineKeyboardQuickSearch");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 查找完毕的监听，在主线程上调用
	 */
	public interface NineKeyboardQuickSearchListener {
		/**
		 * The map always holds exactly one entry: the searched key mapped to its result list,
		 * which may be empty.
		 */
		void onSearchCompleted(Map<String, List<QuickQueryContactBean>> searchedContactBeanMap);
	}

	private NineKeyboardQuickSearchListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** startQuery给的通话记录（调用者原地更新其内容） */
	private List<CallLogBean> mCalllogBeans;
	/** 每次查找、开始或停止加一；过时的查找不再计算，结果不再交出 */
	private final AtomicInteger mRequest = new AtomicInteger();

	/** 一个可查找的号码：联系人的一个号码，或通话记录中的一个号码 */
	private static class Entry {
		/**
		 * A contact entry has contact set and calllog null; a call-log entry has the reverse.
		 * number is always the cleaned form.
		 */
		ContactPersonEntity contact;
		CallLogBean calllog;
		String number;
		/** 名字每节全拼对应的数字键，没有名字时为null */
		String[] sections;
		/** 每节在名字中的字符位置[起, 止)，对不上时为null（不高亮名字） */
		int[][] spans;
	}

	public NineKeyboardQuickSearch(NineKeyboardQuickSearchListener listener) {
		this.mListener = listener;
	}

	/**
	 * 开始一轮查找：calllogBeans为一起查找的通话记录，其内容更新后下一次查找即用新的
	 */
	public void startQuery(List<CallLogBean> calllogBeans) {
		// Only the reference is kept; each search copies the list's contents at that moment.
		this.mCalllogBeans = calllogBeans;
		// Advancing the token invalidates any search still queued or running.
		mRequest.incrementAndGet();
	}

	/**
	 * 停止查找：还没交出的结果不再交出
	 */
	public void stopQuery() {
		mRequest.incrementAndGet();
	}

	/**
	 * 输入又多了一位（number为整个输入）：查找整个输入
	 */
	public void setSearchNumber(String number) {
		// Both entry points search the whole input afresh; no earlier result is reused.
		search(number);
	}

	/**
	 * 输入整个变了（粘贴、删除、从中间插入）：查找整个输入
	 */
	public void setPastedSearchNumber(String number) {
		search(number);
	}

	private void search(String number) {
		// Blank input starts no search and fires no callback, so the last delivered results stand.
		if (number == null || number.trim().length() == 0) {
			return;
		}
		final String key = toKey(number.trim());
		final List<ContactPersonEntity> contacts = MyFrameworkParams.getInstance().getContactBeans();
		// 通话记录在主线程上取一份，调用者随后原地更新也不相干
		final List<CallLogBean> calllogs = mCalllogBeans == null ? new ArrayList<CallLogBean>()
				: new ArrayList<CallLogBean>(mCalllogBeans);
		// Example: typing 9 and then 94 quickly gives tokens n and n+1; when the thread reaches
		// the first search, the token is n+1, so it is skipped without work.
		final int request = mRequest.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stale requests are skipped before the costly matching.
				if (request != mRequest.get()) {
					return;
				}
				final Map<String, List<QuickQueryContactBean>> results = doSearch(key, contacts, calllogs);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because a newer search or stopQuery may have come while
						// this one was computing.
						if (request == mRequest.get() && mListener != null) {
							mListener.onSearchCompleted(results);
						}
					}
				});
			}
		});
	}

	/** 输入长度不少于3且以“00”开头时去掉“00”（国际冠码） */
	private static String toKey(String number) {
		// Example: "0086138" becomes "86138" and "001" becomes "1", but "00" alone stays as it is.
		if (number.startsWith("00") && number.length() >= 3) {
			return number.substring(2);
		}
		return number;
	}

	/** 结果只有一项：key→命中的结果 */
	private static Map<String, List<QuickQueryContactBean>> doSearch(String key, List<ContactPersonEntity> contacts,
			List<CallLogBean> calllogs) {
		// Each entry yields at most one result, so a contact appears once even when both name and
		// number match.
		List<QuickQueryContactBean> beans = new ArrayList<QuickQueryContactBean>();
		for (Entry entry : entries(contacts, calllogs)) {
			QuickQueryContactBean bean = match(entry, key);
			if (bean != null) {
				beans.add(bean);
			}
		}
		// Order comes from the library comparator, which receives the source and index that
		// newBean sets.
		Collections.sort(beans, new QuickSearchContactIndexComparator());
		Map<String, List<QuickQueryContactBean>> results = new HashMap<String, List<QuickQueryContactBean>>();
		results.put(key, beans);
		return results;
	}

	/** 联系人的号码，再加通话记录中不在通讯录里的号码 */
	private static List<Entry> entries(List<ContactPersonEntity> contacts, List<CallLogBean> calllogs) {
		// Contacts go first so their numbers fill the set and hide matching call-log numbers.
		List<Entry> entries = new ArrayList<Entry>();
		Set<String> numbers = new HashSet<String>();
		if (contacts != null) {
			for (ContactPersonEntity contact : contacts) {
				Entry entry = contactEntry(contact);
				if (entry != null) {
					entries.add(entry);
					// Two contacts with the same cleaned number both stay; only call-log numbers
					// are deduplicated.
					numbers.add(entry.number);
				}
			}
		}
		for (CallLogBean calllog : calllogs) {
			String number = CalllogService.normalize(calllog.getCallLogNumber());
			// 通讯录里有的号码由联系人给出，同一号码只留最新的一条
			if (number.length() > 0 && numbers.add(number)) {
				Entry entry = new Entry();
				entry.calllog = calllog;
				entry.number = number;
				entries.add(entry);
			}
		}
		return entries;
	}

	private static Entry contactEntry(ContactPersonEntity contact) {
		String number = CalllogService.normalize(contact.getPhoneNumber());
		// A contact with no number is left out entirely, even if its name would match.
		if (number.length() == 0) {
			return null;
		}
		Entry entry = new Entry();
		entry.contact = contact;
		entry.number = number;
		String name = contact.getDisplayName();
		SearchSortKeyBean sortKey = contact.getSearchSortKeyBean();
		// Pinyin is computed here only when the contact carries no precomputed sort key.
		if (sortKey == null && !TextUtils.isEmpty(name)) {
			sortKey = PinYinUtil.converterPinYinToSearchBean(name.trim());
		}
		// Empty pinyin leaves sections null, so this contact matches only by number.
		if (sortKey != null && !sortKey.getFullPinYinArray().isEmpty()) {
			List<String> fullPinYins = sortKey.getFullPinYinArray();
			entry.sections = new String[fullPinYins.size()];
			for (int i = 0; i < entry.sections.length; i++) {
				entry.sections[i] = toT9(fullPinYins.get(i));
			}
			if (name != null) {
				int[][] spans = sectionSpans(name);
				// Highlighting needs one span per pinyin section; if the counts differ, the name
				// is shown plain.
				if (spans.length == entry.sections.length) {
					entry.spans = spans;
				}
			}
		}
		return entry;
	}

	/** 名字先按拼音查，再按号码查；都不中时为null */
	private static QuickQueryContactBean match(Entry entry, String key) {
		// Name matching needs an all-digit key, so input with * or # goes straight to number
		// matching.
		if (entry.sections != null && isDigits(key)) {
			int[] used = new int[entry.sections.length];
			// The first start section that fits wins, and it is stored as the match index. Example
			// for sections "94264" and "726": key "97" fails "94" at start 0, then "9" and "7"
			// fit, giving used 1 and 1.
			for (int start = 0; start < entry.sections.length; start++) {
				// Cleared so that only the sections used by this start are highlighted.
				Arrays.fill(used, 0);
				if (matchSections(entry.sections, start, key, 0, used)) {
					QuickQueryContactBean bean = newBean(entry, FROM_CONTACT_NAME, start);
					if (entry.spans != null) {
						bean.setShowDisplayName(highlightName(bean.getDisplayName(), entry.spans, used));
					}
					return bean;
				}
			}
		}
		// A plain substring match on the cleaned number; its position becomes the match index.
		int index = entry.number.indexOf(key);
		if (index >= 0) {
			QuickQueryContactBean bean = newBean(entry, entry.contact != null ? FROM_CONTACT_NUMBER : FROM_CALLLOG, index);
			bean.setShowPhoneNumber(highlight(entry.number, index, index + key.length()));
			return bean;
		}
		return null;
	}

	/**
	 * key[pos..]是否由从第section节起的连续各节的全拼开头（每节至少一位）依次拼成；used记下每节用了几位
	 */
	private static boolean matchSections(String[] sections, int section, String key, int pos, int[] used) {
		// Using up the whole key is success even if sections remain, so a key may cover only some
		// leading syllables from the start section.
		if (pos == key.length()) {
			return true;
		}
		if (section >= sections.length) {
			return false;
		}
		String t9 = sections[section];
		// Tries the longest prefix of each section first and backtracks to shorter ones. Example:
		// "9426" against "94264" fits with length 4 and ends there.
		for (int length = Math.min(t9.length(), key.length() - pos); length >= 1; length--) {
			if (key.regionMatches(pos, t9, 0, length)) {
				used[section] = length;
				if (matchSections(sections, section + 1, key, pos + length, used)) {
					return true;
				}
				// Reset so a failed branch leaves no count behind.
				used[section] = 0;
			}
		}
		return false;
	}

	private static QuickQueryContactBean newBean(Entry entry, int from, int index) {
		QuickQueryContactBean bean = new QuickQueryContactBean();
		if (entry.contact != null) {
			ContactPersonEntity contact = entry.contact;
			bean.set_id(contact.get_id());
			bean.setContactId(contact.getContactId());
			bean.setTypeName(contact.getTypeName());
			bean.setDisplayName(contact.getDisplayName());
			bean.setPhoneNumber(contact.getPhoneNumber());
			bean.setLocation(contact.getLocation());
			bean.setSearchSortKeyBean(contact.getSearchSortKeyBean());
			bean.setContactPhoto(contact.getContactPhoto());
			bean.setRegist(contact.isRegist());
			bean.setPhotoUrl(contact.getPhotoUrl());
		} else {
			bean.setDisplayName(entry.calllog.getDisplayName());
			bean.setPhoneNumber(entry.calllog.getCallLogNumber());
			bean.setLocation(entry.calllog.getLocation());
		}
		// Falls back to the number when there is no name; match later replaces this with a
		// highlighted name for a name hit with spans.
		String shown = TextUtils.isEmpty(bean.getDisplayName()) ? bean.getPhoneNumber() : bean.getDisplayName();
		bean.setShowDisplayName(TextUtils.htmlEncode(shown));
		bean.setQuickSearchFrom(from);
		bean.setQuickSearchIndex(index);
		return bean;
	}

	/**
	 * 名字中与拼音各节对应的字符位置，分节规则同PinYinUtil：每个有拼音的字一节，连续的ASCII字母或数字一节
	 */
	private static int[][] sectionSpans(String name) {
		List<int[]> spans = new ArrayList<int[]>();
		int wordStart = -1;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Runs of ASCII letters and digits form one section, as in "Tom".
			if (c < 128 && Character.isLetterOrDigit(c)) {
				if (wordStart < 0) {
					wordStart = i;
				}
				continue;
			}
			if (wordStart >= 0) {
				spans.add(new int[] { wordStart, i });
				wordStart = -1;
			}
			// A non-ASCII character becomes its own section only if it has pinyin; spaces,
			// punctuation and other characters get no span.
			if (c >= 128 && !PinYinUtil.converterPinYinToSearchBean(String.valueOf(c)).getFullPinYinArray().isEmpty()) {
				spans.add(new int[] { i, i + 1 });
			}
		}
		if (wordStart >= 0) {
			spans.add(new int[] { wordStart, name.length() });
		}
		return spans.toArray(new int[spans.size()][]);
	}

	/** 高亮名字中用到的部分：汉字整个高亮，字母数字串高亮用到的几位 */
	private static String highlightName(String name, int[][] spans, int[] used) {
		boolean[] marked = new boolean[name.length()];
		for (int s = 0; s < spans.length; s++) {
			if (used[s] > 0) {
				// A one-character span is highlighted whole; a longer run only for the keys used.
				// Example: "Tom" with key "86" marks "To".
				int end = spans[s][1] - spans[s][0] == 1 ? spans[s][1] : Math.min(spans[s][1], spans[s][0] + used[s]);
				for (int i = spans[s][0]; i < end; i++) {
					marked[i] = true;
				}
			}
		}
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			// Tags open and close only at the edges of a marked run, so adjacent marked sections
			// share one tag.
			if (marked[i] && (i == 0 || !marked[i - 1])) {
				html.append(HIGHLIGHT_START);
			}
			// Each character is escaped on its own, so the tags are the only markup in the output.
			html.append(TextUtils.htmlEncode(String.valueOf(name.charAt(i))));
			if (marked[i] && (i == name.length() - 1 || !marked[i + 1])) {
				html.append(HIGHLIGHT_END);
			}
		}
		return html.toString();
	}

	/** 高亮text的[start, end) */
	private static String highlight(String text, int start, int end) {
		// Example: "13800138000" with "0013" at index 3 gives 138, then 0013 highlighted, then
		// 8000.
		return TextUtils.htmlEncode(text.substring(0, start)) + HIGHLIGHT_START
				+ TextUtils.htmlEncode(text.substring(start, end)) + HIGHLIGHT_END
				+ TextUtils.htmlEncode(text.substring(end));
	}

	/** 全拼（大写字母或数字）转为数字键 */
	private static String toT9(String pinyin) {
		// Letters map through the key table, for example "ZHANG" becomes "94264"; digits pass
		// through unchanged and any other character is dropped.
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < pinyin.length(); i++) {
			char c = Character.toUpperCase(pinyin.charAt(i));
			if (c >= 'A' && c <= 'Z') {
				digits.append(T9_KEYS.charAt(c - 'A'));
			} else if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		return digits.toString();
	}

	/**
	 * An empty string counts as all digits, but search never passes one here.
	 */
	private static boolean isDigits(String key) {
		for (int i = 0; i < key.length(); i++) {
			if (key.charAt(i) < '0' || key.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
