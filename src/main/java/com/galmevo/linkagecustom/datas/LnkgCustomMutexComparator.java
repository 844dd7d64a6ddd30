/*
 * Sorts rule config items by ascending currentOrderIndex, returning only -1, 0 or 1.
 */
package com.galmevo.linkagecustom.datas;

import java.util.Comparator;

public class LnkgCustomMutexComparator implements ILnkgCustomSerializable,
		Comparator<LnkgCustomRuleConfigItemExport> {

	@Override
	public int compare(LnkgCustomRuleConfigItemExport lhs,
			LnkgCustomRuleConfigItemExport rhs) {
		// E.g. indexes 2 and 5 give -1, so the item with 2 sorts first.
		return lhs.currentOrderIndex() == rhs.currentOrderIndex() ? 0 : rhs.currentOrderIndex() - lhs.currentOrderIndex() > 0 ? -1 :1;
	}

}
