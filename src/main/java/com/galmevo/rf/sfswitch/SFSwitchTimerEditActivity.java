/*
 * Edits or creates one timer for an RF switch slave device and saves it back through the device
 * library. onCreate reads the handle, timer id and style from the launch extras, then refreshData
 * finds the slave and either clones the matching timer or builds a new one. refreshUi turns that
 * timer into rows for two ListViews, both driven by TimerEditAdapter. Row clicks open a wheel time
 * picker, a week selector or a road-selection activity, and each change is written into MlTimer,
 * tmpWeek or mLow before the rows are rebuilt. The Save title button pushes the timer with modify
 * and finishes after a 300 ms delay unless a 2004 callback arrives first.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiTypes.CustomLinkageDhxConfigActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State is shared between the adapter rows, the dialogs and the save button through the fields
 * below, so every edit path ends by calling refreshUi to redraw from MlTimer and the tmp fields.
 */
public class SFSwitchTimerEditActivity extends BaseActivity {

    public final static int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

    /**
     * The timer being edited. Every dialog and the road result write into this object, and it only
     * reaches the device when Save calls modify.
     */
    private MlDHXTimer MlTimer;
    private CommTimerInfo timerInfo;
    private RFSwitchStat rfSwitchStat;
    private DevInfo devInfo;
    /**
     * Holds -1 when the launch extras have no id, which makes refreshData build a new timer
     * instead of searching the timer list.
     */
    private int timerId;
    private int handle;
    /**
     * Style 4 gives begin, end and repeat rows, a 30 minute default duration and mLow of 0xFFFF.
     * Style 5 gives a single set-time row plus repeat. For a new timer it is also cast into
     * MlTimer.type.
     */
    private int style;
    /**
     * Picker modes passed to showTimeSelecDialog. They decide which fields seed the wheels and how
     * the chosen time is stored back.
     */
    private static final int TYPE_ONOFF = 0;// 开灯时间／开始时间／关闭时间
    private static final int TYPE_PERIOD_START = 1;// 开始时间
    private static final int TYPE_PERIOD_END = 2;// 结束时间
    private ArrayList<CommTimer> commTimers;

    private ListView listTime;// 时间和重复模块
    private ListView listDetail;// 详情模块
    private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
    private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
    private TimerEditAdapter timeAdpater = new TimerEditAdapter();
    private TimerEditAdapter detailAdpater = new TimerEditAdapter();

    private Intent mIntent;

    /**
     * Working copy of the repeat days. The week selector writes it and the repeat row text is
     * built from it, but only Save copies it into MlTimer.week.
     */
    private int tmpWeek = 0;
    /**
     * Derived from the upper bits of on_off_stat in refreshData, and set to 1 when no RFSwitchStat
     * is available.
     */
    private int tmpRoad = 0;

    /**
     * Set to true here and not reassigned in this class, so the white branches below are the ones
     * that run.
     */
    private boolean styleWhite = true;
	/**
	 * Mask with one bit per switch group. The default 0x07 covers three groups, and
	 * getDetailListItem replaces it with 2^group_num - 1; for example, group_num 4 gives 15.
	 */
	private int mAllStatus = 0x07;
	/**
	 * Low 16 bits of on_off_stat, or 0xFFFF for style 4. A row checkbox shows checked when mLow
	 * shares any bit with mAllStatus.
	 */
	private int mLow = 0x0;

    /**
     * Row model. A null time or week hides that TextView, and colorVisible and checkBox choose
     * between the color dot, the checkbox or the arrow.
     */
    class TimerEditItem {
        String title;
        String time;
        String week;
        boolean colorVisible;
        boolean checkBox;
        int onoffRoad;
        int color;
        int power;
    }

    private enum WeekBtTags {
        WEEK_BT_SUN,
        WEEK_BT_MON,
        WEEK_BT_TUES,
        WEEK_BT_WED,
        WEEK_BT_THUR,
        WEEK_BT_FRI,
        WEEK_BT_SAT,
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK,
        WEEK_BT_CANCEL,
    }


    /**
     * One class serves both lists; each instance only differs by the list passed to setListData.
     */
    class TimerEditAdapter extends BaseAdapter {
        private ArrayList<TimerEditItem> listData;

