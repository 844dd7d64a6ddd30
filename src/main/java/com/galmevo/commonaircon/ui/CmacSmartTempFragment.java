/*
 * Shows and edits a smart-temperature schedule for a common air-conditioner device: a temperature
 * band, an hour period, a mode and week-repeat days. initDatas looks up the device by handle,
 * reads its temperature limits and mode list, and keeps a cloned schedule that it repairs when the
 * band lies outside those limits. initView wires the rows, the mode selector (a toggle or a wheel
 * row) and the week selector to that schedule. The dialogs write their picks back into it, and
 * refreshPageUi redraws the texts from it. Only Save sends the schedule to the device, after an
 * admin permission check, and then closes the page.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.ICommonAirconCtrl.ACSmartMode;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment.Item;
import com.galmevo.view.dialog.fragment.WheelDialogFragment.OnWheelListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmacSmartTempFragment extends BaseFragment {
	/**
	 * Working schedule that every view and dialog reads and writes; the device gets it only in
	 * onClickSave. It stays null when the device has no info, and initDatas then returns false.
	 */
	private ClibCmacSCT mCmacSCT = null;

	private LinearLayout mLlTemp;
	private LinearLayout mLlPeriod;
	private TextView mTxtTemp;
	private TextView mTxtPeriod;

	private LinearLayout mLlWeekRepeat;

	private ToggleButton mTgbMode;
	private Button mBtnSave;

	private ICommonAirconCtrl mCommonAirconCtrl = null;
	/**
	 * Band picked in the open temperature dialog, updated after each scroll so each wheel can be
	 * compared with the other wheel's current value.
	 */
	private float mTempMin;
	private float mTempMax;
	/**
	 * Device limits read once in initDatas; they bound the wheel lists, the repair in
	 * checkAndRestoreSCT and the index-to-temperature conversion on confirm.
	 */
	private float mMinTemp;
	private float mMaxTemp;

	/**
	 * The toggle can express only two modes, so it is used only when the device reports exactly
	 * two; entry 0 is the cold side and entry 1 the hot side.
	 */
	private static final int SIZE_TGB_MODE = 2;
	private boolean mIsShowTgbMode = false;
	List<ACSmartMode> mAcModes = null;
	private LinearLayout mLlMode;
	private TextView mTxtMode;

	/**
	 * The device handle travels in the fragment arguments under the "bf.k.handle" key.
	 */
	public static void showThisPage(BaseFragment fragment, int handle) {
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle", handle);

		SimpleActivity.startFragment(fragment.getContext(),
				CmacSmartTempFragment.class.getName(), args);
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		boolean devValid = baseDev != null && baseDev instanceof ICommonAirconCtrl;
		// A handle that does not resolve to an ICommonAirconCtrl device makes initDatas fail
		// before any controller field is set.
		if (!devValid) {
			return false;
		}

		mCommonAirconCtrl = (ICommonAirconCtrl) baseDev;
		mMinTemp = mCommonAirconCtrl.getMinTemp();
		mMaxTemp = mCommonAirconCtrl.getMaxTemp();
		mAcModes = mCommonAirconCtrl.getModeDesc(false);
		// isTgbShowMode alone is not enough; the mode list must also hold exactly two entries.
		mIsShowTgbMode = mCommonAirconCtrl.isTgbShowMode()
				&& mAcModes.size() == SIZE_TGB_MODE;
		ClibCmacInfo cmacInfo = mCommonAirconCtrl.getCmacInfo();

		// 克隆一份 App 方便操作
		if (cmacInfo != null) {
			mCmacSCT = cmacInfo.getSmartTempCtrl();
		}
		try {
			if (mCmacSCT != null) {
				// Edits are made on the object returned by clone rather than on the one taken from
				// the device info.
				mCmacSCT = mCmacSCT.clone();
				// 检查和恢复异常的智能温控数据
				checkAndRestoreSCT();
			}
		} catch (CloneNotSupportedException e) {
			// If cloning throws, mCmacSCT still refers to the object from the device info, and the
			// repair step is skipped.
			e.printStackTrace();
		}

		return mCmacSCT != null && mCmacSCT.isDataValid();
	}

	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_smart_temp));
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.cmac_fragment_smart_temp);
	}

	@Override
	protected void initView() {
		mLlTemp = (LinearLayout) findViewById(R.id.ll_smart_temp_temp);
		mLlPeriod = (LinearLayout) findViewById(R.id.ll_smart_temp_period);

		mTxtTemp = (TextView) findViewById(R.id.txt_smart_temp_temp);
		mTxtPeriod = (TextView) findViewById(R.id.txt_smart_temp_period);

		mLlWeekRepeat = (LinearLayout) findViewById(R.id.lil_week_kit_layout);

		mTgbMode = (ToggleButton) findViewById(R.id.tgb_smart_temp_mode);
		mBtnSave = (Button) findViewById(R.id.btn_smart_temp_save);

		//模式的LinearLayout
		LinearLayout llMode = (LinearLayout) findViewById(R.id.ll_smart_temp_mode);
		mLlMode = (LinearLayout) findViewById(R.id.ll_smart_temp_mode_item);
		mTxtMode = (TextView) findViewById(R.id.txt_smart_temp_mode);

		// In toggle mode the list row is hidden and mode changes come only from the toggle. In
		// wheel mode, setWheelTempMode may rewrite the stored mode when it matches no listed
		// entry.
		if(llMode != null){
			if (mIsShowTgbMode) {
				mLlMode.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
				llMode.setVisibility(View.GONE);
				mTgbMode.setVisibility(View.VISIBLE);
				mTgbMode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTgbTempMode(mTgbMode.isChecked());
					}
				});
			} else {
				mLlMode.setBackgroundResource(R.drawable.bsvw_selector_item_recyview_white);
				llMode.setVisibility(View.VISIBLE);
				mTgbMode.setVisibility(View.GONE);
				setOnClickListener(mLlMode);
				setWheelTempMode(mCmacSCT.getMode());
			}
		}

		// The week selector starts from the stored week value and writes each change straight into
		// the schedule; buildAttacher runs after all configuration.
		CommWeekSetAttacher attacher = new CommWeekSetAttacher(mLlWeekRepeat);
		attacher.setWeek(mCmacSCT.getWeek());
		attacher.setStyle(CommWeekSetAttacher.WeekLayoutStyle.WHITE);
		attacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
			@Override
			public void itemClick(int week) {
				mCmacSCT.setWeek((byte) week);
			}
		});
		attacher.buildAttacher();

		setOnClickListener(mLlTemp, mLlPeriod, mBtnSave);
	}

	/**
	 * Runs only on the clone. If either end of the band lies outside [mMinTemp, mMaxTemp], it
	 * resets the hours to 9 and 18, resets the week and rebuilds the band around the midpoint.
	 * Example: limits 16 and 30 give an average of 23, so min is 21 and max is 25. With limits 16
	 * and 17, the average is 16.5; min falls through to (byte)16.5 = 16, and max falls through to
	 * 16.5, which is also stored as 16.
	 */
	private void checkAndRestoreSCT() {
		final byte min = mCmacSCT.getMin();
		final byte max = mCmacSCT.getMax();
		boolean invalidData = min < mMinTemp || min > mMaxTemp
				|| max < mMinTemp || max > mMaxTemp;
		if (invalidData) {
			mCmacSCT.setBeginHour((byte)9);
			mCmacSCT.setEndHour((byte)18);
			mCmacSCT.setWeek((byte)0x3E);
			float average = (mMaxTemp + mMinTemp) / 2;
			// 设置最低值，尽量保证低于中间温度
			if (average - 2 >= mMinTemp) {
				mCmacSCT.setMin((byte)(average - 2));
			} else if (average - 1 >= mMinTemp) {
				mCmacSCT.setMin((byte)(average - 1));
			} else if (average >= mMinTemp) {
				mCmacSCT.setMin((byte)average);
			} else {
				mCmacSCT.setMin((byte)mMinTemp);
			}
			// 设置最高值，尽量保证高于中间温度
			if (average + 2 <= mMaxTemp) {
				mCmacSCT.setMax((byte)(average + 2));
			} else if (average + 1 <= mMaxTemp) {
				mCmacSCT.setMax((byte)(average + 1));
			} else if (average <= mMaxTemp) {
				mCmacSCT.setMax((byte)average);
			} else {
				mCmacSCT.setMax((byte)mMaxTemp);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// mLlMode is registered for clicks only in wheel mode, so its branch is reached only
		// there.
		super.baseViewOnClickListerCallBack(v);
		if (v == mLlTemp) {
			showTempDialog();
		} else if (v == mLlPeriod) {
			showPeriodDialog();
		} else if (v == mBtnSave) {
			onClickSave();
		} else if(v == mLlMode){
			showModeDialog();
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		final byte min = mCmacSCT.getMin();
		final byte max = mCmacSCT.getMax();

		// Equal ends show a single temperature. Otherwise both ends are converted for display and
		// joined with the unit, for example 20 and 26 become "20~26" followed by the unit.
		if (min == max) {
			mTxtTemp.setText(UiUtils.TempHum.getCentTempDesc(min));
		} else {
			int minTemp = UiUtils.TempHum.getDisplayTemp(min);
			int maxTemp = UiUtils.TempHum.getDisplayTemp(max);
			String result = UiUtils.TempHum.getTempUnit();
			mTxtTemp.setText(minTemp + "~" + maxTemp + result);
		}

		byte beginHour = mCmacSCT.getBeginHour();
		byte endHour = mCmacSCT.getEndHour();
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(beginHour)).append(":00~");
		// 如果开始时间不早于结束时间说明是跨天模式
		if (beginHour >= endHour) {
			sb.append(ThemeManager.getString(R.string.cmac_next_day));
		}
		sb.append(String.valueOf(endHour)).append(":00");
		mTxtPeriod.setText(sb.toString());

		if(mIsShowTgbMode){
			// The toggle is checked when the stored mode equals the second entry's value.
			// setTgbTempMode then writes a mode back, so a stored mode matching neither entry
			// becomes the first entry's value.
			boolean isMode = mAcModes.size() == SIZE_TGB_MODE
					&& mAcModes.get(1).modeValue == mCmacSCT.getMode();
			setTgbTempMode(isMode);
		}else {
			setWheelTempMode(mCmacSCT.getMode());
		}

	}

	/**
	 * Without admin permission, the method returns without sending, and the page stays open.
	 */
	private void onClickSave() {
		if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
			return;
		}

		mCmacSCT.setEnable(true);
		// The enable flag is set on every save. The result code is only logged, and the page
		// finishes whatever it is.
		int ret = mCommonAirconCtrl.ctrlSmartTemp(mCmacSCT);
		Log.Tools.i("control smart temp," + "result : " + ret);

		finish();
	}

	/**
	 * Checked means hot: the text goes to the start edge in the hot colour, and the second entry's
	 * mode is stored. Unchecked stores the first entry's mode. The size guards skip only the mode
	 * write; the view has already been updated.
	 */
	private void setTgbTempMode(boolean isHotMode) {
		mTgbMode.setChecked(isHotMode);
		if (isHotMode) {
			mTgbMode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			mTgbMode.setTextColor(ThemeManager.getColor(R.color.cmac_smart_temp_hot));

			if(mAcModes.size() != SIZE_TGB_MODE){
				return;
			}
			ACSmartMode ACMode = mAcModes.get(1);
			mCmacSCT.setMode(ACMode.modeValue);
		} else {
			mTgbMode.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			mTgbMode.setTextColor(ThemeManager.getColor(R.color.cmac_smart_temp_cold));

			if(mAcModes.size() != SIZE_TGB_MODE){
				return;
			}
			ACSmartMode ACMode = mAcModes.get(0);
			mCmacSCT.setMode(ACMode.modeValue);
		}
	}

	/**
	 * Shows the description of the entry whose value equals defultMode. If none matches, the
	 * method selects the first entry and writes its value into the schedule. An empty list leaves
	 * both text and mode untouched.
	 */
	private void setWheelTempMode(byte defultMode) {
		if(SysUtils.Arrays.isEmpty(mAcModes)){
			return;
		}

		boolean isFindMode = false;
		//查询目前工作模式
		for(ICommonAirconCtrl.ACSmartMode mode : mAcModes){
			if(mode.modeValue == defultMode){
				mTxtMode.setText(SysUtils.Text.stringNotNull(mode.modeDesc));
				isFindMode = true;
				break;
			}
		}

		//默认设置为第一个模式
		if(!isFindMode){
			ACSmartMode firstACMode = mAcModes.get(0);
			mCmacSCT.setMode(firstACMode.modeValue);
			mTxtMode.setText(SysUtils.Text.stringNotNull(firstACMode.modeDesc));
		}
	}

	private void showModeDialog() {
		final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.cmac_mode), null);

		// The number passed to buildItem is the key that getSelectedValue and getSelectedIndex
		// later use to read that wheel back.
		Item modeItem = WheelDialogFragment.buildItem(2);

		List<String> dataSource = new ArrayList<String>();
		String curMode = "";
		for (ACSmartMode tgbMode : mAcModes) {
			dataSource.add(tgbMode.modeDesc);
			if (tgbMode.modeValue == mCmacSCT.getMode()) {
				curMode = tgbMode.modeDesc;
			}
		}

		modeItem.setDataSource(dataSource)
				.currentValue(curMode);
		wheelDialog.addItems(modeItem);

		wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
		wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pick is mapped back by description, and the first matching entry wins. If no
				// entry matches, the mode keeps its current value. Only the mode text is updated
				// here; refreshPageUi is not called.
				String objStr = wheelDialog.getSelectedValue(2);
				byte value = mCmacSCT.getMode();
				for(ACSmartMode tgbMode : mAcModes){
					if(SysUtils.Text.equals(objStr, tgbMode.modeDesc)){
						value = tgbMode.modeValue;
						break;
					}
				}

				mCmacSCT.setMode(value);
				mTxtMode.setText(SysUtils.Text.stringNotNull(objStr));
			}
		});
		wheelDialog.show(this);
	}

	private void showPeriodDialog() {
		// The code treats a wheel index as the hour itself, both when preselecting and when
		// storing the confirmed pick.
		Item startPeriod = WheelDialogFragment.buildItem(1);
		startPeriod.setDataSource(UiUtils.TimeEnh.getHours(true)).currentIndex(
				mCmacSCT.getBeginHour());
		Item endPeriod = WheelDialogFragment.buildItem(3);
		endPeriod.setDataSource(UiUtils.TimeEnh.getHours(true)).currentIndex(
				mCmacSCT.getEndHour());

		final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.cmac_period_setting), null);
		wheelDialog.addItems(startPeriod, endPeriod);

		wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				int firstIndex = wheelDialog.getSelectedIndex(1);
				int secondIndex = wheelDialog.getSelectedIndex(3);
				mCmacSCT.setBeginHour((byte) firstIndex);
				mCmacSCT.setEndHour((byte) secondIndex);
				refreshPageUi();
			}
		});

		wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
		wheelDialog.show(this);
	}

	private void showTempDialog() {
		// Stored ends outside the limits start at the midpoint instead, for example 23 for limits
		// 16 and 30.
		mTempMin = mCmacSCT.getMin();
		if (mTempMin < mMinTemp || mTempMin > mMaxTemp) {
			mTempMin = (mMinTemp + mMaxTemp) / 2;
		}
		mTempMax = mCmacSCT.getMax();
		if (mTempMax < mMinTemp || mTempMax > mMaxTemp) {
			mTempMax = (mMinTemp + mMaxTemp) / 2;
		}

		Item start = WheelDialogFragment.buildItem(1);
		// Both wheels list the same range from mMinTemp to mMaxTemp in steps of 1, so the confirm
		// handler reads index i as the temperature mMinTemp + i.
		start.setDataSource(UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1.0F, 0));
		start.label(UiUtils.TempHum.getTempUnit());
		start.currentValue(
				SysUtils.Format.formatBigDecimal(
						UiUtils.TempHum.getDisplayTemp(mTempMin), 0));

		Item end = WheelDialogFragment.buildItem(3);
		end.setDataSource(
				UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1.0F, 0));
		end.label(UiUtils.TempHum.getTempUnit());
		end.currentValue(
				SysUtils.Format.formatBigDecimal(
						UiUtils.TempHum.getDisplayTemp(mTempMax), 0));

		final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.cmac_temp_keep_in), null);
		wheelDialog.addItems(start, end);
		wheelDialog.setWheelListener(new OnWheelListener() {

			@Override
			public void onScrolling(int index, String objValue, String centValue) {
			}

			@Override
			public void onScrollFinish(int index, String value, int moveState) {
				int tempValue = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(value));
				// 保证最低温度不高于最高温度
				if (index == 1) {
					if (tempValue < mMaxTemp) {
						if (tempValue > mTempMax) {
							wheelDialog.notifyDataChanged(3, moveState + 1);
						}
					} else {
						wheelDialog.notifyDataChanged(3, (int) (mMaxTemp - mMinTemp));
					}
				} else if (index == 3) {
					if (tempValue > mMinTemp) {
						if (tempValue < mTempMin) {
							wheelDialog.notifyDataChanged(1, moveState - 1);
						}
					} else {
						wheelDialog.notifyDataChanged(1, 0);
					}
				}
				// Both fields are re-read from the wheels after any adjustment, so the next scroll
				// is compared against the current selection.
				mTempMax = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(wheelDialog.getSelectedValue(3)));
				mTempMin = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(wheelDialog.getSelectedValue(1)));
			}
		});

		wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the index back to a temperature; with mMinTemp 16, index 5 gives 21,
				// which is stored as a byte.
				float min = wheelDialog.getSelectedIndex(1) + mMinTemp;
				float max = wheelDialog.getSelectedIndex(3) + mMinTemp;
				mCmacSCT.setMin((byte) min);
				mCmacSCT.setMax((byte) max);
				refreshPageUi();
			}
		});
		wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
		wheelDialog.show(this);
	}

}
