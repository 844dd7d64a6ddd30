/*
 * Shows the timers of one device, picked by an integer handle, either as a swipeable list or as an
 * empty-state panel offering the two timer styles. refresh asks refreshDev to load the device,
 * sorts its timer list, and turns each timer into a TimerItem in showTimers. The adapter then
 * reads showTimers and commTimers by the same position. onResume and the device callback both run
 * refresh. After an enable toggle or a save on the edit page, delayRefresh makes the next refresh
 * wait 800 ms on the handler. The add button, the empty-state rows and the timer rows all open
 * SFSwitchTimerEditActivity with the handle, a timer id (-1 for a new timer) and a style number.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SFSwitchTimerListActivity extends BaseActivity {

    /**
     * Passed as the request code to startActivityForResult, but onActivityResult compares it with
     * resultCode. The edit page must therefore return this same value as its result code for the
     * delayed refresh to be armed.
     */
    public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;

    private static int MAX_TIMER_COUNT = 10;
    private SwipeList list;
    /**
     * Holds one row per timer in commTimers, in the same sorted order. getView pairs showTimers[i]
     * with commTimers[i], so the two lists must stay the same length and order.
     */
    private ArrayList<TimerItem> showTimers = new ArrayList<>();
    private TimerListAdapter adapter = new TimerListAdapter();
    /**
     * Timer container of the current device, holding the timers list and max_timer_count. It is
     * null until refreshDev finds the device, and null again never resets a previous value.
     */
    private CommTimerInfo mCommTimers;
    private int handle;
    private DevInfo devInfo;
    /**
     * Starts as an empty list so showStyleChooseDialog can read its size before any refresh.
     * refresh then points it at mCommTimers.timers itself, so sorting reorders that list in place.
     */
    private ArrayList<CommTimer> commTimers;
    /**
     * Width in pixels that each row can slide open, the sum of two dimension resources. For
     * example, 60 px plus 60 px exposes 120 px of buttons.
     */
    private int slideWidth = 0;
    private boolean styleWhite = true;
    /**
     * When true, the next refresh goes through refreshDelay instead of running at once. The
     * runnable clears it only after that delayed refresh has run.
     */
    private boolean delayRefresh = false;
    private Handler handler = new Handler();
    private RFSwitchStat rfSwitchStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commTimers = new ArrayList<CommTimer>();
        Bundle bundle = getIntent().getExtras();
        // handle is still 0 here, so a missing "handle" extra leaves it at 0.
        handle = bundle.getInt("handle", handle);

        // The one "immerse" extra drives both the adjust setting and the tab style.
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        initUi();
        // Must follow setContentView and initUi, because it looks up views in the inflated layout.
        setTimerPageStyle();
    }

    private void setTimerPageStyle() {
        // styleWhite starts true, so the page gets a white background, grey texts and light
        // separator lines.
        if (styleWhite) {
            LinearLayout timerlayout = (LinearLayout)findViewById(R.id.ll_timer_page);
            timerlayout.setBackgroundColor(0xffffffff);
            ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
            ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
            ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
            findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
            LinearLayout ll = (LinearLayout) findViewById(R.id.rl_timer_empty_style);
            ll.setBackgroundColor(0xffffffff);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
        }
    }

    private void initUi() {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);

        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStyleChooseDialog();
            }
        });
        // Read once here and applied to every row index in refresh through list.setSlideWidth.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        // list must already have been assigned by initSubView at this point, or this call would
        // throw.
        list.setAdapter(adapter);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // The two empty-state style rows are registered here, and their clicks arrive in
        // baseViewOnClickListerCallBack.
        list = (SwipeList) findViewById(R.id.swipe_list);
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),
                          findViewById(R.id.rl_timer_empty_style_period));
    }

    /**
     * When refreshDev has set rfSwitchStat, its group_num is used here to describe the action;
     * otherwise the action text is left blank.
     */
    private TimerItem timerToItemData(MlDHXTimer timer) {
        TimerItem data = new TimerItem();
        data.timerId = timer.id;
        data.enable = timer.enable;
        // getRepeatDescV2 yields the text that getView compares with timer_week_no_day to decide
        // the layout of the action line.
        data.weekDesc = timer.getRepeatDescV2(this);
        data.action = rfSwitchStat == null ? "" : LnkgCustomUtils
                .getDHXDecs(getApplication(), rfSwitchStat.group_num, timer.on_off_stat);
        data.type = timer.type;
        data.duration = timer.duration;
        // A nonzero duration marks a period timer, shown as two lines: start time, a newline, then
        // the off time. A zero duration shows only the start time.
        if (timer.duration != 0) {
            data.timeDesc = timer.getTimerDesc(this) + "\n" + timer.getOffTimeDesc(this);
        } else {
            data.timeDesc = timer.getTimerDesc(this);
        }
        data.crossDay = timer.isCrossDay();
        System.out.println("item.crossDay:" + data.crossDay);

        return data;
    }

    /**
     * Rebuilds showTimers from the latest device data and switches between the list and the empty
     * panel.
     */
    private void refresh() {
        // Cleared first, so each early return below leaves the adapter with no rows.
        showTimers.clear();
        refreshDev();

        if (devInfo == null) {
            showEmptyView(true);
            return;
        }

        // A missing container, a missing list or an empty list all show the empty panel.
        if (mCommTimers == null || mCommTimers.timers == null
                || mCommTimers.timers.size() == 0) {
            Log.d("DEBUG", "commTimers is null");
            showEmptyView(true);
            return;
        }
        commTimers = mCommTimers.timers;
        // Sorting uses the natural order of CommTimer. It happens before the rows are built, so
        // showTimers follows the sorted order.
        Collections.sort(commTimers);
        for (int i = 0; i < commTimers.size(); i++) {
            // Each timer is cast to MlDHXTimer, so every entry of this device's list is expected
            // to be that type.
            MlDHXTimer timer = (MlDHXTimer) commTimers.get(i);
            list.setSlideWidth(i, slideWidth);
            TimerItem data = timerToItemData(timer);
            if (data != null) {
                showTimers.add(data);
            }
        }
        // showEmptyView(false) also calls notifyDataSetChanged, which makes the adapter pick up
        // the rebuilt rows.
        showEmptyView(false);

    }

    /**
     * Looks the handle up first as a slave; only when no slave is found does it look it up as a
     * plain device.
     */
    private void refreshDev() {
        Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            // rfSwitchStat changes only when the private data is an RFSwitchStat; otherwise it
            // keeps its earlier value, which may still be null.
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
            }
            // The slave's dev_info is wrapped into a virtual DevInfo, so refresh's null check on
            // devInfo passes for any slave found.
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            mCommTimers = slave.comm_timer;
            WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(slave);
            if (null != wdev && wdev instanceof RFLHXSwitchDev
                    && ((RFLHXSwitchDev) wdev).isLhxType(slave)) {
                MAX_TIMER_COUNT = 8;
            }
        } else {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // With no com_udp_info, mCommTimers keeps whatever an earlier call left in it.
            if (devInfo != null && devInfo.com_udp_info != null) {
                mCommTimers = devInfo.com_udp_info.comm_timer;
            }
        }
    }

    /**
     * Removing the pending runnable before posting merges a burst of calls into one refresh, 800
     * ms after the last call. For example, calls at 0 ms and 500 ms lead to a single refresh at
     * 1300 ms.
     */
    private void refreshDelay() {
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 800);
    }

    private Runnable runnableRef = new Runnable() {

        @Override
        public void run() {
            refresh();
            // Cleared after the refresh, so only the first refresh after a change is delayed.
            delayRefresh = false;
        }
    };

    @Override
    protected void CallbackHandler(int Code, int param1, int param2) {
        super.CallbackHandler(Code, param1, param2);
        // Only code 4 rebuilds the list. Codes 2002 and 2003 show failure toasts, and the other
        // codes only go to the base class.
        switch (Code) {
        case 4:
            Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
            // While a change made on this page is pending, device updates are merged into one
            // delayed refresh instead of redrawing on each one.
            if (delayRefresh) {
                refreshDelay();
            } else {
                refresh();
            }
            // Runs after the refresh, so devInfo is the value refreshDev just loaded.
            checkStatus(Code, param1, devInfo);
            break;
        case 1297:
            Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
            break;
        case 2002:
            AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
            break;
        case 2003:
            AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
            break;
        default:
            break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        final int id = v.getId();
        // Style 5 is passed for the on/off entry and style 4 for the period entry; the id -1 asks
        // the edit page for a new timer.
        if (id == R.id.rl_timer_empty_style_onoff) {
            gotoTimerEditPage(-1, 5);
        } else if (id == R.id.rl_timer_empty_style_period) {
            gotoTimerEditPage(-1, 4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the edit page with delayRefresh set waits 800 ms before redrawing.
        if (delayRefresh) {
            refreshDelay();
        } else {
            refresh();
        }
        checkStatus(0, handle, devInfo);
    }

    class TimerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return showTimers.size();
        }

        @Override
        public Object getItem(int position) {
            return showTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since rows have no stable id apart from their index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // A recycled row view is reused as is. Every view state that differs between timers is
            // therefore set below on each call.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(SFSwitchTimerListActivity.this)
                        .inflate(R.layout.list_style_timer_list, null);

            }
            final TimerItem data = (TimerItem) getItem(position);
            // Taken by the same index as data; the click handlers below act on this object.
            final MlDHXTimer timer = (MlDHXTimer) commTimers.get(position);
            final ImageView leftImg = (ImageView) v.findViewById(R.id.image_left);
            final TextView time = (TextView) v.findViewById(R.id.timer_time);
            TextView timeTo = (TextView) v.findViewById(R.id.time_to);
            TextView nextDay = (TextView) v.findViewById(R.id.next_day);
            TextView weekDesc = (TextView) v.findViewById(R.id.week_repeat);
            TextView action = (TextView) v.findViewById(R.id.timer_action);
            final ImageView fadeIn = (ImageView) v.findViewById(R.id.lamp_color);
            final CheckBox enable = (CheckBox) v.findViewById(R.id.timer_enable);
            View normalContainer = v.findViewById(R.id.rl_normal_container);

            // Row colors use alpha: 0xda000000 for an enabled time and 0x9a000000 for dimmed text.
            if (styleWhite) {
                normalContainer.setBackgroundColor(0xffffffff);
                nextDay.setTextColor(0x9a000000);
                timeTo.setTextColor(0x9a000000);
                weekDesc.setTextColor(0x9a000000);
                action.setTextColor(0x9a000000);
                // A disabled timer gets a grey filter on its icon and a dimmed time color.
                if (data.enable) {
                    time.setTextColor(0xda000000);
                    leftImg.clearColorFilter();
                } else {
                    leftImg.setColorFilter(0x9a000000);
                    time.setTextColor(0x9a000000);
                }
                fadeIn.setVisibility(View.GONE);
                v.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
                v.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
                ((RelativeLayout) v.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
                enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }
            // A nonzero duration selects the period layout: period icon, smaller time text, the
            // "to" label, and the next-day label only when the timer crosses midnight.
            if (data.duration != 0) {
                if (data.enable) {
                    leftImg.setImageResource(R.drawable.period_timer_enable);
                } else {
                    leftImg.setImageResource(R.drawable.period_timer_disable);
                }
                int size = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_period_time_txt);
                // The pixel dimension is turned back into dp, because setTextSize with one
                // argument takes scaled units.
                time.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, size));
                timeTo.setVisibility(View.VISIBLE);
                if (data.crossDay) {
                    nextDay.setVisibility(View.VISIBLE);
                } else {
                    nextDay.setVisibility(View.GONE);
                }
            } else {
                if (data.enable) {
                    leftImg.setImageResource(R.drawable.one_way_timer_enable);
                    
                } else {
                    leftImg.setImageResource(R.drawable.one_way_timer_disable);
                   
                }
                int size = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_single_time_txt);
                time.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, size));
                timeTo.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
            }
            // When the repeat text equals the "no day" string, the week text is hidden (INVISIBLE
            // keeps its space) and the action text is centred vertically. Otherwise the action
            // text sits on the bottom edge of image_left.
            if (data.weekDesc.equals(getString(R.string.timer_week_no_day))) {
                weekDesc.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin4 = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(SFSwitchTimerListActivity.this, margin4);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
               
                action.setLayoutParams(lp);
            } else {
                weekDesc.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin4 = getResources().getDimensionPixelSize(
                        R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(SFSwitchTimerListActivity.this, margin4);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                action.setLayoutParams(lp);
            }

            weekDesc.setText(data.weekDesc);
            time.setText(data.timeDesc);
            action.setText(data.action);
            fadeIn.setColorFilter(data.color);
            enable.setChecked(data.enable);
            // The CheckBox has already flipped its own checked state when onClick runs.
            enable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Without the permission nothing is sent. The delayed refresh then redraws the
                    // row from device data, which undoes the visual flip.
                    if (!PermissionManager.checkPermission(2401)) {
                        refreshDelay();
                        return;
                    }
                    // The local timer object is flipped first, so modify sends the new enable
                    // state. The row is then updated at once, without waiting for the device.
                    timer.enable = !timer.enable;
                    timer.modify(handle, 0);
                    if (data.duration != 0) {
                        if (timer.enable) {
                            leftImg.setImageResource(R.drawable.period_timer_enable);
                        } else {
                            leftImg.setImageResource(R.drawable.period_timer_disable);
                        }
                    } else {
                        if (timer.enable) {
                            leftImg.setImageResource(R.drawable.one_way_timer_enable);
                            
                        } else {
                            leftImg.setImageResource(R.drawable.one_way_timer_disable);
                         
                        }
                    }
                    if (timer.enable) {
                        time.setTextColor(0xda000000);
                        leftImg.setImageResource(data.duration != 0 ? R.drawable.period_timer_enable
                                : R.drawable.one_way_timer_enable);
                        leftImg.clearColorFilter();
                    } else {
                        leftImg.setImageResource(data.duration != 0 ? R.drawable.period_timer_disable
                                : R.drawable.one_way_timer_disable);
                        leftImg.setColorFilter(0x9a000000);
                        time.setTextColor(0x9a000000);
                    }
                    // Makes the device update that follows this change refresh after a delay
                    // instead of at once.
                    delayRefresh = true;
                }
            });
            normalContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening a row picks the edit style from duration: 4 for a period timer, 5
                    // otherwise.
                    int type = 5;
                    if (data.duration != 0) {
                        type = 4;
                    }
                    gotoTimerEditPage(timer.id, type);
                }
            });
            View slideContainer1 = v.findViewById(R.id.rl_slide_container1);
            View slideContainer2 = v.findViewById(R.id.rl_slide_container2);
            slideContainer1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int type = 5;
                    if (data.duration != 0) {
                        type = 4;
                    }
                    gotoTimerEditPage(timer.id, type);
                    // Closes the revealed slide buttons after opening the edit page.
                    list.cancelSwipe();
                }
            });
            slideContainer2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!PermissionManager.checkPermission(2401)) {
                        return;
                    }
                    if (timer != null) {
                        // A nonzero return from del is shown as a failure toast. On success the
                        // row stays until a later device update rebuilds the list.
                        if (timer.del(handle, 0) != 0) {
                            AlertToast.showAlert(SFSwitchTimerListActivity.this,
                                                 getString(R.string.common_fail));
                        }
                    }

                    list.cancelSwipe();
                }
            });
            return v;
        }

    }

    /**
     * Passes handle, id and style to the edit page. id is a timer id, or -1 for a new timer.
     */
    private void gotoTimerEditPage(int id, int style) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("id", id);
        b.putInt("style", style);
        intent.putExtras(b);
        intent.setClass(this, SFSwitchTimerEditActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
    }

    /**
     * Row model built by timerToItemData. getView reads enable, duration, crossDay, the three text
     * fields and color.
     */
    class TimerItem {

        int timerId;
        int color;
        boolean enable;
        byte wind_speed;
        byte run_mode;
        String timeDesc;
        String weekDesc;
        String action;
        short tmp;
        short duration;
        int type;
        boolean crossDay;
        byte scene_mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any result with that value sets delayRefresh, whatever
        // the request.
        if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode) {
            // 设置页面成功返回，延迟刷新列表
            delayRefresh = true;
            Log.d("DEBUG", "delayRefresh = " + delayRefresh);
        }
    }

    /**
     * With true, hides the list and shows the empty panel with its two style entries. With false,
     * shows the list and notifies the adapter.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            int[] AllStyles = { 1, 2 };
            int[] array = AllStyles;

            if (array != null && array.length != 2) {


                final ImageView onTimer = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
                final ImageView periodTimer = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
                final TextView txtOnTimer = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
                final TextView txtPeriodTier = (TextView) findViewById(R.id.tv_timer_empty_style_period);
                View ll_onTimer = findViewById(R.id.rl_timer_empty_style_onoff);
                View ll_periodTiemr = findViewById(R.id.rl_timer_empty_style_period);
                final int color_disable = getResources().getColor(R.color.timer_list_item_seperator);
                if (array.length == 0) {
                    onTimer.setImageResource(R.drawable.one_way_timer_disable);
                    periodTimer.setImageResource(R.drawable.period_timer_disable);
                    txtOnTimer.setTextColor(color_disable);
                    txtPeriodTier.setTextColor(color_disable);
                    ll_onTimer.setClickable(false);
                    ll_periodTiemr.setClickable(false);
                } else if (array[0] == 0) {
                    periodTimer.setImageResource(R.drawable.period_timer_disable);
                    txtPeriodTier.setTextColor(color_disable);
                    ll_periodTiemr.setClickable(false);
                } else if (array[0] == 1) {
                    onTimer.setImageResource(R.drawable.one_way_timer_disable);
                    txtOnTimer.setTextColor(color_disable);
                    ll_onTimer.setClickable(false);
                }
            }
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry point, also used by the add button in the title bar.
     */
    public void showStyleChooseDialog() {
        // The limit is the device-reported max_timer_count, checked only when mCommTimers is
        // known. For example, with a max of 10 and 10 timers listed, only
        // the toast is shown.
        if (mCommTimers != null && commTimers.size() >= mCommTimers.max_timer_count) {
            AlertToast.showAlert(getBaseContext(),
                                 String.format(getString(R.string.v3_board_max_timer),
                                               mCommTimers.max_timer_count));
            return;
        }
        StripDialog dialog = new StripDialog(this);
        // Each value indexes into sArray, so the dialog lists the on/off style first and the
        // period style second.
        int[] selectedStyle = { 0, 1 };
        String[] items = new String[selectedStyle.length];
        final String[] sArray = new String[] { getString(R.string.timer_style_onoff),
                getString(R.string.timer_style_period) };

        for (int i = 0; i < items.length; i++) {
            final int key = selectedStyle[i];
            items[i] = sArray[key];
        }

        dialog.setItems(items);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {

                // The clicked item is matched by its text rather than its position; both branches
                // close the dialog before opening the edit page.
                if (item.equals(sArray[0])) {
                    dialog.dismiss();
                    gotoTimerEditPage(-1, 5);
                } else if (item.equals(sArray[1])) {
                    dialog.dismiss();
                    gotoTimerEditPage(-1, 4);
                }
            }
        });
        dialog.show();
    }
}
