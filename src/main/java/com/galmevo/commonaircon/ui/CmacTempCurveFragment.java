/*
 * Lets the user edit an air conditioner's smart temperature curve and send it to the device. The
 * curve is a start hour, an end hour, a weekday mask and one point per hour, each with a
 * temperature and a mode. initDatas takes a clone of the device's curve, or builds a default one,
 * and picks the working mode. Each refresh rebuilds one vertical slider per hourly point. Slider
 * moves, the period dialog and the mode controls all change that single curve object, and
 * onClickSave filters its points and sends it once.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.progress.CustomVerticalSeekBar;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义空调的温度曲线页面
 */
public class CmacTempCurveFragment extends BaseFragment {

    /**
     * Working copy of the curve; every editor on this page mutates this object, and only
     * onClickSave sends it to the device.
     */
    private ClibCmacSTC mCmacSTC = null;
    private ICommonAirconCtrl mCommonAirconCtrl = null;
    private float mCurrentRootTemp = 0.0f;
    /**
     * mMinTemp and mMaxTemp set the slider scale: progress 0 means off and progress p means
     * mMinTemp + p - 1 degrees.
     */
    private float mMinTemp;
    private float mMaxTemp;
    /**
     * Mode given to each point the user switches on, and to every valid point at save time.
     */
    private byte mModeValue;
    /**
     * A point whose mode equals this value is treated as powered off.
     */
    private byte mStandbyMode;
    /**
     * True only when the device asks for the toggle and exactly two modes exist, so indices 0 and
     * 1 of mAcModes are both present.
     */
    private boolean mIsShowTgbMode = false;
    private List<ACSmartMode> mAcModes;
    private static final int SIZE_TGB_MODE = 2;

    private TextView mTxtPeriod;
    private TextView mTxtMode;
    private TextView mTxtFirst;
    private TextView mTxtLast;

    private ToggleButton mTgbMode;
    private HorizontalScrollView mHsvTemp;
    private LinearLayout mLlPeriod;
    private LinearLayout mLlTemp;
    private LinearLayout mLlMode;
    private LinearLayout mLlWeekRepeat;
    private Button mBtnSave;
    /**
     * First and last sliders, kept only when start hour equals end hour, so that the two ends of a
     * 24-hour loop can mirror each other.
     */
    private CustomVerticalSeekBar mCvsFirst;
    private CustomVerticalSeekBar mCvsLast;

