/*
 * Gives list pages the same query control as the plain history fragment. On resume, a page forces
 * a query and sends a same-level stop message; any sibling that receives it disarms its flag, so
 * only the armed page stops the query and clears unread counts when it pauses. It also reads a
 * custom-background flag from the fragment extras for subclasses to use when laying out the page.
 */
package com.galmevo.history.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.wukit.tools.Log;

/**
 * 通用的历史记录界面, 用以管理历史纪录的查询控制, 配合历史记录相关的回调{@link IHisRecdUI}
 *
 */
public abstract class BaseHisRecdListFragment<T extends BaseHisRecdItem>
		extends BaseListFragment
{
	private static final String MSG_ACT_HIS_RECD_STOP 	= "his_recd_stop";	// 停止查询历史消息
	public static final String KEY_USE_CUSTOM_BG 		= "k.hrl.use_custom";// extra使用自定义背景

	/**
	 * Guards onCompatPause: it is true only while this page is the last one resumed that has a
	 * non-null mHisRecdUI.
	 */
	private boolean mAllowStopHisRecd = false;

	protected IHisRecdUI<T>	 	mHisRecdUI 	 = null;	// 需要页面自己赋值
	protected IHisRecdParser<T> mHisRecdParser = null;	// 需要页面自己赋值
	protected boolean 			mUseCustomBg = false;

	@Override
	public boolean handleLocalMessage(@NonNull Message msg) {
		if (MSG_ACT_HIS_RECD_STOP.equals(msg.mAction)// 停止查询消息
				&& !msg.isFromClazz(getClass())) {// 必须不是本界面发送的消息
			// The check on the sender class makes sure this page's own broadcast never disarms it.
			mAllowStopHisRecd = false;
			return true;
		}

		return super.handleLocalMessage(msg);
	}

	@Override
	protected void initField() {
		// Subclasses read mUseCustomBg to pick an immersive title and padding when no title bar is
		// shown.
		mUseCustomBg = mExtra.getBoolean(KEY_USE_CUSTOM_BG);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		if (null != mHisRecdUI && mAllowStopHisRecd) {
			mHisRecdUI.stopQuery();
			mHisRecdUI.clearUnReadCount();
			Log.History.i("stop the history.....");
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		if (null != mHisRecdUI) {
			mHisRecdUI.startForceQuery();
			mAllowStopHisRecd = true;
			// 告诉同级别的其他界面, 在停止, 以防重复查询
			Message msg = buildSameLevelMessage();
			msg.mAction = MSG_ACT_HIS_RECD_STOP;
			sendLocalMessage(msg);
		}
	}

	
}
