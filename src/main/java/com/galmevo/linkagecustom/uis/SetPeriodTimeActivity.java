/*
 * Lets the user pick a time-of-day period as two minute-of-day values, start and end, each shown
 * as HH:mm on its own row. The intent extras supply the config name, the rule id and an optional
 * existing [start, end] pair; without a pair the period defaults to one minute before now until
 * now. Tapping a row opens an hour/minute wheel dialog, and a choice equal to the other end is
 * rejected with a toast. Leaving through the back button or system back wraps the pair in a global
 * config item and passes it to LinkageManager for the rule id before the page closes.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomGlobalRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomMutexItem;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description : 时间段选择的界面
 */
public class SetPeriodTimeActivity extends BaseActivity {
    // 操作类型
    private byte mEditAction;
    // 配置名
    private String mConfigName;
    // 规则id
    private long mRuleId;
    // 配置好的数据
    private ArrayList<Integer> mSets;
    // 日期Calendar
    private Calendar mCalendar;
    // 时间段开始和结束的时间
    private int mStartTime;
    /**
     * Both times are minutes since midnight, 0 to 1439.
     */
    private int mEndTime;
    // 开始的时间
    private static final byte PERIOD_ACTION_LINE1 = 1;
    // 结束的时间
    private static final byte PERIOD_ACTION_LINE2 = 2;

    // 两行的点击区域
    private View mViewline1;
    private View mViewline2;