    public static void showThisPage(@NonNull BaseFragment parent, int handle) {
        Bundle arg = new Bundle();
        // The activity passes the device handle through this bundle. initDatas then reads it back
        // as mHandle.
        arg.putBoolean("bf.k.st", true);
        arg.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(parent.getContext(), CmacTempCurveFragment.class.getName(), arg);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLlPeriod) {
            showPeriodDialog();
        } else if (v == mBtnSave) {
            onClickSave();
        } else if (v == mLlMode) {
            showModeDialog();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_temp_curve);
    }

    @Override
    protected boolean initDatas() {
        // Fails page setup when the handle does not resolve to an air conditioner that supports
        // this control interface.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof ICommonAirconCtrl)) {
            return false;
        }

        mCommonAirconCtrl = (ICommonAirconCtrl) dev;
        mMinTemp = mCommonAirconCtrl.getMinTemp();
        mMaxTemp = mCommonAirconCtrl.getMaxTemp();
        mAcModes = mCommonAirconCtrl.getModeDesc(true);
        // The toggle can only express two states, so it is used only when exactly two modes are
        // offered.
        mIsShowTgbMode = mCommonAirconCtrl.isTgbShowMode() && mAcModes.size() == SIZE_TGB_MODE;

        mStandbyMode = mCommonAirconCtrl.getStandbyMode();
        mCurrentRootTemp = mCommonAirconCtrl.getRoomTemp();
        ClibCmacInfo cmacInfo = mCommonAirconCtrl.getCmacInfo();
        if (cmacInfo != null) {
            mCmacSTC = cmacInfo.getSmartCurve();
        }

        try {
            // A stored curve with points is cloned so that edits go to a separate object. A
            // missing or empty curve is replaced by the 22:00 to 08:00 default. If clone throws,
            // mCmacSTC keeps the value read above.
            mCmacSTC = mCmacSTC != null && mCmacSTC.hasSTCPoint() ? mCmacSTC.clone()
                    : buildDefaultWukongSTC();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        initLocalData();

        // A null curve makes initialisation fail.
        return mCmacSTC != null;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_temp_curve));
    }

    @Override
    protected void initView() {
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_temp_curve_period);
        mTxtPeriod = (TextView) findViewById(R.id.txt_temp_curve_period);
        mTgbMode = (ToggleButton) findViewById(R.id.tgb_temp_curve_mode);
        mHsvTemp = (HorizontalScrollView) findViewById(R.id.hsv_temp_curve_temp);
        mLlTemp = (LinearLayout) findViewById(R.id.ll_temp_curve_temp);
        mLlMode = (LinearLayout) findViewById(R.id.ll_temp_curve_mode_item);
        mTxtMode = (TextView) findViewById(R.id.txt_temp_curve_mode);
        LinearLayout llMode = (LinearLayout) findViewById(R.id.ll_temp_curve_mode);
        mLlWeekRepeat = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mBtnSave = (Button) findViewById(R.id.btn_temp_curve_save);
        if (llMode != null) {
            // Toggle layout: the wheel row is hidden and each toggle click switches between the
            // two modes. Otherwise the wheel row opens showModeDialog and shows the current mode's
            // description.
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
                setWheelTempMode(mModeValue);

            }
        }

        CommWeekSetAttacher weekSetAttacher = new CommWeekSetAttacher(mLlWeekRepeat);
        weekSetAttacher.setWeek(mCmacSTC.getWeek());
        weekSetAttacher.setStyle(CommWeekSetAttacher.WeekLayoutStyle.WHITE);
        weekSetAttacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int week) {
                // The week mask is written straight into the curve. onClickSave sends it without
                // any further check.
                mCmacSTC.setWeek((byte) week);
            }
        });
        weekSetAttacher.buildAttacher();
        setOnClickListener(mLlPeriod, mBtnSave);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The toggle counts as checked when the current mode is the second entry of mAcModes.
        if (mIsShowTgbMode) {
            // 更新开关式模式控件
            setTgbTempMode(mModeValue == mAcModes.get(1).modeValue);
        } else {
            // 更新模式view
            setWheelTempMode(mModeValue);
        }

        // 温度设置
        byte beginHour = mCmacSTC.getBeginHour();
        byte endHour = mCmacSTC.getEndHour();

        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(beginHour)).append(":00").append("~");
        // A start hour not below the end hour marks the next day. For example, start 22 and end 8
        // shows "22:00~", the next-day label, then "8:00". Equal hours also get the label, meaning
        // a full 24-hour loop.
        if (beginHour >= endHour) {
            builder.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        builder.append(String.valueOf(endHour)).append(":00");
        mTxtPeriod.setText(builder.toString());

        // Sliders are rebuilt on every refresh because the period dialog can change how many
        // points there are.
        initTempChoseViews();
    }

    /**
     * Chooses the starting mode from the first point that is neither off (standby) nor 0. For
     * example, modes [standby, 0, 3, 3] give 3. Without such a point, the standby mode is tried
     * instead. If the chosen value is not among the offered modes, the first offered mode is used.
     */
    private void initLocalData() {
        // 过滤将要显示的模式值
        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();
        byte standbyMode = mStandbyMode;
        if (!SysUtils.Arrays.isEmpty(points)) {
            for (ClibCmacSTCPoint point : points) {
                if (point != null && point.getMode() != mStandbyMode && point.getMode() != 0) {
                    standbyMode = point.getMode();
                    break;
                }
            }
        }

        boolean hasTarMode = false;
        for (ACSmartMode acSmartMode : mAcModes) {
            if (acSmartMode.modeValue == standbyMode) {
                hasTarMode = true;
                mModeValue = standbyMode;
                break;
            }
        }

        if (!hasTarMode && !SysUtils.Arrays.isEmpty(mAcModes)) {
            mModeValue = mAcModes.get(0).modeValue;
        }
    }

    /**
     * 构建默认温度曲线控制杆。
     * <p>
     * 晚上十点到早上八点左右温度有所回升，舒适度高。
     * <p/>
     */
    private @NonNull ClibCmacSTCPoint[] buildDefaultSTCPoint() {
        // 默认十一个点
        ClibCmacSTCPoint[] points = new ClibCmacSTCPoint[11];
        int defTmp0 = 24;
        int defTmp1 = 25;
        int defTmp2 = 26;
        for (int i = 0; i < points.length; i++) {
            ClibCmacSTCPoint stcPoint = new ClibCmacSTCPoint();
            // Indices 0 to 2 get 24 degrees, 3 to 5 get 25 degrees, and 6 to 10 get 26 degrees.
            // The mode is left at the point's default.
            byte temp = i < 3 ? (byte) defTmp0 : (i < 6 ? (byte) defTmp1 : (byte) defTmp2);
            points[i] = stcPoint;
            points[i].setTemp(temp);
        }
        return points;
    }

    /** 构建 悟空 默认温度曲线 */
    private ClibCmacSTC buildDefaultWukongSTC() {
        ClibCmacSTC cmacSTC = new ClibCmacSTC();
        cmacSTC.setEnable(true);
        cmacSTC.setDataValid(true);
        cmacSTC.setInterval((byte) 60);
        cmacSTC.setBeginHour((byte) 22);
        cmacSTC.setEndHour((byte) 8);
        // Week 0 means no weekday is selected in the mask.
        cmacSTC.setWeek((byte) 0);
        cmacSTC.setPoints(buildDefaultSTCPoint());

        return cmacSTC;
    }

    private void initTempChoseViews() {
        mLlTemp.removeAllViews();
        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();
        // 起始小时和结束小时相等时，将24个曲线点补为25个用于展示
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour()
                && points != null && points.length == 24) {
            final ClibCmacSTCPoint[] newPoints = new ClibCmacSTCPoint[25];
            System.arraycopy(points, 0, newPoints, 0, points.length);
            try {
                newPoints[newPoints.length - 1] = points[0].clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            mCmacSTC.setPoints(newPoints);
            points = newPoints;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int ii = 0; points != null && ii < points.length; ++ii) {
            final int index = ii;
            final ClibCmacSTCPoint stcPoint = points[ii];
            if (stcPoint == null) {
                continue;
            }

            View view = inflater.inflate(R.layout.cmac_list_temp_curve_item, null);
            final TextView topView = (TextView) findViewById(view, R.id.txt_item_desc_top);
            final TextView bottomView = (TextView) findViewById(view, R.id.txt_item_desc_bottom);
            final CustomVerticalSeekBar cvsBar = (CustomVerticalSeekBar)
                    findViewById(view, R.id.cvs_item_seek_bar);
            topView.setTextColor(mMainColor);
            bottomView.setTextColor(mMainColor);
            // The slider range includes an extra step for off. For example, with min 16 and max
            // 30, the maximum progress is 15.
            cvsBar.setMaxProgress((int) (mMaxTemp - mMinTemp + 1));
            cvsBar.setBarColor(mMainColor);
            cvsBar.setProgressOffset(0.68f);

            final int tempProgress;
            // Off points, and points below the minimum, sit at progress 0. Otherwise, for example,
            // 24 degrees with min 16 gives progress 24 - 16 + 1 = 9.
            if (stcPoint.getMode() == mStandbyMode || stcPoint.getTemp() < mMinTemp) {
                topView.setText(ThemeManager.getString(R.string.cmac_power_off));
                tempProgress = 0;
            }
            else {
                topView.setText(UiUtils.TempHum.getCentTempDesc(stcPoint.getTemp()));
                tempProgress = (int) (stcPoint.getTemp() - mMinTemp + 1);
            }

            // Progress is applied after a 500 ms delay rather than right away.
            cvsBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cvsBar.setProgress(tempProgress);
                }
            }, 500);

            // Hour label for this slider. For example, start hour 22 and index 3 give "01".
            bottomView.setText(SysUtils.Format.formatText("%02d", (mCmacSTC.getBeginHour() + index) % 24));
            if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour()) {
                if (index == 0) {
                    mCvsFirst = cvsBar;
                    mTxtFirst = topView;
                }
                else if (index == 24) { // 最后一个滑竿与第一个滑竿对应同一小时
                    mCvsLast = cvsBar;
                    mTxtLast = topView;
                }
            }

            // The in-progress and finished listeners both run the same update, so the curve
            // follows the drag as well as the release.
            cvsBar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomVerticalSeekBarProgressListener() {
                @Override
                public void seekBarProgressListener(int progress) {
                    setSeekBarCallBack(index, progress, topView);
                }
            });

            cvsBar.setProgressChangeListener(new CustomVerticalSeekBar.CustomVerticalSeekBarProgressListener() {
                @Override
                public void seekBarProgressListener(int progress) {
                    setSeekBarCallBack(index, progress, topView);
                }
            });

            mLlTemp.addView(view);
        }
    }


    private void onClickSave() {
        // Before sending, the curve is stamped with id 1, enabled, and set to 60 as the interval
        // value.
        mCmacSTC.setId((byte) 1);
        mCmacSTC.setEnable(true);
        mCmacSTC.setInterval((byte) 60);
        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();

        // 起始小时和结束小时相等时，保存前将展示用的25个曲线点还原为24个
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour() && points != null && points.length == 25) {
            final ClibCmacSTCPoint[] newPoints = new ClibCmacSTCPoint[24];
            System.arraycopy(points, 0, newPoints, 0, newPoints.length);
            mCmacSTC.setPoints(newPoints);
            points = newPoints;
        }

        // 过滤 无效点
        if (!SysUtils.Arrays.isEmpty(points)) {
            // 如果其中有一个点有效，就允许往下走
            boolean hasValidPoint = false;
            for (ClibCmacSTCPoint point : points) {
                if (point == null) {
                    continue;
                }
                // Points that are on and at or above the minimum all take the current mode, so one
                // mode applies to the whole curve. Points below the minimum are reset to 0 and
                // standby. Standby points at or above the minimum are left as they are.
                if (point.getMode() != mStandbyMode
                        && point.getTemp() >= mMinTemp) {
                    // 给有效点设置 模式
                    point.setMode(mModeValue);
                    hasValidPoint = true;
                } else if (point.getTemp() < mMinTemp) {
                    // 将无效点设置为默认
                    point.setTemp((byte) 0);
                    point.setMode(mStandbyMode);
                }
            }

            // A curve with every point off is refused with an alert. The page stays open.
            if (!hasValidPoint) {
                showAlert(
                        ThemeManager.getString(R.string.cmac_temp_curve_temp_min));
                return;
            }

            // Without admin permission nothing is sent and the page stays open.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // The result code is only logged. The page closes whatever the device returns.
            int ret = mCommonAirconCtrl
                    .ctrlSmartCurve(mCmacSTC);
            Log.Tools.i("control temp curve,result : " + ret);

            finish();
        }
    }

    /**
     * In the 25-point loop, index 0 and index 24 are the same hour, so moving either one also
     * moves and relabels the other. mCvsFirst and mCvsLast are set only in that layout.
     */
    private void setSeekBarCallBack(int index, int progress, TextView temp) {
        // 起始小时和结束小时相等时，首尾两个滑竿同步
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour()) {
            if (index == 0) {
                mCvsLast.setProgress(progress);
                setSeekBarDisplay(24, progress, mTxtLast);
            }
            else if (index == 24) {
                mCvsFirst.setProgress(progress);
                setSeekBarDisplay(0, progress, mTxtFirst);
            }
        }

        setSeekBarDisplay(index, progress, temp);
    }

    /**
     * Maps slider progress back to a point. Progress 0 switches the point off with temperature 0.
     * Any other progress switches it on in the current mode. For example, min 16 and progress 9
     * give 16 + 9 - 1 = 24 degrees. An index past the end of the array is ignored.
     */
    private void setSeekBarDisplay(int index, int progress, TextView temp) {
        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();
        if (points == null || index >= points.length) {
            return;
        }

        if (progress == 0) {
            // 关机
            temp.setText(ThemeManager.getString(R.string.cmac_power_off));
            points[index].setMode(mStandbyMode);
            points[index].setTemp((byte) 0);
        } else {
            // 用户拖动杆时，设置开机
            temp.setText(
                    UiUtils.TempHum.getCentTempDesc(mMinTemp + progress - 1));
            points[index].setMode(mModeValue);
            points[index].setTemp((byte) (mMinTemp + progress - 1));
        }
    }

    /**
     * 温度模式开关控件状态变化处理
     */
    private void setTgbTempMode(boolean isLazyBed) {
        mTgbMode.setChecked(isLazyBed);
        // Checked selects the second offered mode and unchecked selects the first. Text alignment
        // and colour change to match.
        mModeValue = mAcModes.get(isLazyBed ? 1 : 0).modeValue;
        if (isLazyBed) {
            mTgbMode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(getColor(R.color.cmac_smart_temp_hot));
        } else {
            mTgbMode.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(getColor(R.color.cmac_smart_temp_cold));
        }
    }

    /** 空调通过滚轮对话框设置模式后，更新模式 */
    private void setWheelTempMode(byte mode) {
        // The mode is stored even when no offered mode matches it. In that case the label keeps
        // its old text.
        mModeValue = mode;

        if (SysUtils.Arrays.isEmpty(mAcModes)) {
            return;
        }
        for (ACSmartMode temp : mAcModes) {
            if (temp.modeValue == mModeValue) {
                mTxtMode.setText(SysUtils.Text.stringNotNull(temp.modeDesc));
                break;
            }
        }
    }

    /** 模式点击后的处理 */
    private void showModeDialog() {

        // new wheel
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.cmac_mode), null);
        // The wheel column uses key 2. The OK handler reads its selection back with the same key.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        List<String> datas = new ArrayList<>();
        String descTemp = "";
        for (ACSmartMode temp : mAcModes) {
            datas.add(temp.modeDesc);
            if (temp.modeValue == mModeValue) {
                descTemp = temp.modeDesc;
            }
        }
        item.setDataSource(datas).currentValue(descTemp);

        // add item
        dialogFragment.addItems(item);

        // add ok cancel
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mode = dialogFragment.getSelectedValue(2);
                // The selection is mapped back by its description, so the first mode with that
                // text wins. Existing points keep their modes until save or a slider move applies
                // the new value.
                for (ACSmartMode temp : mAcModes) {
                    if (SysUtils.Text.equals(mode, temp.modeDesc)) {
                        mModeValue = temp.modeValue;
                        break;
                    }
                }
                mTxtMode.setText(SysUtils.Text.stringNotNull(mode));
            }
        });

        // show
        dialogFragment.show(this);
    }

    /** 开始、结束时间点击设置 */
    private void showPeriodDialog() {
        // new wheel
        WheelDialogFragment.Item stItem = WheelDialogFragment.buildItem(1);
        // Keys 1 and 3 identify the start and end columns. Each column opens at the curve's
        // current hour.
        stItem.setDataSource(UiUtils.TimeEnh.getHours(true)).currentIndex(mCmacSTC.getBeginHour());

        WheelDialogFragment.Item etItem = WheelDialogFragment.buildItem(3);
        etItem.setDataSource(UiUtils.TimeEnh.getHours(true)).currentIndex(mCmacSTC.getEndHour());

        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.cmac_period_setting), null);
        // add item
        dialogFragment.addItems(stItem, etItem);

        // add ok cancel
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stIndex = dialogFragment.getSelectedIndex(1);
                int etIndex = dialogFragment.getSelectedIndex(3);

                // 起始于结束时间不能小于5个小时
                int num = 24;
                int diff = etIndex - stIndex;
                // The span is measured forward around the clock. For example, start 22 and end 1
                // give (24 - 21) % 24 = 3, which is rejected. Start 22 and end 8 give 10, which is
                // accepted. Equal hours skip the check and mean a full day.
                if ((num + diff) % num < 5 && stIndex != etIndex) {
                    showAlert(ThemeManager.getString(R.string.cmac_temp_curve_period_min));
                } else {
                    ClibCmacSTCPoint[] newPoints;
                    if (stIndex == etIndex) {
                        // 起始小时和结束小时相等时，设置起始小时和结束小时为24小时，创建 25 个曲线点
                        newPoints = new ClibCmacSTCPoint[25];
                    }
                    else if (diff == -1 || diff == 23) {
                        // 结束小时为起始小时相邻前一个小时，表示一天24小时，创建 24 个曲线点
                        newPoints = new ClibCmacSTCPoint[24];
                    }
                    else { // else 表示一天开始结束时间段，创建 N + 1（N为diff*1）个曲线点
                        // One point per hour with both ends included. For example, start 2 and end
                        // 10 give (24 + 8 + 1) % 24 = 9 points.
                        newPoints = new ClibCmacSTCPoint[(num + diff + 1) % num];
                    }
                    final ClibCmacSTCPoint[] oldPoints = mCmacSTC.getPoints();
                    for (int index = 0; index < newPoints.length; index++) {
                        ClibCmacSTCPoint stcPoint = new ClibCmacSTCPoint();
                        stcPoint.setMode(mModeValue);
                        // Each new hour keeps the temperature, mode and wind settings of the old
                        // point for the same clock hour. When an old 25-point loop repeats an
                        // hour, the match at the lower index is used. Hours without a match get
                        // the current mode and the point's default values.
                        int newHour = (stIndex + index) % num;
                        // 是否找到原曲线中相应小时点的数据设置给新数据
                        for (int i = 0; oldPoints != null && i < oldPoints.length; i++) {
                            int oldHour = (mCmacSTC.getBeginHour() + i) % num;
                            if (newHour == oldHour) {
                                stcPoint.setTemp(oldPoints[i].getTemp());
                                stcPoint.setMode(oldPoints[i].getMode());
                                stcPoint.setWind(oldPoints[i].getWind());
                                stcPoint.setWindDir(oldPoints[i].getWindDir());
                                break;
                            }
                        }
                        newPoints[index] = stcPoint;
                    }

                    // The points are replaced before refreshPageUi runs. For equal hours the array
                    // already has 25 entries, so the refresh does not pad it again.
                    mCmacSTC.setBeginHour((byte) stIndex);
                    mCmacSTC.setEndHour((byte) etIndex);
                    mCmacSTC.setInterval((byte) 60);
                    mCmacSTC.setPoints(newPoints);
                    // 当前请求不会下发设备，刷新界面
                    refreshPageUi();
                }
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }
}
