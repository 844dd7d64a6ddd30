/*
 * Shows and drives one curtain device, and its bound partner if it has one, as a curtain layer and
 * a blackout-screen layer on a CurtainView, with a seek bar, open/pause/close buttons and a radio
 * group to pick both, curtain only or screen only. initDatas loads the device data, and
 * refreshCurtian redraws the page from it. User actions are handed to mCmdHandler as CmdObj
 * commands, and its doAction callback passes them to sendCmd. sendCmd sends each command to the
 * device and arms a 20 s timer that polls until the reported percent reaches the target, then
 * redraws. If a device reports no trip limit, or one that is too short, every control is blocked
 * and a dialog is shown instead.
 */
package com.galmevo.curtain.ui;

import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainBranchDev;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.view.custom.CurtainView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 窗帘控制页面.
 */
public class CurtainControlFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, QuitInterface, CurtainView.OnCurtainChangeListener, KitEventHandler {
	/** 无效百分比. */
	private static final int PERCENT_INVALID = -1;
	/** 最小百分比. */
	private static final int PERCENT_MIN = 0;
	/** 最大百分比. */
	private static final int PERCENT_MAX = 100;
	/** 默认刷新延时. */
	private final static int DEF_REFRESH_DELAY = 20000;
	// 控制类别
	private final static int CTRL_TYPE_2_IN_1 = 1, CTRL_TYPE_CURTAIN = 2, CTRL_TYPE_SCREEN = 3;

	/** 绑定设备句柄 */
	private int mBindHandle;
	/** 当前控制的窗帘 */
	private ClibCurtain mCurCurtain;
	/** 绑定控制的窗帘 */
	private ClibCurtain mBindCurtain;
	/** 当前控制的窗帘设备 */
	private CurtainDev mCurDev;
	/** 绑定窗帘设备 */
	private CurtainDev mBindDev;
	/** 当前设备的控制类别. */
	private int mCtrlType;
	/** 指令执行回调处理. */
	private CommCmdHandler mCmdHandler;
	/** 分支标题. */
	private String mBranchTitle;
	/** 上次设置进度. */
	private int mLastSetProgress;
	/** 遮光布 */
	private CurtainView mCvCurtain;
	/** 警告图标. */
	private ImageView mIvWarning;
	/** 控制类别底部按钮. */
	private RadioGroup mRgTypes;
	/** 开打部分按钮. */
	private ImageButton mBtnOpen;
	/** 暂停. */
	private ImageButton mBtnPause;
	/** 关闭按钮. */
	private ImageButton mBtnClose;
	/** 按键区域布局. */
	private LinearLayout mBtnLayout;
	/** 电量显示控件. */
	private SlashBatteryView mBattery;
	/** 左边边距. */
	private int mLeftMargin;
	/** seek bar上的进度标示. */
	private TextView mTvPercent;
	/** 相当于设备布局上的开文字. */
	private TextView mTvOpen;
	/** 相当于设备布局上的关文字. */
	private TextView mTvClose;
	/** 拖动条. */
	private SeekBar mSeekBar;
	/** 设置的进度. */
	private int mCurSetPercent;
	/** 设置的绑定设备进度. */
	private int mBindSetPercent;

