/*
 * Builds the contact list screens from the contacts held in MyFrameworkParams. Number rows that
 * belong to the same person are merged into one ContactMutliNumBean. The merged rows are sorted by
 * index letter, then by full pinyin, and an index row is placed before each letter group. Each
 * build or search also stores a map from letter to index-row position for the side letter bar. The
 * two maps, one for all contacts and one for friends, are the only shared state: building a list
 * refreshes its own map, while a search overwrites both.
 */
package com.quamelio.my_library.util.contact;

import android.text.TextUtils;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: ContactController
 * @Description: 联系人列表控制器：把MyFrameworkParams中的联系人（全部）或好友整理为一人一行（ContactMutliNumBean，
 *               同一联系人的号码合并）的列表，按索引字母（A–Z、#）和拼音排序，每个字母前插入索引行
 *               （ContactIndexEntity，type为1）；并给出索引字母→索引行位置的表，供字母快速查找栏使用
 */
public class ContactController {

	/**
	 * Sort order of the groups. # comes last because it has position 26.
	 */
	private static final String INDEX_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	/** 全部联系人列表的索引表 */
	private Map<String, Integer> mAllSearchMap = new HashMap<String, Integer>();

	/** 好友列表的索引表 */
	private Map<String, Integer> mFriendSearchMap = new HashMap<String, Integer>();

	public ContactController() {
	}

	/** 全部联系人（MyFrameworkParams.getContactBeans()），一人一行 */
	public List<ContactEntity> getAllFilterListContactEntitiesNoDuplicate() {
		// Rebuilt from the source data on each call. The all-contacts map is replaced to match the
		// new list.
		List<ContactEntity> list = buildIndexedList(mergeByPerson(MyFrameworkParams.getInstance().getContactBeans()));
		mAllSearchMap = buildSearchMap(list);
		return list;
	}

	/** 好友（MyFrameworkParams.getContactFriendsBeans()），一人一行 */
	public List<ContactEntity> getFilterListContactEntitiesNoDuplicate() {
		List<ContactEntity> list = buildIndexedList(mergeByPerson(MyFrameworkParams.getInstance().getContactFriendsBeans()));
		mFriendSearchMap = buildSearchMap(list);
		return list;
	}

	/** 索引字母→索引行在列表中的位置；搜索之后两者都是搜索结果的索引表 */
	public Map<String, Integer> getSearchMap(boolean isAll) {
		return isAll ? mAllSearchMap : mFriendSearchMap;
	}

	/**
	 * 在source的联系人行中按名字、号码、全拼或首字母（不分大小写）查找，结果重新带上索引行；关键字为空时给出全部
	 */
	public List<ContactEntity> searchContact(String key, List<ContactEntity> source) {
		// The key is trimmed and upper-cased with Locale.US, so matching ignores case whatever the
		// device locale. A null key counts as empty.
		String k = key == null ? "" : key.trim().toUpperCase(Locale.US);
		List<ContactMutliNumBean> hits = new ArrayList<ContactMutliNumBean>();
		for (ContactEntity entity : source) {
			// Index rows in source are skipped, so searching a list that already has index rows
			// does not copy them.
			if (entity instanceof ContactMutliNumBean && matches((ContactMutliNumBean) entity, k)) {
				hits.add((ContactMutliNumBean) entity);
			}
		}
		List<ContactEntity> list = buildIndexedList(hits);
		// Both maps now point to the same result map, whichever list was searched.
		mAllSearchMap = buildSearchMap(list);
		mFriendSearchMap = mAllSearchMap;
		return list;
	}

	private static boolean matches(ContactMutliNumBean bean, String k) {
		if (k.length() == 0) {
			return true;
		}
		if (bean.getDisplayName() != null && bean.getDisplayName().toUpperCase(Locale.US).contains(k)) {
			return true;
		}
		if (bean.getContactPhones() != null) {
			for (String phone : bean.getContactPhones()) {
				// A plain substring test on the stored number, so formatting characters in the
				// number must also appear in the key.
				if (phone != null && phone.contains(k)) {
					return true;
				}
			}
		}
		SearchSortKeyBean ss = bean.getSearchSortKeyBean();
		// Search-key sections are upper case, so the upper-cased key matches pinyin such as ZS or
		// ZHANGSAN.
		return ss != null && (ss.getFullPinYin().contains(k) || ss.getShortPinYin().contains(k));
	}

