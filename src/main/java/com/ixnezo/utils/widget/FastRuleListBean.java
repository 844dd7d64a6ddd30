/*
 * A serializable page set of rules with a page count and the current page number.
 */
package com.ixnezo.utils.widget;

import java.io.Serializable;

public class FastRuleListBean implements Serializable {
    public FastRules[] mFastRules;
    public int totalPage;
    public int curPage;
}