        @Override
        public int getCount() {
            // Reports zero rows until setListData has been called, so the lists can be attached in
            // initUi before any data exists.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public TimerEditItem getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, so the listeners and the week attacher
                // below are bound to new views each time the list redraws.
                convertView = getLayoutInflater().inflate(R.layout.list_style_mldhx_timer_edit, null);
            final TimerEditItem item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
            TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
            TextView weekTitle = (TextView) convertView.findViewById(R.id.timer_edit_week);
            ImageView color = (ImageView) convertView.findViewById(R.id.timer_edit_color);
            CheckBox ckbEnable = convertView.findViewById(R.id.timer_edit_enable);
            ImageView rightArrow = convertView.findViewById(R.id.timer_edit_right_arrow);
            TextView timeLight = convertView.findViewById(R.id.timer_edit_light);
            if (styleWhite) {
                convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
                title.setTextColor(0xda000000);
                time.setTextColor(0x9a000000);
                weekTitle.setTextColor(0x9a000000);
                rightArrow.setColorFilter(0x9a000000);
            }
            if (styleWhite) {
                ckbEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }



            title.setText(item.title);
            if (item.time != null) {
                time.setVisibility(View.VISIBLE);
                time.setText(item.time);
            } else {
                time.setVisibility(View.GONE);
            }
            // The repeat row is recognised by its title string, swapping the normal layout for the
            // inflated week selector.
            if (getString(R.string.time_repeat).equals(item.title)) {
                if (styleWhite) {
                    TextView weekView = (TextView) convertView.findViewById(R.id.timer_week_title);
                    weekView.setTextColor(getResources().getColor(R.color.black));
                }
                convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
                convertView.findViewById(R.id.rel_week_style).setVisibility(View.VISIBLE);
                ((ViewStub)convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
                final ViewGroup weekSetAttach = convertView.findViewById(R.id.lil_week_kit_layout);
                CommTimerWeekSetAttacher weekSetAttacher = new CommTimerWeekSetAttacher(weekSetAttach);
                // Seeding the selector with the unsaved tmpWeek keeps the user's picks across
                // redraws instead of reverting to MlTimer.week.
                weekSetAttacher.setWeek(tmpWeek);
                weekSetAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE:
                        CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
                weekSetAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
                    @Override
                    public void itemClick(int week) {
                        // Only tmpWeek changes here; the row text is not rebuilt until the next
                        // refreshUi.
                        tmpWeek = week;
                    }
                });
                weekSetAttacher.buildAttacer();
                } else if (getString(R.string.rf_switch_choose).equals(item.title)) {

            }
            if (item.week != null) {
                weekTitle.setVisibility(View.VISIBLE);
                weekTitle.setText(item.week);
            } else {
                weekTitle.setVisibility(View.GONE);
            }

            if (item.colorVisible) {
                color.setVisibility(View.VISIBLE);
                color.setColorFilter(item.color);
            } else {
                color.setVisibility(View.GONE);
            }

