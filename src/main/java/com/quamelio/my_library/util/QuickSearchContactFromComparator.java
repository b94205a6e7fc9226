/*
 * Orders contacts ascending by getQuickSearchFrom, comparing with < and > instead of subtracting,
 * so widely separated values cannot overflow.
 */
package com.quamelio.my_library.util;

import com.quamelio.my_library.bean.QuickQueryContactBean;

import java.util.Comparator;

public class QuickSearchContactFromComparator implements Comparator<QuickQueryContactBean>{
  @Override
  public int compare(QuickQueryContactBean lhs, QuickQueryContactBean rhs) {
    return lhs.getQuickSearchFrom() < rhs.getQuickSearchFrom() ? -1 : (lhs.getQuickSearchFrom() > rhs.getQuickSearchFrom() ? 1 : 0);
  }
}