	// 延时刷新定时器.
	private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {

		// Runs once a second. Data is reloaded on each tick, and the timer stops early only when
		// the current device reports exactly the percent last sent. When the target is
		// PERCENT_INVALID the check never matches, so the timer runs on to onFinish.
		public void onTick(long millisUntilFinished) {
			if (!initDatas()) {
				return;
			}
			//检测当前是否是上一次指令
			if (mCurSetPercent == PERCENT_INVALID || mCurSetPercent != mCurCurtain.getPercent()) {
				return;
			}

			//是的话就取消定时器,刷新一次
			cancel();
			refreshCurtian();
		}

		@Override
		public void onFinish() {
			// After 20 s with no matching report, forces a refresh anyway so the page does not
			// stay on a stale position.
			mCmdHandler.doRefreshNow();
		}

	};
	/**
	 * Same polling as mOpFrefreshTimer, but for the bound device, compared against mBindSetPercent
	 * and mBindCurtain.
	 */
	private CountDownTimer mBindOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000) {

		public void onTick(long millisUntilFinished) {
			if (!initDatas()) {
				return;
			}

			//检测当前是否是上一次指令
			if (mBindSetPercent == PERCENT_INVALID || mBindSetPercent != mBindCurtain.getPercent()) {
				return;
			}

			//是的话就取消定时器,刷新一次
			cancel();
			refreshCurtian();
		}

		@Override
		public void onFinish() {
			mCmdHandler.doRefreshNow();
		}

	};
	// 控制页面类型. 有独立的，有全部的，默认-1为全部，由选择按钮统一控制
	private int mSelPageType = -1;
	//当前控制的窗帘类型.
	private int mType = 0;
	/**
	 * Starts at -1 so that the first refreshCurtian always pushes mType into the CurtainView.
	 */
	private int mLastType = -1;
	//是否已绑定设备.
	private boolean hasBindDev = false;
	//是否是组分支进来的群控.
	private boolean isGroupControl = false; 
	
	//当前是否正在告警中.. 告警显示后置为true, 对用户操作后置为false
	private boolean isShowingWarning = false; 
	
	/**
	 * The handler's refresh reloads data and redraws only when loading succeeds. Its action
	 * callback drops handle 0, which getCurtainHandle and getScreenHandle return when no device of
	 * that kind exists, and drops any payload that is not a CmdObj.
	 */
	public CurtainControlFragment() {
		mCmdHandler = new CommCmdHandler() {
			
			@Override
			public void doRefresh() {
				if (initDatas()) {
					refreshCurtian();
				}
			}
			
			@Override
			public void doAction(int handle, boolean success, Object cmd) {
				if (handle == 0 || !(cmd instanceof CmdObj)) {
					return;
				}
				sendCmd(handle, (CmdObj) cmd);
			}
		};
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.crtn_control_fragment);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// The open/close text labels share their button's action, so tapping either one sends the
		// same command.
		int id = v.getId();
		if (id == R.id.iv_curtain_ctrl_warning) {
			showTripLimitWarning();
		} else if (id == R.id.curtain_ctrl_open || id == R.id.tv_curtain_ctrl_open) {
			devOpen();
		} else if (id == R.id.curtain_ctrl_close || id == R.id.tv_curtain_ctrl_close) {
			devClose();
		} else if (id == R.id.curtain_ctrl_pause) {
			devPause();
		}
	}

	@Override
	protected boolean initDatas() {
		// Returns false unless the page device is a CurtainDev. That guard lets the timers and the
		// refresh callback skip redrawing before a usable device exists.
		BaseDev baseDev = getBaseDev();
		if (!(baseDev instanceof CurtainDev)) {
			return false;
		}

		mCurDev = (CurtainDev) baseDev;
		ClibCurtain data = getCurtainData(baseDev);
		// A null snapshot keeps the last known data instead of wiping it, so the page keeps
		// showing the previous state.
		mCurCurtain = (data == null) ? mCurCurtain : data;
		if (mCurCurtain != null) {
			// The partner device is found from the current data's mMagic and mType. When a partner
			// exists, both snapshots must be present and the method returns at once. In that case
			// mType and the branch override below are not applied.
			BaseDev bindDev = CurtainDevUtils.findBindDev(mHandle, mCurCurtain.mMagic, mCurCurtain.mType);
			hasBindDev = (bindDev != null);
			if(bindDev != null) {
				mBindDev = (CurtainDev) bindDev;
				mBindHandle = bindDev.getHandle();
				mBindCurtain = getCurtainData(bindDev);
				return (mCurCurtain != null) && (mBindCurtain != null);
			}else {
				// mType drives the curtain drawing style and the button icons; it is only taken
				// from data whose type field is valid.
				if (mCurCurtain.isTypeDataValid()) {
					mType = mCurCurtain.mType;
				}
			}		
		}
		
		// In branch mode, the branch's device and data replace the page device's values loaded
		// above.
		if (!SysUtils.Text.isEmpty(mBranchId)) {
			BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
			if (branchDev instanceof CurtainBranchDev) {
				mCurDev = (CurtainDev) branchDev;
				mCurCurtain = ((CurtainBranchDev) branchDev).getCurtainData();
			}
			if (mShowTitle) {
				mCtrlBarHelper.setTitle(mBranchTitle);
			}
		} 
		return mCurCurtain != null;
	}

	/**
	 * 获取设备的窗帘数据.
	 */
	private ClibCurtain getCurtainData(BaseDev dev) {
		// Callers must pass a CurtainDev; any other BaseDev throws ClassCastException here.
		return ((CurtainDev) dev).getCurtainData();
	}

	@Override
	protected void initField() {
		// Matches the 20 s length of both delay timers.
		mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
		// 设置标题显示
		if (mShowTitle) {
			mBranchTitle = mExtra.getString("bf.k.title");
		}
	}

	@Override
	protected void initView() {
		mLeftMargin = ThemeManager.getDimens(R.dimen.bsvw_margin_big);
		mBattery = (SlashBatteryView) findViewById(R.id.battery_curtain);
		// 遮光布
		mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
		// *****底部******
		// 未设置行程提示
		mIvWarning = (ImageView) findViewById(R.id.iv_curtain_ctrl_warning);
		// 控制类型 - 单按钮设备不需要
		mRgTypes = (RadioGroup) findViewById(R.id.rg_curtain_ctrl_dev_select);
		// 开btn
		mBtnOpen = (ImageButton) findViewById(R.id.curtain_ctrl_open);
		// 暂停btn
		mBtnPause = (ImageButton) findViewById(R.id.curtain_ctrl_pause);
		// 关btn
		mBtnClose = (ImageButton) findViewById(R.id.curtain_ctrl_close);
		// 按键区域布局
		mBtnLayout = (LinearLayout) findViewById(R.id.ll_curtain_ctrl_button);
		// seek bar上的进度标示
		mTvPercent = (TextView) findViewById(R.id.tv_curtain_ctrl_seek_percent);
		// 开 text
		mTvOpen = (TextView) findViewById(R.id.tv_curtain_ctrl_open);
		// 关 text
		mTvClose = (TextView) findViewById(R.id.tv_curtain_ctrl_close);
		// 拖动条
		mSeekBar = (SeekBar) findViewById(R.id.sb_curtain_ctrl_seek_bar);

		// 设置图标颜色
		mIvWarning.setColorFilter(ThemeManager.getColor(R.color.crtn_warning_color));
		int colorFilter = ThemeManager.getColor(R.color.comm_black_40);
		mBtnOpen.setColorFilter(colorFilter);
		mBtnPause.setColorFilter(colorFilter);
		mBtnClose.setColorFilter(colorFilter);

		// 监听
		setOnClickListener(mIvWarning, mBtnOpen, mBtnClose, mBtnPause, mTvOpen, mTvClose);
		// Listeners are attached before updateCheckedTag, so checking a radio button there fires
		// onCheckedChanged, which syncs the seek bar and the label.
		mRgTypes.setOnCheckedChangeListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mCvCurtain.setOnCurtainChangeListener(this);

		// Uses whatever data has been loaded so far. If none, mCtrlType stays 0 and no radio
		// button gets checked.
		setDefCtrlType();
		updateCheckedTag();
	}


	// 设置页面控制类型
	private void updateCtrlType(int page) {
		// mCtrlType is stored even when the method returns early for lack of data, so later
		// commands still use the chosen type.
		mCtrlType = page;
		ClibCurtain data = null;
		switch (mCtrlType) {
			case CTRL_TYPE_2_IN_1: // 2合1
				if (mCurCurtain == null || mBindCurtain == null) {
					return;
				}
				// In both-devices mode, the slider follows the current device's percent; the bound
				// device's position is not shown on it.
				mSeekBar.setProgress(mCurCurtain.getPercent());
				data = mCurCurtain;
				break;
			case CTRL_TYPE_CURTAIN: // 窗帘控制
				data = getCurtain();
				if (data != null) {
					mSeekBar.setProgress(data.getPercent());
				} else {
					return;
				}
				break;
			case CTRL_TYPE_SCREEN: // 遮光布控制
				data = getScreen();
				if (data != null) {
					mSeekBar.setProgress(data.getPercent());
				} else {
					return;
				}
				break;
			default:
				return;
		}
		// 更新进度显示位置
		updatePercentText(data.getPercent());
	}

	/**
	 * 更新窗帘中间百分比提示.
	 *
	 * @param percent 进度
	 */
	private void updatePercentText(final int percent) {
		// Remembers this value so a drag blocked by a warning can snap back to it. The label is
		// placed after layout because its width and the bar's width are only known then. Example:
		// percent 50 gives ratio 0.5; with the bar at x=40, 600 px wide, and a label 60 px wide,
		// leftMargin = 40 - mLeftMargin + 300 - 30. Subtracting the label width times ratio keeps
		// the label inside the bar at both 0 and 100.
		mLastSetProgress = percent;
		final float ratio = percent / (float) PERCENT_MAX;// 进度占整条进度的百分比
		mTvPercent.setText(percent + "%");
		mTvPercent.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				mSeekBar.getLocationOnScreen(location);
				int leftMargin = (int) (location[0] - mLeftMargin
						+ mSeekBar.getWidth() * ratio
						- mTvPercent.getWidth() * ratio);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvPercent.getLayoutParams();
				params.leftMargin = leftMargin;
				mTvPercent.setLayoutParams(params);
			}
		});
	}

	// 设置默认类型
	private void setDefCtrlType() {
		// If the data is neither curtain nor screen, mCtrlType keeps its previous value.
		if (mCurCurtain == null) {
			return;
		}
		if (mBindCurtain != null) {
			mCtrlType = CTRL_TYPE_2_IN_1;
		} else {
			if (mCurCurtain.isCurtain()) {
				mCtrlType = CTRL_TYPE_CURTAIN;
			} else if (mCurCurtain.isScreen()) {
				mCtrlType = CTRL_TYPE_SCREEN;
			}
		}
	}
	
	private void updateCheckedTag(){
		// Any other value, such as 0, leaves the radio group unchecked.
		switch (mCtrlType) {
		case CTRL_TYPE_2_IN_1:
			mRgTypes.check(R.id.rb_ctrl_type_2_in_1);
			break;
		case CTRL_TYPE_CURTAIN:
			mRgTypes.check(R.id.rb_ctrl_type_curtain);
			break;
		case CTRL_TYPE_SCREEN:
			mRgTypes.check(R.id.rb_ctrl_type_screen);
			break;
		}
	}
	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// isShowingWarning stops a new dialog from stacking on each drag while one is already
		// open. The bar is then put back to the last accepted value.
		if (checkWarning()) {
			if (!isShowingWarning) {
				showTripLimitWarning();
			}
			mSeekBar.setProgress(mLastSetProgress);
			return; 
		}
		// 结束操作，发送指令控制
		int roundPercent = CurtainDevUtils.getRoundTenPercent(seekBar.getProgress());
		seekBar.setProgress(roundPercent);
		handleTrackingStop(roundPercent);
		mLastSetProgress = roundPercent;
	}

	/**
	 * 触摸停止处理.
	 *
	 * @param percent 进度
	 */
	private void handleTrackingStop(int percent) {
		// The view is moved right away, before the device reports back. The cast to byte is
		// lossless because percent stays within 0..100.
		switch (mCtrlType) {
			case CTRL_TYPE_2_IN_1:
				mCvCurtain.setCurtain(percent);
				mCvCurtain.setScreen(percent);
				updatePercentText(percent);
				//发送窗帘/遮光布指令
				mCmdHandler.onHappened(getCurtainHandle(),
						new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));
				mCmdHandler.onHappened(getScreenHandle(),
						new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));
				break;
			case CTRL_TYPE_CURTAIN:
				mCvCurtain.setCurtain(percent);
				mCmdHandler.onHappened(getCurtainHandle(),
						new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));
				break;
			case CTRL_TYPE_SCREEN:
				mCvCurtain.setScreen(percent);
				mCmdHandler.onHappened(getScreenHandle(),
						new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) percent));
				break;
		}
	}

	/**
	 * 刷新绑定设备窗帘/遮光布位置.
	 */
	private void refreshBindDev() {
		// A layer is made visible only if the bound data has that kind. refreshCurtian hides both
		// layers first, so a kind with no device stays hidden.
		if (mBindCurtain != null && (mBindCurtain.isCurtain())) {
			mCvCurtain.setCurtainVisible(true);
			mCvCurtain.setCurtain(mBindCurtain.getPercent());
		}
		if (mBindCurtain != null && (mBindCurtain.isScreen())) {
			mCvCurtain.setScreenVisible(true);
			mCvCurtain.setScreen(mBindCurtain.getPercent());
		}
	}

	/**
	 * 刷新按钮图标.
	 *
	 * @param type 按钮类型. 左右0, 上下1
	 */
	private void refreshCtrlBtnIcon(int type) {
		// 1 selects up/down icons and 0 left/right icons; any other value leaves the current icons
		// in place.
		if (type == 1) {
			mBtnOpen.setImageResource(R.drawable.crtn_ctrl_up);
			mBtnClose.setImageResource(R.drawable.crtn_ctrl_down);
		} else if (type == 0) {
			mBtnOpen.setImageResource(R.drawable.crtn_ctrl_left_right_open);
			mBtnClose.setImageResource(R.drawable.crtn_ctrl_left_right_close);
		}
	}

	/**
	 * 刷新当前设备窗帘/遮光布位置.
	 */
	private void refreshCurDev() {
		if (mCurCurtain != null && (mCurCurtain.isCurtain())) {
			mCvCurtain.setCurtainVisible(true);
			mCvCurtain.setCurtain(mCurCurtain.getPercent());
		}
		if (mCurCurtain != null && (mCurCurtain.isScreen())) {
			mCvCurtain.setScreenVisible(true);
			mCvCurtain.setScreen(mCurCurtain.getPercent());
		}
	}

	/**
	 * 发送设备指令.
	 *
	 * @param handle 设备句柄
	 * @param obj    命令对象
	 */
	private void sendCmd(int handle, CmdObj obj) {
		// A handle equal to mHandle means the page device, and any other handle means the bound
		// device. The refresh timer is armed before the command is sent.
		CurtainDev curtainDev = (handle == mHandle) ? mCurDev : mBindDev;
		if (curtainDev == null) {
			return;
		}
		if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
			int bindPercent = PERCENT_INVALID;
			// Status 0 (open) is expected to end at 100 and status 1 (close) at 0. Any other
			// status, such as pause (3), maps to PERCENT_INVALID, which only cancels the timer.
			if (obj.cmdParam == 0) {
				bindPercent = PERCENT_MAX;
			} else if (obj.cmdParam == 1) {
				bindPercent = PERCENT_MIN;
			}
			setDelayRefreshTimer(handle, bindPercent);
			curtainDev.curtainSetStatus(obj.cmdParam);
		} else if (obj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
			setDelayRefreshTimer(handle, obj.cmdParam);
			curtainDev.curtainSetLocation(obj.cmdParam);
		}
	}

	/**
	 * 获取电机设备数据.
	 */
	private ClibCurtain getCurtain() {
		// The page device is preferred over the bound device when both have the same kind.
		if (mCurCurtain != null && mCurCurtain.isCurtain()) {
			return mCurCurtain;
		}
		if (mBindCurtain != null && mBindCurtain.isCurtain()) {
			return mBindCurtain;
		}
		return null;
	}

	/**
	 * 获取电机设备句柄.
	 */
	private int getCurtainHandle() {
		// Returns 0 when neither device is a curtain; doAction then drops the command.
		if (mCurCurtain != null && mCurCurtain.isCurtain()) {
			return mHandle;
		}
		if (mBindCurtain != null && mBindCurtain.isCurtain()) {
			return mBindHandle;
		}
		return 0;
	}

	/**
	 * 获取遮光布设备数据.
	 */
	private ClibCurtain getScreen() {
		if (mCurCurtain != null && mCurCurtain.isScreen()) {
			return mCurCurtain;
		}
		if (mBindCurtain != null && mBindCurtain.isScreen()) {
			return mBindCurtain;
		}
		return null;
	}

	/**
	 * 获取遮光布设备句柄.
	 */
	private int getScreenHandle() {
		if (mCurCurtain != null && mCurCurtain.isScreen()) {
			return mHandle;
		}
		if (mBindCurtain != null && mBindCurtain.isScreen()) {
			return mBindHandle;
		}
		return 0;
	}

	/**
	 * 判断是否设置了行程限制, 双控时只有双方都设置了才返回true.
	 */
	private boolean hasSetTripLimit() {
		// A device that does not support trip limits counts as set. With no current data, controls
		// are not blocked.
		if (mCurCurtain != null) {
			boolean hasSetLimit = true;
			if (mCurCurtain.isSupportTripLimit() && !mCurCurtain.hasSetTripLimit()) {
				hasSetLimit = false;
			}
			if (mBindCurtain != null) {
				boolean hasSetBindLimit = true;
				if (mBindCurtain.isSupportTripLimit() && !mBindCurtain.hasSetTripLimit()) {
					hasSetBindLimit = false;
				}
				return hasSetLimit && hasSetBindLimit;
			} else {
				return hasSetLimit;
			}
		}
		return true;
	}

	/**
	 * 行程是否太短,双控只要其中一台窗帘行程太短就返回true.
	 */
	private boolean isTripLimitTooShort() {
		// Only devices that support trip limits can be too short. With no data, this returns
		// false.
		if (mCurCurtain != null) {
			boolean tooShort = false;
			if (mCurCurtain.isSupportTripLimit() && mCurCurtain.isTripLimitTooShort()) {
				tooShort = true;
			}
			if (mBindCurtain != null) {
				boolean tooShortBind = false;
				if (mBindCurtain.isSupportTripLimit() && mBindCurtain.isTripLimitTooShort()) {
					tooShortBind = true;
				}
				return tooShort || tooShortBind;
			} else {
				return tooShort;
			}
		}
		return false;
	}

	/**
	 * 获取未设置行程的设备名称,双控返回
	 *
	 * @return string 未设置行程的设备名称
	 */
	private String getUnsetDev() {
		// Checks the page device first, then the bound one, and returns only the first name found.
		// With null, showTripLimitWarning shows nothing.
		if (mCurCurtain != null && !mCurCurtain.hasSetTripLimit()) {
			return UiUtils.Dev.getDevShowName((BaseDev) mCurDev);
		}
		if (mBindCurtain != null && !mBindCurtain.hasSetTripLimit()) {
			return UiUtils.Dev.getDevShowName((BaseDev) mBindDev);
		}
		return null;
	}

	/**
	 * 获取行程太短的设备名称，双控返回
	 */
	private String getLimitTooShortDev() {
		// Same order as getUnsetDev; only the first device with a too-short trip is named.
		if (mCurCurtain != null && mCurCurtain.isTripLimitTooShort()) {
			return UiUtils.Dev.getDevShowName((BaseDev) mCurDev);
		}
		if (mBindCurtain != null && mBindCurtain.isTripLimitTooShort()) {
			return UiUtils.Dev.getDevShowName((BaseDev) mBindDev);
		}
		return null;
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Registration is tied to pause/resume, so kit events arrive only while the page is
		// resumed.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		ShareData.sKitEventDispatcher.registerEvent(this,
				mHandle,
				0,
				99);
	}

	@Override
	public void onKitEventReceived(int eventType, int handle, int subHandle) {
		// Event types 1 to 3 only reload the data, with no redraw; type 4 asks the command handler
		// to refresh.
		UiUtils.Dev.logKitEvent(this, eventType, handle, subHandle);
		switch (eventType) {
			case 1:
			case 2:
			case 3:
				initDatas();
				break;
			case 4:
				mCmdHandler.doCmdRefresh();
				break;
		}
	}


	/**
	 * 刷新延时定时器
	 *
	 * @param handle  设备句柄
	 * @param percent 百分比
	 */
	private void setDelayRefreshTimer(int handle, int percent) {
		// The target percent is stored for the matching timer to compare against, and that timer
		// is restarted. A handle matching neither device starts nothing. PERCENT_INVALID only
		// stops a pending timer.
		CountDownTimer timer = null;
		if (handle == mHandle) {
			mCurSetPercent = percent;
			timer = mOpFrefreshTimer;
		} else if (handle == mBindHandle) {
			mBindSetPercent = percent;
			timer = mBindOpFrefreshTimer;
		}
		if (timer != null) {
			timer.cancel();
			if (percent != PERCENT_INVALID) {
				timer.start();
			}
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls made by this class arrive with fromUser false and are skipped here, so
		// they never re-run the warning check.
		if (!fromUser) {
			return;
		}
		//拖动中实时处理
		if (checkWarning()) {
			if (!isShowingWarning) {
				showTripLimitWarning();
			}
			mSeekBar.setProgress(mLastSetProgress);
			return;			
		}
		// While dragging, only the label moves; the command is sent in onStopTrackingTouch.
		updatePercentText(CurtainDevUtils.getRoundTenPercent(progress));
	}

	/**
	 * 设置按钮状态.
	 *
	 * @param status 指令 open/close/stop
	 */
	private void setStatusByCtrlType(byte status) {
		// Unlike the slider, buttons show the warning dialog on every press, whether or not one is
		// already showing.
		if (checkWarning()) {
			showTripLimitWarning();
			return;
		}
		switch (mCtrlType) {
			case CTRL_TYPE_2_IN_1:
				ctrlCurtain(status);
				ctrlScreen(status);
				mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
				mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
				break;
			case CTRL_TYPE_CURTAIN:
				ctrlCurtain(status);
				mCmdHandler.onHappened(getCurtainHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
				break;
			case CTRL_TYPE_SCREEN:
				ctrlScreen(status);
				mCmdHandler.onHappened(getScreenHandle(), new CmdObj(CmdObj.CMD_TYPE_STATUS, status));
				break;
		}
	}

	/**
	 * 发送窗帘指令.
	 * @param status 指令 0打开/1关闭/3停止
	 */
	private void ctrlCurtain(int status) {
		
		// Only animates the view; the device command is queued separately. Codes other than 0, 1
		// and 3 do nothing.
		switch (status) {
			case 0:
				mCvCurtain.openCurtain();
				break;
			case 1:
				mCvCurtain.closeCurtain();
				break;
			case 3:
				mCvCurtain.pauseCurtain();
				break;
		}
	}

	/**
	 * 发送遮光布指令.
	 * @param status 指令 0打开/1关闭/3停止
	 */
	private void ctrlScreen(int status) {
		
		// Same codes as ctrlCurtain, applied to the screen layer.
		switch (status) {
			case 0:
				mCvCurtain.openScreen();
				break;
			case 1:
				mCvCurtain.closeScreen();
				break;
			case 3:
				mCvCurtain.pauseScreen();
				break;
		}
	}

	/**
	 * 打开设备.
	 */
	private void devOpen() {
		// Status 0, 3 and 1 here match the codes that ctrlCurtain, ctrlScreen and sendCmd expect.
		setStatusByCtrlType((byte) 0);
	}

	/**
	 * 暂停设备.
	 */
	private void devPause() {
		setStatusByCtrlType((byte) 3);
	}

	/**
	 * 关闭设备.
	 */
	private void devClose() {
		setStatusByCtrlType((byte) 1);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Any other checked id, including -1 after a clear, is ignored.
		if (R.id.rb_ctrl_type_2_in_1 == checkedId) {//2合1
			updateCtrlType(CTRL_TYPE_2_IN_1);
		} else if (R.id.rb_ctrl_type_curtain == checkedId) {//窗帘
			updateCtrlType(CTRL_TYPE_CURTAIN);
		} else if (R.id.rb_ctrl_type_screen == checkedId) {//遮光布
			updateCtrlType(CTRL_TYPE_SCREEN);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces a device refresh each time the fragment resumes.
		mCmdHandler.doRefreshNow();
	}

	@Override
	public void onDestroyView() {
		// Stops both timers so no later tick redraws views that are being torn down.
		mOpFrefreshTimer.cancel();
		mBindOpFrefreshTimer.cancel();
		super.onDestroyView();
	}

	public void refreshCurtian() {
		// The CurtainView style is reset only when mType changes: 1 selects style 1, and every
		// other value selects style 0.
		if (mLastType != mType) {
			if (mType == 1) {
				mCvCurtain.setCurtainType(1);
			} else {
				mCvCurtain.setCurtainType(0);
			}
			mLastType = mType;
		}

		// mSelPageType -1 means the icons follow the device type.
		refreshCtrlBtnIcon(mSelPageType == -1 ? mType : mSelPageType);
		// Both layers are hidden first; refreshCurDev and refreshBindDev then show only the kinds
		// the devices actually have.
		mCvCurtain.setScreenVisible(false);
		mCvCurtain.setCurtainVisible(false);
		mIvWarning.setVisibility(checkWarning() ? View.VISIBLE : View.GONE);
		// The type selector appears only when a bound device exists and the page is not a group
		// control.
		mRgTypes.setVisibility(hasBindDev && !isGroupControl ? View.VISIBLE : View.GONE);
		refreshCurDev();
		refreshBindDev();
		//M-Bee电池设备显示电量
		if (mCurDev instanceof McbCurtainBatterySlave) {
			// The battery view is shown only when setMacbeeV2Power accepts the value; this method
			// never hides it again.
			if (mBattery.setMacbeeV2Power(mCurCurtain.getBattery())) {
				mBattery.setVisibility(View.VISIBLE);
			}
		}
		// Last step: re-applies the control type so the slider and label match the newly loaded
		// percent.
		updateCtrlType(mCtrlType);
	}

	
	private boolean checkWarning() {
		// Controls are blocked if any supporting device lacks a trip limit or has one that is too
		// short.
		return !hasSetTripLimit() || isTripLimitTooShort();
	}
	/**
	 * 命令对象.
	 */
	private class CmdObj {
		/**
		 * 状态指令.
		 */
		final static byte CMD_TYPE_STATUS = 0x01;
		/**
		 * 百分比指令.
		 */
		final static byte CMD_TYPE_LOCATION = 0x02;

		/**
		 * 命令类型. 状态/百分比
		 */
		byte cmdType;
		/**
		 * 命令参数. 打开/停止/关闭/百分比
		 */
		byte cmdParam;

		/**
		 * The type is CMD_TYPE_STATUS or CMD_TYPE_LOCATION. The parameter is a status code (0, 1
		 * or 3) or a percent from 0 to 100.
		 */
		CmdObj(byte type, byte param) {
			cmdType = type;
			cmdParam = param;
		}
	}

	/**
	 * Movement during the view animation is ignored; only the stop callbacks below update the
	 * slider.
	 */
	@Override
	public void onScreenChange(int percent) {
		
	}

	@Override
	public void onCurtainChange(int percent) {

	}

	@Override
	public void onScreenStop(int percent) {
		// When the screen animation stops, the label and the bar are snapped to the rounded
		// percent. No command is sent, because fromUser is false.
		percent = CurtainDevUtils.getRoundTenPercent(percent);
		updatePercentText(percent);
		mSeekBar.setProgress(percent);
	}

	@Override
	public void onCurtainStop(int percent) {
		// Same as onScreenStop, for the curtain layer.
		percent = CurtainDevUtils.getRoundTenPercent(percent);
		updatePercentText(percent);
		mSeekBar.setProgress(percent);
	}

	private void showTripLimitWarning() {

		String devNameStr = null;
		String msg = null;

		// 未设置行程
		if (!hasSetTripLimit()) {
			devNameStr = getUnsetDev();
			msg = getString(R.string.crtn_tips_no_trip_limit);
		} else if (isTripLimitTooShort()) { // 行程太短
			devNameStr = getLimitTooShortDev();
			msg = getString(R.string.crtn_tips_trip_limit_too_short);
		}

		// Without a message or a device name, no dialog is shown and isShowingWarning is left as
		// it is.
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(devNameStr)) {
			return;
		}

		// The device name fills the placeholder in the localized message.
		msg = String.format(Locale.getDefault(), msg, devNameStr);
		MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(msg, 0);
		msgDialog.setTitle(getString(R.string.crtn_dev_setting_trip_limit));
		
		msgDialog.setNegativeMsg(R.string.crtn_dialog_text_later, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowingWarning = false;
			}
		});
		msgDialog.setPositiveMsg(R.string.crtn_dialog_text_now, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowingWarning = false;
				// Either button clears the flag. "Now" opens trip-limit setup for the page
				// device's handle only, even when the problem is on the bound device.
				CurtainSetTripLimitFragment.showThisPage(CurtainControlFragment.this, mHandle);
			}
		});
		
		
		
		msgDialog.show(this);
		// Set after show() so that drags stop opening new dialogs until a button clears it.
		isShowingWarning = true; 
	}

	/**
	 * Leaving the page returns to the main page and then clears the shortcut-device setting.
	 */
	@Override
	public void quit() {
		//如果快捷打开设备,恢复到主页面
		QuitFragmentHelper.restoreMainPage(getContext());
		//退出时,清除快捷打开设备配置
		QuitFragmentHelper.cleanShortcutDev();
	}

}
