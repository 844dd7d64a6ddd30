/*
 * Edits the smart temperature-control schedule of an air-conditioner slave device: a temperature
 * range, a daily hour period and the repeat weekdays. initDatas looks the device up by mHandle,
 * takes its smart-temp object through clone() and repairs out-of-range temperatures, and reports
 * success only if that object is valid. initView and refreshPageUi read that same mCmacSCT, and
 * the week widget and the two wheel dialogs write into it. refreshPageUi redraws the page after
 * each dialog is confirmed. Save marks the object enabled, sends it with ctrlSmartTemp and closes
 * the page.
 */
package com.galmevo.lhaircon.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.data.ClibLHAirconStat;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

/**
 * @desc 智能控温设置
 *
 */
public class McbLHSmartTempFragment extends BaseFragment {

    /**
     * Device found in initDatas; calling ctrlSmartTemp on it is what sends the edited settings on
     * save.
     */
    private McbLHAirconSlave mLhDev;
    /**
     * Working settings object shared by every view and dialog here; initDatas returns false unless
     * it ends non-null and valid, and initView and refreshPageUi use it without a null check.
     */
    private ClibCmacSCT mCmacSCT = null;

    private LinearLayout mLlTemp;
    private LinearLayout mLlPeriod;
    private TextView mTxtTemp;
    private TextView mTxtPeriod;
    private LinearLayout mLlWeekRepeat;
    private Button mBtnSave;

    /**
     * Allowed temperature bounds taken from ClibLHAirconStat. Wheel lists start at mMinTemp in
     * steps of 1, so a wheel index plus mMinTemp gives the temperature.
     */
    private float mMinTemp;
    private float mMaxTemp;
    /**
     * Minimum and maximum currently selected in the open temperature dialog; they are reset when
     * it opens and re-read after each scroll.
     */
    private float mTempMin;
    private float mTempMax;

    /**
     * Wheel ids only need to be unique within one dialog. Min/max and begin/end live in different
     * dialogs, so they reuse 1 and 3.
     */
    private final static int WHEEL_ID_TEMP_MIN  = 1;
    private final static int WHEEL_ID_TEMP_MAX  = 3;
    private final static int WHEEL_ID_PERIOD_BEGIN = 1;
    private final static int WHEEL_ID_PERIOD_END  = 3;
    private final static int WHEEL_ID_MODE = 2;


