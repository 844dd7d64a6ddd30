/*
 * Abstract message passed between pages, where subclasses route it through activities and
 * fragments. Sender and receiver are matched by fully qualified class name, held in mFrom and mTo.
 */
package com.galmevo.base.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

/**
 * 消息基类，用于页面之间的消息传递。
 */
public abstract class Message {
	/** 指相同层级 */
	public static final int SF_MSTYPE_TO_SAME_LEVEL = 0;

	public String mAction;
	public int mArg1;
	public int mArg2;
	public Bundle mExtraData;

	/** 消息发出源 */
	String mFrom;
	/** 消息接收者 */
	public String mTo;
	/** 消息类型 */
	int mType;

	Message(@NonNull String from) {
		mFrom = from;
	}

	public abstract boolean dispatchActivity(BaseActivity baseActivity);

	public abstract boolean dispatchFragment(BaseFragment baseFragment);

	public final boolean isFromClazz(@NonNull Class clazz) {
		return mFrom.equals(clazz.getName());
	}

	/**
	 * A null mTo never matches, so a message with no receiver is not addressed to any class.
	 */
	public final boolean isToClazz(@NonNull Class clazz) {
		return mTo != null && mTo.equals(clazz.getName());
	}
}
