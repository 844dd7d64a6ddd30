/*
 * Holds the icon, label and optional click listener for one top entry of a gateway control page.
 * Each subclass decides through invalid whether the entry can be opened for a given device.
 */
package com.galmevo.mcbgw.ui.abs;

import android.support.annotation.DrawableRes;

import com.galmevo.mcbgw.dev.McbGwDev;

/**
 * 网关控制页，各个分页面顶部数据类
 */
public abstract class GwTabTopData {
	/**
	 * 检测是否可用，不可用则无法点击进入使能页面
	 */
	public abstract boolean invalid(McbGwDev gwDev);

	private @DrawableRes int mIcRes;
	private String mText;
	private McbGwControlTopClickListener mListener;

	public GwTabTopData(@DrawableRes int icRes, String text) {
		mIcRes = icRes;
		mText = text;
	}

	public int getIcRes() {
		return mIcRes;
	}

	/**
	 * Returns this, so the listener can be set in the same expression that constructs the entry.
	 */
	public GwTabTopData setListener(McbGwControlTopClickListener listener) {
		this.mListener = listener;
		return this;
	}

	public McbGwControlTopClickListener getListener() {
		return mListener;
	}

	public String getText() {
		return mText;
	}


}
