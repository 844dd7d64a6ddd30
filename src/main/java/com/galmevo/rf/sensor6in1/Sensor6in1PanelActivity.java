/*
 * Shows a panel screen for one multi-sensor RF slave device: it loads the device state into mInfo
 * and draws an auto-cycling header with weather and air pages, a centre area with alarm and pause
 * controls, and a paged 2x2 grid of readings. onCreate reads the slave handle from the intent and
 * loads the device through refreshDevInfo, calling finish with a toast if nothing is found, and
 * initSubView builds the views. onResume and device callbacks re-read the state and call
 * refreshUI, which fans out to the separate refresh methods. The alarm state drives a repeating
 * sound on mSoundPlayHandler and a pause countdown on TimeRefreshHandler; onPause stops both, and
 * so does any check that finds the offline view visible. Pause requests go through cmdHandler to
 * sendPauseAlarmCmd, and the weather city is picked through CityPickerHelper, with query results
 * arriving in CallbackHandler.
 */
package com.galmevo.rf.sensor6in1;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.imageSpan.SpannableStringUtils;
import com.ixnezo.utils.imageSpan.VerticalImageSpan;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.RingRotateView;
import com.ixnezo.view.SlashBatteryView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.view.viewpager.RecyclingPagerAdapter;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.citypicker.CityPickerHelper;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.common.recycler.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.HorizontalPageLayoutManager;
import com.galmevo.multisensor6.view.PagingScrollHelper;
import com.galmevo.rf.sensor6in1.holder.Sensor6in1StatusHolder;
import com.galmevo.rf.sensor6in1.transforms.ZoomOutTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的6合1面板
 */
public class Sensor6in1PanelActivity extends BaseActivity {
    private static final int PAGER_CACHE = 0; // 设置viewPager的缓存页数面积
    private static final int SCROLL_FACTORY = 10; // 设置viewpager滑动系数
    private static final int SCROLL_SPACE = 2 * 1000; // pager滑动事件间隔, 单位: ms

    /**
     * Rows and columns of one page of the bottom grid. Their product (4) is the number of items
     * per page, used by the layout manager, the grid decoration and the page-count formula in
     * initBottomStatus, so changing either constant keeps all three in step.
     */
    private static final int DF_ROW_COUNT = 2;
    private static final int DF_COLUMN_COUNT = 2;

    /**
     * Key handed to cmdHandler.onHappened for a pause request; sendCommCmd matches on it and
     * passes the queued object, a number of seconds, to sendPauseAlarmCmd.
     */
    private static final int CMD_KEY_PAUSE = 1;

    private LinearLayout mLlCityContainer;
    private TextView mTvCityName;

    private ImageView mIvAlarmPause;
    private TextView mTvAlarmStatusDesc;
    private LinearLayout mLlAlarmPauseContainer;
    private TextView mTvPauseTime;
    private AutoScrollViewPager mAutoScrollViewPager;
    private SlashBatteryView mSlashBatteryView;
    private View mVCircleTopEmptyView;
    private View mVBottomEmptyView;
    private RingRotateView mRingRotateView;
    private RecyclerView mRecyclerView;
    private LinearLayout mLlIndexContainer;
    private TextView mTvDryColdDesc;
    private TextView mTvLightLevelDesc;

    /**
     * Read once in onCreate. refreshPauseStatus tints the pause icon and countdown text with
     * mAlarmColor while an alarm is active and with mAlarmPauseColor otherwise, and
     * refreshAlarmStatus tints every description icon with mAlarmColor.
     */
    private int mAlarmColor;
    private int mAlarmPauseColor;

    private Slave mSlave;
    /**
     * State snapshot rebuilt by refreshDevInfo from mSlave; almost every refresh method reads it,
     * so onResume and doRefresh only call refreshUI when refreshDevInfo reports it non-null.
     */
    private RFMultiSensorInfo mInfo;
    /**
     * Number of grid pages, computed once at the end of initBottomStatus; refreshIndex reads it to
     * decide whether to show dots and how many to draw.
     */
    private int mPageCount;
    private List<TopStatusData> mTopStatusDataList;
    private TopStatusPageAdapter mTopStatusPageAdapter;

    /**
     * Grid items kept as fields so refreshBottomStatus can update them in place. Temperature,
     * humidity, light and induction are always built; the other five stay null unless the device
     * reports support for their type, and refreshBottomStatus checks those for null before
     * touching them.
     */
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemTemp;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemHumidity;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemLight;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemNoise;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemInduction;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemCh2o;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemCo2;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemTvoc;
    private Sensor6in1StatusHolder.Sensor6in1StatusData mItemPm25;

    /**
     * Data last shown on each header page; refreshTopStatus compares freshly built pages against
     * these with TopStatusData.equals and only swaps the pager adapter when one of them differs.
     */
    private TopStatusData mTopStatusData1;
    private TopStatusData mTopStatusData2;

    private PopMenu mPopMenu;

    /**
     * Timer whose ticks reach TimeRefreshHandler. remainTime holds the seconds left on the alarm
     * pause: refreshPauseStatus sets it, each tick decrements it, and stopCountDown zeroes it.
     */
    private TimeTriggerUtils timeTriggerUtils;
    private int remainTime = 0;

    /**
     * Master device of the slave and its handle, both set by refreshDevInfo. The handle keys every
     * CityPickerHelper call and is the second handle that CallbackHandler accepts besides mHandle.
     */
    private DevInfo mMasterDev;
    private int mMasterHandle;
    /**
     * Set when the user confirms a city in the picker, so that a later failed city query (reason
     * 28 with a non-zero error) shows the "set failed" toast once and then clears the flag.
     */
    private boolean mCitySeted = false;
    /**
     * True between onPause and onResume. The sound runnable and CallbackHandler check it, so work
     * that was already queued does nothing while the screen is not in front.
     */
    private boolean mIsPause = false;

