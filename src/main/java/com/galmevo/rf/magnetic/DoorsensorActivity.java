/*
 * Runs the control screen for one RF door magnet sensor, or a group of them, found by a handle
 * passed in the launch extras. Device events come in through CallbackHandler, which re-reads the
 * cached device state with initDevInfo and redraws the panel, switch, battery icon and history
 * curve. Flipping the switch stores the requested guard state and hands it to cmdHandler, whose
 * callbacks send it through CLib to every target handle and redraw at once. History takes one of
 * two paths: devices flagged for new or v2 history read records from HistoryRecordAgent, while
 * older devices merge remote records with a local JSON copy that onResume loads and onPause writes
 * back. Both paths flatten records into curvList, inserting a white date title row whenever the
 * day changes, and the adapter serves that list to the curve view.
 */
package com.galmevo.rf.magnetic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.button.AnimSwitchView.SwitchStatusChange;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * isPhoneUser, mGroupTitle, mGroupHandles and checkStatus are used here without being declared, so
 * they come from BaseActivity or one of its ancestors.
 */
public class DoorsensorActivity extends BaseActivity {

    private Obj obj;
    private Bundle Extras;
    private int devType;
    private int handle;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormatYear;
    private SimpleDateFormat simpleDateFormatDay;
    /**
     * Milliseconds per day: 24 * 3600 * 1000 = 86,400,000, which still fits in int arithmetic
     * before it is widened to long.
     */
    private long oneDayM = 24 * 3600 * 1000;
    /**
     * Caps how many one-day steps refreshHistory may take back while it looks for one record's
     * day; reaching the cap ends the whole walk, so older records are not shown.
     */
    private int maxDecNum = 356;

    private DevInfo devInfo = null;
    private RFDoorMagnetState doorState = null;
    private DoorsensorPanel dPanel;
    private AnimSwitchView dSwitchView;
    private CurveScroll dCurveScroll;

    /**
     * Old-format records read from local JSON in onResume, merged with the remote records in
     * refreshHistory.
     */
    private List<RFDoorHistoryInfo> localHis = new ArrayList<>();
    /**
     * Merged old-format history, reversed to latest first by refreshHistory; onPause saves at most
     * its first 200 entries.
     */
    private List<RFDoorHistoryInfo> totalHis = new ArrayList<>();
    // 表示设防状态 true代表设防 false代表撤防
    private boolean protectState = true;
    private SoundUtls soundUtls;
    private DoorHistoryLocalUtil doorHistory;
    /**
     * Shared formatter whose pattern getFormatTime resets on every call, so no caller may rely on
     * the pattern left by an earlier call.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
    private Calendar loCalendar;
    private SlashBatteryView imgvPowerSlash;
    private TextView tvPower;

    /**
     * Set by initDevInfo from the device state; when this flag or isSupportV2History is true,
     * local JSON history is not used at all.
     */
    private boolean isSupportNewHistory = false;

    private boolean isSupportV2History = false; // 是否支持macbee v2.0
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();

    /**
     * Seconds timestamp of the latest old-format record; it is passed to ClRFDevQueryHistory and
     * saved per serial number in onPause.
     */
    private int lastTime = 0;

    /**
     * Sends guard commands and runs periodic refreshes; the delays are set in onCreate and the
     * timers are released in onStop.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        // 命令操作开始之前
        @Override
        public void doFirst(int comd, Object data) {
            // The data argument is ignored, so both the first attempt and the retry send whatever
            // protectState holds at that moment.
            doSendCmd();
        }

        // 命令操作重试
        @Override
        public void doLast(int comd, Object data) {
            doSendCmd();
        }

        // 定时刷新
        @Override
        public void doRefresh() {
            // Redraws only when device state exists, because refreshUI dereferences doorState
            // without checking it.
            if (initDevInfo()) {
                refreshUI();
            }
        }

    };

    /**
     * Mixes date title rows and record rows in display order; both history paths clear and refill
     * it before notifying the adapter.
     */
    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {

        @Override
        public int getCount() {
            return curvList.size();
        }

        @Override
        public CurveScrollData getItemData(int pos) {
            return curvList.get(pos);
        }

    };

