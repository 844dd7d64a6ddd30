/*
 * Drives the control screen for an infrared air-conditioner device, or for a branch that groups
 * such devices: a circular status panel, a strip of three status icons and a three-column grid of
 * control buttons. On a click, a sound plays first. The local state in mWukongDev is then changed
 * and redrawn, and only after that is the command handed to mCmdHandler, whose doAction calls
 * ctrlCmd to send the updated value through mWukongCtrlImpl. Command codes at or above
 * SF_CTRL_TYPE_CUSTOM_MASK stand for learnt custom keys and the add-key item, and lead to learning
 * pages and dialogs instead. Kit events registered on resume either refresh the screen or open the
 * code-match page.
 */
package com.galmevo.wukong.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleOnEndScrollListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.view.widget.TmcPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.dev.WukongBranch;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.event.WukongKeyLearnHelper;
import com.galmevo.wukong.ui.learn.WukongLearnFragment;
import com.galmevo.wukong.ui.learn.WukongLearnIrCodeFragment;
import com.galmevo.wukong.ui.match.WukongCodeMatchFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongControlFragment extends BaseFragment implements
		IItemClickListener<BaseHolderData>, IItemLongClickListener<BaseHolderData>, KitEventHandler,
		ShortcutPowerHelper.ShortcutPowerUiCallBack {
	// 命令值常量
	private static final int SF_CTRL_TYPE_SHORTCUT = 1;
	private static final int SF_CTRL_TYPE_POWER = 2;
	private static final int SF_CTRL_TYPE_WIND_DIRECTION = 3;
	private static final int SF_CTRL_TYPE_TIMER = 4;
	private static final int SF_CTRL_TYPE_MODE = 5;
	private static final int SF_CTRL_TYPE_WIND = 6;
	private static final int SF_CTRL_TYPE_ADD = 7;
	private static final int SF_CTRL_TYPE_TEMP = 8;
	/**
	 * Each custom key's command code is its key id OR'ed with this bit: key id 5 gives 0x1005. The
	 * bare value 0x1000 is the add-key item, which is why handlers tell the two apart with == and
	 * >.
	 */
	private static final int SF_CTRL_TYPE_CUSTOM_MASK = 0x1000;

	// 控制面板颜色对应索引值
	private static final int COLOR_IDX_OFF = 0;
	/**
	 * These indexes select rows of mColors, so their order must match the row order built in
	 * initField.
	 */
	private static final int COLOR_IDX_COLD = 1;
	private static final int COLOR_IDX_HOT = 2;
	private static final int COLOR_IDX_HUM = 3;
	private static final int COLOR_IDX_AUTO = 4;
	private static final int COLOR_IDX_WIND = 5;

	/**
	 * Commands go out through this object. For a branch it is the branch itself, while state is
	 * still read from the branch's prime device in mWukongDev.
	 */
	private AcCtrlInterface mWukongCtrlImpl;
	private CommSoundHelper mCommSoundHelper;
	private ShortcutPowerHelper mShortcutPowerHelper;
	private ShortcutPowerImpl mShortcutPowerImpl;
	// 控制面板颜色
	private int[][] mColors;

	/**
	 * Holds the state that every refresh reads and every local change writes. ctrlCmd sends values
	 * read back from it.
	 */
	private WukongDev mWukongDev;
	private TmcPanelView mWkPanel;
	private RecyclerView mExtraList;
	private RecyclerView mCtrlList;
	private View mViewArrow;
	private BaseRecyclerAdapter mExtraListAdapter;
	private BaseRecyclerAdapter mCtrlListAdapter;

	/**
	 * Created once and reused on each refresh, so its callback and identity survive list rebuilds.
	 */
	private CmacCtrlTempHolderData mTempWheelData;
	/**
	 * The grid's current items. getCtrlDataFromList searches it for holders to reuse, so it is
	 * replaced only after a new list has been fully built.
	 */
	private List<BaseHolderData> mCtrlDataList = new ArrayList<>();

	/**
	 * Values placed in the child-lock status item's mLevel by getChildLockLevel.
	 */
	protected final int LEVEL_CHILD_LOCAK_ALL = 0;
	protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

	// 设备控制入口。
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {

		@Override
		public void doAction(int cmd, boolean wait, Object obj) {
			// Every command this handler dispatches ends up in ctrlCmd; the wait flag is ignored
			// here.
			ctrlCmd(cmd, obj);
		}

		@Override
		public void doRefresh() {
			onRefreshDataAndUiEvent();
		}
	};

	@Override
	protected boolean initDatas() {
		// A branch supplies the control target and shortcut helper itself, and mWukongDev becomes
		// its prime device. Otherwise one device fills all three roles. Setup counts as failed
		// when no device entry is found.
		final BranchDev rootDev = getBranchDev();
		WukongDev entry = null;
		if (rootDev instanceof WukongBranch) {
			WukongBranch branchDev = (WukongBranch) rootDev;
			entry = branchDev.getPrimeDev();
			mShortcutPowerImpl = branchDev.getShortcutPowerImpl();
			mWukongCtrlImpl = branchDev;
			if (entry != null) {
				mWukongDev = entry;
			}
		} else {
			// The cast assumes the factory returns a WukongDev for this handle.
			entry = (WukongDev) UiShareData.sApiFactory
					.getDev(mHandle);
			if (entry != null) {
				mWukongDev = entry;
				mShortcutPowerImpl = mWukongDev.getShortcutPowerImpl();
				mWukongCtrlImpl = entry;
			}
		}

		return entry != null;
	}

	@Override
	protected void initField() {
		mCommSoundHelper = CommSoundHelper.getInstance();
		mShortcutPowerHelper = new ShortcutPowerHelper();
		mShortcutPowerHelper.setUiCallBack(this);
		// 颜色对应不同模式 (关，制冷，制热，除湿，自动，送风)
		mColors = new int[][] {
				{ getColor(R.color.cmac_panel_off_top),
						getColor(R.color.cmac_panel_off_bottom) },
				{ getColor(R.color.cmac_panel_cold_top),
						getColor(R.color.cmac_panel_cold_bottom) },
				{ getColor(R.color.cmac_panel_hot_top),
						getColor(R.color.cmac_panel_hot_bottom) },
				{ getColor(R.color.cmac_panel_hum_top),
						getColor(R.color.cmac_panel_hum_bottom) },
				{ getColor(R.color.cmac_panel_auto_top),
						getColor(R.color.cmac_panel_auto_bottom) },
				{ getColor(R.color.cmac_panel_wind_top),
						getColor(R.color.cmac_panel_wind_bottom) } };
		if (mShowTitle) {
			setTitle(R.string.wukg_device_name);
		}
	}

	@Override
	protected void initView() {
		mWkPanel = (TmcPanelView) findViewById(R.id.wukg_tmc_panel);
		mExtraList = (RecyclerView) findViewById(R.id.wukg_extra_info_list);
		mCtrlList = (RecyclerView) findViewById(R.id.wukg_control_list);
		mViewArrow = findViewById(R.id.wukg_iv_arrow);

		mExtraListAdapter = SimpleAdapterHelper.recyclerAdapter();
		mCtrlListAdapter = SimpleAdapterHelper.recyclerAdapter();

		// The width fraction of about one third fits the three items that getExtraStatList always
		// returns into one row.
		LinearLayoutManager extraInfoLm = new PercentLinearLayoutManager(
				getContext(),
				0.33333334F);
		extraInfoLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		GridLayoutManager ctrlLm = new GridLayoutManager(
				getContext(),
				3);
		// Three columns. The temperature wheel sets mItemSpanSize to 3, which lets it fill a whole
		// row while the buttons take one cell each.
		ctrlLm.setSpanSizeLookup(new SimpleGridSpan(mCtrlListAdapter,
				3));
		mExtraList.setLayoutManager(extraInfoLm);
		mCtrlList.setLayoutManager(ctrlLm);
		mCtrlList.addItemDecoration(new SimpleItemDecoration(getContext()));

		// Removing the item animators means that frequent updateAndNotifyData calls redraw items
		// in place without change animations.
		mExtraList.setItemAnimator(null);
		mCtrlList.setItemAnimator(null);

		mExtraList.setAdapter(mExtraListAdapter);
		mCtrlList.setAdapter(mCtrlListAdapter);

		mCtrlList.addOnScrollListener(new SimpleOnEndScrollListener(mCtrlList) {
			@Override
			public void onEndScroll(boolean scrollEnd) {
				// The arrow stays visible until the grid has been scrolled to its end, hinting
				// that more buttons lie below.
				mViewArrow.setVisibility(scrollEnd ? View.INVISIBLE
						: View.VISIBLE);
			}
		});

		mWkPanel.setDefStatText(getStringSafely(R.string.cmac_power_off));
        mWkPanel.setColors(mColors);
        mWkPanel.setRoomHumContentVisible(isSupportHum());
        // Sets the temperature range shown on the panel to 16 to 30 degrees.
        mWkPanel.setTempRang(16.0F, 30.0F);

        // Only group control shows the "not supported" state here. setCtrlPanelSupportUi does
        // nothing when the device supports control.
        if (isGroupControl()) {
			setCtrlPanelSupportUi();
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Leaving the screen stops event delivery and clears the shortcut UI callback, so timer
		// updates stop reaching a hidden page. onCompatResume restores both.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		mShortcutPowerHelper.setUiCallBack(null);
	}

	@Override
	public void onCompatResume() {
		// Events are tied to mHandle and are only registered for a single device, not for group
		// control. Event 4 triggers a command refresh and CSAE_CTRL_NOT_MATCH opens the code-match
		// page, as handled in onKitEventReceived.
		if (!isGroupControl()) {
			ShareData.sKitEventDispatcher.registerEvent(this,
					mHandle, 4);
			ShareData.sKitEventDispatcher.registerEvent(this,
					mHandle, CommSaeEventMapper.CSAE_CTRL_NOT_MATCH);
		}
		mShortcutPowerHelper.setUiCallBack(this);
		super.onCompatResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked for null because onDestroy can run without initField having created the helper.
		if (mShortcutPowerHelper != null) {
			mShortcutPowerHelper.release();
			mShortcutPowerHelper.setUiCallBack(null);
		}
	}

	@Override
	protected void refreshPageUi(boolean resume) {
		// The panel is redrawn without animation, then the status strip, then the grid, whose
		// enabled states depend on the power value just shown. The offline check comes last.
		super.refreshPageUi(resume);
		refreshCirclePanel(false);
		refreshExtraList();
		initOrRefreshCtrlList();
		checkDevOffline(mWukongDev);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.wukg_fragment_control);
	}

	@Override
	public void updateShortcutTimerUi(boolean onoff, int sec) {
		// The timer area is shown only while a countdown is running (sec > 0).
		mWkPanel.setTimeContentVisible(sec > 0);
        mWkPanel.setTimeImgAndText(onoff, ShortcutPowerHelper.buildTimeString(sec));
	}

	@Override
	public void onItemClick(View v, BaseHolderData data) {
		// Every grid item stores its command code in mOriData. That includes the temperature
		// wheel, whose code is SF_CTRL_TYPE_TEMP.
		int cmd = (Integer) data.mOriData;
		// The sound is chosen from the power state before it is toggled below.
		handleSoundPlay(cmd);

		// Custom keys and the add item skip the local state change and the command handler.
		if (cmd >= SF_CTRL_TYPE_CUSTOM_MASK) {
			ctrlCustomKeyCmd(cmd);
			return;
		}

		// The local toggle must come first, because ctrlCmd reads the already-advanced value back
		// from mWukongDev. For example, pressing power while on sets the state to off, and then
		// sends setPower(false).
		changeLocalDataAndRefreshUi(cmd, data.extraObj);
		mCmdHandler.onHappened(cmd, data.extraObj);
	}

	@Override
	public boolean onItemLongClick(View v, BaseHolderData data) {
		// Group control and non-Integer data do not consume the long click, which returns false.
		if (!(data.mOriData instanceof Integer)) {
			return false;
		}

		if (isGroupControl()) {
			return false;
		}

		boolean show = false;
		int cmd = (Integer) data.mOriData;

		// Long-pressing a learnt key opens its edit dialog. The bare add item (exactly the mask)
		// falls through to the switch and is not consumed.
		if (cmd > SF_CTRL_TYPE_CUSTOM_MASK) {
			showLearnKeyEditDialog(getKeyIdFromMaskedId(cmd));
			return true;
		}

		switch (cmd) {
		case SF_CTRL_TYPE_POWER:
			// The adjust dialogs appear only when the device reports that power, or wind
			// direction, uses the same code for on and off. The return value reports whether a
			// dialog was shown.
			show = mWukongDev.isSameCodePower();
			if (show) {
				showAdjustPowerDialog();
			}
			break;

		case SF_CTRL_TYPE_WIND_DIRECTION:
			show = mWukongDev.isSameCodeWindDirect();
			if (show) {
				showAdjustWindDirectDialog();
			}
			break;
		default:
			break;
		}

		return show;
	}

	@Override
	public void onKitEventReceived(int event, int eviCode, int ret) {
		UiUtils.Dev.logKitEvent(this, event, eviCode, ret);
		switch (event) {
		case CommSaeEventMapper.CSAE_CTRL_NOT_MATCH:
			WukongCodeMatchFragment.showThisPage(getContext(), mHandle);
			break;

		case 4:
			mCmdHandler.doCmdRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 控制红外设备单条命令
	 *
	 * @param cmd
	 *        控制标志
	 * @param extra
	 *        额外数据
	 */
	private void ctrlCmd(int cmd, Object extra) {
		switch (cmd) {
		case SF_CTRL_TYPE_POWER:
			// Each case sends the value that changeLocalDataAndRefreshUi has just stored. The
			// timer and shortcut cases navigate or start the shortcut countdown instead of sending
			// a device value.
			mWukongCtrlImpl.setPower(mWukongDev.getPower());
			break;
		case SF_CTRL_TYPE_MODE:
			mWukongCtrlImpl.setMode(mWukongDev.getMode());
			break;
		case SF_CTRL_TYPE_WIND:
			mWukongCtrlImpl.setWind(mWukongDev.getWind());
			break;
		case SF_CTRL_TYPE_WIND_DIRECTION:
			mWukongCtrlImpl.setWindDirect(mWukongDev.getWindDirect());
			break;
		case SF_CTRL_TYPE_TIMER:
			gotoTimerPage();
			break;
		case SF_CTRL_TYPE_SHORTCUT:
			mShortcutPowerHelper.onHappendShortcutPower(mWukongDev
					.getPower());
			break;
		case SF_CTRL_TYPE_TEMP:
			// Converting with byteValue drops the fraction, so a wheel value of 25.7 is sent as
			// 25.
			mWukongCtrlImpl.setTemp(((Float) extra).byteValue());
			break;
		default:
			// Codes outside the fixed set are handled as custom keys. ctrlCustomKeyCmd ignores any
			// code below the mask.
			ctrlCustomKeyCmd(cmd);
			break;
		}
	}

	/**
	 * 查看用户自定义按键对应的控制操作.
	 *
	 * @param cmd
	 *        用户自定义按键的控制码
	 */
	private void ctrlCustomKeyCmd(int cmd) {
		// The add item opens the learn-mode choice. A learnt key sends its stored code, and a key
		// that has no code yet opens the IR learning page for that key id. An id with no matching
		// key does nothing.
		if (cmd == SF_CTRL_TYPE_CUSTOM_MASK) {
			showLearnDialog();
		} else if (cmd > SF_CTRL_TYPE_CUSTOM_MASK) {
			byte keyId = getKeyIdFromMaskedId(cmd);
			ClibWukongIrKey key = mWukongDev.getIrKeyById(keyId);
			if (null != key) {
				if (key.isLearntKey()) {
                    mWukongDev.wukongCtrlLearntKey(keyId);
				} else {
					showLearnIrCodePage(key.mId);
				}
			}
		}
	}

	/**
	 * 声音播放对应不同控制命令
	 *
	 * @param cmd
	 *        控制命令
	 */
	private void handleSoundPlay(int cmd) {

		// Power plays sound 2 when the device was on before the press and sound 3 when it was off.
		// Temperature changes are silent, and every other command plays sound 4.
		if (cmd == SF_CTRL_TYPE_POWER) {
			mCommSoundHelper.playSound(mWukongDev.getPower() ? 2
					: 3);
		} else if (cmd != SF_CTRL_TYPE_TEMP) {
			mCommSoundHelper.playSound(4);
		}
	}

	/**
	 * 改变本地设置的数据，刷新对应界面
	 *
	 * @param cmd
	 *        控制命令
	 * @param extra 额外数据
	 */
	private void changeLocalDataAndRefreshUi(int cmd, Object extra) {
		boolean updateList = false;

		switch (cmd) {
		case SF_CTRL_TYPE_POWER:
			// Power changes which controls are enabled, so the whole page is refreshed.
			mWukongDev.changeNextPower();
			refreshPageUi(false);
			break;
		case SF_CTRL_TYPE_MODE:
			mWukongDev.changeNextMode();
			// A mode change redraws the panel with animation (force = true).
			refreshCirclePanel(true);
			break;
		case SF_CTRL_TYPE_WIND:
			mWukongDev.changeNextWind();
			// Wind speed and direction are only shown in the status strip, so only that list is
			// rebuilt.
			updateList = true;
			break;
		case SF_CTRL_TYPE_WIND_DIRECTION:
			mWukongDev.changeNextWindDirect();
			updateList = true;
			break;
		case SF_CTRL_TYPE_TEMP:
			// Stores the truncated byte temperature and updates the panel's mode text and
			// temperature without animation.
			mWukongDev.changeLocalTemp(((Float) extra).byteValue());
			refreshPanelPowerTxt(mWukongDev.getPower(), false);
			break;
		default:
			break;
		}

		if (updateList) {
			refreshExtraList();
		}
	}

	/**
	 * 进入定时界面。
	 */
	private void gotoTimerPage() {
		// Timers are not available for group control, which shows an alert instead.
		if (isGroupControl()) {
			showAlert(getStringSafely(R.string.bsvw_branch_not_support));
			return;
		}
		CommTimerListFragment.showThisPage(this, (byte) 1,
				mHandle);
	}

	/**
	 * 调节同码电源状态
	 */
	private void showAdjustPowerDialog() {
		StripDialogFragment dialog = DialogFactory.buildStripDialog(
				getStringSafely(R.string.wukg_match_same_power_title),
				new String[] {
						getStringSafely(R.string.wukg_match_set_power_on),
						getStringSafely(R.string.wukg_match_set_power_off), },
				new int[] {
						getColor(R.color.bsvw_strip_text),
						getColor(R.color.bsvw_strip_text), });
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// Both choices require ADMIN permission, which is checked before the chosen text
				// is matched against the two option strings.
				if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
					return;
				}

				if (getStringSafely(R.string.wukg_match_set_power_on)
						.equals(text)) {
					mWukongDev.wukongOnoffAdjust(true);
				} else if (getStringSafely(R.string.wukg_match_set_power_off)
						.equals(text)) {
					mWukongDev.wukongOnoffAdjust(false);
				}
			}
		});
		dialog.show(this);
	}

	/**
	 * 调节同码扫风状态
	 */
	private void showAdjustWindDirectDialog() {
		StripDialogFragment dialog = DialogFactory.buildStripDialog(
				getStringSafely(R.string.cmac_wind_mode_adjust),
				new String[] {
						getStringSafely(R.string.wukg_adjust_wind_direct_on),
						getStringSafely(R.string.wukg_adjust_wind_direct_off), },
				new int[] {
						getColor(R.color.bsvw_strip_text),
						getColor(R.color.bsvw_strip_text), });
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// As in the power dialog, the ADMIN check comes first. The choice is then
				// identified by comparing its text with the option strings.
				if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
					return;
				}

				if (getStringSafely(R.string.wukg_adjust_wind_direct_on)
						.equals(text)) {
					mWukongDev.wukongAdjustFanState(true);
				} else if (getStringSafely(R.string.wukg_adjust_wind_direct_off)
						.equals(text)) {
					mWukongDev.wukongAdjustFanState(false);
				}
			}
		});
		dialog.show(this);
	}

	/**
	 * 点击学习按钮弹出对话框，选择学习按键方式
	 */
	private void showLearnDialog() {
		StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
				new String[] {
						getStringSafely(R.string.wukg_learn_dialog_title),
						getStringSafely(R.string.wukg_learn_dialog_wait_title), },
				new int[] {
						getColor(R.color.bsvw_strip_text),
						getColor(R.color.bsvw_strip_text),
				});
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			// 进入学习按键页面
			@Override
			public void onItemClick(String text) {
				// The key-count limit is checked when an option is picked, not when the dialog
				// opens.
				if (mWukongDev.isKeysNumOutOffLimit()) {
					showAlert(getStringSafely(R.string.wukg_learn_dialog_out_of_limit));
					return;
				}

				// The action stays null if the text matches neither option. Key id 0 is passed
				// because a new key is being created.
				WukongKeyLearnHelper.Action action = null;
				if (getStringSafely(R.string.wukg_learn_dialog_title)
						.equals(text)) { // 学习红外码或命名
					action = WukongKeyLearnHelper.Action.LEARN_IR_OR_NAME;
				} else if (getStringSafely(R.string.wukg_learn_dialog_wait_title)
						.equals(text)) { // 场景快照
					action = WukongKeyLearnHelper.Action.SNAPSHOT;
				}

				showModifyKeyPage(action, (byte) 0);
			}
		});
		dialog.setColorCancel(getColor(R.color.bsvw_strip_text));
		dialog.show(this);
	}

	/**
	 * 跳转到学习红外码界面
	 *
	 * @param keyId
	 *        按键ID
	 */
	private void showLearnIrCodePage(byte keyId) {
		WukongKeyLearnHelper helper = WukongKeyLearnHelper.buildInstance(
				mHandle, WukongKeyLearnHelper.Action.LEARN_IR, keyId);
		// buildInstance may return null, and in that case no page is opened.
		if (helper != null) {
			WukongLearnIrCodeFragment.showThisPage(getContext(), helper);
		}
	}

    /**
	 * 点击按钮弹出对话框，进行：编辑名称，重新学习，删除按键
	 *
	 * @param keyId
	 *        按键ID
	 */
	private void showLearnKeyEditDialog(final byte keyId) {
		// Returns silently when the key id is no longer known to the device.
		ClibWukongIrKey key = mWukongDev.getIrKeyById(keyId);
		if (null == key) {
			return;
		}

		String[] array;
		int[] colors;
		// Snapshot keys get only rename and delete. Other keys also get a relearn option, and
		// delete is drawn in red in both cases.
		if (key.isSnapShortcutKey()) {
			array = new String[] {
					getStringSafely(R.string.wukg_edit_learn_key_name),
					getStringSafely(R.string.common_delete), };
			colors = new int[] {
					getColor(R.color.bsvw_strip_text),
					getColor(R.color.comm_red), };
		} else {
			array = new String[] {
					getStringSafely(R.string.wukg_edit_learn_key_name),
					getStringSafely(R.string.wukg_edit_learn_key_relearn),
					getStringSafely(R.string.common_delete), };
			colors = new int[] {
					getColor(R.color.bsvw_strip_text),
					getColor(R.color.bsvw_strip_text),
					getColor(R.color.comm_red), };
		}
		StripDialogFragment dialog = DialogFactory.buildStripDialog(null, array, colors);
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// Of these choices, only relearn checks ADMIN permission here.
				if (getStringSafely(R.string.common_delete).equals(text)) {
					// 删除按键
					mWukongDev.wukongDeleteKey(keyId);
				} else if (getStringSafely(R.string.wukg_edit_learn_key_name)
						.equals(text)) {
					// 修改按键名称
					showModifyKeyPage(WukongKeyLearnHelper.Action.LEARN_IR_OR_NAME, keyId);
				} else if (getStringSafely(R.string.wukg_edit_learn_key_relearn)
						.equals(text)) {
					// 重新学习按键
					if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
						return;
					}
					showLearnIrCodePage(keyId);
				}
			}
		});
		dialog.setColorCancel(getColor(R.color.bsvw_strip_text));
		dialog.show(this);
	}

	/**
	 * 跳转到对按键修改的界面.
	 *
	 * @param action 按键操作类型
	 * @param keyId 按键id
	 */
	private void showModifyKeyPage(WukongKeyLearnHelper.Action action, byte keyId) {
		WukongKeyLearnHelper helper = WukongKeyLearnHelper.buildInstance(
				mHandle, action, keyId);
		if (null != helper) {
			WukongLearnFragment.showThisPage(getContext(), helper);
		}
	}

	/**
	 * 获取空调的控制面板图标
	 *
	 * @param cmd
	 *        命令值
	 * @return 图片资源
	 */
	private int getWkCtrlPanelIc(int cmd) {
		// The add icon is the default, so SF_CTRL_TYPE_CUSTOM_MASK, which is not listed, gets it.
		int icRes = R.drawable.cmac_ic_ctrl_add;
		switch (cmd) {
		case SF_CTRL_TYPE_POWER:
			icRes = R.drawable.cmac_ic_ctrl_power;
			break;
		case SF_CTRL_TYPE_MODE:
			icRes = R.drawable.cmac_ic_ctrl_mode;
			break;
		case SF_CTRL_TYPE_WIND:
			icRes = R.drawable.cmac_ic_ctrl_speed;
			break;
		case SF_CTRL_TYPE_TIMER:
			icRes = R.drawable.cmac_ic_ctrl_timer;
			break;
		case SF_CTRL_TYPE_WIND_DIRECTION:
			icRes = R.drawable.cmac_ic_ctrl_fan;
			break;
		case SF_CTRL_TYPE_SHORTCUT:
			// The shortcut icon reflects the power state: the timer-off icon while on, the
			// timer-on icon while off.
			icRes = mWukongDev.getPower() ? R.drawable.cmac_ic_ctrl_timer_off
					: R.drawable.cmac_ic_ctrl_timer_on;
			break;
		}

		return icRes;
	}

	/**
	 * 初始化控制列表.
	 */
	private void initOrRefreshCtrlList() {
		// The order fixes the grid layout. The wheel takes the full first row, then come shortcut,
		// power and wind direction, then the timer slot, mode and wind, then any remaining custom
		// keys and the add item. For example, with keys A, B and C: A sits in the timer slot, and
		// B, C and the add item follow wind.
		List<BaseHolderData> dataList = new ArrayList<>();
		CmacCtrlHolderData data = null;

		dataList.add(initOrRefreshWheelTempData());

		data = getCtrlDataFromList(SF_CTRL_TYPE_SHORTCUT);
		// Shortcut follows feature support and power is always enabled. Wind direction, mode and
		// wind are enabled only while the device is on.
		data.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
		data.mImgRes = getWkCtrlPanelIc(SF_CTRL_TYPE_SHORTCUT);
		dataList.add(data);

		data = getCtrlDataFromList(SF_CTRL_TYPE_POWER);
		data.mEnable = true;
		dataList.add(data);

		data = getCtrlDataFromList(SF_CTRL_TYPE_WIND_DIRECTION);
		data.mEnable = mWukongDev.getPower();
		dataList.add(data);

		setTimerItemPosition(dataList);

		data = getCtrlDataFromList(SF_CTRL_TYPE_MODE);
		data.mEnable = mWukongDev.getPower();
		dataList.add(data);

		data = getCtrlDataFromList(SF_CTRL_TYPE_WIND);
		data.mEnable = mWukongDev.getPower();
		dataList.add(data);

		setCustomKeyItem(dataList);

		// The list is replaced only here, after all getCtrlDataFromList lookups have finished
		// reading the old contents.
		mCtrlDataList.clear();
		mCtrlDataList.addAll(dataList);
		mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
	}

	private CmacCtrlTempHolderData initOrRefreshWheelTempData() {
		if (null == mTempWheelData) {
			mTempWheelData = new CmacCtrlTempHolderData();
			mTempWheelData.mItemSpanSize = 3;
			mTempWheelData.mOriData = SF_CTRL_TYPE_TEMP;
			mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
				@Override
				public void onTempValueChaged(float tempValue, boolean fromUser) {
					// Only user moves of the wheel send a command. Every change, including
					// programmatic ones, updates local state and the panel.
					if (fromUser) {
						mCmdHandler.onHappened(SF_CTRL_TYPE_TEMP,
								tempValue);
					}

					changeLocalDataAndRefreshUi(SF_CTRL_TYPE_TEMP, tempValue);
				}
			};
		}

		// Reloaded from the device on each refresh, and the wheel is disabled while power is off.
		mTempWheelData.mTemp = mWukongDev.getTemp();
		mTempWheelData.mEnable = mWukongDev.getPower();
		mTempWheelData.notifyDataChanged();

		return mTempWheelData;
	}

	/**
	 * 根据命令值从数据列表里面取出相应命令的Data
	 *
	 * @param cmd
	 *        命令值
	 * @return CmacCtrlHolderData
	 */
	private CmacCtrlHolderData getCtrlDataFromList(int cmd) {
		// Reuses the existing holder for this command and marks it changed, so its listeners and
		// state persist. Otherwise a new holder is created. Custom-key holders are not reused this
		// way, because buildCustomCtrlKeyData creates them fresh.
		for (BaseHolderData data : mCtrlDataList) {
			int datCmd = (Integer) data.mOriData;
			if (datCmd == cmd) {
				data.notifyDataChanged();
				return (CmacCtrlHolderData) data;
			}
		}

		CmacCtrlHolderData data = new CmacCtrlHolderData();
		// Only power and wind direction get a long-click listener, matching the cases that
		// onItemLongClick handles.
		if ((cmd == SF_CTRL_TYPE_POWER)
			|| (cmd == SF_CTRL_TYPE_WIND_DIRECTION)) {
			data.mItemLongClickListener = this;
		}

		data.mOriData = cmd;
		data.mImgRes = getWkCtrlPanelIc(cmd);
		data.mItemClickListener = this;

		return data;
	}

	private void setTimerItemPosition(List<BaseHolderData> dataList) {
		CmacCtrlHolderData data = null;
		ClibWukongIrKey[] keyIds = mWukongDev.getAllIrKeys();

		// When snapshot learning is available outside group control, the timer's grid cell goes to
		// the first custom key, or to the add item if there are no keys. Otherwise it keeps the
		// timer button.
		if (mWukongDev.isSupportSnapshotLearn() && !isGroupControl()) {
			if (null != keyIds && keyIds.length > 0) { // 显示第一个自定义按键
				data = buildCustomCtrlKeyData(keyIds[0]);
			} else { // 显示添加按键
				data = getCtrlDataFromList(SF_CTRL_TYPE_CUSTOM_MASK);
				data.mEnable = true;
			}
		} else {
			data = getCtrlDataFromList(SF_CTRL_TYPE_TIMER);
			data.mEnable = true;
		}

		dataList.add(data);
	}

	private void setCustomKeyItem(List<BaseHolderData> dataList) {
		// Runs under the same condition as setTimerItemPosition. With no keys it adds nothing,
		// because the add item already sits in the timer slot, so the add item appears exactly
		// once.
		if (!mWukongDev.isSupportSnapshotLearn() || isGroupControl()) {
			return;
		}

		ClibWukongIrKey[] keyIds = mWukongDev.getAllIrKeys();
		if (null == keyIds || keyIds.length < 1) {
			return;
		}

		CmacCtrlHolderData data = null;

		// Starts at index 1, because key 0 was placed in the timer slot.
		for (int i = 1; i < keyIds.length; i++) {
			dataList.add(buildCustomCtrlKeyData(keyIds[i]));
		}

		data = getCtrlDataFromList(SF_CTRL_TYPE_CUSTOM_MASK);
		data.mEnable = true;
		dataList.add(data);
	}

	/**
	 * 刷新额外信息列表
	 */
	private void refreshExtraList() {
		// The three status items are rebuilt from scratch on every call.
		mExtraListAdapter.updateAndNotifyData(getExtraStatList());
	}

	/**
	 * 刷新圆形控制面板
	 *
	 * @param force 强制刷新标志
	 */
	private void refreshCirclePanel(boolean force) {
		// The power value is read once and shared by all four panel updates.
		boolean power = mWukongDev.getPower();
        refreshPanelRoomTempHum();
        refreshPanelColor(power);
        refreshPanelPowerTxt(power, force);
        refreshPanelShortcut(power);
	}

    /**
     * 刷新圆形控制面板的模式和设置温度显示
     */
    private void refreshPanelPowerTxt(boolean power, boolean animate) {
        // While off, the panel always uses the off colours, whatever the mode.
        int cInx = power ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        String infoDesc = mWukongDev.parseModeDesc();
        mWkPanel.setPanelMode(animate, cInx, infoDesc);
        mWkPanel.setTempValue(mWukongDev.getTemp());
    }

    /**
     * 刷新圆形控制面板的颜色值
     *
     * @param power 电源状态
     */
    private void refreshPanelColor(boolean power) {
        int cInx = power ? getModeColorsIdx(mWukongDev.getMode()) : COLOR_IDX_OFF;
        mWkPanel.setPanelStat(power, cInx);
    }

    private void refreshPanelShortcut(boolean power) {
        // The countdown is updated only when the shortcut feature is supported. The timer area is
        // hidden otherwise.
        mWkPanel.setTimeContentVisible(mShortcutPowerImpl.isSupportShortcutPower());
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mShortcutPowerHelper.updateShortcutPower(power, mShortcutPowerImpl);
        }
    }

    private void refreshPanelRoomTempHum() {
        // Room temperature is truncated to a whole number.
        mWkPanel.setRoomTemp((int) mWukongDev.getRoomTemp());
        // Humidity exists only on the WukongENHDev subtype, and the cast below matches the
        // instanceof test in isSupportHum.
        if (isSupportHum()) {
            mWkPanel.setRoomHum(((WukongENHDev) mWukongDev).getRoomHum());
        }
    }

    /**
	 * 获取额外信息的控制列表
	 *
	 * @return 额外信息的控制列表
	 */
	private List<BaseHolderData> getExtraStatList() {
		List<BaseHolderData> list = new ArrayList<>();

		CmacExtraStatHolderData extraData = new CmacExtraStatHolderData();
		extraData.mIcRes = R.drawable.cmac_level_list_mode_childclock;
		extraData.mLevel = getChildLockLevel();
		// Child lock is highlighted when it is supported and its value is non-zero. Its level
		// comes from getChildLockLevel.
		extraData.mSelected =
			mWukongDev.isSupportChildLock() && mWukongDev.getChildLock() != 0;
		list.add(extraData);

		extraData = new CmacExtraStatHolderData();
		extraData.mIcRes = R.drawable.cmac_ic_mode_fan;
		// The fan icon is highlighted when wind direction is 0 and power is on. The speed item
		// shows getWind as its level and is highlighted whenever power is on.
		extraData.mSelected = mWukongDev.getWindDirect() == 0
			&& mWukongDev.getPower();
		list.add(extraData);

		extraData = new CmacExtraStatHolderData();
		extraData.mIcRes = R.drawable.cmac_level_list_mode_speed;
		extraData.mLevel = mWukongDev.getWind();
		extraData.mSelected = mWukongDev.getPower();
		list.add(extraData);

		return list;
	}

	/**
	 * 获取童锁等级, 童锁值为0或1时为全部锁定等级, 否则为除电源外锁定等级
	 *
	 * @return 童锁等级
	 */
	private int getChildLockLevel() {
		byte lock = mWukongDev.getChildLock();
		// Lock values 0 and 1 map to LEVEL_CHILD_LOCAK_ALL (0), and any other value, such as 2,
		// maps to LEVEL_CHILD_LOCAK_EXC_POWER (1).
		if (lock != 0 && lock != 1) {
			return LEVEL_CHILD_LOCAK_EXC_POWER;
		}

		return LEVEL_CHILD_LOCAK_ALL;
	}

	/**
	 * 获取控制模式对应的颜色码
	 *
	 * @param mode
	 *        模式
	 * @return 模式对应的颜色码
	 */
	private int getModeColorsIdx(int mode) {
		int cInx = COLOR_IDX_AUTO;
		// Modes 1 to 4 map to cold, hum, wind and hot, and any other mode maps to auto. For
		// example, mode 4 gives COLOR_IDX_HOT (2), which selects row 2 of mColors, the hot top and
		// bottom colours.
		switch (mode) {
		case 1:
			cInx = COLOR_IDX_COLD;
			break;
		case 2:
			cInx = COLOR_IDX_HUM;
			break;
		case 3:
			cInx = COLOR_IDX_WIND;
			break;
		case 4:
			cInx = COLOR_IDX_HOT;
			break;
		default:
			cInx = COLOR_IDX_AUTO;
			break;
		}

		return cInx;
	}

    /**
     * 设置不支持控制时的界面
     */
    private void setCtrlPanelSupportUi() {
        if (mWukongDev.isSupportControl()) {
            return;
        }
        // When control is not supported, a fixed error message is shown and the page is dimmed.
        setErrorInfoEnable(true);
        getErrorInfoBar().setFixErrorInfo(
                getStringSafely(R.string.cmac_web_ctrl));
        setErrorInfoDimEnable(true, null);
    }

	/**
	 * 是否支持湿度显示
	 *
	 * @return true-支持湿度
	 */
	private boolean isSupportHum() {
		return mWukongDev instanceof WukongENHDev;
	}

	/**
	 * 自定义按键ID进行唯一掩码。
	 *
	 * @param keyId
	 *        按键ID
	 * @return 掩码后的键值
	 */
	private int maskeCustomKeyId(byte keyId) {
		// Key id 5 becomes 0x1005, and getKeyIdFromMaskedId(0x1005) clears the mask bit to give
		// back 5.
		return keyId | SF_CTRL_TYPE_CUSTOM_MASK;
	}

	/**
	 * 去掉自定义按键ID的ID掩码。
	 *
	 * @param ctrlId
	 *        控制ID
	 *
	 * @return 去掉ID掩码后的按键ID
	 */
	private byte getKeyIdFromMaskedId(int ctrlId) {
		return (byte) (ctrlId & ~SF_CTRL_TYPE_CUSTOM_MASK);
	}

	private CmacCtrlHolderData buildCustomCtrlKeyData(
		@NonNull ClibWukongIrKey key) {
		// Each custom key gets a new holder that responds to both click and long click, is always
		// enabled, and shows the key's name as its text.
		CmacCtrlHolderData holderData = new CmacCtrlHolderData();
		holderData.mOriData = maskeCustomKeyId(key.mId);
		holderData.mItemClickListener = this;
		holderData.mItemLongClickListener = this;
		holderData.mText = key.getName();
		holderData.mEnable = true;

		return holderData;
	}
}