	/** 同一联系人（查询键相同，没有时contact_id相同，再没有时号码相同）合并为一行，号码都放进contactPhones */
	private static List<ContactMutliNumBean> mergeByPerson(List<ContactPersonEntity> persons) {
		// LinkedHashMap keeps the first-seen order of persons before the later sort.
		Map<String, ContactMutliNumBean> merged = new LinkedHashMap<String, ContactMutliNumBean>();
		if (persons == null) {
			return new ArrayList<ContactMutliNumBean>();
		}
		for (ContactPersonEntity person : persons) {
			// The prefixes keep the three kinds of id apart, so lookup key 12 (k12) never merges
			// with contact_id 12 (c12). A row with neither id is keyed by its number, so only
			// equal numbers merge.
			String key = !TextUtils.isEmpty(person.get_id()) ? "k" + person.get_id()
					: !TextUtils.isEmpty(person.getContactId()) ? "c" + person.getContactId() : "n" + person.getPhoneNumber();
			ContactMutliNumBean bean = merged.get(key);
			if (bean == null) {
				merged.put(key, new ContactMutliNumBean(person));
			} else {
				// The first bean's fields stand for the merged row. Later rows only add a number
				// if it is new, and the row is marked registered if any of its rows is registered.
				if (!bean.getContactPhones().contains(person.getPhoneNumber())) {
					bean.getContactPhones().add(person.getPhoneNumber());
				}
				bean.setRegist(bean.isRegist() || person.isRegist());
			}
		}
		return new ArrayList<ContactMutliNumBean>(merged.values());
	}

	private static String indexOf(ContactPersonEntity bean) {
		String typeName = bean.getTypeName();
		// A missing, multi-character or unknown typeName falls into the # group.
		return typeName != null && typeName.length() == 1 && INDEX_LETTERS.contains(typeName) ? typeName : "#";
	}

	private static String sortKeyOf(ContactPersonEntity bean) {
		if (bean.getSearchSortKeyBean() != null) {
			return bean.getSearchSortKeyBean().getFullPinYin();
		}
		// Without pinyin keys, the upper-cased name is the sort key, and null becomes an empty
		// key.
		return bean.getDisplayName() == null ? "" : bean.getDisplayName().toUpperCase(Locale.US);
	}

	/** 排序并在每个索引字母前插入索引行 */
	private static List<ContactEntity> buildIndexedList(List<ContactMutliNumBean> beans) {
		Collections.sort(beans, new Comparator<ContactMutliNumBean>() {
			@Override
			public int compare(ContactMutliNumBean lhs, ContactMutliNumBean rhs) {
				// Compares by letter position first and then by full pinyin. For example, a bean
				// under # sorts after one under Z, since 26 is greater than 25.
				int c = INDEX_LETTERS.indexOf(indexOf(lhs)) - INDEX_LETTERS.indexOf(indexOf(rhs));
				return c != 0 ? c : sortKeyOf(lhs).compareTo(sortKeyOf(rhs));
			}
		});
		List<ContactEntity> list = new ArrayList<ContactEntity>();
		String lastIndex = null;
		for (ContactMutliNumBean bean : beans) {
			String index = indexOf(bean);
			// Because the list is sorted by letter, each letter starts one run, so each index row
			// appears exactly once. For example, beans under A, Z and # give the rows [A, bean, Z,
			// bean, #, bean].
			if (!index.equals(lastIndex)) {
				ContactIndexEntity indexEntity = new ContactIndexEntity();
				indexEntity.setIndexName(index);
				list.add(indexEntity);
				lastIndex = index;
			}
			list.add(bean);
		}
		return list;
	}

	private static Map<String, Integer> buildSearchMap(List<ContactEntity> list) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Records the position of each index row. For the example above the map is {A=0, Z=2,
		// #=4}. Letters with no contacts have no entry.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof ContactIndexEntity) {
				map.put(((ContactIndexEntity) list.get(i)).getIndexName(), i);
			}
		}
		return map;
	}
}
