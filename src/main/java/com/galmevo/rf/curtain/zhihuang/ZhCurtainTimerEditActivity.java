/*
 * Android screen that edits an existing curtain-motor timer or creates a new one: a start hour and
 * minute, a weekday repeat mask and a target position percentage. onCreate stores the device
 * handle and timer id from the intent. Each onResume resolves the device, first as an RF slave and
 * then as a host device, and takes its timer list. It picks the matching timer or a blank one and
 * copies its fields into the working fields mHour, mMin, mTmpWeek and mProgress. The time dialog,
 * week dialog and seekbar change only those working fields; Save writes them back into the timer,
 * calls modify and returns RESULT_OK.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainTimerEditActivity extends BaseActivity {
    /**
     * Device handle from the intent extras; with no extras it stays 0, and every device lookup and
     * modify call uses it.
     */
    private int mHandle;
    /**
     * Working repeat mask: bit i is weekday button i, Sunday as bit 0 through Saturday as bit 6,
     * so 127 means every day.
     */
    private int mTmpWeek;
    private int mTimerId;
    /**
     * Working target position; the seekbar finish listener sets it to the rounded value from
     * getRoundTenPercent.
     */
    private int mProgress = 0;
    private int mHour;
    private int mMin;

    /**
     * The resolved device's own timer list, assigned by reference, which findTimerById searches.
     */
    private ArrayList<CommTimer> mCommTimers;
    private HorizontalProgressTextSeekbar mSbSeek;
    private RelativeLayout mRepeatLayout;
    private RelativeLayout mTimeLayout;
    private WeekSelectView mWeekSelView;
    private CommTimerExtZhMotor mTimer;
    private TextView mTvRepeat;
    private TextView mTvTime;
    private TextView mTvProgress;

    /**
     * True when no stored timer matched the id, so Save returns the new timer's fields to the
     * caller.
     */
    private boolean isAddNew = false;
    /**
     * 0 for an RF slave and 1 for a host device; it is passed to modify so the save goes through
     * the right device path.
     */
    private int mDevType = 0;
    /**
     * Set only when Save is pressed, so a conflict event (act 2004) shows a toast only after a
     * save from this screen.
     */
    private boolean isLocalOperated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Intent数据
        getIntentData();
        setContentView(R.layout.activity_curtain_timer_edit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the working fields are reloaded from mTimer each time; if
        // the device or its timer list cannot be found, the screen shows the offline message and
        // closes.
        if (!initTimerData()) {
            AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
        } else {
            initUI();
        }
    }

    /**
     * 获取Intent数据
     */
    private void getIntentData() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mHandle = bd.getInt("handle", 0);
            // A timer id of 0, including an id that is missing from the extras, leads
            // initTimerData to create a new timer.
            mTimerId = bd.getInt("TimerId", 0);
        }
    }

    private boolean initTimerData() {
        // 先判断是不是rf设备,放前面
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (null != slave) {
            if (slave.comm_timer == null) {
                return false;
            }

            mDevType = 0;
            mCommTimers = slave.comm_timer.timers;
        } else {
            // 再判断是否是主机设备
            DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            // Each link in the chain is null-checked, because a host device without UDP info or
            // timer data cannot be edited.
            if (null != devInfo && null != devInfo.com_udp_info && null != devInfo.com_udp_info.comm_timer) {
                mDevType = 1;
                mCommTimers = devInfo.com_udp_info.comm_timer.timers;
            } else {
                return false;
            }
        }

        // 查找是否存在对应timer
        if (0 != mTimerId) {
            // findTimerById returns null when the id is not found, and the blank-timer branch
            // below handles that the same way as id 0.
            mTimer = findTimerById(mTimerId);
        }
        // On a later resume with id 0, mTimer is already set, so the blank timer created earlier
        // is reused instead of being replaced.
        if (null == mTimer) {
            isAddNew = true;
            mTimer = new CommTimerExtZhMotor((byte) 0);
        }

        if (null != mTimer) {
            mHour = mTimer.hour;
            mMin = mTimer.min;
            mTmpWeek = mTimer.week;
            mProgress = mTimer.location;

            Log.Activity.d("mTimerId:" + mTimerId);
            Log.Activity.d("handle:" + mHandle);
            Log.Activity.d("mTimer.id:" + (int) mTimer.id);// 新建的话,默认值是0
            Log.Activity.d("mTimer.hour:" + (int) mTimer.hour);
            Log.Activity.d("mTimer.min:" + (int) mTimer.min);
            Log.Activity.d("mTimer.hour:" + (int) mTimer.week);
            Log.Activity.d("mTimer.location:" + (int) mTimer.location);
        }

        return true;
    }

    private void initUI() {
        if (null != mTimer) {
            // The time and position are shown from mTimer, but the repeat row reads the working
            // mask through getRepeatDesc.
            mTvTime.setText(String.format("%02d:%02d", mTimer.hour, mTimer.min));
            getRepeatDesc();
            mTvProgress.setText(mTimer.location + "%");
            mSbSeek.setProgress(mTimer.location);
        }
    }

    @Override
    protected void CallbackHandler(int act, int param1, int param2) {
        super.CallbackHandler(act, param1, param2);
        switch (act) {
        case 1:
        case 2:
        case 3:
        case 11:
            // A slave is wrapped in a virtual DevInfo built from its dev_info, so checkStatus
            // receives a DevInfo for both device kinds.
            Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
            DevInfo devinfo = null;
            if (null != slave) {
                devinfo = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
            } else {
                devinfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            }
            checkStatus(act, param1, devinfo);
            break;
        // Acts 1, 2, 3 and 11 end after checkStatus, so they do not reach the conflict
        // toast below.
        case 2004:
            if(isLocalOperated){
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
            }
            
            break;
        default:
            break;
        }
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_timer_edit);
        addTitleBtn();

        mTvTime = (TextView) findViewById(R.id.tv_curtain_timer_edit_time);
        mTvRepeat = (TextView) findViewById(R.id.tv_curtain_timer_edit_repeat);
        mTvProgress = (TextView) findViewById(R.id.tv_curtain_timer_edit_progress);
        mTimeLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_time);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_repeat);
        mWeekSelView = (WeekSelectView) findViewById(R.id.curtain_timer_edit_weekSelectView);

        setSubViewOnClickListener(mTimeLayout);

        mWeekSelView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

            @Override
            public void weekChangeLister(WeekSelectView weekSelect, int selectWeek) {
                mTmpWeek = selectWeek;
            }
        });

        mSbSeek = (HorizontalProgressTextSeekbar) findViewById(R.id.sb_curtain_timer_edit_seek);
        // Only styles the seekbar: thumb stroke, bar colour and shadow offsets.
        mSbSeek.setThumbStroke(2, 0x12000000);
        mSbSeek.setBarColor(main_color);
        mSbSeek.setShadowX(-2);
        mSbSeek.setShadowY(6);

        mSbSeek.setProgressChangedListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                // While dragging, only the label shows the rounded value; mProgress is left
                // unchanged until the drag ends.
                int realProgress = ZhCurtainDevUtils.getRoundTenPercent(progress);
                mTvProgress.setText(realProgress + "%");
            }
        });
        mSbSeek.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                final int realProgress = ZhCurtainDevUtils.getRoundTenPercent(progress);
                // The snap to the rounded value is posted, so it runs after this finish callback
                // has returned instead of inside the seekbar's own touch handling.
                mSbSeek.post(new Runnable() {
                    @Override
                    public void run() {
                        mSbSeek.setProgress(realProgress);
                    }
                });
                mTvProgress.setText(realProgress + "%");
                mProgress = realProgress;
            }
        });

    }

    private void addTitleBtn() {
        cleranTitleButton();
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing is saved, and no message is shown here, unless the permission check for
                // code 704 passes.
                if (PermissionManager.checkPermission(704)) {
                    getTimerInfo();

                    Log.Activity.d("mTimer.hour:" + (int) mTimer.hour);
                    Log.Activity.d("mTimer.min:" + (int) mTimer.min);
                    Log.Activity.d("mTimer.week:" + Integer.toBinaryString(mTimer.week));
                    Log.Activity.d("mTimer.location:" + (int) mTimer.location);
                    Log.Activity.d("mTimer mDevType:" + mDevType);

                    // The flag is set before modify, so a conflict event raised by this save
                    // already finds it true.
                    isLocalOperated = true;
                    // A return value of 0 counts as success; any other value keeps the screen open
                    // and shows the failure toast.
                    if (0 == mTimer.modify(mHandle, mDevType)) {
                        Intent intent = new Intent();
                        // An edited existing timer returns an empty result intent; only a new
                        // timer sends its id and fields, so the caller can add it to its list.
                        if (isAddNew) {
                            intent.putExtra("TimerId", mTimer.id);
                            intent.putExtra("IsAddNew", true);
                            intent.putExtra("Hour", mTimer.hour);
                            intent.putExtra("Min", mTimer.min);
                            intent.putExtra("Week", mTimer.week);
                            intent.putExtra("Location", mTimer.location);
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.common_fail));
                    }
                }
            }
        });
    }

    private CommTimerExtZhMotor findTimerById(int id) {
        if (null != mCommTimers) {
            for (CommTimer item : mCommTimers) {
                // The id must match and the entry must be the curtain-motor subtype; other timer
                // kinds with the same id are skipped, and the first match wins.
                if (item.id == id && item instanceof CommTimerExtZhMotor) {
                    return (CommTimerExtZhMotor) item;
                }
            }
        }

        return null;
    }

    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        // Builds the labels 00 through 23, zero-padded to two digits to match the time label
        // format.
        for (int i = 0; i < 24; i++) {
            list.add(String.format("%02d", i));
        }

        return new StringWheelAdapter(list, 0);
    }

    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        // Builds the labels 00 through 59.
        for (int i = 0; i < 60; i++) {
            list.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(list, 0);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
        // Only the time row is registered in initSubView through setSubViewOnClickListener.
        case R.id.rl_curtain_timer_edit_time:
            showTimeSelecDialog();
            break;
        case R.id.rl_curtain_timer_edit_repeat:
            showWeekDialog();
            break;

        default:
            break;
        }
    }

    private void showTimeSelecDialog() {
        String title = getString(R.string.curtain_timer_sel_title);
        // Both wheels open at the timer's saved hour and minute, not at the working mHour and
        // mMin.
        CustomWheelViewHelper.CustomWheelItem itemHour = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .label(getString(R.string.timeformat_hour))
                .currentValue(mTimer.hour);
        CustomWheelViewHelper.CustomWheelItem itemMin = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getMinDescs())
                .label(getString(R.string.timeformat_min))
                .currentValue(mTimer.min);
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(itemHour);
        items.add(itemMin);
        CustomWheelViewHelper.showCustomWheelDialog(this, title, items,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onSure(String... selectedValues) {
                // Acts only when exactly three values arrive; the first two are parsed as hour and
                // minute, and the timer itself is not changed until Save.
                if (null != selectedValues && selectedValues.length == 3) {
                    mHour = LnkgCustomUtils.parseInt(selectedValues[0]);
                    mMin = LnkgCustomUtils.parseInt(selectedValues[1]);

                    mTvTime.setText(String.format("%02d:%02d", mHour, mMin));
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showWeekDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
        dialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));

        final View customContentView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(customContentView);
        dialog.setContentViewOnly(customContentView);

        // The order of these ids must match WeekBtTags, because each button's tag is the enum
        // value at the same index.
        int[] btIds = new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri,
                R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };

        final ArrayList<View> bts = new ArrayList<View>();
        View.OnClickListener btListClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeekBtTags tag = (WeekBtTags) v.getTag();
                switch (tag) {
                case WEEK_BT_ALL_DAY:
                    // All-day toggles the whole week: with a mask of 127 every day button is
                    // deselected and the mask becomes 0; with any other mask, such as 5 for Sunday
                    // and Tuesday, all seven are selected and the mask becomes 127.
                    for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
                        bts.get(i).setSelected(mTmpWeek == 127 ? false : true);
                    }
                    mTmpWeek = mTmpWeek == 127 ? 0 : 127;
                    break;
                case WEEK_BT_OK:
                    dialog.dismiss();
                    getRepeatDesc();
                    break;
                case WEEK_BT_CANCEL:
                    // Cancel discards the dialog's changes by reloading the mask from the timer's
                    // saved week, not from the value before the dialog opened.
                    mTmpWeek = mTimer.week;
                    dialog.dismiss();
                    getRepeatDesc();
                    break;
                default:
                    v.setSelected(v.isSelected() ? false : true);
                    if (v.isSelected()) {
                        // Day buttons set their own bit, for example Wednesday (ordinal 3) ORs in
                        // 8.
                        mTmpWeek |= 1 << tag.ordinal();
                    } else {
                        // Clearing ANDs with 127 minus the bit, for example 127 - 2 = 125 for
                        // Monday, which keeps the other six day bits and also drops any bit above
                        // bit 6.
                        mTmpWeek &= 127 - (1 << tag.ordinal());
                    }
                    break;
                }
            }
        };

        for (int i = 0; i < btIds.length; i++) {
            View bt = customContentView.findViewById(btIds[i]);
            bts.add(bt);
            bt.setTag(WeekBtTags.values()[i]);
            if (btIds[i] == R.id.bt_all_day && LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {// 给波兰设置字体大小
                ((Button) bt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            }
            // Only the seven day buttons are preselected from the mask; for example, a mask of 65
            // (bits 0 and 6) selects Sunday and Saturday.
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                if ((mTmpWeek & 1 << i) > 0) {
                    bt.setSelected(true);
                } else {
                    bt.setSelected(false);
                }
            }
            bt.setOnClickListener(btListClickListener);
        }

        dialog.show();
    }

    /**
     * The ordinal of the first seven values is also the bit index in the repeat mask, and
     * WEEK_BT_ALL_DAY's ordinal (7) is the count of day buttons.
     */
    private enum WeekBtTags {
        WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
    }

    private void setWeekSelectorWhiteStyle(View view) {
        // Restyles the inflated week grid on a white background: grey pressed-state cells and
        // main-colour OK and Cancel text.
        view.setBackgroundColor(getResources().getColor(R.color.white));
        ((RelativeLayout) view.findViewById(R.id.cancel_container))
                .setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) view.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
        ((RelativeLayout) view.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) view.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));

        int[] ids = new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri,
                R.id.bt_sat, R.id.bt_all_day, };
        for (int id : ids) {
            ((Button) view.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
            ((Button) view.findViewById(id)).setTextColor(getResources().getColor(R.color.black));
            if (id == R.id.bt_all_day && LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {// 给波兰设置字体大小
                ((Button) view.findViewById(R.id.bt_all_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            }
        }
    }

    private void getTimerInfo() {
        // Copies the working values into the timer as bytes; hour 0-23, minute 0-59 and a mask of
        // at most 127 all fit a signed byte unchanged.
        mTimer.hour = (byte) mHour;
        mTimer.min = (byte) mMin;
        mTimer.week = (byte) mTmpWeek;
        mTimer.location = (byte) mProgress;
    }

    private void getRepeatDesc() {
        // The repeat row is a WeekSelectView, so refreshing it means passing it the working mask.
        mWeekSelView.setWeek(mTmpWeek);
    }

}