    // 暂停报警的可选时间
    private ArrayList<String> mInductionFreqDesc; // string
    /**
     * Pause choices in minutes and their wheel labels, both filled on the first
     * showPauseTimeDialog. The two lists share indexes, which lets onSure map a chosen label back
     * to its minutes by position.
     */
    private int[] mInductionFreqTime; // 单位: 分钟
    private final int SOUND_PLAY_SPACE = 2 * 1000; // 2秒
    /**
     * Handler bound to the thread that creates the activity, used only for the alarm sound;
     * startAlarmSound and stopAlarmSound add and remove mSoundPlayRunnable on it.
     */
    private final Handler mSoundPlayHandler = new Handler();
    private boolean mIsStartAlarmSound;
    /**
     * Plays the alarm sound and reposts itself every SOUND_PLAY_SPACE ms, so it keeps ringing
     * until stopAlarmSound clears mIsStartAlarmSound and removes the pending run. Each pass also
     * calls dealErrorStatus, which ends the loop as soon as the offline view is visible.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsStartAlarmSound) {
                if (!mIsPause) { // 避免发生onPause后，直到插入队列的消息执行前，
                    // 界面跳转，但是没有取消队列的问题
                    CommSoundHelper.getInstance().playSound(12);
                    // Rescheduling before dealErrorStatus matters: if the device is offline,
                    // stopAlarmSound removes the run that was just posted, so no further sound is
                    // played.
                    mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                    dealErrorStatus();
                }
            }
        }
    };

    /**
     * 开关尝试命令管理
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        // Both the first and the last attempt of a command take the same sendCommCmd path.
        // doRefresh reloads the device and redraws only when refreshDevInfo finds device info.
        @Override
        public void doFirst(int key, Object obj) {
            sendCommCmd(key, obj);
        }

        @Override
        public void doLast(int key, Object obj) {
            sendCommCmd(key, obj);
        }

        @Override
        public void doRefresh() {
            if (refreshDevInfo()) {
                refreshUI();
            }
        }
    };

    /**
     * Releases the shared sound helper before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        CommSoundHelper.getInstance().release();
        super.onDestroy();
    }

    /**
     * Calls releaseAll on cmdHandler once the screen is no longer visible, after the base onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cmdHandler.releaseAll();
    }

    /**
     * Looks up every view, then builds the menu, the header pager and the bottom grid.
     * initBottomStatus reads mInfo to choose the optional items, so mInfo must already be set when
     * this runs.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mAutoScrollViewPager = (AutoScrollViewPager) subFindViewById(R.id.rf_6in1_panel_title_status_view_pager);
        mSlashBatteryView = (SlashBatteryView) subFindViewById(R.id.rf_6in1_panel_title_status_battery);
        mSlashBatteryView.setNormalColor(getResources().getColor(R.color.white_60));
        // 使用支持四格电的对外发布电量等级图片(macbee_v2)
        mSlashBatteryView.setImageResource(R.drawable.level_comm_battery_status_4grid);

        mLlCityContainer = (LinearLayout) subFindViewById(R.id.rf_6in1_panel_title_city_container);
        mTvCityName = (TextView) subFindViewById(R.id.rf_6in1_panel_title_city_name);
        mVCircleTopEmptyView = subFindViewById(R.id.rf_6in1_panel_circle_top_empty_view);
        mRingRotateView = (RingRotateView) subFindViewById(R.id.rf_6in1_panel_ring_rotate_view);
        // Rotation starts at once and is not stopped anywhere in this class; refreshAlarmStatus
        // only changes the ring's colour.
        mRingRotateView.startRotate();

        mTvDryColdDesc = (TextView) subFindViewById(R.id.rf_6in1_panel_center_desc1);
        mTvLightLevelDesc = (TextView) subFindViewById(R.id.rf_6in1_panel_center_desc2);
        mTvPauseTime = (TextView) subFindViewById(R.id.rf_6in1_panel_center_desc3);
        mTvAlarmStatusDesc = (TextView) subFindViewById(R.id.rf_6in1_panel_alarm_status_desc);
        mLlAlarmPauseContainer = (LinearLayout) subFindViewById(R.id.rf_6in1_panel_pause_alarm_container);
        mIvAlarmPause = (ImageView) subFindViewById(R.id.rf_6in1_panel_pause_alarm);

        mRecyclerView = (RecyclerView) subFindViewById(R.id.rf_6in1_panel_status_recycler);
        mLlIndexContainer = (LinearLayout) subFindViewById(R.id.rf_6in1_panel_status_index);

        mVBottomEmptyView = subFindViewById(R.id.rf_6in1_panel_bottom_empty_view);

        initPopMenu();
        initTopStatus();
        initBottomStatus();

        // Registers the city row and the pause button for clicks, which
        // baseViewOnClickListerCallBack then tells apart by view id.
        setOnClickListner(mLlCityContainer, mIvAlarmPause);
    }

    /**
     * 初始化底部状态内容
     */
    private void initBottomStatus() {
        // Insertion order is grid order: the three fixed items first, then each optional item the
        // device supports, with induction always last. Each clickable item opens the curve page
        // with its own index from 1 to 7.
        List<BaseHolderData> dataList = new ArrayList<BaseHolderData>();
        // 环境温度
        mItemTemp = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_temp_icon,
                getString(R.string.rf_6in1_panel_home_temp), "30",
                MyUtils.getTempUintString(getApplication()), true,
                new IItemClickListener() {

                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        // mHandle is read when the item is tapped, not when the listener is built,
                        // so the curve page gets the handle the activity holds at click time.
                        Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                1);
                    }
                });
        dataList.add(mItemTemp);
        // 环境湿度
        mItemHumidity = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_humidity_icon,
                getString(R.string.rf_6in1_panel_home_humidity), "20", "%", true,
                new IItemClickListener() {

                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                2);
                    }
                });
        dataList.add(mItemHumidity);
        // 光照
        mItemLight = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_light_icon,
                getString(R.string.rf_6in1_panel_home_light), "50", "lx", false,
                null);
        dataList.add(mItemLight);

        // 噪声如果支持就添加
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 4)) {
            mItemNoise = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_noise_icon,
                    getString(R.string.rf_6in1_panel_home_noise), "50", "dB", true,
                    new IItemClickListener() {

                        @Override
                        public void onItemClick(View view, BaseHolderData data) {
                            Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                    3);
                        }
                    });
            dataList.add(mItemNoise);
        }

        // 甲醛如果支持就添加
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 2)) {
            mItemCh2o = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_ch2o_icon,
                    getString(R.string.rf_6in1_panel_home_ch2o), "30", "mg/m³", true,
                    new IItemClickListener() {

                        @Override
                        public void onItemClick(View view, BaseHolderData data) {
                            Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                    4);
                        }
                    });
            dataList.add(mItemCh2o);
        }
        // 二氧化碳如果支持就添加
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 3)) {
            mItemCo2 = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_co2_icon,
                    getString(R.string.rf_6in1_panel_home_co2), "30", "ppm", true,
                    new IItemClickListener() {

                        @Override
                        public void onItemClick(View view, BaseHolderData data) {
                            Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                    5);
                        }
                    });
            dataList.add(mItemCo2);
        }
        // 有机化合物如果支持就添加
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 1)) {
            mItemTvoc = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_tvoc_icon,
                    getString(R.string.rf_6in1_panel_home_tvoc), "30", "mg/m³", true,
                    new IItemClickListener() {

                        @Override
                        public void onItemClick(View view, BaseHolderData data) {
                            Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                    6);
                        }
                    });
            dataList.add(mItemTvoc);
        }

        // PM2.5如果支持就添加
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 0)) {
            mItemPm25 = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_pm25_icon,
                    getString(R.string.rf_6in1_panel_home_pm25), "30", "ug/m³", true,
                    new IItemClickListener() {

                        @Override
                        public void onItemClick(View view, BaseHolderData data) {
                            Sensor6in1CurveActivity.showThisPage(Sensor6in1PanelActivity.this, mHandle,
                                    7);
                        }
                    });
            dataList.add(mItemPm25);
        }

        // Induction always appears and starts with the open-guard text; refreshBottomStatus later
        // switches its text and colours by isInductionEnable.
        mItemInduction = buildStatusItem(R.drawable.rf_sensor_6in1_panel_status_induction_icon,
                getString(R.string.rf_6in1_panel_induction), getString(R.string.guard_open), "", false, null);
        dataList.add(mItemInduction);

        BaseRecyclerAdapter recyclerAdapter = new SimpleRecyclerAdapter();
        recyclerAdapter.updateData(dataList);

        // Pages of DF_ROW_COUNT by DF_COLUMN_COUNT laid out horizontally. With the item animator
        // set to null, the in-place value changes from refreshBottomStatus redraw without change
        // animations.
        mRecyclerView.setLayoutManager(new HorizontalPageLayoutManager(DF_ROW_COUNT, DF_COLUMN_COUNT));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(recyclerAdapter);

        // The helper reports the page index after a swipe, and refreshIndex moves the selected dot
        // to it.
        PagingScrollHelper scrollHelper = new PagingScrollHelper(mRecyclerView);
        scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                refreshIndex(index);
            }
        });

        GridItemDecoration itemDecoration = new GridItemDecoration(getApplicationContext(), DF_ROW_COUNT, DF_COLUMN_COUNT);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Float division makes a partial last page count. Example: the four always-present items
        // give ceil(4 / 4.0) = 1 page and the dots hide; with all five optional items there are 9
        // items and ceil(9 / 4.0) = 3 pages.
        mPageCount = (int) Math.ceil(dataList.size() / (float) (DF_COLUMN_COUNT * DF_ROW_COUNT));
        // Draws the dots for page 0 right away so they exist before the first swipe.
        refreshIndex(0);
    }

    /**
     * Copies each argument into a new holder data object; refreshBottomStatus later changes fields
     * such as colour and description on it and calls refresh with the new value.
     */
    private Sensor6in1StatusHolder.Sensor6in1StatusData buildStatusItem(int iconRes, String desc, String value,
                                           String unit, boolean showMore,
                                           IItemClickListener listener) {
        Sensor6in1StatusHolder.Sensor6in1StatusData holderData = new Sensor6in1StatusHolder.Sensor6in1StatusData();
        holderData.mIconRes = iconRes;
        holderData.mDesc = desc;
        holderData.mValue = value;
        holderData.mUnit = unit;
        holderData.mShowMore = showMore;
        holderData.mItemClickListener = listener;
        return holderData;
    }

    /**
     * 初始化顶部切换状态视图
     */
    private void initTopStatus() {
        // Both header pages start from fixed values; refreshTopStatus replaces them with device
        // data once a city is cached.
        mTopStatusDataList = new ArrayList<TopStatusData>();
        mTopStatusData1 = new TopStatusData(R.drawable.rf_sensor_6in1_panel_weather_cloudy, "20" + MyUtils.getTempUintString(getApplication()),
                R.drawable.rf_sensor_6in1_panel_cloth_short_sleeve, "");
        mTopStatusDataList.add(mTopStatusData1);
        mTopStatusData2 = new TopStatusData(R.drawable.rf_sensor_6in1_panel_air_quality, getString(R.string.rf_6in1_panel_air_good),
                R.drawable.rf_sensor_6in1_panel_wind_breeze, getString(R.string.rf_6in1_panel_breeze));
        mTopStatusDataList.add(mTopStatusData2);

        mTopStatusPageAdapter = new TopStatusPageAdapter(getApplicationContext(), mTopStatusDataList);
        mAutoScrollViewPager.setAdapter(mTopStatusPageAdapter);
        // The pager cycles on its own every SCROLL_SPACE ms with a zoom-out transition, and with
        // touch turned off the header only changes on that timer.
        mAutoScrollViewPager.setOffscreenPageLimit(PAGER_CACHE);
        mAutoScrollViewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAutoScrollViewPager.setInterval(SCROLL_SPACE);
        mAutoScrollViewPager.setSlideBorderMode(1);
        mAutoScrollViewPager.setCycle(true);
        mAutoScrollViewPager.setPageTransformer(true, new ZoomOutTransformer());
        // 不可手动滑动
        mAutoScrollViewPager.setTouchEnable(false);
        mAutoScrollViewPager.startAutoScroll();
    }

    /**
     * 初始化更多菜单
     */
    private void initPopMenu() {
        // Menu with a single refresh entry; its click handler only logs the item text.
        mPopMenu = new PopMenu(this);
        // 添加中心的刷新菜单
        PopMenuItem item = new PopMenuItem(R.drawable.bsvw_icon_refresh,
                getString(R.string.rf_6in1_panel_more_menu_refresh));
        mPopMenu.addItem(item);
        mPopMenu.setOnItemClickListener(new PopMenuItemClickListener() {

            @Override
            public void onItemClick(String item) {
                Log.Activity.d("DEBUG item = " + item);
            }
        });
    }

    /**
     * 添加更多图标按钮的回调
     */
    private void addTitleMoreIcon() {
        // Shows mPopMenu anchored at the tapped title button.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopMenu.show(v);
            }
        };

        addTitleButton(R.drawable.com_title_btn_more, listener);
    }

    /**
     * Clears mIsPause first so callbacks and the sound runnable work again, then reloads and
     * redraws. checkStatus then runs with reason 0, and dealErrorStatus stops sound and countdown
     * if the offline view is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsPause = false;
        if (refreshDevInfo()) {
            refreshUI();
        }
        checkStatus(0, mHandle, mMasterDev);
        dealErrorStatus();
    }


    /**
     * Sets mIsPause and stops both the sound loop and the countdown; on return, onResume's
     * refreshUI restarts whichever one the fresh device state calls for through
     * refreshPauseStatus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
        stopAlarmSound();
        stopCountDown();
    }

    /**
     * 设备离线时停止倒计时和报警声音
     */
    private void dealErrorStatus() {
        // view_dev_offline comes from the base class and may be null. Only a visible offline view
        // stops the countdown and sound, and nothing restarts them until refreshPauseStatus runs
        // again.
        if (view_dev_offline != null
                && view_dev_offline.getVisibility() == View.VISIBLE) {
            stopCountDown();
            stopAlarmSound();
        }
    }

    private void refreshUI() {
        setTitle(WuDev.getWuDevName(mSlave));
        refreshBottomStatus();
        refreshAlarmStatus();
        // Remaining pause seconds are the alarm start time minus the local UTC time: a start 900 s
        // ahead gives 900 and shows a countdown, while a start in the past gives a negative value
        // that refreshPauseStatus treats as no pause.
        refreshPauseStatus(RFSensor6in1Dev.getAlarmStartTime(mInfo) - TimeUtils.getLocalUtcTime());
        refreshPowerStatus();
        refreshTopStatus();
        refreshCenterDesc();
    }

    /**
     * 刷新中间描述内容
     */
    private void refreshCenterDesc() {
        mTvDryColdDesc.setText(RFSensor6in1Dev.getDryColdDesc(getApplicationContext(), mInfo));
        mTvLightLevelDesc.setText(RFSensor6in1Dev.getLightLevelDesc(getApplicationContext(), mInfo));
    }

    /**
     * 更新当前状态-具体处理顶部显示的内容
     */
    private void refreshTopStatus() {
        // CityPickerHelper中有是否设置过city的缓存标识
        if (!CityPickerHelper.getInstance().checkHasCacheCity(mMasterHandle)) {
            // Without a cached city the header is INVISIBLE rather than GONE, so it keeps its
            // space and the views below do not shift.
            mAutoScrollViewPager.setVisibility(View.INVISIBLE);
        } else {
            mAutoScrollViewPager.setVisibility(View.VISIBLE);
            boolean isChanged = false;
            // Page one is the weather icon, the outdoor temperature converted for display with its
            // unit, and the clothing icon; page two is the air-quality text with the wind icon and
            // wind text.
            TopStatusData topStatusData1 = new TopStatusData(RFSensor6in1Dev.getWeatherLevelIconRid(mInfo),
                    MyUtils.getDisplayTemp(getApplicationContext(), RFSensor6in1Dev.getOuterTemp(mInfo))
                            + MyUtils.getTempUintString(getApplication()), RFSensor6in1Dev.getClothLevelIconRid(mInfo), "");
            if (!topStatusData1.equals(mTopStatusData1)) {
                isChanged = true;
                mTopStatusData1 = topStatusData1;
            }

            TopStatusData topStatusData2 = new TopStatusData(R.drawable.rf_sensor_6in1_panel_air_quality, RFSensor6in1Dev.getAirLevelDesc(getApplication(), mInfo)
                    , RFSensor6in1Dev.getWindLevelIconRid(mInfo), RFSensor6in1Dev.getWindLevelDesc(getApplication(), mInfo));
            if (!topStatusData2.equals(mTopStatusData2)) {
                isChanged = true;
                mTopStatusData2 = topStatusData2;
            }

            // 如果没有改变就不进行view的调整取消这一次内容刷新
            if (!isChanged) {
                // setAdapter below replaces the pager content, so returning here keeps unchanged
                // pages from being rebuilt on every refresh.
                return;
            }

            if (mTopStatusDataList == null) {
                mTopStatusDataList = new ArrayList<TopStatusData>();
            }
            mTopStatusDataList.clear();

            mTopStatusDataList.add(mTopStatusData1);
            mTopStatusDataList.add(mTopStatusData2);

            // A new adapter is created each time; its constructor copies the list, so later
            // changes to mTopStatusDataList do not reach the adapter already set.
            mTopStatusPageAdapter = new TopStatusPageAdapter(getApplicationContext(), mTopStatusDataList);
            mAutoScrollViewPager.setAdapter(mTopStatusPageAdapter);
        }
    }

    /**
     * 刷新电量
     */
    private void refreshPowerStatus() {
        // 由于是使用的macbee_v2电量等级图片，所以调用的接口是macbee_v2的接口，避免判断的电量等级与使用不一致
        if (mSlashBatteryView.setMacbeeV2Power(
                RFSensor6in1Dev.getBattery(mInfo))) {
            mSlashBatteryView.setVisibility(View.VISIBLE);
        } else {
            mSlashBatteryView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新暂停报警状态
     */
    private void refreshPauseStatus(int remainTime) {
        // Three states. Paused with time left shows the start icon and runs the countdown with the
        // sound off. An alarm without an active pause shows the pause icon, hides the time and
        // starts the sound. Anything else hides the controls and stops both. A remainTime of zero
        // or less counts as not paused even when isAlarmPause is true.
        if (RFSensor6in1Dev.isAlarmPause(mInfo) && remainTime > 0) {
            mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
            mIvAlarmPause.setImageResource(R.drawable.ic_start);
            // During a pause, the icon and time use the alarm colour if the alarm is still active
            // and the pause colour if it is not.
            if (RFSensor6in1Dev.isAlarm(mInfo)) {
                mIvAlarmPause.setColorFilter(mAlarmColor);
                mTvPauseTime.setTextColor(mAlarmColor);
            } else {
                mIvAlarmPause.setColorFilter(mAlarmPauseColor);
                mTvPauseTime.setTextColor(mAlarmPauseColor);
            }
            // Stored before startCountDown, which only starts a timer that is not already running,
            // so a running countdown simply continues from this new value.
            this.remainTime = remainTime;
            startCountDown();
            stopAlarmSound();
        } else {
            if (RFSensor6in1Dev.isAlarm(mInfo)) {
                mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
                mIvAlarmPause.setImageResource(R.drawable.ic_pause);
                mIvAlarmPause.setColorFilter(mAlarmColor);
                mTvPauseTime.setVisibility(View.GONE);
                // startAlarmSound does nothing while the sound is already on, so repeated
                // refreshes never post a second runnable.
                startAlarmSound();
                stopCountDown();
            } else {
                mLlAlarmPauseContainer.setVisibility(View.GONE);
                mTvPauseTime.setVisibility(View.GONE);
                stopCountDown();
                stopAlarmSound();
            }
        }
    }

    /**
     * 刷新报警显示状态(需要根据报警的状态设置背景图片)
     */
    private void refreshAlarmStatus() {
        // In alarm, the spacer views collapse, the alarm background and ring colour are set and a
        // description is built; otherwise the description hides and the normal background, spacers
        // and ring colour return.
        if (RFSensor6in1Dev.isAlarm(mInfo)) {
            mVBottomEmptyView.setVisibility(View.GONE);
            mVCircleTopEmptyView.setVisibility(View.GONE);
            getBaseView().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.shape_sensor_6in1_panel_bg_alarm));
            mRingRotateView
                    .setColorFilter(getResources().getColor(R.color.rf_sensor_6in1_panel_ring_icon_color_alarm));

            // 构建报警描述信息
            StringBuilder alarmDesc = new StringBuilder();
            // The description is built as plain text in which the three-letter markers vIc, wIc,
            // nIc, hIc and dIc stand where icons go; after all parts are added, each marker is
            // handed to checkSetSpan with its icon span. Each span stays null when its alarm is
            // absent.
            VerticalImageSpan vibrateIcon = null, waterIcon = null, noiseIcon = null, harmfulGasIcon = null, dangerousIcon = null;
            // Icons are square with a side equal to the text size in pixels, so they line up with
            // the text height.
            int iconSideLength = (int) mTvAlarmStatusDesc.getTextSize(); // 图标边长和字体的size相同
            // 振动是否有报警
            if (RFSensor6in1Dev.isAlarmVibrate(mInfo)) {
                alarmDesc.append("vIc").append(" ")
                        .append(getString(R.string.rf_6in1_panel_alarm_vibrate));
                vibrateIcon = SpannableStringUtils
                        .buildImageSpan(
                                getApplicationContext(),
                                iconSideLength,
                                R.drawable.rf_sensor_6in1_panel_alarm_vibrate, mAlarmColor);
            }
            // 漏水是否有报警
            if (RFSensor6in1Dev.isAlarmWater(mInfo)) {
                // 不为空就在其后再添加两个空格符
                if (!TextUtils.isEmpty(alarmDesc)) {
                    alarmDesc.append(" ").append(" ");
                }
                alarmDesc.append("wIc").append(" ")
                        .append(getString(R.string.rf_6in1_panel_alarm_water));
                waterIcon = SpannableStringUtils
                        .buildImageSpan(
                                getApplicationContext(),
                                iconSideLength,
                                R.drawable.rf_sensor_6in1_panel_alarm_water, mAlarmColor);
            }
            // 噪声是否有报警
            if (RFSensor6in1Dev.isAlarmNoise(mInfo)) {
                // 不为空就在其后再添加两个空格符
                if (!TextUtils.isEmpty(alarmDesc)) {
                    alarmDesc.append(" ").append(" ");
                }
                alarmDesc.append("nIc").append(" ")
                        .append(getString(R.string.rf_6in1_panel_alarm_noise));
                noiseIcon = SpannableStringUtils
                        .buildImageSpan(
                                getApplicationContext(),
                                iconSideLength,
                                R.drawable.rf_sensor_6in1_panel_status_noise_icon, mAlarmColor);
            }
            // 有害气体是否有报警
            if (RFSensor6in1Dev.isAlarmCh2o(mInfo) || RFSensor6in1Dev.isAlarmCO2(mInfo) || RFSensor6in1Dev.isAlarmTvoc(mInfo)
                    || RFSensor6in1Dev.isAlarmPM25(mInfo)) {
                // 不为空就在其后再添加两个空格符
                if (!TextUtils.isEmpty(alarmDesc)) {
                    alarmDesc.append(" ").append(" ");
                }
                // 图标的标记
                String markToken = "hIc" + " ";
                // 一行中的文字内容
                StringBuilder textLine = new StringBuilder();
                if (RFSensor6in1Dev.isAlarmCh2o(mInfo)) {
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_ch2o));
                }
                if (RFSensor6in1Dev.isAlarmCO2(mInfo)) {
                    // 判断之前是否已有报警描述
                    if (!textLine.toString().isEmpty()) {
                        textLine.append("、");
                    }
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_co2));
                }
                if (RFSensor6in1Dev.isAlarmTvoc(mInfo)) {
                    // 判断之前是否已有报警描述
                    if (!textLine.toString().isEmpty()) {
                        textLine.append("、");
                    }
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_tvoc));
                }
                if (RFSensor6in1Dev.isAlarmPM25(mInfo)) {
                    // 判断之前是否已有报警描述
                    if (!textLine.toString().isEmpty()) {
                        textLine.append("、");
                    }
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_pm25));
                }
                // 非中文时在超标描述前加空格符
                if (!LanguageManager.getInstance().getCurLanguage().equals("zh")) {
                    textLine.append(" ");
                }
                textLine.append(getString(R.string.rf_6in1_panel_alarm_overproof));
                // 添加描述文字
                String allText = alarmDesc.toString();
                // The width check uses the text from the first line break onward (the whole text
                // if there is none), plus the marker and the new text. If that is wider than the
                // screen, a line break goes before this part so the part starts on its own line.
                int index = allText.indexOf("\n");
                String lastLine = allText;
                if (index >= 0) { // 表示上一行文字成立,取出截断后的文字
                    lastLine = alarmDesc.toString().substring(index);
                }
                // 标记没有体现在上面的textLine内容中，所以校验是否超出一行的时候需要加上标记
                if (checkOverSingleLine(lastLine + markToken + textLine.toString())) {
                    alarmDesc.append("\n");
                }
                alarmDesc.append(markToken).append(textLine);

                harmfulGasIcon = SpannableStringUtils
                        .buildImageSpan(
                                getApplicationContext(),
                                iconSideLength,
                                R.drawable.rf_sensor_6in1_panel_alarm_harmful_gas, mAlarmColor);
            }

            // 危险气体是否有报警
            if (RFSensor6in1Dev.isAlarmSmoke(mInfo) || RFSensor6in1Dev.isAlarmGas(mInfo) || RFSensor6in1Dev.isAlarmCo(mInfo)) {
                // 不为空就在其后再添加两个空格符
                if (!TextUtils.isEmpty(alarmDesc)) {
                    alarmDesc.append(" ").append(" ");
                }
                // 图标的标记
                String markToken = "dIc" + " ";
                // 一行中的文字内容
                StringBuilder textLine = new StringBuilder();
                if (RFSensor6in1Dev.isAlarmSmoke(mInfo)) {
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_smoke));
                }
                if (RFSensor6in1Dev.isAlarmGas(mInfo)) {
                    // 判断之前是否已有报警描述
                    if (!textLine.toString().isEmpty()) {
                        textLine.append("、");
                    }
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_gas));
                }
                if (RFSensor6in1Dev.isAlarmCo(mInfo)) {
                    // 判断之前是否已有报警描述
                    if (!textLine.toString().isEmpty()) {
                        textLine.append("、");
                    }
                    textLine.append(getString(R.string.rf_6in1_panel_alarm_co));
                }

                // 非中文时在描述前加空格符
                textLine.insert(0, getString(R.string.rf_6in1_panel_alarm_detected));
                if (!LanguageManager.getInstance().getCurLanguage().equals("zh")) {
                    textLine.insert(0, " ");
                }
                // 添加描述文字
                String allText = alarmDesc.toString();
                int index = allText.indexOf("\n");
                String lastLine = allText;
                if (index >= 0) { // 表示上一行文字成立,取出截断后的文字
                    lastLine = alarmDesc.toString().substring(index);
                }
                // 标记没有体现在上面的textLine内容中，所以校验是否超出一行的时候需要加上标记
                if (checkOverSingleLine(lastLine + markToken + textLine.toString())) {
                    alarmDesc.append("\n");
                }
                alarmDesc.append(markToken).append(textLine);

                dangerousIcon = SpannableStringUtils
                        .buildImageSpan(
                                getApplicationContext(),
                                iconSideLength,
                                R.drawable.rf_sensor_6in1_panel_alarm_dangerous_gas, mAlarmColor);
            }

            // checkSetSpan is called for every marker, including those whose span is null because
            // that alarm is absent.
            SpannableString spannableString = new SpannableString(alarmDesc.toString());

            SpannableStringUtils.checkSetSpan(spannableString, vibrateIcon,
                    "vIc");
            SpannableStringUtils.checkSetSpan(spannableString, waterIcon,
                    "wIc");
            SpannableStringUtils.checkSetSpan(spannableString, noiseIcon,
                    "nIc");
            SpannableStringUtils.checkSetSpan(spannableString,
                    dangerousIcon,
                    "dIc");
            SpannableStringUtils.checkSetSpan(spannableString,
                    harmfulGasIcon,
                    "hIc");

            mTvAlarmStatusDesc.setText(spannableString);
            mTvAlarmStatusDesc.setVisibility(View.VISIBLE);
        } else {
            mTvAlarmStatusDesc.setVisibility(View.GONE);
            mVBottomEmptyView.setVisibility(View.VISIBLE);
            mVCircleTopEmptyView.setVisibility(View.VISIBLE);
            getBaseView().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.shape_sensor_6in1_panel_bg));
            mRingRotateView
                    .setColorFilter(getResources().getColor(R.color.rf_sensor_6in1_panel_ring_icon_color));
        }
    }

    /**
     * Measures desc with the paint of the description view and compares it with the full screen
     * width rather than the view's width. Example: text measuring 1100 px on a 1080 px wide screen
     * returns true.
     */
    private boolean checkOverSingleLine(String desc) {
        int textTotalWidth = (int) mTvAlarmStatusDesc.getPaint().measureText(desc);
        if (textTotalWidth > ScreenUtil.getScreenWidth()) {
            return true;
        }
        return false;
    }

    /**
     * 刷新倒计时的时间
     */
    private void refreshPauseTime(int remainTime) {
        // A positive count is formatted by TimeUtils.second2TimeString; zero or less hides the
        // time text.
        if (remainTime > 0) {
            mTvPauseTime.setVisibility(View.VISIBLE);
            mTvPauseTime
                    .setText(TimeUtils.second2TimeString(remainTime, false));
        } else {
            mTvPauseTime.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新分页指示点
     */
    private void refreshIndex(int index) {
        // With one page or none, the dots are hidden. The dot views are rebuilt only when their
        // number differs from mPageCount; otherwise only the selected state of each existing dot
        // is updated.
        if (1 >= mPageCount) {
            mLlIndexContainer.setVisibility(View.INVISIBLE);
        } else {
            mLlIndexContainer.setVisibility(View.VISIBLE);
            if (mPageCount != mLlIndexContainer.getChildCount()) {
                mLlIndexContainer.removeAllViews();
                for (int i = 0; i < mPageCount; i++) {
                    ImageView indexView = new ImageView(this);
                    // Each dot is 6 dp square with 3 dp margins on every side, so neighbouring
                    // dots sit 6 dp apart.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dp2px(getApplicationContext(), 6),
                            ScreenUtil.dp2px(getApplicationContext(), 6));
                    int margin = ScreenUtil.dp2px(getApplicationContext(), 3);
                    lp.setMargins(margin, margin, margin, margin);
                    indexView.setLayoutParams(lp);
                    indexView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.selector_oval_nor_white10_sel_white));
                    // In the rebuild path, only the dot for index is set selected; the newly
                    // created views start unselected.
                    if (index == i) {
                        indexView.setSelected(true);
                    }
                    mLlIndexContainer.addView(indexView);
                }
            } else {
                int childCount = mLlIndexContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView indexView = (ImageView) mLlIndexContainer.getChildAt(i);
                    if (index == i) {
                        indexView.setSelected(true);
                    } else {
                        indexView.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * 刷新底部状态内容
     */
    private void refreshBottomStatus() {
        // All item icons switch to the alarm tint while any alarm is active, and back to the
        // normal tint once it clears.
        int iconColor = getResources().getColor(R.color.rf_sensor_6in1_panel_status_icon_color);
        if(RFSensor6in1Dev.isAlarm(mInfo)){
            iconColor = getResources().getColor(R.color.rf_sensor_6in1_panel_status_icon_color_alarm);
        }

        // 环境温度
        mItemTemp.mIconColor = iconColor;
        // The room temperature goes through getDisplayTemp before display, matching the unit
        // string set in initBottomStatus.
        mItemTemp.refresh(String.valueOf(MyUtils.getDisplayTemp(getApplicationContext(), RFSensor6in1Dev.getRoomTemp(mInfo))));
        // 环境湿度
        mItemHumidity.mIconColor = iconColor;
        mItemHumidity.refresh(String.valueOf(RFSensor6in1Dev.getRoomHumidity(mInfo)));
        // 光照
        mItemLight.mIconColor = iconColor;
        // The label gets the light level appended after a space; the number itself comes from
        // getLightValue.
        mItemLight.mDesc = getString(R.string.rf_6in1_panel_home_light) +
                " " + RFSensor6in1Dev.getLightLevel(mInfo);
        mItemLight.refresh(String.valueOf(RFSensor6in1Dev.getLightValue(mInfo)));
        // 噪声
        if (mItemNoise != null) {
            mItemNoise.mIconColor = iconColor;
            // getValueLevelDesc takes the reading and three thresholds per type: noise 50, 60, 74;
            // CH2O 0.06, 0.15, 0.37; CO2 1000, 2000, 3000; TVOC 0.6, 1.0, 1.5; PM2.5 35, 75, 150.
            // The returned level text is appended to the label.
            mItemNoise.mDesc = getString(R.string.rf_6in1_panel_home_noise) +
                    " " + RFSensor6in1Dev.getValueLevelDesc(getApplicationContext(),
                    RFSensor6in1Dev.getNoiseValue(mInfo), 50, 60, 74);
            mItemNoise.refresh(String.valueOf(RFSensor6in1Dev.getNoiseValue(mInfo)));
        }
        // 感应
        if (RFSensor6in1Dev.isInductionEnable(mInfo)) {
            mItemInduction.mIconColor = iconColor;
            mItemInduction.mDescColor = 0x99FFFFFF;
            mItemInduction.mValueColor = 0xFFFFFFFF;
            mItemInduction.mDesc = getString(R.string.rf_6in1_panel_induction);
            mItemInduction.mUnit = "";
            mItemInduction.refresh(getString(R.string.guard_open));
        } else {
            mItemInduction.mIconColor = 0x66FFFFFF;
            mItemInduction.mDescColor = 0x66FFFFFF;
            mItemInduction.mValueColor = 0x66FFFFFF;
            mItemInduction.mDesc = getString(R.string.rf_6in1_panel_induction);
            mItemInduction.mUnit = "";
            mItemInduction.refresh(getString(R.string.guard_close));
        }
        // 甲醛
        if(mItemCh2o != null) {
            mItemCh2o.mIconColor = iconColor;
            mItemCh2o.mDesc = getString(R.string.rf_6in1_panel_home_ch2o) +
                    " " + RFSensor6in1Dev.getValueLevelDesc(getApplicationContext(),
                    RFSensor6in1Dev.getCh2oValue(mInfo), 0.06f, 0.15f, 0.37f);
            mItemCh2o.refresh(String.valueOf(RFSensor6in1Dev.getCh2oValue(mInfo)));
        }
        // 二氧化碳
        if(mItemCo2 != null) {
            mItemCo2.mIconColor = iconColor;
            mItemCo2.mDesc = getString(R.string.rf_6in1_panel_home_co2) +
                    " " + RFSensor6in1Dev.getValueLevelDesc(getApplicationContext(),
                    RFSensor6in1Dev.getCO2Value(mInfo), 1000, 2000, 3000);
            mItemCo2.refresh(String.valueOf(RFSensor6in1Dev.getCO2Value(mInfo)));
        }
        // 有机化合物
        if(mItemTvoc != null) {
            mItemTvoc.mIconColor = iconColor;
            mItemTvoc.mDesc = getString(R.string.rf_6in1_panel_home_tvoc) +
                    " " + RFSensor6in1Dev.getValueLevelDesc(getApplicationContext(),
                    RFSensor6in1Dev.getTvocValue(mInfo), 0.6f, 1.0f, 1.5f);
            mItemTvoc.refresh(String.valueOf(RFSensor6in1Dev.getTvocValue(mInfo)));
        }
        // pm2.5
        if(mItemPm25 != null) {
            mItemPm25.mIconColor = iconColor;
            mItemPm25.mDesc = getString(R.string.rf_6in1_panel_home_pm25) +
                    " " + RFSensor6in1Dev.getValueLevelDesc(getApplicationContext(),
                    RFSensor6in1Dev.getPM25Value(mInfo), 35, 75, 150);
            mItemPm25.refresh(String.valueOf(RFSensor6in1Dev.getPM25Value(mInfo)));
        }
    }

    /**
     * 刷新当前城市显示
     */
    private void refreshCurrCity() {
        // With a city name, the name view gets a fixed width of three times its text size, so 14
        // px text gives 42 px; without one, it wraps to fit the "please select" prompt.
        mLlCityContainer.setVisibility(View.VISIBLE);
        String city = CityPickerHelper.getInstance().getCurrCity(mMasterHandle);
        if (!TextUtils.isEmpty(city)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (mTvCityName.getTextSize() * 3), ViewGroup.LayoutParams.WRAP_CONTENT);
            mTvCityName.setLayoutParams(lp);
            mTvCityName.setText(city);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTvCityName.setLayoutParams(lp);
            mTvCityName.setText(getString(R.string.city_picker_please_select_city));
        }
    }

    /**
     * Looks up the slave by mHandle. If the lookup fails, every field keeps its old value, so the
     * return value, whether mInfo is non-null, can still be true and carry earlier data.
     */
    private boolean refreshDevInfo() {
        Obj panel_obj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (panel_obj != null) {
            mSlave = (Slave) panel_obj;
            mMasterDev = panel_obj.dev_info;
            if(mMasterDev != null) {
                mMasterHandle = mMasterDev.handle;
            }
            // getDevInfo may return null, in which case callers skip refreshUI.
            mInfo = RFMultiSensorInfo.getDevInfo(mSlave);
        }
        return mInfo != null;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // The pause button plays a sound first. If the permission check passes, a paused alarm is
        // resumed by sending a pause of 0 seconds directly, bypassing cmdHandler, and otherwise
        // the pause-time picker opens.
        if (R.id.rf_6in1_panel_pause_alarm == id) {
            CommSoundHelper.getInstance().playSound(7);
            if (PermissionManager.checkPermission(3201)) {
                if (RFSensor6in1Dev.isAlarmPause(mInfo)) {
                    // 如果是在暂停报警的状态直接触发启动动作
                    sendPauseAlarmCmd(0);
                } else {
                    // 否则显示选择更多暂停时间的dialog
                    showPauseTimeDialog();
                }
            }
        } else if (R.id.rf_6in1_panel_title_city_container == id) {
            if (PermissionManager.checkPermission(3201)) {
                showCityPickerDialog();
            }
        }
    }

    /**
     * Builds two wheels: the province list with the current province selected, and the cities of
     * the current province with the current city selected. The dialog is not shown when the
     * province list is null or empty.
     */
    private void showCityPickerDialog() {
        // 显示城市选择框
        List<CustomWheelViewHelper.CustomWheelItem> cityItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(CityPickerHelper.getInstance().getProvinceNameList())
                .currentValue(CityPickerHelper.getInstance().getCurrProvinceIndex(mMasterHandle));
        cityItems.add(item1);

        // 没有城市数据不允许弹出选框
        if (item1.dataSource == null || item1.dataSource.isEmpty()) {
            AlertToast.showAlert(getString(R.string.city_picker_null_city_data));
            return;
        }

        CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem().addDataSource(CityPickerHelper.getInstance().getCurrCityNameList(mMasterHandle))
                .currentValue(CityPickerHelper.getInstance().getCurrCityIndex(mMasterHandle));
        cityItems.add(item2);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onSure(String... data) {
                // data[1] is the value of the city wheel. Only a successful setCurrCity sets
                // mCitySeted and redraws the name; CallbackHandler later reports the outcome of
                // the query.
                if (1 < data.length) {
                    String cityName = data[1];
                    if (CityPickerHelper.getInstance().setCurrCity(mMasterHandle, cityName)) {
                        mCitySeted = true;
                        refreshCurrCity();
                    }
                }
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                Log.Activity.d("DEBUG onDismiss");
                // 取消操作也不再弹出设置
                CityPickerHelper.getInstance().setIgnoreCitySet(mMasterHandle);
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach dialogAttach, int wheelIndex,
                                       String data, int position) {
                super.onScrollFinish(dialogAttach, wheelIndex, data, position);
                // Scrolling the province wheel (index 0) replaces the city wheel (index 1) with
                // the cities of the province just chosen.
                if (0 == wheelIndex) {
                    // 表示省份滑动了，需显示对应省的数据
                    dialogAttach.notifyDataChanged(1, CustomWheelViewHelper.buildWheelItem().addDataSource(CityPickerHelper.getInstance().getCityNameListByProvinceName(data)));
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.city_picker_title), cityItems, listener);
    }

    /**
     * 显示暂停可选时间的dialog
     */
    private void showPauseTimeDialog() {
        // Built on first use only; each label is the plain minute number, so the labels and
        // minutes share indexes.
        if (mInductionFreqTime == null) {
            mInductionFreqTime = new int[]{5, 10, 15, 30, 45, 60};
            mInductionFreqDesc = new ArrayList<String>();
            for (int i = 0; i < mInductionFreqTime.length; i++) {
                mInductionFreqDesc.add(String.valueOf(mInductionFreqTime[i]));
            }
        }

        // Opens at index 2, which is 15 minutes, and the description under the wheel starts as
        // that value followed by the pause text.
        CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper
                .buildWheelItem().wheelDesc(mInductionFreqDesc.get(2) + getString(R.string.slave_rf_pause_desp))
                .addDataSource(mInductionFreqDesc)
                .label(getString(R.string.timeformat_min))
                .currentValue(2);
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(item1);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onSure(String... data) {
                // Maps the chosen label back to its index, so "30" gives index 3, then 30 minutes,
                // and 1800 seconds are passed to onHappened. An unknown label is ignored.
                int index = mInductionFreqDesc.indexOf(data[0]);
                if (index >= 0 && index < mInductionFreqTime.length) {
                    cmdHandler.onHappened(CMD_KEY_PAUSE, mInductionFreqTime[index] * 60);
                }
            }

            @Override
            public void onScrollFinish(
                    CustomWheelViewHelper.CustomWheelViewDialogAttach dialogAttach,
                    int wheelIndex, String data, int position) {
                // position indexes mInductionFreqTime directly, which works because the wheel's
                // data source is mInductionFreqDesc in the same order.
                dialogAttach.wheel1Desp.setText(
                        mInductionFreqTime[position] + getString(R.string.slave_rf_pause_desp));
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.slave_rf_pause), items,
                listener);
    }

    /**
     * Turns a cmdHandler callback into a device command; keys other than CMD_KEY_PAUSE are
     * ignored.
     */
    private void sendCommCmd(int key, Object obj) {
        switch (key) {
            // 尝试暂停报警
            case CMD_KEY_PAUSE:
                sendPauseAlarmCmd((Integer) obj);
                break;
            default:
                break;
        }
    }

    /**
     * 发送暂停报警指令
     */
    private void sendPauseAlarmCmd(int pauseTime) {
        // A return of 0 counts as success, and the alarm and pause views are redrawn at once from
        // mInfo; any other value shows a failure toast and leaves the view as it was.
        int ret = RFSensor6in1Dev.pauseAlarm(mInfo, mHandle, pauseTime);
        Log.Activity.d("DEBUG ret = " + ret + ", time = " + pauseTime);
        if (ret == 0) {
            refreshAlarmStatus();
            refreshPauseStatus(RFSensor6in1Dev.getAlarmStartTime(mInfo) - TimeUtils
                    .getLocalUtcTime());
        } else {
            AlertToast.showAlert(getApplicationContext(), getString(R.string.common_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle has to come from the extras before refreshDevInfo, which looks the slave up
        // by mHandle.
        getExtraData();
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_connecting));
            finish();
        }

        setContentView(R.layout.page_rf_6in1_panel);
        setTitleBackgroudColor(0);
        // Gives cmdHandler a refresh delay of 10 * 1000 ms.
        cmdHandler.setRefreshDelayMs(10 * 1000);

        // TimeRefreshHandler is a field built at construction, so it already exists when the timer
        // is created here.
        timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);

        mAlarmColor = getResources().getColor(R.color.rf_6in1_panel_alarm_color);
        mAlarmPauseColor = getResources().getColor(R.color.rf_6in1_panel_alarm_pause_color);

        // 中文环境下查询并显示天气城市，暂时以语言判断
        if (LanguageManager.getInstance().getCurLanguage().equals("zh")) {
            // 查询当前天气城市
            CityPickerHelper.getInstance().queryCurrCity(mMasterHandle);
            // 显示当前城市
            refreshCurrCity();
        }
    }

    @Override
    protected void CallbackHandler(int reason, int handler, int errorCode) {
        super.CallbackHandler(reason, handler, errorCode);
        // Events for any device other than this slave or its master are ignored.
        if (handler != mHandle && handler != mMasterHandle) {
            return;
        }
        switch (reason) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                // These reasons refresh through cmdHandler and re-check the device state, but only
                // while the screen is in front.
                if (!mIsPause) {
                    cmdHandler.doCmdRefresh();
                    checkStatus(reason, handler, mMasterDev);
                    dealErrorStatus();
                }
                break;
            case 28:
                Log.Activity.d("DEBUG 当前城市查询成功... err_no = " + errorCode);
                // On success, the city is cached and then the name, the header pages and a weather
                // update follow, all only if obtainCity succeeds.
                if (0 == errorCode) {
                    // 保存当前城市缓存
                    if (CityPickerHelper.getInstance().obtainCity(mMasterHandle)) {
                        // 显示当前城市
                        refreshCurrCity();
                        // 刷新顶部天气、穿衣指数等数据
                        refreshTopStatus();
                        // 触发天气更新
                        RFSensor6in1Dev.updateWeather(mInfo, mHandle);
                    }
                } else {
                    // On failure, the picker opens unless the user dismissed it earlier; the cache
                    // and the local city are cleared either way, the name falls back to the
                    // prompt, and a pending confirmation from the picker turns into the "set
                    // failed" toast.
                    if (!CityPickerHelper.getInstance().isIgnoreCitySet(mMasterHandle)) {
                        // 显示城市选择框
                        showCityPickerDialog();
                    }
                    // 查询失败就清除缓存以及本地设置的城市信息
                    CityPickerHelper.getInstance().clearCache(mMasterHandle);
                    CityPickerHelper.getInstance().removeLocCity(mMasterHandle);
                    // 显示当前城市
                    refreshCurrCity();
                    if (mCitySeted) {
                        mCitySeted = false;
                        // 查询失败时显示设置失败
                        AlertToast.showAlert(getString(R.string.city_picker_set_failed));
                    }
                }

                break;
            case 29:
                // 设置城市后重新查询一次当前城市
                CityPickerHelper.getInstance().queryCurrCity(mMasterHandle);
                break;
            default:
                break;
        }
    }

    /**
     * Without extras, mHandle keeps whatever value it already had.
     */
    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mHandle = b.getInt("handle");
        }
    }

    /**
     * The first sound plays SOUND_PLAY_SPACE ms after the start. Removing any pending run before
     * posting leaves exactly one queued.
     */
    private void startAlarmSound() {
        if (!mIsStartAlarmSound) {
            mIsStartAlarmSound = true;
            mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
        }
    }

    /**
     * Clearing the flag also stops a run that is already executing from reposting itself.
     */
    private void stopAlarmSound() {
        mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    /**
     * 启动自动延时触发器 开始倒计时
     */
    private void startCountDown() {
        // Only resets and starts the timer when it is not running; the caller sets remainTime
        // first.
        if (!timeTriggerUtils.isRunning()) {
            timeTriggerUtils.reset();
            timeTriggerUtils.startSecondTimer();
        }
    }

    /**
     * 表示结束自动触发器
     */
    private void stopCountDown() {
        // Zeroing remainTime here means any later tick sees no time left.
        remainTime = 0;
        timeTriggerUtils.stop();
    }

    /**
     * 进行倒计时过程中需要进行的计算在callback中完成
     */
    private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
        // Each tick takes one second off. Example: with remainTime 2, the first tick shows 1
        // second; the second tick reaches 0, stops the timer and calls refreshPauseStatus(0),
        // which picks the alarm or the idle state. Values of 3600 or more also stop the countdown.
        @Override
        public boolean handleMessage(Message msg) {
            if (remainTime > 0) {
                remainTime -= 1;
            }

            int refreshTime = remainTime;
            // 当剩余时间不在一个正常的范围内，主动就将其真实的剩余时间设置成停止状态
            if (refreshTime <= 0 || refreshTime >= 3600) {
                stopCountDown();
                refreshPauseStatus(0);
                refreshTime = 0;
            }
            refreshPauseTime(refreshTime);
            return true;
        }
    });

    /**
     * Pager adapter for the header pages; it holds its own copy of the page list.
     */
    public class TopStatusPageAdapter extends
            RecyclingPagerAdapter {
        private List<TopStatusData> mDataList;
        private Context mContext;

        public TopStatusPageAdapter(Context context, List<TopStatusData> list) {
            mContext = context;
            mDataList = new ArrayList<TopStatusData>();
            mDataList.addAll(list);
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead
            // of keeping the old views.
            return POSITION_NONE;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            // A recycled page view carries its ViewHolder in its tag, so only new views are built
            // from scratch.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder(mContext);
                view = viewHolder.mLlRootView;
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.bindView(mDataList.get(position));

            return view;
        }

        /**
         * Replaces the copied list and notifies the pager, which then rebuilds its pages because
         * of getItemPosition.
         */
        public void refresh(List<TopStatusData> list) {
            mDataList.clear();
            mDataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds one header page in code: a centred horizontal row of two icon-and-text halves
     * inflated from the same layout, both tinted 60% white.
     */
    private class ViewHolder {
        LinearLayout mLlRootView;

        View mVRootView1;
        ImageView mIvIcon1;
        TextView mTvDesc1;

        View mVRootView2;
        ImageView mIvIcon2;
        TextView mTvDesc2;

        ViewHolder(Context context) {
            mLlRootView = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLlRootView.setOrientation(LinearLayout.HORIZONTAL);
            mLlRootView.setGravity(Gravity.CENTER);
            mLlRootView.setLayoutParams(layoutParams);

            mVRootView1 = LayoutInflater.from(context).inflate(R.layout.include_img_desc_horizontal, null);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVRootView1.setLayoutParams(layoutParams1);
            mIvIcon1 = (ImageView) mVRootView1.findViewById(R.id.img);
            mTvDesc1 = (TextView) mVRootView1.findViewById(R.id.desc);
            mIvIcon1.setColorFilter(getResources().getColor(R.color.white_60), PorterDuff.Mode.SRC_IN);
            mTvDesc1.setTextColor(getResources().getColor(R.color.white_60));
            mLlRootView.addView(mVRootView1);

            // 右侧布局下有一个marginleft
            mVRootView2 = LayoutInflater.from(context).inflate(R.layout.include_img_desc_horizontal, null);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The second half sits 8 dp to the right of the first.
            layoutParams2.leftMargin = ScreenUtil.dp2px(getApplicationContext(), 8);
            mVRootView2.setLayoutParams(layoutParams2);
            mIvIcon2 = (ImageView) mVRootView2.findViewById(R.id.img);
            mTvDesc2 = (TextView) mVRootView2.findViewById(R.id.desc);
            mIvIcon2.setColorFilter(getResources().getColor(R.color.white_60), PorterDuff.Mode.SRC_IN);
            mTvDesc2.setTextColor(getResources().getColor(R.color.white_60));
            mLlRootView.addView(mVRootView2);
        }

        /**
         * An icon resource of 0 hides that icon; the text is always set.
         */
        public void bindView(TopStatusData data) {
            if(data.mIconRes1 != 0){
                mIvIcon1.setVisibility(View.VISIBLE);
                mIvIcon1.setImageResource(data.mIconRes1);
            }else{
                mIvIcon1.setVisibility(View.GONE);
            }
            mTvDesc1.setText(data.mDesc1);
            if(data.mIconRes2 != 0){
                mIvIcon2.setVisibility(View.VISIBLE);
                mIvIcon2.setImageResource(data.mIconRes2);
            }else{
                mIvIcon2.setVisibility(View.GONE);
            }
            mTvDesc2.setText(data.mDesc2);
            Log.Activity.d(data.toString());
        }
    }

    /**
     * 顶部每一个page对应的数据
     */
    private class TopStatusData {
        @DrawableRes
        public int mIconRes1;
        public String mDesc1;

        @DrawableRes
        public int mIconRes2;
        public String mDesc2;

        public TopStatusData(@DrawableRes int icon1, String desc1, @DrawableRes int icon2,
                             String desc2) {
            mIconRes1 = icon1;
            mDesc1 = desc1;
            mIconRes2 = icon2;
            mDesc2 = desc2;
        }

        private boolean stringEqual(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof TopStatusData) {
                TopStatusData other = (TopStatusData) o;
                if (other.mIconRes1 == mIconRes1 && other.mIconRes2 == mIconRes2
                        && stringEqual(other.mDesc1, mDesc1) && stringEqual(other.mDesc2, mDesc2)) {
                    return true;
                }
            }
            return false;
        }
    }

}
