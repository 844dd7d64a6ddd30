/*
 * Lists a curtain motor's timers from the device's timer data and lets the user add, edit, switch
 * and delete them. refresh fills the shared static mTimers from getTimerInfo. getTimerInfo also
 * sets devType and devInfo, which the later modify, del and checkStatus calls use. showTimers then
 * switches between the list and the empty view and redraws the rows. New timers come back from the
 * editor either as an activity result or as an ACTION_CURTAIN_EDIT_TIMER broadcast, and both go
 * through addNewTimer. Switching and deleting act on the device at once and change the list only
 * when the call returns 0; editing is left to the editor page.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 窗帘定时列表: the curtain motor's timers (time, repeat days, position), each with its on/off box.
 * A row opens the timer editor; sliding a row offers edit and delete. A timer added in the editor
 * (from this page, or from the tab page's add key, which sends ACTION_CURTAIN_EDIT_TIMER) shows
 * at once, before the device reports it.
 */
public class ZhCurtainTimerListActivity extends BaseActivity {
    /** The timer tab page sends the editor's result under this action. */
    public static final String ACTION_EDIT_TIMER = "ACTION_CURTAIN_EDIT_TIMER";
    /** 窗帘最多的定时器数 */
    private static final int MAX_TIMER_COUNT = 5;
    /**
     * Tags editor launches so that onActivityResult handles only the editor's result.
     */
    private static final int REQUEST_CODE_EDIT_TIMER = 15004;

    /**
     * The timers shown by the page in front; the tab page reads its size to stop a sixth timer.
     */
    public static ArrayList<CommTimer> mTimers = null;

    /**
     * Handle of the slave or device whose timers are shown; it is read from the start extras, is 0
     * when none are given, and is passed on to the editor.
     */
    private int handle;
    /** 0 for an RF slave's timers, 1 for a device's own (as the timer editor sends them) */
    private int devType;
    private DevInfo devInfo;
    private SwipeList list;
    private final TimerListAdapter adapter = new TimerListAdapter();
    /**
     * Pixel width a row slides open: the widths of the two slide containers added together, so
     * both the edit area and the delete area show.
     */
    private int slideWidth;

