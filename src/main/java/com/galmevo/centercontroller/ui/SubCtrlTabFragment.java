/*
 * Hosts two tabs for one sub-controller, the device control page and a timer list, and passes the
 * sub-controller id from its own extras to both through mChildExtraData. initDatas checks that the
 * id resolves to an AbsSubCtrlDev under the AbsAcCtrlDev for mHandle, then uses its display name,
 * or a default name when empty, as the title. Selecting a tab resets the right-hand bar buttons
 * and adds an add-timer button only on the timer tab.
 */
package com.galmevo.centercontroller.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>从控的Fragment</p>
 */

public class SubCtrlTabFragment extends BaseTabFragment {
	/**
	 * Extra key shared with SubCtrlControlFragment, which reads the id with a default of 0.
	 */
	public static final String KEY_SUB_CTRL_ID = "ac.k.subctrl.id";

	private static final int TAB_SIZE = 2;

	// ID
	private byte mId;

	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		List<TabItemData> list = new ArrayList<>(TAB_SIZE);
		list.add(new TabItemData(SubCtrlControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
		list.add(TimerModule.buildTabItem(SubCtrlTimerListFragment.class));
		return list;
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev(mHandle);
		BaseDev ctrlDev = null;
		if (dev instanceof AbsAcCtrlDev) {
			ctrlDev = ((AbsAcCtrlDev) dev).getSubCtrlDevById(mId);
		}
		if (!(ctrlDev instanceof AbsSubCtrlDev)) {
			return false;
		}

		String title = UiUtils.Dev.getDevShowName(ctrlDev);
		if (SysUtils.Text.isEmpty(title)) {
			title = ThemeManager.getString(R.string.acctrl_sub_dev_name);
		}
		mCtrlBarHelper.setTitle(title);

		return true;
	}

	@Override
	protected void initField() {
		super.initField();
		mId = mExtra.getByte(KEY_SUB_CTRL_ID, (byte) 0);
		// Forwards the id so each child tab resolves the same sub device.
		mChildExtraData.putByte(KEY_SUB_CTRL_ID, mId);
	}

	@Override
	protected void onTabItemSelected(TabItemLayout item) {
		// 先清除之前的右侧按钮, 再确定添加哪个右侧按钮
		mCtrlBarHelper.clearRightAdded();

		// 定时器页添加按钮
		if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
			// The timer tab is recognised by its label text matching the bsvw_tab_timer string.
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommTimerListFragment.openAddTimerDialog(SubCtrlTabFragment.this);
				}
			});
		}
	}
}