    /**
     * Puts the device handle under "bf.k.handle" together with the "bf.k.st" flag, then opens this
     * fragment by class name inside SimpleActivity.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), McbLHSmartTempFragment.class.getName(), args);
    }

    @Override
    protected boolean initDatas() {
        // A missing device, or one that is not an McbLHAirconSlave, makes this return false. If
        // clone() throws, mCmacSCT keeps the object returned by getSmartTempCtrl() and the range
        // repair is skipped.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof McbLHAirconSlave)) {
            return false;
        }
        mLhDev = (McbLHAirconSlave) dev;
        mCmacSCT = mLhDev.getSmartTempCtrl();

        mMinTemp = ClibLHAirconStat.TEMP_MIN;
        mMaxTemp = ClibLHAirconStat.TEMP_MAX;

        try {
            if(mCmacSCT != null) {
                mCmacSCT = mCmacSCT.clone();
                checkAndRestoreSCT();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Also false when the device has no smart-temp object at all.
        return mCmacSCT != null && mCmacSCT.isDataValid();
    }

    /**
     * Acts only when a stored bound lies outside [mMinTemp, mMaxTemp]. It then replaces the whole
     * schedule, not just the temperatures: hours 9 to 18 and weekday mask 0x3E.
     */
    private void checkAndRestoreSCT(){
        byte min = mCmacSCT.getMin();
        byte max = mCmacSCT.getMax();
        if(min < mMinTemp || min > mMaxTemp || max < mMinTemp ||max > mMaxTemp){
            mCmacSCT.setBeginHour((byte)9);
            mCmacSCT.setEndHour((byte)18);
            mCmacSCT.setWeek((byte)0x3E); //周一到周五

            // The range is centred on the midpoint and widened by up to 2 on each side while
            // staying in bounds, e.g. bounds 16 and 30 give midpoint 23, min 21 and max 25. The
            // byte cast drops fractions, so a midpoint of 23.5 gives min 21 and max 25.
            float temp = (mMaxTemp + mMinTemp)/2;
            if(temp - 2 >= mMinTemp){
                mCmacSCT.setMin((byte)(temp-2));
            }else if(temp -1 >= mMinTemp){
                mCmacSCT.setMin((byte)(temp-1));
            }else if(temp >= mMinTemp){
                mCmacSCT.setMin((byte)(temp));
            }else {
                mCmacSCT.setMin((byte)(mMinTemp));
            }

            if(temp + 2 <= mMaxTemp){
                mCmacSCT.setMax((byte)(temp+2));
            }else if(temp + 1 <= mMaxTemp){
                mCmacSCT.setMax((byte)(temp+1));
            }else if(temp <= mMaxTemp){
                mCmacSCT.setMax((byte)(temp));
            }else {
                mCmacSCT.setMax((byte)(mMaxTemp));
            }
        }
    }


    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_smart_temp));
    }

    @Override
    protected void initView() {
        mLlTemp = (LinearLayout) findViewById(R.id.ll_smart_temp_temp);
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_smart_temp_period);
        mTxtTemp = (TextView) findViewById(R.id.txt_smart_temp_temp);
        mTxtPeriod = (TextView) findViewById(R.id.txt_smart_temp_period);
        mLlWeekRepeat = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mBtnSave = (Button) findViewById(R.id.btn_smart_temp_save);

        // 智能控温星期设置
        CommWeekSetAttacher attacher = new CommWeekSetAttacher(mLlWeekRepeat);
        // The widget starts from the stored weekday mask. Each tap writes the new mask straight
        // into mCmacSCT, and it reaches the device only on save.
        attacher.setWeek(mCmacSCT.getWeek());
        attacher.setStyle(CommWeekSetAttacher.WeekLayoutStyle.WHITE);
        attacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
                    @Override
                    public void itemClick(int week) {
                        mCmacSCT.setWeek((byte) week);
                    }
                });
        attacher.buildAttacher();

        // Clicks on these three views arrive in baseViewOnClickListerCallBack.
        setOnClickListener(mLlTemp, mLlPeriod, mBtnSave);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新温度
        byte minTemp = mCmacSCT.getMin();
        byte maxTemp = mCmacSCT.getMax();

        if(minTemp == maxTemp){
            mTxtTemp.setText(UiUtils.TempHum.getCentTempDesc(minTemp));
        }else{
            int minShowTemp = UiUtils.TempHum.getDisplayTemp(minTemp);
            int maxShowTemp = UiUtils.TempHum.getDisplayTemp(maxTemp);
            String unit = UiUtils.TempHum.getTempUnit();
            mTxtTemp.setText(minShowTemp + "~" + maxShowTemp + unit);
        }


        // 刷新时段
        byte beginHour = mCmacSCT.getBeginHour();
        byte endHour = mCmacSCT.getEndHour();
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(beginHour)).append(":00~");
        // A begin hour not before the end hour is shown as ending the next day: 22 and 6 become
        // "22:00~", the next-day text, then "6:00". Equal hours such as 9 and 9 are shown the same
        // way.
        if(beginHour >= endHour){
            builder.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        builder.append(String.valueOf(endHour)).append(":00");
        mTxtPeriod.setText(builder.toString());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if(view == mLlTemp){
            showTempDialog();
        }else if(view == mLlPeriod){
            showPeriodDialog();
        }else if(view == mBtnSave){
            onClickSave();
        }
    }

    private void onClickSave(){
        // Without ADMIN permission the tap does nothing and the edits stay unsent.
        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
            return;
        }

        // Saving always switches the feature on. The result code of ctrlSmartTemp is only logged,
        // and the page closes whatever it is.
        mCmacSCT.setEnable(true);
        int ret = mLhDev.ctrlSmartTemp(mCmacSCT);
        Log.Tools.i("control smart temp"+",result : " + ret);
        finish();
    }

    private void showTempDialog(){
        // 左右选择项初始温度
        mTempMin = mCmacSCT.getMin();
        if(mTempMin < mMinTemp || mTempMin > mMaxTemp){
            mTempMin = (mMinTemp + mMaxTemp)/2;
        }
        mTempMax = mCmacSCT.getMax();
        if(mTempMax < mMinTemp || mTempMax > mMaxTemp){
            mTempMax = (mMinTemp + mMaxTemp)/2;
        }


        WheelDialogFragment.Item minWheelItem = WheelDialogFragment.buildItem(WHEEL_ID_TEMP_MIN);
        // Both wheels list the same range in steps of 1. Their starting values pass through
        // getDisplayTemp and are formatted with no decimals.
        minWheelItem.setDataSource(UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1, 0));
        minWheelItem.label(UiUtils.TempHum.getTempUnit());
        minWheelItem.currentValue(SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(mTempMin), 0));

        WheelDialogFragment.Item maxWheelItem = WheelDialogFragment.buildItem(WHEEL_ID_TEMP_MAX);
        maxWheelItem.setDataSource(UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1, 0));
        maxWheelItem.label(UiUtils.TempHum.getTempUnit());
        maxWheelItem.currentValue(SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(mTempMax), 0));

        // 滚轮对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_temp_keep_in), null);

        dialogFragment.addItems(minWheelItem, maxWheelItem);
        // 注册滚轮监听，保证最低温度不高于最高温度
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {

                    @Override
                    public void onScrolling(int wheelId, String value, String label) {

                    }

                    @Override
                    public void onScrollFinish(int wheelId, String value, int index) {

                        // The scrolled value is converted back from the displayed unit with
                        // getCentTempValue. When the minimum passes the current maximum, the
                        // maximum wheel jumps one step above it, or to its last index (mMaxTemp -
                        // mMinTemp) if the minimum reached the top. The maximum wheel pushes the
                        // minimum down the same way, to index 0 at the bottom. For example, with
                        // the max at index 3, moving the min to index 5 moves the max to index 6.
                        // Equal values are left alone.
                        int selectedTemp = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(value));
                        if (wheelId == WHEEL_ID_TEMP_MIN) {
                            if (selectedTemp >= mMaxTemp) {
                                dialogFragment.notifyDataChanged(WHEEL_ID_TEMP_MAX, (int) (mMaxTemp - mMinTemp));
                            } else if(selectedTemp > mTempMax){
                                dialogFragment.notifyDataChanged(WHEEL_ID_TEMP_MAX, (index+1));
                            }
                        } else if (wheelId == WHEEL_ID_TEMP_MAX) {
                            if(selectedTemp <= mMinTemp){
                                dialogFragment.notifyDataChanged(WHEEL_ID_TEMP_MIN, 0);
                            } else if(selectedTemp < mTempMin){
                                dialogFragment.notifyDataChanged(WHEEL_ID_TEMP_MIN, (index-1));
                            }
                        }
                        // Both selections are re-read after any adjustment, so the next comparison
                        // uses what the wheels actually show.
                        mTempMax = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(
                                dialogFragment.getSelectedValue(WHEEL_ID_TEMP_MAX)));
                        mTempMin = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(
                                dialogFragment.getSelectedValue(WHEEL_ID_TEMP_MIN)));
                    }
                });


        // 正面按钮事件监听
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Temperatures come from wheel indexes, not the displayed text: index 0 is
                        // mMinTemp, so index 5 with mMinTemp 16 stores 21.
                        float selectedMinTemp = dialogFragment.getSelectedIndex(WHEEL_ID_TEMP_MIN) + mMinTemp;
                        float selectedMaxTemp = dialogFragment.getSelectedIndex(WHEEL_ID_TEMP_MAX) + mMinTemp;

                        mCmacSCT.setMin((byte) selectedMinTemp);
                        mCmacSCT.setMax((byte) selectedMaxTemp);
                        // Only the page is redrawn; nothing reaches the device until save.
                        refreshPageUi();
                    }
                });

        // 反面按钮
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        // 显示对话框
        dialogFragment.show(this);
    }

    private void showModeDialog(){
        // 滚轮对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_mode), null);

        WheelDialogFragment.Item timeWheelItem = WheelDialogFragment.buildItem(WHEEL_ID_MODE);
        timeWheelItem.setDataSource(new ArrayList<>())
                .currentValue("");

        dialogFragment.addItems(timeWheelItem);



        // 反面按钮
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        // 正面按钮事件监听
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.getSelectedValue(WHEEL_ID_MODE);

                byte mode = mCmacSCT.getMode();

                mCmacSCT.setMode(mode);

            }
        });



        // 显示对话框
        dialogFragment.show(this);
    }

    private void showPeriodDialog(){
        // 左右选择项选中索引
        WheelDialogFragment.Item startWheelItem = WheelDialogFragment.buildItem(WHEEL_ID_PERIOD_BEGIN);
        // Hour wheels are positioned by index and read back by index, so list position n must
        // stand for hour n. The begin hour may be later than the end hour, which refreshPageUi
        // shows as overnight.
        startWheelItem.setDataSource(UiUtils.TimeEnh.getHours(true))
                .currentIndex(mCmacSCT.getBeginHour());

        WheelDialogFragment.Item endWheelItem = WheelDialogFragment.buildItem(WHEEL_ID_PERIOD_END);
        endWheelItem.setDataSource(UiUtils.TimeEnh.getHours(true))
                .currentIndex(mCmacSCT.getEndHour());

        // 滚轮对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_period_setting), null);
        dialogFragment.addItems(startWheelItem, endWheelItem);

        // 反面按钮
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        // 正面按钮事件监听
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int startHour = dialogFragment.getSelectedIndex(WHEEL_ID_PERIOD_BEGIN);
                        int endHour = dialogFragment.getSelectedIndex(WHEEL_ID_PERIOD_END);

                        mCmacSCT.setBeginHour((byte)startHour);
                        mCmacSCT.setEndHour((byte)endHour);
                        refreshPageUi();

                    }
                });
        // 显示对话框
        dialogFragment.show(this);
    }

    @Override
    protected void setContent() {
        // The layout must contain every id looked up in initView.
        setContentView(R.layout.lhac_fragment_smart_temp);
    }
}