    // 显示右侧时间的TextView
    private TextView mTxtRight1;
    private TextView mTxtRight2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuslink_choose_line2);
        initExtras();
        setTitle(getString(R.string.cuslink_period_title));
        setDataShow();
    }

    private void initExtras() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Defaults to the start row when the extra is missing.
            mEditAction = bundle.getByte("action", PERIOD_ACTION_LINE1);
            mConfigName = bundle.getString("config_name", "");
            mRuleId = bundle.getLong("config_rule_id", 0L);
            mSets = (ArrayList<Integer>) bundle.getSerializable("set_value");
        }
    }

    /**
     * Wheel labels "00" to "23", zero-padded; the minute version below gives "00" to "59".
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> displays = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            displays.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(displays, 0);
        return adapter;
    }

    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> displays = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            displays.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(displays, 0);
        return adapter;
    }

    private void setDataShow() {
        // Writes to mTxtRight1 and mTxtRight2, so initSubView must have found those views before
        // this runs.
        mCalendar = Calendar.getInstance();
        // 已配置则使用配置的时间段
        if (!LnkgCustomUtils.isEmpty(mSets) && mSets.size() == 2) {
            mStartTime = mSets.get(0);
            mEndTime = mSets.get(1);
        } else {
            // 默认以当前时间上下1分钟为准
            int curTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);
            // Adding 1440 before the modulo keeps the value non-negative. At 08:30 curTime is 510,
            // giving 509 to 510; at 00:00 it gives 1439 (23:59) to 0.
            mStartTime = (curTime + 24 * 60 - 1) % (24 * 60);
            mEndTime = curTime;
        }
        // 显示时间段
        mTxtRight1.setText(String.valueOf(getTimeDesc(mStartTime)));
        mTxtRight2.setText(String.valueOf(getTimeDesc(mEndTime)));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mViewline1 = findViewById(R.id.rel_line1);
        mTxtRight1 = (TextView) findViewById(R.id.txt_right1);
        mViewline2 = findViewById(R.id.rel_line2);
        mTxtRight2 = (TextView) findViewById(R.id.txt_right2);

        // The click callback below switches on these two row ids to pick which end to edit.
        setSubViewOnClickListener(mViewline1);
        setSubViewOnClickListener(mViewline2);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View id) {
        super.baseViewOnClickListerCallBack(id);
        byte idType;
        switch (id.getId()) {
            case R.id.rel_line1:
                idType = PERIOD_ACTION_LINE1;
                showTimeSelecDialog(idType, mEditAction);
                break;
            case R.id.rel_line2:
                idType = PERIOD_ACTION_LINE2;
                showTimeSelecDialog(idType, mEditAction);
                break;
            default:
                break;
        }
    }

    /**
     * The wheels start at the hour and minute of the end being edited.
     */
    private void showTimeSelecDialog(final byte line, int action) {
        int time = 0;
        String title = "";
        if (line == PERIOD_ACTION_LINE1) {
            time = mStartTime;
            title = getString(R.string.cuslink_period_set_start);
        } else if (line == PERIOD_ACTION_LINE2) {
            time = mEndTime;
            title = getString(R.string.cuslink_period_set_end);
        }
        List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<>();
        // 小时显示
        CustomWheelViewHelper.CustomWheelItem hourWheelItem = CustomWheelViewHelper.buildWheelItem()
                .label(getString(R.string.timeformat_hour)).addDataSource(TimeUtils.getHourDescs()).wheelIndex(0).currentValue(getHour(time));
        // 分钟显示
        CustomWheelViewHelper.CustomWheelItem minWheelItem = CustomWheelViewHelper.buildWheelItem()
                .label(getString(R.string.timeformat_min)).addDataSource(TimeUtils.getMinDescs()).wheelIndex(1).currentValue(getMin(time));
        wheelItems.add(hourWheelItem);
        wheelItems.add(minWheelItem);

        CustomWheelViewHelper.showCustomWheelDialog(this, title, wheelItems, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... selectedValue) {
                if (selectedValue == null || selectedValue.length != 3) {
                    return;
                }
                try {
                    int hour = LnkgCustomUtils.parseInt(selectedValue[0]);
                    int min = LnkgCustomUtils.parseInt(selectedValue[1]);
                    // Example: wheels "07" and "05" give 425. Only equality with the other end is
                    // rejected, so a start later than the end is kept, as the 00:00 default
                    // already produces.
                    int time = hour * 60 + min;
                    if (line == PERIOD_ACTION_LINE1) {
                        if (time == mEndTime) {
                            AlertToast.showAlert(SetPeriodTimeActivity.this, getString(R.string.cuslink_period_start_end_different));
                        } else {
                            mStartTime = time;
                            // 修改界面显示
                            mTxtRight1.setText(String.valueOf(getTimeDesc(time)));
                        }
                    } else if (line == PERIOD_ACTION_LINE2) {
                        if (time == mStartTime) {
                            AlertToast.showAlert(SetPeriodTimeActivity.this, getString(R.string.cuslink_period_start_end_different));
                        } else {
                            mEndTime = time;
                            // 修改界面显示
                            mTxtRight2.setText(String.valueOf(getTimeDesc(time)));
                        }
                    }
                } catch (Exception e) {
                    // A value that fails to parse is logged and both ends stay unchanged.
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }
        });
    }

    /**
     * Whole hours of a minute-of-day value, e.g. 425 gives 7; getMin gives 5 for the same value.
     */
    public int getHour(int time) {
        return time / 60;
    }

    public int getMin(int time) {
        return time % 60;
    }

    /**
     * Formats minutes since midnight as zero-padded HH:mm, e.g. 425 gives "07:05".
     */
    public String getTimeDesc(int time) {
        int hour = time / 60;
        int min = time % 60;
        String hourDesc = String.format("%02d", hour);
        String minDesc = String.format("%02d", min);
        return hourDesc + ":" + minDesc;
    }

    @Override
    protected void onBackBtnClick() {
        // Saves the current pair on every exit, even when nothing changed; the config name is the
        // manifest's global config entry found for mConfigName.
        LnkgCustomGlobalRuleConfigItemExport globalItem = new LnkgCustomGlobalRuleConfigItemExport();
        globalItem.set_value.add(new LnkgCustomMutexItem(mStartTime, mEndTime));
        globalItem.config_name = LinkageManager.getInstance().getCustomManifest().findGlobalConfigExport(mConfigName);
        LinkageManager.getInstance().configCustomRuleGlobalConfig(mRuleId, globalItem);
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        // Sends system back through the same save path.
        onBackBtnClick();
    }
}