    /**
     * Takes the editor's result when it arrives as a broadcast rather than as an activity result;
     * it is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addNewTimer(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        boolean showTitle = true;
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
            showTitle = bundle.getBoolean("ShowTitle", true);
        }
        // Each new page replaces the static list, so the tab page reads the list of the page made
        // most recently.
        mTimers = new ArrayList<CommTimer>();
        setContentView(R.layout.timerlist);
        setTitleVisibility(showTitle);
        setTitle(getString(R.string.curtain_page_timer_list));
        // Inside the curtain's tab page the tab page's own add key is used.
        if (showTitle) {
            addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAddTimer();
                }
            });
        }
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1)
                + getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        // list is assigned in initSubView, so this line needs initSubView to have run before it.
        list.setAdapter(adapter);
        // The curtain's empty view keeps only its add row; the period row and its separator are
        // hidden.
        findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
        findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mEditReceiver, new IntentFilter(ACTION_EDIT_TIMER));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        list = (SwipeList) findViewById(R.id.swipe_list);
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mEditReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh runs first because getTimerInfo inside it sets devInfo, which checkStatus reads
        // next.
        refresh();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The empty view's add row opens the editor through the same five-timer limit as the title
        // key.
        if (v.getId() == R.id.rl_timer_empty_style_onoff) {
            gotoAddTimer();
        }
    }

    /** The timers of the slave (RF curtain) or of the device (WiFi curtain) behind the handle. */
    private CommTimerInfo getTimerInfo() {
        // A slave found by the handle is an RF curtain; otherwise the handle is looked up as a
        // device.
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            devType = 0;
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            return slave.comm_timer;
        }
        devType = 1;
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // A device with no UDP info, or no device at all, yields null and an empty list, and
        // devInfo may then be null.
        if (devInfo != null && devInfo.com_udp_info != null) {
            return devInfo.com_udp_info.comm_timer;
        }
        return null;
    }

    /** Rebuilds the list from the device's motor timers (id above 0), in time order. */
    private void refresh() {
        mTimers.clear();
        CommTimerInfo timerInfo = getTimerInfo();
        if (timerInfo != null && timerInfo.timers != null) {
            for (CommTimer timer : timerInfo.timers) {
                // Only motor timers with an id above 0 are kept; other timer types in the same
                // list are skipped.
                if (timer instanceof CommTimerExtZhMotor && timer.id > 0) {
                    mTimers.add(timer);
                }
            }
        }
        // Sorts by CommTimer's own ordering, which is the order the rows show in.
        Collections.sort(mTimers);
        showTimers();
    }

    private void showTimers() {
        boolean empty = mTimers.isEmpty();
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_timer_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        // Every row index gets the slide width, including rows added since the last call.
        for (int i = 0; i < mTimers.size(); i++) {
            list.setSlideWidth(i, slideWidth);
        }
        adapter.notifyDataSetChanged();
    }

    /** A timer the editor added, from its result extras, joins the list until the device reports. */
    private void addNewTimer(Intent data) {
        // Only results flagged IsAddNew add a row; edits of a shown timer wait until refresh reads
        // the device's report.
        if (data == null || !data.getBooleanExtra("IsAddNew", false)) {
            return;
        }
        byte id = data.getByteExtra("TimerId", (byte) 0);
        // An id already listed is skipped, so a result delivered twice adds one row. With ids 3
        // and 5 shown, TimerId 5 changes nothing, while TimerId 7 adds a row and re-sorts.
        for (CommTimer timer : mTimers) {
            if (timer.id == id) {
                return;
            }
        }
        CommTimerExtZhMotor timer = new CommTimerExtZhMotor(data.getByteExtra("Location", (byte) 0));
        timer.id = id;
        timer.hour = data.getByteExtra("Hour", (byte) 0);
        timer.min = data.getByteExtra("Min", (byte) 0);
        timer.week = data.getByteExtra("Week", (byte) 0);
        // A newly added timer is shown switched on.
        timer.enable = true;
        mTimers.add(timer);
        Collections.sort(mTimers);
        showTimers();
    }

    private void gotoAddTimer() {
        // With five timers listed, the toast names the limit and no editor opens; with four, the
        // editor opens to add the fifth.
        if (mTimers.size() >= MAX_TIMER_COUNT) {
            AlertToast.showCenterTips(this, String.format(getString(R.string.v3_board_max_timer),
                    Integer.valueOf(MAX_TIMER_COUNT)), 3000);
            return;
        }
        gotoEditTimer(0);
    }

    /** Timer id 0 adds a timer. */
    private void gotoEditTimer(int timerId) {
        Intent intent = new Intent(this, ZhCurtainTimerEditActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("TimerId", timerId);
        // The editor's result arrives in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_EDIT_TIMER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or a result for another request, adds nothing.
        if (requestCode == REQUEST_CODE_EDIT_TIMER && resultCode == RESULT_OK) {
            addNewTimer(data);
        }
    }

    @Override
    protected void CallbackHandler(int event, int param1, int param2) {
        super.CallbackHandler(event, param1, param2);
        switch (event) {
            // These events only renew devType and devInfo for checkStatus; the rows stay as they
            // are.
            case 1:
            case 2:
            case 3:
            case 11:
                getTimerInfo();
                checkStatus(event, param1, devInfo);
                break;
            // Event 4 rebuilds the rows from the device's timers, so locally added timers the
            // device has not reported drop out.
            case 4:
                refresh();
                checkStatus(event, param1, devInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rows for mTimers. getView rebinds every listener on each call, so a reused row
     * acts on its current timer.
     */
    private class TimerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTimers == null ? 0 : mTimers.size();
        }

        @Override
        public Object getItem(int position) {
            return mTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : LayoutInflater.from(ZhCurtainTimerListActivity.this)
                    .inflate(R.layout.list_style_timer_list, null);
            // refresh and addNewTimer add only this type, so the cast holds for the rows they
            // made.
            final CommTimerExtZhMotor timer = (CommTimerExtZhMotor) getItem(position);
            ImageView leftImg = (ImageView) v.findViewById(R.id.image_left);
            TextView time = (TextView) v.findViewById(R.id.timer_time);
            TextView week = (TextView) v.findViewById(R.id.week_repeat);
            TextView action = (TextView) v.findViewById(R.id.timer_action);
            CheckBox enable = (CheckBox) v.findViewById(R.id.timer_enable);
            // These parts of the shared row layout have no use for a curtain timer.
            v.findViewById(R.id.time_to).setVisibility(View.GONE);
            v.findViewById(R.id.next_day).setVisibility(View.GONE);
            v.findViewById(R.id.lamp_color).setVisibility(View.GONE);

            leftImg.setImageResource(timer.enable ? R.drawable.one_way_timer_enable : R.drawable.one_way_timer_disable);
            time.setText(timer.getTimerDesc(ZhCurtainTimerListActivity.this));
            week.setText(timer.getRepeatDescV2(ZhCurtainTimerListActivity.this));
            // The curtain opens to this position when the timer runs.
            action.setText(timer.location + "%");
            enable.setChecked(timer.enable);
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips first so that modify sends the new state. A nonzero return flips it
                    // back, so the box and the icon keep the last state the device accepted.
                    timer.enable = !timer.enable;
                    if (timer.modify(handle, devType) != 0) {
                        timer.enable = !timer.enable;
                        AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
                    }
                    // Redraws in both cases, which also resets the box after a failed call.
                    notifyDataSetChanged();
                }
            });
            View.OnClickListener editListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes any open slide before leaving the page.
                    list.cancelSwipe();
                    gotoEditTimer(timer.id);
                }
            };
            v.findViewById(R.id.rl_normal_container).setOnClickListener(editListener);
            v.findViewById(R.id.rl_slide_container1).setOnClickListener(editListener);
            v.findViewById(R.id.rl_slide_container2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list.cancelSwipe();
                    // The row is removed only when del returns 0; on a failure the row stays and
                    // an alert shows.
                    if (timer.del(handle, devType) != 0) {
                        AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
                    } else {
                        mTimers.remove(timer);
                        showTimers();
                    }
                }
            });
            return v;
        }
    }
}
