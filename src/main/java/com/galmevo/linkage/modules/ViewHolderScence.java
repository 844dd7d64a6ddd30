/*
 * Adds no behaviour; it inflates and binds exactly as ViewHolderSelect does.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;

/**
 * 情景选择行: 情景是range.desc中的一项, 与下拉选择行的显示和选择方式相同
 */
public class ViewHolderScence extends ViewHolderSelect {

	public ViewHolderScence(LayoutInflater inflater) {
		super(inflater);
	}
}
