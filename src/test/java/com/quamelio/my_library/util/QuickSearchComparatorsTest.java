/*
 * Sorts four hits, each with a name, a source and an index, using two comparators, and checks the
 * order by joining their names.
 */
package com.quamelio.my_library.util;

import static org.junit.Assert.assertEquals;

import com.quamelio.my_library.bean.QuickQueryContactBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickSearchComparatorsTest {

	private static QuickQueryContactBean hit(String name, int from, int index) {
		QuickQueryContactBean bean = new QuickQueryContactBean();
		bean.setDisplayName(name);
		bean.setQuickSearchFrom(from);
		bean.setQuickSearchIndex(index);
		return bean;
	}

	private static String names(List<QuickQueryContactBean> hits) {
		StringBuilder sb = new StringBuilder();
		for (QuickQueryContactBean hit : hits) {
			sb.append(hit.getDisplayName());
		}
		return sb.toString();
	}

	@Test
	public void sortByFromThenByIndex() {
		List<QuickQueryContactBean> hits = new ArrayList<QuickQueryContactBean>();
		hits.add(hit("a", 1, 2));
		hits.add(hit("b", 0, 5));
		hits.add(hit("c", 1, 0));
		// An index of Integer.MIN_VALUE must still sort first. A compare written as a subtraction
		// would get this wrong, because 5 - MIN_VALUE overflows.
		hits.add(hit("d", 0, Integer.MIN_VALUE));
		Collections.sort(hits, new QuickSearchContactFromComparator());
		// Sources 0 (b, d) come before sources 1 (a, c). Collections.sort is stable, so hits with
		// the same source keep their earlier order.
		assertEquals("bdac", names(hits));
		Collections.sort(hits, new QuickSearchContactIndexComparator());
		// Sorts by source, then by index: d(0, MIN) b(0, 5) c(1, 0) a(1, 2).
		assertEquals("dbca", names(hits));
	}
}