            if (item.checkBox) {
                ckbEnable.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                // With mAllStatus 0x07 and mLow 0x05 the AND is 0x05, so the box shows checked.
                if ((mLow & mAllStatus) == 0) {
    				ckbEnable.setChecked(false);
    			} else {
    				ckbEnable.setChecked(true);
    			}
                ckbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView,
    						boolean isChecked) {
    					if (isChecked) {
    						mLow = mAllStatus;
    					} else {
    						// ANDing with 0 clears every bit, so unchecking sets mLow to 0.
    						mLow  &= 0;
    					}
    				}
    			});

            } else {
                ckbEnable.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }

            convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time, and the title string chooses the
                    // action, so titles must match the resources used when the rows were built.
                    TimerEditItem item = getItem(position);
                    String titleStr = item.title;
                    //开启时间/开始时间
                    if(titleStr.equals(getString(R.string.v3_electric_begin_time))) {
                        showTimeSelecDialog(TYPE_PERIOD_START);
                    } else if(titleStr.equals(getString(R.string.v3_electric_end_time))) {
                        //结束时间
                        showTimeSelecDialog(TYPE_PERIOD_END);
                    } else if(titleStr.equals(getString(R.string.record_set_time))) {
                        showTimeSelecDialog(TYPE_ONOFF);
                    } else if (titleStr.equals(getString(R.string.time_repeat))) {
                        // 循环执行，星期

                    } else if (titleStr.equals(getString(R.string.rf_switch_choose))) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(getApplicationContext(), CustomLinkageDhxConfigActivity.class);
                        ArrayList<Integer> arr = new ArrayList<Integer>();
                        // The current on_off_stat goes out as a one-element list together with the
                        // group count; the edited value comes back through onActivityResult.
                        arr.add(MlTimer.on_off_stat);
                        bundle.putIntegerArrayList("key.arr", arr);
                        bundle.putInt("key.value", rfSwitchStat.group_num);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10001);

                    }

                }
            });

            // Runs last so it can hide the whole row after all the content has been set.
            judgeViewVisible(convertView, item);

            return convertView;
        }

        public void setListData(ArrayList<TimerEditItem> data) {
            this.listData = data;
        }

        private void judgeViewVisible(View view, TimerEditItem item) {
            // Timers of type 5 show every row; for other types only the choose-color row is
            // hidden.
            if (MlTimer.type == 5) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Applies the white theme to dialog views. ok_container and cancel_container get their inner
     * text tinted with main_color, and every other id is treated as a Button and turned gray.
     */
    private void checkStyle(View view, int[] ids) {
        if (styleWhite) {
            view.setBackgroundColor(0xffffffff);
            for (int i = 0; i < ids.length; i++) {
                if (R.id.ok_container == ids[i]) {
                    View container = view.findViewById(ids[i]);
                    ((TextView) container.findViewById(R.id.bt_ok)).setTextColor(main_color);
                    container.setBackgroundResource(R.drawable.selector_dialog_ok);
                } else if (R.id.cancel_container == ids[i]) {
                    View container = view.findViewById(ids[i]);
                    ((TextView) container.findViewById(R.id.bt_cancel)).setTextColor(main_color);
                    container.setBackgroundResource(R.drawable.selector_dialog_centor);
                } else {
                    Button button = (Button) view.findViewById(ids[i]);
                    button.setTextColor(0xff000000);
                    button.setBackgroundResource(R.drawable.week_bt_bg_gray);
                }
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listTime = (ListView) findViewById(R.id.timer_edit_time_list);
        listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);

    }

    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        // The launch intent must carry extras; getExtras() returns null otherwise and this line
        // would throw.
        this.handle = bundle.getInt("handle", 0);
        this.timerId = bundle.getInt("id", -1);
        this.style = bundle.getInt("style", 0);
        // The launch intent is kept so the runnable can return it through setResult after a
        // successful save.
        mIntent = this.getIntent();
    }

    /**
     * Besides answering, this caches the timer list in commTimers, which the search loop in
     * refreshData depends on.
     */
    private boolean isTimerNull() {
        if (timerInfo != null) {
            commTimers = timerInfo.getTimerList();
            if (commTimers != null && commTimers.size() != 0) {
                return false;
            }
        }
        return true;
    }

    private void refreshDev() {
        // When no slave is found for the handle, timerInfo, rfSwitchStat and devInfo keep their
        // previous values.
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            this.timerInfo = slave.comm_timer;
            if (slave.rfdev != null) {
                // rfSwitchStat is only set when the private data really is an RFSwitchStat;
                // otherwise it stays null, and the road row and saving are disabled.
                if (slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                    this.rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
                }
            }
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
        }
    }

    private void refreshData() {
        refreshDev();
        // Because of short-circuiting, isTimerNull is skipped for id -1, so the else branch only
        // runs after it has filled commTimers with a non-empty list.
        if (-1 == timerId || isTimerNull()) {
            // 增加定时器
            MlTimer = new MlDHXTimer();
            MlTimer.id = 0;
            MlTimer.enable = true;
            MlTimer.type = (byte) style;
            // Bits 16 to 30 are set and the low 16 bits are clear, so a new timer starts with
            // tmpRoad 0 and mLow 0.
            MlTimer.on_off_stat = 0x7FFF0000;
            MlTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            MlTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
                // Style 4 starts with a 30 minute duration; for example, 21:10 now gives an end of
                // 21:40.
                MlTimer.duration = (short) ((4 == style)?30:0);
        } else {
            for (CommTimer timer : commTimers) {
                if (timerId == timer.id) {
                    // Edits go to the clone() result rather than the list entry, which is only
                    // replaced through modify.
                    MlTimer = (MlDHXTimer) timer.clone();
                    break;
                }
            }
            // Stays null when no timer carries timerId, and the screen closes before the week and
            // road fields are derived.
            if (MlTimer == null) {
                finish();
                return;
            }
        }

        tmpWeek = MlTimer.week;
    	// For on_off_stat 0x7FFF0000 the complement is 0x8000FFFF, ANDing with 0x7FFF0000 gives 0,
    	// and the shift leaves tmpRoad as 0.
    	tmpRoad = ( ~MlTimer.on_off_stat & 0x7FFF0000) >> 16;
    	if (this.style == 4) {
    		mLow = 0xFFFF;
    	} else {
    		mLow = MlTimer.on_off_stat & 0xFFFF;
    	}
    }

    private void setTimerPageStyle() {
        if (styleWhite) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_timer_edit_page);
            // Translucent black grays the page behind the white list blocks and separators.
            linearLayout.setBackgroundColor(0x0c000000);
            listTime.setBackgroundColor(0xffffffff);
            listDetail.setBackgroundColor(0xffffffff);
            findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
        } else {
            setTitleBackgroudColor(getResources().getColor(R.color.dark));
        }
    }

    private void getListItems() {
        // Both lists are cleared and rebuilt in place; the adapters hold these same list objects,
        // so notifyDataSetChanged then shows the new rows.
        timeItems.clear();
        detailItems.clear();

        getTimeListItems();
        getDetailListItem();

        timeAdpater.setListData(timeItems);
        detailAdpater.setListData(detailItems);
    }

    private void getTimeListItems() {
        if (MlTimer != null) {
            if (style == 4) {

                TimerEditItem item = new TimerEditItem();
                item.title = getString(R.string.v3_electric_begin_time);
                // For style 4 the start uses the same hour and min fields as the single time.
                item.time = MlTimer.getTimerDesc(this);
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

                item = new TimerEditItem();
                item.title = getString(R.string.v3_electric_end_time);
                item.time = MlTimer.getOffTimeDesc(this);
                // An end time that falls past midnight gets the next-day label in its week slot.
                if(MlTimer.isCrossDay()) {
                    item.week = getString(R.string.intell_temp_nextday);
                } else {
                    item.week = null;
                }
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

                item = new TimerEditItem();
                item.title = getString(R.string.time_repeat);
                // MlTimer.week is swapped for tmpWeek only long enough to build the text, then
                // restored, so the stored timer keeps its old days until Save.
                byte temp = MlTimer.week;
                MlTimer.week = (byte)tmpWeek;
                item.time = MlTimer.getRepeatDescV2(this);
                MlTimer.week = temp;
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);
            } else if(style == 5) {
            	TimerEditItem item = new TimerEditItem();
                item.title = getString(R.string.record_set_time);
                item.time = MlTimer.getTimerDesc(this);
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);


            	item = new TimerEditItem();
                item.title = getString(R.string.time_repeat);
                byte temp = MlTimer.week;
                MlTimer.week = (byte)tmpWeek;
                item.time = MlTimer.getRepeatDescV2(this);
                MlTimer.week = temp;
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);
            }

        }

    }

    private void getDetailListItem() {
        if (MlTimer != null) {
            TimerEditItem item;
            // Without an RFSwitchStat no detail row is added, which makes refreshUi hide the
            // separator.
            if (rfSwitchStat != null) {
                item = new TimerEditItem();
                item.title = getString(R.string.rf_switch_choose);
                item.time = LnkgCustomUtils.getDHXDecs(getApplication(), rfSwitchStat.group_num, MlTimer.on_off_stat);
                item.week = null;
                item.onoffRoad = MlTimer.on_off_stat;
                item.colorVisible = false;
                item.checkBox = false;
                item.power = MlTimer.type;
                detailItems.add(item);

            } else {
                tmpRoad = 1;
            }
            if (rfSwitchStat != null) {
            	// Math.pow returns a double, so the result is cast back to int; for example,
            	// group_num 2 gives 3.
            	mAllStatus = (int) ( Math.pow(2, rfSwitchStat.group_num) - 1);
            }
        }

    }

    /**
     * Builds zero-padded labels "00" to "23"; getMinAdapter does the same from "00" to "59".
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> items = new ArrayList<String>();
        for(int i=0; i<24; i++) {
            items.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(items, 0);
    }

    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> items = new ArrayList<String>();
        for(int i=0; i<60; i++) {
            items.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(items, 0);
    }

    /**
     * Uses listTime and listDetail from initSubView, so those views must be found before this
     * runs.
     */
    private void initUi() {
        setTitleVisibility(true);
        setTimerPageStyle();
        addTitleBtn();

        if (style == 4) {
            setTitle(R.string.timer_edit_period);
        } else {
            setTitle(R.string.timer_edit_one_way);
        }
        listTime.setAdapter(timeAdpater);
        listDetail.setAdapter(detailAdpater);
    }

    private void refreshUi() {
        getListItems();
        // The separator is only ever hidden here, never shown again, once the detail list comes
        // out empty.
        if (detailItems.size() == 0) {
            findViewById(R.id.block1_seperator).setVisibility(View.GONE);
        }
        timeAdpater.notifyDataSetChanged();
        detailAdpater.notifyDataSetChanged();
    }

    private boolean saveOk = true;

    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClicked blocks repeat taps until a failure path or the delayed runnable resets
                // it.
                if (isClicked) {
                    return;
                }
                //save
                if (!PermissionManager.checkPermission(2401)) {
                    return;
                }
                isClicked = true;

                // Save needs a switch state and a non-empty road description; for example, if no
                // road is chosen, the description is empty and a toast appears instead.
                if (rfSwitchStat != null && !TextUtils.isEmpty(LnkgCustomUtils.getDHXDecs(getApplication(), rfSwitchStat.group_num, MlTimer.on_off_stat))) {
                	MlTimer.week = (byte) tmpWeek;
    				MlTimer.enable = true;
    				// Type is forced to 5 on every save, whatever style the screen was opened
    				// with.
    				MlTimer.type = 5;
    					Log.d("DEBUG", MlTimer.toString());
    				// Any non-zero return counts as failure and re-enables the button; zero starts
    				// the delayed finish.
    				int ret = MlTimer.modify(handle, 0);
    				if (0 != ret) {
                        isClicked = false;
    					AlertToast.showAlert(SFSwitchTimerEditActivity.this,
    							getString(R.string.common_fail));
    				} else {
    					// Removing first keeps at most one pending finish if the save is repeated
    					// within the 300 ms window.
    					handler.removeCallbacks(runnableRef);
    					handler.postDelayed(runnableRef, 300);
    				}

                } else {
                    isClicked = false;
                    AlertToast.showAlert(SFSwitchTimerEditActivity.this, getString(R.string.rf_switch_no_road_choose));
                }


            }
        });
    }

    boolean isClicked = false;

    private Handler handler = new Handler();
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            // saveOk is false only when a 2004 callback arrived during the delay, in which case
            // the screen stays open; both flags are reset for the next attempt.
            if (saveOk) {
                setResult(9527, mIntent);
                finish();
            }
            isClicked = false;
            saveOk = true;
        }
    };

    @Override
    protected void CallbackHandler(int msgType, int hd, int para) {
        super.CallbackHandler(msgType, hd, para);
        switch (msgType) {
            case 4:
                checkStatus(msgType, handle, devInfo);
                break;
            case 2002:
                AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
                break;
            case 2004:
                saveOk = false;
                AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);



          // Any request code is handled, as long as the result carries a non-empty key.arr list.
          // Only its first element is used as the new on_off_stat.
          if (data != null && data.getExtras() != null) {
              ArrayList<Integer> arr = data.getExtras().getIntegerArrayList("key.arr");
              if (arr != null && !arr.isEmpty()) {
            	  MlTimer.on_off_stat = arr.get(0);
                  refreshUi();
              }
          }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: getIntentData supplies the handle and style, refreshData needs them
        // to build MlTimer, and initUi reads style for the title.
        setContentView(R.layout.timer_edit_page);
        this.getIntentData();
        this.refreshData();
        this.initUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so rows are rebuilt from the current MlTimer and tmp
        // fields.
        refreshUi();
        this.checkStatus(0,handle,devInfo);
    }

    /**
     * 显示时间选择对话框
     * @param timeType
     */
    private void showTimeSelecDialog(final int timeType) {
        // The wheels use TimeUtils labels, and their results are parsed back into numbers in
        // onSure.
        CustomWheelViewHelper.CustomWheelItem hour = CustomWheelViewHelper.buildWheelItem().addDataSource(
                TimeUtils.getHourDescs()).label(getString(R.string.timeformat_hour));

        CustomWheelViewHelper.CustomWheelItem min = CustomWheelViewHelper.buildWheelItem().addDataSource(
                TimeUtils.getMinDescs()).label(getString(R.string.timeformat_min));

        // 设置默认值
        String title = "";
        switch (timeType) {
            case TYPE_ONOFF:
                title = getString(R.string.lock_time);
                hour.currentValue(MlTimer.hour);
                min.currentValue(MlTimer.min);
                break;
            case TYPE_PERIOD_START:
                title = getString(R.string.v3_electric_begin_time);
                hour.currentValue(MlTimer.hour);
                min.currentValue(MlTimer.min);
                break;
            case TYPE_PERIOD_END:
                title = getString(R.string.v3_electric_end_time);
                // The end-time picker opens at the computed off time, i.e. the start plus the
                // duration.
                hour.currentValue(MlTimer.getOffHour());
                min.currentValue(MlTimer.getOffMin());
                break;
        }
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        itemList.add(hour);
        itemList.add(min);

        CustomWheelViewHelper.showCustomWheelDialog(this, title, itemList,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(String... values) {
                        // Fewer than two values leaves the timer and the rows untouched.
                        if (values != null && values.length > 1) {
                            switch (timeType) {
                                case TYPE_ONOFF:
                                    MlTimer.hour = (byte) LnkgCustomUtils.parseInt(values[0]);
                                    MlTimer.min = (byte) LnkgCustomUtils.parseInt(values[1]);
                                    break;
                                case TYPE_PERIOD_START:
                                    // The old end is kept fixed while the start moves. For
                                    // example, with end 08:00 not crossing midnight, endTime is
                                    // 480; a new start of 22:00 gives 1320, and -840 plus 1440
                                    // gives a duration of 600.
                                    int endTime = MlTimer.getOffHour()*60 + MlTimer.getOffMin();
                                    if(MlTimer.isCrossDay()) {
                                        endTime += 24*60;
                                    }
                                    MlTimer.hour = (byte) LnkgCustomUtils.parseInt(values[0]);
                                    MlTimer.min = (byte) LnkgCustomUtils.parseInt(values[1]);
                                    int startTime = MlTimer.hour*60 + MlTimer.min;
                                    MlTimer.duration = (short)(endTime - startTime);
                                    if(MlTimer.duration < 0) {
                                        MlTimer.duration += 24*60;
                                    }
                                    // A duration of a whole day or more, possible when the old end
                                    // crossed midnight, is folded back below 1440 minutes.
                                    if(MlTimer.duration >= 24*60) {
                                        MlTimer.duration -= 24*60;
                                    }
                                    break;
                                case TYPE_PERIOD_END:
                                    // The start is kept fixed while the end moves. For example,
                                    // with start 22:00 (1320) and new end 06:30 (390), the
                                    // difference is -930, and adding 1440 gives 510.
                                    endTime = LnkgCustomUtils.parseInt(values[0]) * 60 + LnkgCustomUtils.parseInt(values[1]);
                                    startTime = MlTimer.hour*60 + MlTimer.min;
                                    int time = endTime - startTime;
                                    MlTimer.duration = (short)time;
                                    if(MlTimer.duration < 0) {
                                        MlTimer.duration += 24*60;
                                    }
                                    break;
                            }
                            refreshUi();
                        }
                    }
                });
    }

    // ===================================== 对话框 start =====================================================

    private  void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attrach,
                                    View.OnClickListener onClickListener, String title) {
        // With styleWhite the default dialog is shown; otherwise the wheel dialog is used, with
        // the same attach, listener and title.
        if (styleWhite) {
            UIHelper.showDefualtDialog(SFSwitchTimerEditActivity.this, attrach, onClickListener, title);
        } else {
            UIHelper.showWheelDialog(SFSwitchTimerEditActivity.this, attrach, onClickListener, title);
        }
    }

}