    @Override
    public void CallbackHandler(int type, int para1, int para2) {
        // The log format shows para1 carries an object handle, which alarmInfo and comAlarmInfo
        // compare against this screen's handle.
        Log.Activity.i(String.format("----Recv Handle message, " + "event=%d, obj_handle=0x%08x, "
                + "callback_handle=%d", type, para1, para2));
        super.CallbackHandler(type, para1, para2);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 11:
                // 查询、修改设备状态刷新命令设备
                initDevInfo();
                // initDevInfo runs just before this so checkStatus receives the freshly read
                // devInfo.
                checkStatus(type, para1, devInfo);
                break;
            case 4:
                // 查询设备状态完成
                cmdHandler.doCmdRefresh();
                // If the history helper cannot be set up yet, the list is not refreshed here and
                // waits for a later event; otherwise it redraws at once.
                if (!HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, MagneticTabActivity.sSupportListener)) {
                    // 待rebind成功后再调用query history
                } else {
                    refreshNewHistory();
                }
                break;
            case 1285:
                // Event 1285 only starts a history query through the agent; the list is redrawn
                // later, when event 1286 or 1291 arrives.
                HistoryRecordAgent.getInstance().startQueryHistory(handle);
                break;
            case 1286:
            case 1291:
                // 此事件在控制或者建联时也会触发，故使用此事件更新界面，避免列表刷新多次
                if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
                    // Redraws only when obtainHisFromSDK returns true.
                    refreshNewHistory();
                }
                break;
            case 1298:
                // Shows a failure toast, then asks cmdHandler for a refresh.
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            case 1275:
                // RF电子锁异常
                alarmInfo(para1);
                break;
            case 1284:
                // 公用的报警冲击信息
                comAlarmInfo(para1);
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // 电池icon
        imgvPowerSlash = (SlashBatteryView) findViewById(R.id.imgv_door_power_slash);
        tvPower = (TextView) findViewById(R.id.tv_door_power);
        // 控制按钮
        dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
        dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
        dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
        // The left icon is the unguarded side and the right icon the guarded side, so switchOn
        // maps directly to the guard state.
        dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
        dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
        dSwitchView.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
        dSwitchView.setSwitchStatusChangeListener(new SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean switchOn) {
                setDSProtect(switchOn);
            }
        });
        // The adapter is bound only after the view lookups, since it serves curvList to
        // dCurveScroll.
        dCurveScroll.setCurveScrollAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handle must be read from the extras before initDevInfo, which looks the device up by it;
        // missing keys leave handle and devType at 0.
        getExtraData();
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
        // finish() does not return, so the layout and timer setup below still run when the device
        // is offline.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        setContentView(R.layout.activity_magnetic_control);

        // 初始化标题栏 如果为多选模式，则需要显示出原始title，否则用户可能不知道自己选择了那几个门磁
        if (!TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        } else {
            setTitleVisibility(false);
        }
        // Must come after initDevInfo, which sets both history flags; doorHistory stays null on
        // the new history paths, and onPause and onResume check for that.
        if (!isSupportNewHistory && !isSupportV2History) {
            doorHistory = new DoorHistoryLocalUtil(DoorsensorActivity.this);
        }
        // 初始化定时器
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setCmdDelayMs(600);
        initSound();
    }

    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        // Reads the sound and vibration settings once, so changes made elsewhere apply only when
        // the activity is created again.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * 报警信息
     *
     * @param type
     */
    private void alarmInfo(int type) {
        RFDoorAlarmInfo info = null;
        Obj obj = UserManager.getObjByHandle(type, isPhoneUser);
        // Alarm events for other devices are dropped: the handle in para1 (named type here) must
        // equal this screen's handle.
        if (type != handle || obj == null) {
            Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
            return;
        }
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                // The cast assumes every Slave's private data is an RFDoorMagnetInfo; any other
                // type would throw ClassCastException here.
                RFDoorMagnetInfo dInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                if (dInfo != null) {
                    info = dInfo.alarm_info;
                }
            }

        }
        if (info != null) {
            Log.Activity.d("RFDoorAlarmInfo  info.type = " + info.info_type + ",alarm info.time = " + info.time_stamp);
            // Only info_type 1 shows the alert; any other value is logged and ignored.
            if (info.info_type == 1) {// 此处需要区分是门磁异常还是锁被撬
                // Formatting with an empty argument fills the string's placeholder with nothing.
                String tipStr = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                Log.Activity.d("RFDoorAlarmInfo device tips = " + tipStr);
                dPanel.setAlertStroke(true, tipStr);
                dPanel.postRefreshView();
            }
        }
    }

    /**
     * 设备共用的报警信息
     * @param type
     */
    private void comAlarmInfo(int type) {
        RfCommAlarmInfo info = null;
        Obj obj = UserManager.getObjByHandle(type, isPhoneUser);
        if (type != handle || obj == null) {
            Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
            return;
        }
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null) {
                info = slave.rfdev.cai;
            }
        }

        if (info != null) {
            Log.Activity.d("RfCommAlarmInfo  info.type = " + info.type + ",alarm info.time = " + info.record_time);
            // Only common alarm type 8 shows the same tip as alarmInfo; other types are just
            // logged.
            if (info.type == 8) {
                String tipStr = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
                dPanel.setAlertStroke(true, tipStr);
                dPanel.postRefreshView();
                Log.Activity.d("RfCommAlarmInfo info tips = " + tipStr);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only on the old history path, and only when there is something to save and a device
        // to key it by.
        if (!isSupportNewHistory && !isSupportV2History && doorHistory != null) {
            if (!totalHis.isEmpty() && obj != null) {
                // totalHis is latest first, so subList(0, 200) keeps the 200 most recent records.
                if (totalHis.size() >= 200)
                    doorHistory.saveNewHistoryToJSON(obj.sn, totalHis.subList(0, 200));
                else
                    doorHistory.saveNewHistoryToJSON(obj.sn, totalHis);
                // 还要将设备的用户最后一条开锁历史记录时间保存起来
                doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
                Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            // A true result means the agent handles history for this handle, so the list is
            // redrawn from it; otherwise the old local-plus-query path runs.
            if (HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)) {
                refreshNewHistory();
            } else {
                // 最新的日志上报重新flush各类记录，先从本地读取老格式记录，再更新
                if (obj != null && doorHistory != null) {
                    // 获取上次开锁历史记录时间
                    lastTime = doorHistory.getDoorLastTime(obj.sn);
                    // localHis保存本地的历史记录
                    localHis = doorHistory.getHistoryJsonData(obj.sn);
                    Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
                    // Asks the device for history, passing lastTime, which was just reloaded from
                    // local storage.
                    CLib.ClRFDevQueryHistory(handle, lastTime);
                }
            }
            // Forces an immediate refresh, and checkStatus is told (type 0) to check the current
            // device on every resume.
            cmdHandler.doRefreshNow();
            checkStatus(0, handle, devInfo);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases cmdHandler's timers; onResume restarts the refresh with doRefreshNow.
        cmdHandler.releaseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundUtls.release();
    }

    /**
     * 获取数据
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devType = Extras.getInt("devType");
        }
    }

    /**
     * 初始化数据
     */
    private boolean initDevInfo() {
        // Each field below changes only when its source is present, so a failed lookup leaves the
        // earlier values in place.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    isSupportV2History = slave.rfdev.is_support_macbee_v20;
                    RFDoorMagnetInfo info = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (info != null && info.stat != null) {
                        doorState = info.stat;
                        isSupportNewHistory = doorState.is_support_new_history;
                    }
                }
            }
        }
        // Returns true once any state has been read, even when this lookup found nothing, because
        // doorState keeps its last value.
        return doorState != null;
    }

    private void refreshUI() {
        // 设备状态
        protectState = doorState.is_guard;
        dSwitchView.setSwitchEnable(true);
        dSwitchView.immeSwitch(protectState);
        // setGateState must run first, because setProtectSate reads the outer-closed flag it sets.
        setGateState();
        setProtectSate();
        // 电池状态
        if (imgvPowerSlash.setMacbeeV2Power(doorState.battary)) {
            imgvPowerSlash.setVisibility(View.VISIBLE);
        } else {
            imgvPowerSlash.setVisibility(View.INVISIBLE);
        }
        // 历史记录
        if (isSupportNewHistory || isSupportV2History) {
            // 新历史记录
            refreshNewHistory();
        } else {
            refreshHistory();
        }
    }

    /**
     * 刷新历史记录数据
     */
    private void refreshNewHistory() {
        // Rebuilt from scratch from the agent's full list on every call, so nothing carries over
        // between refreshes.
        mHistoryList.clear();
        mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
        curvList.clear();
        // A local string that hides the int field; "#" never equals a yyyy-MM-dd string, so the
        // first valid item always gets a date title.
        String lastTime = "#";
        for (RfCommHistoryItem item : mHistoryList) {
            if (MagneticTabActivity.isValidNewHistory(item)) {
                // Timestamps are in seconds: a timestamp of 1,000 becomes 1,000,000 ms before
                // formatting.
                long time = item.timestamp * 1000L;
                String curTime = getFormatTime("yyyy-MM-dd", time);
                // A title is added only when the date differs from the row before, so records out
                // of date order would repeat a day's title.
                if (!lastTime.equals(curTime)) {
                    // 日期列表与日期标题一一对应
                    curvList.add(buildTimeTitle(time));
                    lastTime = curTime;
                }
                CurveScrollData crollData = new CurveScrollData();
                crollData.mAction = getHistoryAction(item);
                crollData.mTime = getFormatTime("HH:mm", time);
                crollData.mPointColor = getHistoryColor(item);
                curvList.add(crollData);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新历史记录数据
     */
    private void refreshHistory() {
        RFDoorHistoryInfo[] his = getHistories();
        ArrayList<RFDoorHistoryInfo> datalist = new ArrayList<>();
        if (his != null) {
            for (RFDoorHistoryInfo doorHistoryInfo : his) {
                if (doorHistoryInfo.is_valid) {
                    datalist.add(doorHistoryInfo);
                }
            }
        }
        // After the reversal, index 0 is the newest valid remote record, and its timestamp becomes
        // lastTime for the next query and save.
        if (datalist.size() > 0) {
            // 反转过来,确保第一个是最近时间
            Collections.reverse(datalist);
            lastTime = datalist.get(0).time_stamp;// 获取列表中的最近一条记录的时间戳
            Log.Activity.d("lastTime = " + lastTime);
        }
        totalHis.clear();
        DoorHistoryLocalUtil.combineHistoryList(localHis, datalist);// 将远程获取的记录和本地同步时间
        totalHis.addAll(datalist);
        loCalendar = null;
        initCalendar();
        // loCalendar is rebuilt on each refresh, so "today's end" follows the current day. The
        // Date taken here is a copy that the loop then shifts.
        Date date = loCalendar.getTime();// 设置起时间
        long startTimeM = date.getTime();
        // The current day's window is (mDate, date]: from the end of yesterday, exclusive, to
        // 23:59:59 today, inclusive.
        Date mDate = new Date(startTimeM - oneDayM);// 设置迄时间(一天前)
        Date rDate = new Date();// 记录时间

        curvList.clear();

        // date and mDate carry over from one record to the next and only ever move back, so the
        // walk assumes totalHis runs latest first.
        for (int position = 0; position < totalHis.size(); position++) {
            RFDoorHistoryInfo next = totalHis.get(position);
            if (!MagneticTabActivity.isValidHistoryInfo(next)) {
                continue; // 无效条目直接跳过
            }
            // 由于远程记录给出的时间戳是秒，这里需要用毫秒
            rDate.setTime(next.time_stamp * 1000L);
            // A title is needed for the very first row, or after the window has moved to an
            // earlier day.
            boolean needTitle = curvList.isEmpty(); // 是否需要添加日期标题
            boolean needDelOne = false; // 是否需要删除指定的一个条目
            int i = 0;
            // Example: a record from yesterday at 10:00 is at or before mDate, so both bounds move
            // back one day; it then falls in the window and gets a title before its row.
            while (i < maxDecNum) {
                if (rDate.compareTo(date) > 0 || rDate.compareTo(mDate) <= 0) {
                    // Only the record at index 0 is dropped for being later than today's end; the
                    // decrement makes the for loop look at index 0 again.
                    if (position == 0 && rDate.compareTo(date) > 0) {
                        // 第一条记录晚于当天结束时间，删除后重新处理当前位置
                        totalHis.remove(position--);
                        needDelOne = true;
                        break;
                    }
                    // 记录不在当前日期区间内，区间前移一天
                    date.setTime(date.getTime() - oneDayM);
                    mDate.setTime(mDate.getTime() - oneDayM);
                    i++;
                    needTitle = true;
                    continue;
                }
                if (needTitle) {
                    // 日期列表与日期标题一一对应
                    curvList.add(buildTimeTitle(rDate));
                }
                break;
            }
            // When the cap is hit, the outer loop stops, so this record and every later one are
            // left off the curve.
            if (i == maxDecNum) {
                break;
            }
            if (!needDelOne) {
                CurveScrollData crollData = new CurveScrollData();// 获取小圆点的颜色值
                crollData.mAction = getHistoryAction(next);
                // rDate already holds this record's time, so the row shows its HH:mm.
                crollData.mTime = simpleDateFormat.format(rDate);
                crollData.mPointColor = getHistoryColor(next);
                curvList.add(crollData);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Labels for new-format records, where value 1 means on or open; types not listed give an
     * empty label.
     */
    private String getHistoryAction(RfCommHistoryItem item) {
        String action = "";
        switch (item.type) {
            case 0:
                action = (item.value == 1) ? getString(R.string.his_type_door_on)
                        : getString(R.string.his_type_door_off);
                break;
            case 4:
                action = (item.value == 1) ? getString(R.string.his_type_lock_on)
                        : getString(R.string.his_type_lock_off);
                break;
            case 1:
                action = getString(R.string.his_type_unexpected_vibrate);
                break;
            case 3:
                action = getString(R.string.his_type_low_power);
                break;
        }
        return action;
    }

    /**
     * Same labels as the overload above, but value is a boolean in the old-format record.
     */
    private String getHistoryAction(RFDoorHistoryInfo next) {
        String action = "";
        switch (next.info_type) {
            case 0:
                action = next.value ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
                break;
            case 4:
                action = next.value ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
                break;
            case 1:
                action = getString(R.string.his_type_unexpected_vibrate);
                break;
            case 3:
                action = getString(R.string.his_type_low_power);
                break;
        }
        return action;
    }

    /**
     * Dot colors for new-format records; any type not listed falls back to the same color as type
     * 1.
     */
    private int getHistoryColor(RfCommHistoryItem next) {
        int pointColor;
        switch (next.type) {
            case 0:// 门磁开关
                pointColor = next.value == 1 ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
                break;
            case 4:// 智能锁开关
                pointColor = next.value == 1 ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
                break;
            case 1:// 异常撬防锁
                pointColor = Color.parseColor("#FFFF00");
                break;
            case 3:// 低电量
                pointColor = Color.parseColor("#FB8797");
                break;
            default:
                pointColor = Color.parseColor("#FFFF00");
        }
        return pointColor;
    }

    /**
     * Mirrors the overload above for old-format records, reading the boolean value.
     */
    private int getHistoryColor(RFDoorHistoryInfo next) {
        int pointColor;
        switch (next.info_type) {
            case 0:// 门磁开关
                pointColor = next.value ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
                break;
            case 4:// 智能锁开关
                pointColor = next.value ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
                break;
            case 1:// 异常撬防锁
                pointColor = Color.parseColor("#FFFF00");
                break;
            case 3:// 低电量
                pointColor = Color.parseColor("#FB8797");
                break;
            default:
                pointColor = Color.parseColor("#FFFF00");
        }
        return pointColor;
    }

    /**
     * 获取远程历史记录
     *
     * @return
     */
    private RFDoorHistoryInfo[] getHistories() {
        // Returns the device's raw old-format array, which refreshHistory filters for is_valid.
        if (obj != null && obj.dev_info != null) {
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    RFDoorMagnetInfo info = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (info != null) {
                        return info.his;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取刷新锁状态
     */
    private void doSendCmd() {
        sendMagnetCmd(protectState);
        // Writes the requested state into the cached device state before redrawing, so the screen
        // shows it before the device confirms.
        doorState.is_guard = protectState;
        refreshUI();
    }

    /**
     * 发送设备控制指令
     *
     * @param dState
     */
    private void sendMagnetCmd(boolean dState) {
        int value = dState ? 1 : 0;

        if (doorState != null) {
            // 设防时如果门处于开状态需要toast提示
            if (dState && doorState.is_door_open) {
                showRemind();
            }
            doorState.is_guard = dState;
            protectState = dState;
            setProtectSate();
            // In group mode, each handle in mGroupHandles is sent the command, and this screen's
            // handle gets it only if it is listed there.
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 2, (byte) value);
            } else {
                for (int h : mGroupHandles) {
                    CLib.ClRFDevComCtrl(h, (byte) 0, (byte) 0, (byte) 2, (byte) value);
                }
            }
            // The history agent is told about the command for this screen's handle only, even in
            // group mode.
            HistoryRecordAgent.getInstance().doControlCmd(handle);
        }
    }

    private void setGateState() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.rf_magnet_dev));
        if (doorState.is_door_open) {
            sb.append(getString(R.string.rf_ds_status_open));
        } else {
            sb.append(getString(R.string.rf_ds_status_close));
        }

        // The outer part shows closed when the door is closed, and the panel keeps its current
        // inner state while taking the door's open flag.
        dPanel.setOuterClosed(!doorState.is_door_open);
        dPanel.setPanelShowStatus(dPanel.isInnerClosed(), doorState.is_door_open);
        dPanel.setStatusStr(sb.toString());
        dPanel.refreshView();
    }

    private void setProtectSate() {
        StringBuilder safe_txt = new StringBuilder();
        if (protectState) {
            safe_txt.append(getString(R.string.is_guard_open));
        } else {
            safe_txt.append(getString(R.string.is_guard_close));
        }
        // The first flag is set when unguarded or when the door is open; the second reuses the
        // outer state that setGateState set earlier.
        dPanel.setPanelShowStatus(!protectState || doorState.is_door_open, !dPanel.isOuterClosed());
        dPanel.setActionStr(safe_txt.toString());
        dPanel.setInnerClosed(protectState);
        dPanel.refreshView();
    }

    /**
     * 设置临时状态(控制中)
     *
     * @param state
     */
    private void setTempState(boolean state) {
        // Shows an in-progress label, disables the switch and clears the status text until the
        // next refreshUI enables it again.
        if (state) {
            dPanel.setActionStr(getString(R.string.lock_state_opening));
        } else {
            dPanel.setActionStr(getString(R.string.lock_state_closing));
        }
        dSwitchView.setSwitchEnable(false);
        dPanel.setStatusStr("");
        dPanel.refreshView();
    }

    /**
     * 设防设置
     *
     * @param lockresult
     */
    private void setDSProtect(boolean lockresult) {
        // Plays sound 1 through the pool set up in initSound, subject to the sound and vibration
        // settings.
        soundUtls.playSound(1);

        protectState = lockresult;
        // Event code 100 goes to cmdHandler; its callbacks read protectState again instead of the
        // value passed here.
        cmdHandler.onHappened(100, protectState);
    }

    private void initCalendar() {
        // Builds only when loCalendar is null, which is why refreshHistory clears it first; the
        // time of day is moved to 23:59:59.
        if (loCalendar == null) {
            loCalendar = Calendar.getInstance();
            loCalendar.set(Calendar.HOUR_OF_DAY, 23);
            loCalendar.set(Calendar.MINUTE, 59);
            loCalendar.set(Calendar.SECOND, 59);
        }
    }

    /**
     * 设防时门处于开状态的提示
     */
    private void showRemind() {
        String devName = "";
        if (obj != null) {
            devName = obj.getObjName();
            // Falls back to the generic device label when the name is empty or is just the
            // formatted serial number.
            if (TextUtils.isEmpty(devName) || devName.equals(MyUtils.FormatSn(obj.sn))) {
                devName = getString(R.string.rf_magnet_dev);
            }
            // The "XX" placeholder in the reminder text is replaced with the device name.
            AlertToast.showAlertCenter(this,
                    getString(R.string.rf_ds_protect_remind).replace("XX", devName));
        }
    }

    /**
     * Title row: the year goes in mAction, the localized month-day in mTime, and a white dot marks
     * it as a title.
     */
    private CurveScrollData buildTimeTitle(Date date) {
        CurveScrollData titleData = new CurveScrollData();
        titleData.mAction = simpleDateFormatYear.format(date);
        titleData.mTime = simpleDateFormatDay.format(date);
        titleData.mPointColor = Color.WHITE;
        return titleData;
    }

    private CurveScrollData buildTimeTitle(long mills) {
        CurveScrollData titleData = new CurveScrollData();
        // A negative time shows a not-synchronized label instead of a date.
        if (mills < 0) {
            titleData.mAction = getString(R.string.lock_time);
            titleData.mTime = getString(R.string.lock_unsynchronous);
        } else {
            titleData.mAction = getFormatTime("yyyy", mills);
            titleData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", mills);
        }
        titleData.mPointColor = Color.WHITE; // 时间点换成白色
        return titleData;
    }

    private String getFormatTime(String pattern, long mills) {
        // A negative time gives an empty string; otherwise the shared formatter's pattern is
        // replaced before it formats.
        if (mills < 0) {
            return "";
        } else {
            sDateFormat.applyPattern(pattern);
            return sDateFormat.format(new Date(mills));
        }
    }
}
