/*
 * Orders contacts by getQuickSearchFrom, then by getQuickSearchIndex for ties, e.g. (From 1, Index
 * 5) before (2, 0), and (1, 2) before (1, 5).
 */
package com.quamelio.my_library.util;

import com.quamelio.my_library.bean.QuickQueryContactBean;

import java.util.Comparator;

public class QuickSearchContactIndexComparator implements Comparator<QuickQueryContactBean>{
  @Override
  public int compare(QuickQueryContactBean lhs, QuickQueryContactBean rhs) {
    return lhs.getQuickSearchFrom() < rhs.getQuickSearchFrom() ? -1 : (lhs.getQuickSearchFrom() > rhs.getQuickSearchFrom() ? 1 : (lhs.getQuickSearchIndex() < rhs.getQuickSearchIndex() ? -1 : (lhs.getQuickSearchIndex() > rhs.getQuickSearchIndex() ? 1 : 0)));
  }
}
