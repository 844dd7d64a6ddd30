/*
 * Drives the main panel for a multi-sensor slave device: a two-page auto-scrolling banner
 * (weather, clothing, air quality, wind), a rotating ring with center descriptions, an alarm line
 * with inline icons, a pause-alarm button with a countdown, and a paged 2 by 2 grid of sensor
 * tiles. initDatas looks up the slave and its stat object by mHandle. Kit events 1 to 4 and the
 * command handler's refresh call refreshPageUi(true), which reloads both before redrawing, and the
 * no-argument refreshPageUi redraws each section from them. Tiles sit in mMul6StateData by INDEX_*
 * slot; they are built once and afterwards only updated. remainTime is shared by the TimeCounter
 * callback and refreshPauseStatus, and a Handler loop repeats the alarm sound while an alarm
 * stands unpaused.
 */
package com.galmevo.multisensor6.ui;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.data.Mul6StateData;
import com.galmevo.multisensor6.ui.data.TopStateData;
import com.galmevo.multisensor6.view.Mul6GridItemDecoration;
import com.galmevo.multisensor6.view.PagingScrollHelper;
import com.galmevo.multisensor6.view.RingRotateView;
import com.galmevo.multisensor6.view.ZoomOutTransformer;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.HorizontalPageLayoutManager;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.view.viewpager.AutoScrollViewPager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 微智多合一主页
 *
 */
public class McbMul6ControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * 默认的行列数
     */
    private static final int DF_COLUMN_COUNT                = 2;
    /**
     * Rows and columns per grid page, so one page holds 4 tiles. DF_COLUMN_COUNT also sets how
     * many tiles rebuildBottomState takes from each side list per turn.
     */
    private static final int DF_ROW_COUNT                   = 2;

    /**
     * Command key routed through mCmdHandler to sendCmd; its payload is the pause length in
     * seconds, or 0 when the pause button is tapped while the device is already paused.
     */
    private static final int KEY_PAUSE_ALARM                = 1;

    /**
     * 顶部Banner滚动间隔
     */
    private static final int SCROLL_SPACE                   = 2 * 1_000;
    /**
     * 顶部滚动动画时长的缩放比例
     */
    private static final int SCROLL_FACTORY                 = 10;

    /**
     * 顶部ViewPager屏幕外缓存页数
     */
    private static final int PAGER_CACHE                    = 0;

    /* 温度 */
    private static final int INDEX_TEMP                     = 0;
    /* 湿度 */
    private static final int INDEX_HUMI                     = 1;
    /* 亮度 */
    private static final int INDEX_LIGHT                    = 2;
    /* 噪音 */
    private static final int INDEX_NOISE                    = 3;
    /* 甲醛 */
    private static final int INDEX_CH2O                     = 4;
    /* 二氧化碳 */
    private static final int INDEX_CO2                      = 5;
    /* TVOC */
    private static final int INDEX_TOVC                     = 6;
    /* Pm2.5 */
    private static final int INDEX_PM25                     = 7;
    /* 烟雾 */
    private static final int INDEX_SMOKE                    = 8;
    /* 一氧化碳 */
    private static final int INDEX_CO                       = 9;
    /* 天燃气 */
    private static final int INDEX_CH4                      = 10;
    /* 漏水 */
    private static final int INDEX_WATER                    = 11;
    /* 震动 */
    private static final int INDEX_SHOCK                    = 12;
    /* 人体 */
    private static final int INDEX_BODY                     = 13;
    /* 灯光 */
    private static final int INDEX_LED                      = 14;

    /**
     * Length of mMul6StateData, one past the highest INDEX_* slot (14), so every INDEX_* constant
     * is a valid array index.
     */
    private static final int INDEX_MAX                      = 15;

    /**
     * Each group of three thresholds (low, mid, high) is passed with the current reading to
     * getValueLevelDesc, and the text it returns is appended to that tile's description; these
     * three are for the formaldehyde tile.
     */
    private static final float VALUE_LEVEL_CH2O_LOW         = 0.06f;
    private static final float VALUE_LEVEL_CH2O_MID         = 0.15f;
    private static final float VALUE_LEVEL_CH2O_HIGH        = 0.37f;

    /**
     * Carbon dioxide thresholds, compared against getCo2Value().
     */
    private static final float VALUE_LEVEL_CO2_LOW          = 1_000;
    private static final float VALUE_LEVEL_CO2_MID          = 2_000;
    private static final float VALUE_LEVEL_CO2_HIGH         = 3_000;

    /**
     * TVOC thresholds, compared against getTvocValue().
     */
    private static final float VALUE_LEVEL_TVOC_LOW         = 0.6f;
    private static final float VALUE_LEVEL_TVOC_MID         = 1f;
    private static final float VALUE_LEVEL_TVOC_HIGH        = 1.5f;

    /**
     * PM2.5 thresholds, compared against getPm25Value().
     */
    private static final float VALUE_LEVEL_PM25_LOW         = 35;
    private static final float VALUE_LEVEL_PM25_MID         = 75;
    private static final float VALUE_LEVEL_PM25_HIGH        = 150;

    /**
     * Noise thresholds, compared against getNoiseValue().
     */
    private static final float VALUE_LEVEL_NOISE_LOW        = 50;
    private static final float VALUE_LEVEL_NOISE_MID        = 60;
    private static final float VALUE_LEVEL_NOISE_HIGH       = 74;

    /**
     * Serial and handle of the gateway that owns this slave. The serial is 0 when initDatas finds
     * no master. The city lookups and city cache calls are all keyed by these two values, not by
     * the slave.
     */
    private long mMasterSn;
    private int mMasterHandle;

    private ImageView mImgVPause;
    private TextView mTxtCityName;
    private TextView mTxtAlarmStateDesc;
    private TextView mTxtLightLevelDesc;
    private TextView mTxtDrayColdDesc;
    private TextView mTxtPauseTime;
    private LinearLayout mLlIndexContainer;
    private LinearLayout mLlAlarmPauseContainer;
    private LinearLayout mLlCityContainer;
    private AutoScrollViewPager mAsvViewPager;
    private SlashBatteryView mSbvBattery;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mRecyclerAdapter;

    /**
     * Started in initView; refreshAlarmStatus switches its color filter between the normal and the
     * alarm ring color.
     */
    private RingRotateView mRingRotateView;

    private int mColorAlarm;
    private int mColorPauseAlarm;

    private View mViewTopView;
    private View mViewBottomView;

    private McbMul6Slave mMcbMul6Slave;
    private McbMul6Stat mMul6Stat;

    /**
     * Backing list for the banner adapter. It always holds mTopStateData1 and mTopStateData2 in
     * that order, and refreshTopStatus compares those two against freshly built items to decide
     * whether to rebuild the adapter.
     */
    private List<TopStateData> mTopStateDataList;
    private TopStateData mTopStateData1;
    private TopStateData mTopStateData2;

    private TopStatePageAdapter mTopStateAdapter;
    /**
     * Tile cache indexed by INDEX_*. A null slot means the tile has not been built yet;
     * checkStateDataNull tests for that, and a slot, once filled, is reused on every later
     * rebuild.
     */
    private Mul6StateData[] mMul6StateData;

    /**
     * 当前所在页面索引
     */
    private int mPageIndex = 0;
    /**
     * 总页数
     */
    private int mPageCount;
    /**
     * 暂停告警剩余的时间
     */
    private int remainTime = 0;
    /**
     * 是否手动设置过城市
     */
    private boolean mHasSetCity = false;

    /**
     * 暂停告警倒计时
     */
    private TimeCounter mTimeCounter;

    /**
     * True while the sound loop is armed; startAlarmSound returns early when it is set, so
     * repeated alarm refreshes do not queue extra runnables.
     */
    private boolean mIsStartAlarmSound;
    /**
     * Delay in milliseconds before the first alarm sound and between repeats.
     */
    private final int SOUND_PLAY_SPACE = 2_000;
    /**
     * Posts mSoundPlayRunnable; startAlarmSound and stopAlarmSound remove pending posts through it
     * before changing the loop.
     */
    private final Handler mSoundPlayHandler = new Handler();
    /**
     * 告警声音循环播放
     */
    private Runnable mSoundPlayRunnable = new Runnable() {

        @Override
        public void run() {
            // Checks isPageActive on every pass, so the loop ends by itself once the page is no
            // longer active.
            if (mIsStartAlarmSound && isPageActive()) {
                CommSoundHelper.getInstance().playSound(12);
                // Reposts itself, giving one sound every SOUND_PLAY_SPACE ms for as long as the
                // flag stays set.
                mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            }
            else {
                // Clears the flag when the loop ends because the page went inactive, so a later
                // startAlarmSound is not blocked by the early return.
                mIsStartAlarmSound = false;
            }
        }
    };

    /**
     * 指令管理
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        // Every queued command key arrives here and is executed by sendCmd with the value given to
        // onHappened.
        @Override
        public void doAction(int key, boolean isResend, Object obj) {
            sendCmd(key, obj);
        }

        // Refresh requested by the command handler; forcing it reloads the slave and stat through
        // initDatas first.
        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * 底部双排状态，Item点击事件
     */
    private IItemClickListener<BaseHolderData> mBottomItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData dataHolder) {
            // Only tiles whose extraObj holds an Integer react to taps. That integer is the type
            // id handed to the curve page, for example 1 for temperature or 7 for PM2.5 as passed
            // to buildClickListener.
            if (dataHolder.extraObj instanceof Integer) {
                int typeId = (Integer) dataHolder.extraObj;
                // The curve page receives the slave handle mHandle, not the master handle.
                McbMul6CurveFragment.showThisPage(McbMul6ControlFragment.this, mHandle, typeId);
            }
        }
    };

    public McbMul6ControlFragment() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul6_fragment_control);
    }

    @Override
    protected boolean initDatas() {
        // The device is looked up again on each call, so a forced refresh picks up a replaced
        // device object for the same handle.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbMul6Slave) {
            mMcbMul6Slave = (McbMul6Slave) dev;
            mMasterHandle = mMcbMul6Slave.getMasterHandle();
            McbGwDev master = mMcbMul6Slave.getMaster();
            // A missing master leaves the serial at 0; city lookups then run with that serial.
            mMasterSn = master != null ? master.getSn() : 0;
            mMul6Stat = mMcbMul6Slave.getMul6Stat();
        }
        // Returns false unless both the slave and its stat were found; refreshPageUi(true) uses
        // this to skip the redraw.
        return mMcbMul6Slave != null && mMul6Stat != null;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);

        // Passes 10 * 1_000 = 10 000 ms as the command handler's delay setting.
        mCmdHandler.setCmdDelayMs(10 * 1_000);
        mColorAlarm = ThemeManager.getColor(R.color.mul6_panel_alarm_color);
        mColorPauseAlarm = ThemeManager.getColor(R.color.mul6_panel_alarm_pause_color);
        // Sized to INDEX_MAX with all slots null, so the first rebuildBottomState builds every
        // tile it lists.
        mMul6StateData = new Mul6StateData[INDEX_MAX];
        mTopStateDataList = new ArrayList<>();
        mTimeCounter = new TimeCounter();
        // Called by the TimeCounter on each tick; it counts remainTime down and ends the pause
        // display when the count runs out.
        mTimeCounter.setTimeCallBack(new TimeCounter.ITimeCallBack() {
            @Override
            public void timeCallBack(int timerNum) {
                // Only positive values are decremented, so the count never goes below zero here.
                if (remainTime > 0) {
                    remainTime--;
                }
                // Ends the countdown on zero and also on any value still at or above 3600 (60 *
                // 60) after the decrement. Example: a 60-minute pause starting at 3600 becomes
                // 3599 on the first tick and keeps running.
                if (remainTime <= 0 || remainTime >= 60 * 60) {
                    stopCountDown();
                    refreshPauseStatus(0);
                    remainTime = 0;
                }
                // Runs on every tick. After the reset above, remainTime is 0, so the pause time
                // text is hidden.
                refreshPauseTime(remainTime);
            }
        });
    }

    @Override
    protected void initView() {
        // Top padding leaves room for the title bar; bottom padding is the tab bar height only
        // when the page's own title is hidden, and 0 otherwise.
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        mAsvViewPager = (AutoScrollViewPager) findViewById(R.id.asv_mul6_title_status_view_pager);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_mul6_title_status_battery);
        mLlCityContainer = (LinearLayout) findViewById(R.id.ll_mul6_title_city_container);
        mTxtCityName = (TextView) findViewById(R.id.txt_mul6_title_city_name);

        mViewTopView = findViewById(R.id.view_mul6_circle_top_empty_view);
        mRingRotateView = (RingRotateView) findViewById(R.id.rrv_mul6_ring_rotate);
        mTxtDrayColdDesc = (TextView) findViewById(R.id.txt_mul6_center_desc1);
        mTxtLightLevelDesc = (TextView) findViewById(R.id.txt_mul6_center_desc2);
        mTxtPauseTime = (TextView) findViewById(R.id.txt_mul6_center_desc3);
        mTxtAlarmStateDesc = (TextView) findViewById(R.id.txt_mul6_alarm_status_desc);
        mLlAlarmPauseContainer = (LinearLayout) findViewById(R.id.pll_mul6_pause_alarm_container);
        mImgVPause = (ImageView) findViewById(R.id.imgv_mul6_pause_alarm);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_mul6_status_recycler);
        mLlIndexContainer = (LinearLayout) findViewById(R.id.ll_mul6_status_index);
        mViewBottomView = findViewById(R.id.rf_6in1_panel_bottom_empty_view);

        initTopState();
        initBottomState();
        // The ring rotates from the start and is never stopped by this class.
        mRingRotateView.startRotate();

        // Only these two views get click handling, and baseViewOnClickListerCallBack checks
        // against them by identity.
        setOnClickListener(mLlCityContainer, mImgVPause);
        // 中文环境下查询或设置城市
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            // Asks the master for its city; the answer returns as kit event 10 and is handled in
            // onKitEventReceived.
            BsLogicUtils.CityManager.queryCityInDev(mMasterHandle);
            refreshCurrCity();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbMul6Slave.getMasterHandle(), 0, 99);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view == mLlCityContainer) {
            // 设置城市
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // Requires admin permission before the city picker opens; without it the tap does
            // nothing.
            showCityPickerDialog();
        }
        else if (view == mImgVPause) {
            // The click sound plays before the permission check, so it is heard even when the
            // action is refused.
            CommSoundHelper.getInstance().playSound(7);
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // The current pause state decides the action: when paused, the tap sends 0 to end the
            // pause; otherwise it asks for a pause length first.
            boolean isPause = mMcbMul6Slave.isAlarmPause();
            if (isPause) {
                // A 0 payload reaches sendCmd and is passed to ctrlPauseAlarm unchanged.
                mCmdHandler.onHappened(KEY_PAUSE_ALARM, 0);
            }
            else {
                showPauseTimeDialog();
            }
        }
    }

    /**
     * Events 1 to 4 trigger a full forced redraw, 10 carries the reply to a city query or set with
     * param 0 meaning success, and 11 starts a new city query.
     */
    @Override
    public void onKitEventReceived(int evt, int hd, int param) {
        UiUtils.Dev.logKitEvent(this, evt, hd, param);
        switch (evt) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
            case 10:
                // 设置城市的回复
                if (param != 0) {
                    // 设置城市失败，如果是忽略城市即不弹窗。否则，提供个弹窗
                    if (!BsLogicUtils.CityManager.isIgnoreCity(mMasterSn)) {
                        showCityPickerDialog();
                    }
                    // The failure path drops both the handle-keyed cache and the serial-keyed
                    // local city before refreshCurrCity, so the label falls back to the
                    // choose-city prompt.
                    BsLogicUtils.CityManager.clearCache(mMasterHandle);
                    BsLogicUtils.CityManager.removeLocalCity(mMasterSn);
                    refreshCurrCity();
                    // mHasSetCity is set only when the user confirmed the picker on this page, so
                    // a failure after a background query shows no alert. It is cleared here so the
                    // alert is shown once.
                    if (mHasSetCity) {
                        mHasSetCity = false;
                        showAlert(getString(R.string.mul6_set_city_fail));
                    }
                }
                else {
                    // 设置城市成功，刷新生活指数
                    if (BsLogicUtils.CityManager.obtainCityInDev(mMasterHandle, mMasterSn)) {
                        // Only a city that obtainCityInDev reports as obtained updates the label
                        // and banner and asks the slave for new weather.
                        refreshCurrCity();
                        refreshTopStatus();
                        mMcbMul6Slave.updateWeather();
                    }
                }
                break;
            case 11:
                // 更新厂商城市
                BsLogicUtils.CityManager.queryCityInDev(mMasterHandle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Drops all registrations for this handler, covering both handles registered on resume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the countdown also sets remainTime to 0; the next refreshPauseStatus recomputes
        // it from the stat.
        stopCountDown();
        // Releases the command handler, so queued pause commands do not run after the page stops.
        mCmdHandler.releaseAll();
    }

    /**
     * 设置要展示的顶部状态
     */
    private void initTopState() {
        // Fills the banner with placeholder items (20 degrees, cloudy, good air, breeze) so it has
        // content before the first refreshTopStatus replaces them with device data.
        mTopStateDataList.clear();
        mTopStateData1 = new TopStateData();
        mTopStateData1.buildItem1(R.drawable.mul6_weather_cloudy, "20" + UiUtils.TempHum.getTempUnit());
        mTopStateData1.buildItem2(R.drawable.mul6_cloth_short_sleeve, "");
        mTopStateDataList.add(mTopStateData1);

        mTopStateData2 = new TopStateData();
        mTopStateData2.buildItem1(R.drawable.mul6_air_quality, ThemeManager.getString(R.string.mul6_air_good));
        mTopStateData2.buildItem2(R.drawable.mul6_wind_breeze, ThemeManager.getString(R.string.mul6_wind_breeze));
        mTopStateDataList.add(mTopStateData2);

        // Keeps the adapter reference; refreshTopStatus replaces it only when an item changed.
        mTopStateAdapter = new TopStatePageAdapter(mTopStateDataList);
        mAsvViewPager.setAdapter(mTopStateAdapter);
        // PAGER_CACHE, SCROLL_FACTORY and SCROLL_SPACE configure the pager: 0 offscreen pages,
        // animation duration scaled by 10, and 2000 ms between auto-scrolls.
        mAsvViewPager.setOffscreenPageLimit(PAGER_CACHE);
        mAsvViewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAsvViewPager.setInterval(SCROLL_SPACE);
        mAsvViewPager.setSlideBorderMode(1);
        mAsvViewPager.setCycle(true);
        mAsvViewPager.setPageTransformer(true, new ZoomOutTransformer());
        // 关闭手动滚动
        mAsvViewPager.setTouchEnable(false);
        // Touch is disabled above, so the banner only moves through auto-scroll, cycling from the
        // last page back to the first.
        mAsvViewPager.startAutoScroll();
    }

    /**
     * 设置要展示的底部双排状态
     */
    private void initBottomState() {
        // 布局
        List<Mul6StateData> list = new ArrayList<>();
        // Builds the tiles and fills list in display order; the same helper is reused by
        // refreshBottomStatus when support flags change.
        rebuildBottomState(list);

        // The adapter gets the initial list; refreshBottomStatus later replaces the whole list
        // instead of patching single items.
        mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerAdapter.updateAndNotifyData(list);
        // 2 rows by 2 columns per horizontal page; the item decoration and PagingScrollHelper
        // below work with the same page size.
        mRecyclerView.setLayoutManager(new HorizontalPageLayoutManager(DF_ROW_COUNT, DF_COLUMN_COUNT));
        // Passing null removes the item animator, so data changes redraw without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Reports the index of the page the grid scrolled to, which updates mPageIndex and moves
        // the selected indicator dot.
        PagingScrollHelper scrollHelper = new PagingScrollHelper(mRecyclerView);
        scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                mPageIndex = index;
                refreshIndex(mPageIndex);
            }
        });
        mRecyclerView.addItemDecoration(new Mul6GridItemDecoration(getContext(), DF_ROW_COUNT, DF_COLUMN_COUNT));

        // 指示点
        mPageCount = (int) Math.ceil(list.size() / (float) (DF_ROW_COUNT * DF_COLUMN_COUNT));

        // Pages are counted with a float division before rounding up. Example: 7 tiles give ceil(7
        // / 4.0) = 2 pages, while integer division would give 1.
        refreshIndex(mPageIndex);
    }

    /**
     * Builds tiles into two side lists and merges them into list. The left side holds temperature,
     * humidity, light and each supported measured value; the right side holds the gas safety
     * states (when type 5 is supported), water, shock, body sensor and light mode. Existing tiles
     * are reused, so values set earlier survive a rebuild.
     */
    private void rebuildBottomState(List<Mul6StateData> list) {

        // LinkedList is used because the merge below removes from the head with remove().
        LinkedList<Mul6StateData> listLeft = new LinkedList<>();
        LinkedList<Mul6StateData> listRight = new LinkedList<>();

        // 温度条
        if (checkStateDataNull(INDEX_TEMP)) {
            mMul6StateData[INDEX_TEMP] = new Mul6StateData();
            mMul6StateData[INDEX_TEMP].
                    buildIcon(R.drawable.mul6_status_temp, ThemeManager.getString(R.string.mul6_home_temp), "",
                            UiUtils.TempHum.getTempUnit());
            mMul6StateData[INDEX_TEMP].buildClickListener(1, mBottomItemClickListener);
        }
        // Temperature, humidity and light are always added, so listLeft is never empty when the
        // merge starts.
        listLeft.add(mMul6StateData[INDEX_TEMP]);

        // 湿度
        if (checkStateDataNull(INDEX_HUMI)) {
            mMul6StateData[INDEX_HUMI] = new Mul6StateData();
            mMul6StateData[INDEX_HUMI].
                    buildIcon(R.drawable.mul6_status_humidity, ThemeManager.getString(R.string.mul6_home_humi), "",
                            UiUtils.TempHum.getHumUnit());
            mMul6StateData[INDEX_HUMI].buildClickListener(2, mBottomItemClickListener);
        }
        listLeft.add(mMul6StateData[INDEX_HUMI]);

        if (checkStateDataNull(INDEX_LIGHT)) {
            mMul6StateData[INDEX_LIGHT] = new Mul6StateData();
            mMul6StateData[INDEX_LIGHT].
                    buildIcon(R.drawable.mul6_status_light, ThemeManager.getString(R.string.mul6_home_light), "",
                            "lx");
        }
        listLeft.add(mMul6StateData[INDEX_LIGHT]);

        // 噪音
        if (mMcbMul6Slave.isTypeSupport(4)) {
            // Each optional tile is built only when its support flag is set. A slot filled earlier
            // stays in the cache but is left out of the list when the flag is no longer set.
            if (checkStateDataNull(INDEX_NOISE)) {
                mMul6StateData[INDEX_NOISE] = new Mul6StateData();
                mMul6StateData[INDEX_NOISE].
                        buildIcon(R.drawable.mul6_status_noise, ThemeManager.getString(R.string.mul6_home_noise), "",
                                "dB");
                mMul6StateData[INDEX_NOISE].buildClickListener(3, mBottomItemClickListener);
            }
            listLeft.add(mMul6StateData[INDEX_NOISE]);
        }

        // 甲醛
        if (mMcbMul6Slave.isTypeSupport(2)) {
            if (checkStateDataNull(INDEX_CH2O)) {
                mMul6StateData[INDEX_CH2O] = new Mul6StateData();
                mMul6StateData[INDEX_CH2O].
                        buildIcon(R.drawable.mul6_status_ch2o, ThemeManager.getString(R.string.mul6_home_ch2o), "",
                                "mg/m\u00B3");
                mMul6StateData[INDEX_CH2O].buildClickListener(4, mBottomItemClickListener);
            }
            listLeft.add(mMul6StateData[INDEX_CH2O]);
        }

        // co2
        if (mMcbMul6Slave.isTypeSupport(3)) {
            if (checkStateDataNull(INDEX_CO2)) {
                mMul6StateData[INDEX_CO2] = new Mul6StateData();
                mMul6StateData[INDEX_CO2].
                        buildIcon(R.drawable.mul6_status_co2, ThemeManager.getString(R.string.mul6_home_co2), "",
                                "ppm");
                mMul6StateData[INDEX_CO2].buildClickListener(5, mBottomItemClickListener);
            }
            listLeft.add(mMul6StateData[INDEX_CO2]);
        }

        // tvoc
        if (mMcbMul6Slave.isTypeSupport(1)) {
            if (checkStateDataNull(INDEX_TOVC)) {
                mMul6StateData[INDEX_TOVC] = new Mul6StateData();
                mMul6StateData[INDEX_TOVC].
                        buildIcon(R.drawable.mul6_status_tvoc, ThemeManager.getString(R.string.mul6_home_tvoc), "",
                                "mg/m\u00B3");
                mMul6StateData[INDEX_TOVC].buildClickListener(6, mBottomItemClickListener);
            }
            listLeft.add(mMul6StateData[INDEX_TOVC]);
        }

        // pm25
        if (mMcbMul6Slave.isTypeSupport(0)) {
            if (checkStateDataNull(INDEX_PM25)) {
                mMul6StateData[INDEX_PM25] = new Mul6StateData();
                mMul6StateData[INDEX_PM25].
                        buildIcon(R.drawable.mul6_status_pm25, ThemeManager.getString(R.string.mul6_home_pm25), "",
                                "ug/m\u00B3");
                mMul6StateData[INDEX_PM25].buildClickListener(7, mBottomItemClickListener);
            }
            listLeft.add(mMul6StateData[INDEX_PM25]);
        }

        // 烟雾、一氧化碳、天燃气
        if (mMcbMul6Slave.isTypeSupport(5)) {
            // 烟雾
            if (checkStateDataNull(INDEX_SMOKE)) {
                // Smoke, CO and methane appear together, all three under the single support flag
                // 5.
                mMul6StateData[INDEX_SMOKE] = new Mul6StateData();
                mMul6StateData[INDEX_SMOKE].
                        buildIcon(R.drawable.mul6_status_smoke, ThemeManager.getString(R.string.mul6_home_smoke), "",
                                "");
            }
            listRight.add(mMul6StateData[INDEX_SMOKE]);
            // 一氧化碳
            if (checkStateDataNull(INDEX_CO)) {
                mMul6StateData[INDEX_CO] = new Mul6StateData();
                mMul6StateData[INDEX_CO].
                        buildIcon(R.drawable.mul6_status_co, ThemeManager.getString(R.string.mul6_home_co), "",
                                "");
            }
            listRight.add(mMul6StateData[INDEX_CO]);
            // 天燃气
            if (checkStateDataNull(INDEX_CH4)) {
                mMul6StateData[INDEX_CH4] = new Mul6StateData();
                mMul6StateData[INDEX_CH4].
                        buildIcon(R.drawable.mul6_status_ch4, ThemeManager.getString(R.string.mul6_home_ch4), "",
                                "");
            }
            listRight.add(mMul6StateData[INDEX_CH4]);
        }

        // 漏水
        if (checkStateDataNull(INDEX_WATER)) {
            // Water, shock, body sensor and light tiles are added unconditionally.
            mMul6StateData[INDEX_WATER] = new Mul6StateData();
            mMul6StateData[INDEX_WATER].
                    buildIcon(R.drawable.mul6_status_water, ThemeManager.getString(R.string.mul6_water_detect), "",
                            "");
        }
        listRight.add(mMul6StateData[INDEX_WATER]);

        // 震动
        if (checkStateDataNull(INDEX_SHOCK)) {
            mMul6StateData[INDEX_SHOCK] = new Mul6StateData();
            mMul6StateData[INDEX_SHOCK].
                    buildIcon(R.drawable.mul6_status_shock, ThemeManager.getString(R.string.mul6_shock_detect), "",
                            "");
        }
        listRight.add(mMul6StateData[INDEX_SHOCK]);

        // 人体
        if (checkStateDataNull(INDEX_BODY)) {
            mMul6StateData[INDEX_BODY] = new Mul6StateData();
            mMul6StateData[INDEX_BODY].
                    buildIcon(R.drawable.mul6_status_body_sensor, ThemeManager.getString(R.string.mul6_body_sensor), "",
                            "");
        }
        listRight.add(mMul6StateData[INDEX_BODY]);

        // 灯光
        if (checkStateDataNull(INDEX_LED)) {
            mMul6StateData[INDEX_LED] = new Mul6StateData();
            mMul6StateData[INDEX_LED].
                    buildIcon(R.drawable.mul6_status_led, ThemeManager.getString(R.string.mul6_light), "",
                            "");
        }
        listRight.add(mMul6StateData[INDEX_LED]);

        // 组装
        while (!listLeft.isEmpty()) {
            // Each turn takes two tiles from the left when at least two remain, else one, then the
            // same from the right. Example: left [T, H, L], right [W, S, B, LED] gives T, H, W, S
            // on the first turn and L, B, LED on the second.
            if (listLeft.size() >= DF_COLUMN_COUNT) {
                list.add(listLeft.remove());
            }
            list.add(listLeft.remove());

            if (listRight.size() >= DF_COLUMN_COUNT) {
                list.add(listRight.remove());
            }
            else if (listRight.size() <= 0) {
                // When the right side is used up, only left tiles are taken from then on.
                continue;
            }
            list.add(listRight.remove());
        }
        // Any right tiles left over after the left side ran out go at the end, in order.
        list.addAll(listRight);
    }

    /**
     * True only for an in-range slot that is still null. Refresh code uses the negation to mean
     * that the tile exists, and every shown call passes an INDEX_* constant, which is always in
     * range.
     */
    private boolean checkStateDataNull(int index) {
        return mMul6StateData != null
                && index >= 0
                && index < mMul6StateData.length
                && mMul6StateData[index] == null;
    }

    /**
     * @return 能力发生改变则需要刷新布局
     */
    private boolean checkSupportFlagChanged() {
        // 刷新布局
        {
            // Returns true only when a supported type has no tile yet. Slots are never cleared, so
            // a type that loses support does not trigger a rebuild here.
            if (mMcbMul6Slave.isTypeSupport(4) && checkStateDataNull(INDEX_NOISE)) {
                return true;
            }
            if (mMcbMul6Slave.isTypeSupport(2) && checkStateDataNull(INDEX_CH2O)) {
                return true;
            }
            if (mMcbMul6Slave.isTypeSupport(3) && checkStateDataNull(INDEX_CO2)) {
                return true;
            }
            if (mMcbMul6Slave.isTypeSupport(1) && checkStateDataNull(INDEX_TOVC)) {
                return true;
            }
            if (mMcbMul6Slave.isTypeSupport(0) && checkStateDataNull(INDEX_PM25)) {
                return true;
            }
            if (mMcbMul6Slave.isTypeSupport(5)) {
                if (checkStateDataNull(INDEX_SMOKE)
                        || checkStateDataNull(INDEX_CO)
                        || checkStateDataNull(INDEX_CH4)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新告警或安全状态
     *
     * @param index 索引
     * @param iconColor 图标颜色
     * @param flag 报警标记
     */
    private void refreshAlarmSafeStatus(int index, int iconColor, boolean flag) {
        // Updates only an existing tile: the icon takes the given color and the value text becomes
        // the alarm string when flag is true, otherwise the safe string.
        if (!checkStateDataNull(index)) {
            mMul6StateData[index].colorIcon = iconColor;
            mMul6StateData[index].refreshValue(
                    flag
                            ? ThemeManager.getString(R.string.mul6_state_alarm)
                            : ThemeManager.getString(R.string.mul6_state_safe));
        }
    }

    /**
     * In alarm, hides the two spacer views, switches the background and ring color, and writes an
     * alarm line where short tokens mark spots for icons. Otherwise it hides the line and restores
     * the normal look.
     */
    private void refreshAlarmStatus() {
        if (mMcbMul6Slave.isAlarm()) {
            mViewBottomView.setVisibility(View.GONE);
            mViewTopView.setVisibility(View.GONE);
            setBackgroundImage(R.drawable.mul6_shape_alarm_bg);
            mRingRotateView.setColorFilter(ThemeManager.getColor(R.color.mul6_panel_ring_icon_color_alarm));
            StringBuilder alarmStr = new StringBuilder();
            // The icon spans are sized from the alarm text size so they sit inline with the words.
            int descTextHeight = (int) mTxtAlarmStateDesc.getTextSize();
            VerticalImageSpan shock_is = null,
                    water_is = null,
                    noise_is = null,
                    harm_gas_is = null,
                    danger_gas_is = null;

            // 震动
            if (mMcbMul6Slave.isShockAlarm()) {
                // Each section writes a token ("vIc", "wIc", "nIc", "hIc", "dIc"), a space and its
                // text. The tokens are replaced with their image spans at the end, and a span
                // stays null when its alarm is absent.
                shock_is = UiUtils.View.buildImageSpan(descTextHeight, R.drawable.mul6_status_shock, mColorAlarm);
                alarmStr.append("vIc").append(" ").append(getString(R.string.mul6_alarm_shock));
            }

            // 漏水
            if (mMcbMul6Slave.isWaterAlarm()) {
                water_is = UiUtils.View.buildImageSpan(descTextHeight, R.drawable.mul6_status_water, mColorAlarm);
                // Sections after the first are separated by two spaces.
                if (!TextUtils.isEmpty(alarmStr)) {
                    alarmStr.append(" ").append(" ");
                }
                alarmStr.append("wIc").append(" ").append(getString(R.string.mul6_alarm_water));
            }

            // 噪音
            if (mMcbMul6Slave.isNoiseAlarm()) {
                noise_is = UiUtils.View.buildImageSpan(descTextHeight, R.drawable.mul6_status_noise, mColorAlarm);
                if (!TextUtils.isEmpty(alarmStr)) {
                    alarmStr.append(" ").append(" ");
                }
                alarmStr.append("nIc").append(" ").append(getString(R.string.mul6_alarm_noise));
            }

            // 有害气体:co2 甲醛 tvoc pm2.5
            if (mMcbMul6Slave.isCh2oAlarm() || mMcbMul6Slave.isCo2Alarm()
                    || mMcbMul6Slave.isTvocAlarm() || mMcbMul6Slave.isPm25Alarm()) {
                // One harmful-gas section lists every active item among formaldehyde, CO2, TVOC
                // and PM2.5, joined by a separator character, followed by the detected-over text.
                harm_gas_is = UiUtils.View.buildImageSpan(descTextHeight, R.drawable.mul6_alarm_harmful_gas, mColorAlarm);
                if (!TextUtils.isEmpty(alarmStr)) {
                    alarmStr.append(" ").append(" ");
                }

                StringBuilder typeStr = new StringBuilder();
                if (mMcbMul6Slave.isCh2oAlarm()) {
                    typeStr.append(getString(R.string.mul6_slave_ch2o));
                }
                if (mMcbMul6Slave.isCo2Alarm()) {
                    if (!typeStr.toString().isEmpty()) {
                        typeStr.append("\u3001");
                    }
                    typeStr.append(getString(R.string.mul6_slave_co2));
                }
                if (mMcbMul6Slave.isTvocAlarm()) {
                    if (!typeStr.toString().isEmpty()) {
                        typeStr.append("\u3001");
                    }
                    typeStr.append(getString(R.string.mul6_slave_tvoc));
                }
                if (mMcbMul6Slave.isPm25Alarm()) {
                    if (!typeStr.toString().isEmpty()) {
                        typeStr.append("\u3001");
                    }
                    typeStr.append(getString(R.string.mul6_slave_pm25));
                }
                // Outside Chinese a space goes before the detected-over text; in Chinese the text
                // follows directly.
                if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    typeStr.append(" ");
                }
                typeStr.append(getString(R.string.mul6_detected_over));

                // Only the text after the last inserted line break counts toward the width.
                // substring keeps the break itself, which measureText counts as part of the
                // string.
                int mulLineIndex = alarmStr.toString().indexOf("\n");
                String mulLineStr = alarmStr.toString();
                if (mulLineIndex >= 0) {
                    mulLineStr = alarmStr.toString().substring(mulLineIndex);
                }
                mulLineStr += "hIc" + " " + typeStr.toString();
                // When the current line plus this section would be wider than the screen, a line
                // break goes in before the section, after the two separator spaces.
                if (checkOverSingleLine(mulLineStr)) {
                    alarmStr.append("\n");
                }
                alarmStr.append("hIc").append(" ").append(typeStr.toString());
            }

            // 有毒气体:烟雾 一氧化碳 天燃气
            if (mMcbMul6Slave.isSmokeAlarm() || mMcbMul6Slave.isGasAlarm() || mMcbMul6Slave.isCoAlarm()) {
                // The dangerous-gas section works the same way for smoke, natural gas and CO, but
                // puts the names into a format string instead of appending fixed text.
                danger_gas_is = UiUtils.View.buildImageSpan(descTextHeight, R.drawable.mul6_alarm_dangerous_gas, mColorAlarm);
                if (!TextUtils.isEmpty(alarmStr)) {
                    alarmStr.append(" ").append(" ");
                }

                StringBuilder typeStr = new StringBuilder();
                if (mMcbMul6Slave.isSmokeAlarm()) {
                    typeStr.append(getString(R.string.mul6_slave_smoke));
                }
                if (mMcbMul6Slave.isGasAlarm()) {
                    if (!typeStr.toString().isEmpty()) {
                        typeStr.append("\u3001");
                    }
                    typeStr.append(getString(R.string.mul6_slave_gas));
                }
                if (mMcbMul6Slave.isCoAlarm()) {
                    if (!typeStr.toString().isEmpty()) {
                        typeStr.append("\u3001");
                    }
                    typeStr.append(getString(R.string.mul6_slave_co));
                }

                // Here the language space goes before the formatted text, so it sits right after
                // the token's own space.
                String result = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)
                        ? ""
                        : " ";
                result += SysUtils.Text.format(
                        ThemeManager.getString(R.string.mul6_detected_alarm_format), typeStr.toString());
                int mulLineIndex = alarmStr.toString().indexOf("\n");
                String mulLineStr = alarmStr.toString();
                if (mulLineIndex >= 0) {
                    mulLineStr = alarmStr.toString().substring(mulLineIndex);
                }
                mulLineStr += "dIc" + " " + result;
                if (checkOverSingleLine(mulLineStr)) {
                    alarmStr.append("\n");
                }
                alarmStr.append("dIc").append(" ").append(result);
            }

            // All five tokens are handed to checkSetSpan together with their spans; tokens of
            // absent alarms are not in the text and have null spans.
            String str = alarmStr.toString();
            SpannableString spanStr = new SpannableString(str);
            UiUtils.View.checkSetSpan(spanStr, shock_is, "vIc");
            UiUtils.View.checkSetSpan(spanStr, water_is, "wIc");
            UiUtils.View.checkSetSpan(spanStr, noise_is, "nIc");
            UiUtils.View.checkSetSpan(spanStr, danger_gas_is, "dIc");
            UiUtils.View.checkSetSpan(spanStr, harm_gas_is, "hIc");

            mTxtAlarmStateDesc.setText(spanStr);
            mTxtAlarmStateDesc.setVisibility(View.VISIBLE);
        }
        else {
            mTxtAlarmStateDesc.setVisibility(View.GONE);
            mViewBottomView.setVisibility(View.VISIBLE);
            mViewTopView.setVisibility(View.VISIBLE);
            setBackgroundImage(R.drawable.mul6_shape_panel_bg);
            mRingRotateView.setColorFilter(ThemeManager.getColor(R.color.mul6_panel_ring_icon_color));
        }
    }

    /**
     * 判断是否超过单行的长度，如果超过则说明需要换行
     * @param str 要显示的字符串
     * @return 是否超过单行的长度
     */
    private boolean checkOverSingleLine(String str) {
        // Compares the pixel width of the text, measured with the alarm view's paint, to the full
        // screen width; view padding is not subtracted.
        return (int) mTxtAlarmStateDesc.getPaint().measureText(str) > SysUtils.Screen.getScreenWidth();
    }

    /**
     * Rebuilds the grid first if a newly supported type lacks a tile, then writes values and
     * colors into the existing tiles. All tiles share one icon color, which switches to the alarm
     * color while the device is in alarm.
     */
    private void refreshBottomStatus() {
        // 是否支持能力发生改变，则刷新布局
        if (checkSupportFlagChanged()) {
            // The rebuild replaces the adapter list and page count but keeps mPageIndex, so the
            // indicator keeps the current page.
            List<Mul6StateData> list = new ArrayList<>();
            rebuildBottomState(list);
            mRecyclerAdapter.updateAndNotifyData(list);

            // 指示点
            mPageCount = (int) Math.ceil(list.size() / (float) (DF_ROW_COUNT * DF_COLUMN_COUNT));

            // When the new count differs from the number of dots, refreshIndex recreates the dots
            // with the current page selected.
            refreshIndex(mPageIndex);
        }

        int iconColor = ThemeManager.getColor(R.color.mul6_panel_status_icon_color);
        if (mMcbMul6Slave.isAlarm()) {
            iconColor = ThemeManager.getColor(R.color.mul6_panel_status_icon_color_alarm);
        }

        // 温度
        if (!checkStateDataNull(INDEX_TEMP)) {
            mMul6StateData[INDEX_TEMP].colorIcon = iconColor;
            mMul6StateData[INDEX_TEMP].refreshValue(
                    String.valueOf(UiUtils.TempHum.getDisplayTemp(mMul6Stat.getTemp())));
        }

        // 湿度
        if (!checkStateDataNull(INDEX_HUMI)) {
            mMul6StateData[INDEX_HUMI].colorIcon = iconColor;
            mMul6StateData[INDEX_HUMI].refreshValue(String.valueOf(mMul6Stat.getHumi()));
        }

        // 光照
        if (!checkStateDataNull(INDEX_LIGHT)) {
            mMul6StateData[INDEX_LIGHT].colorIcon = iconColor;
            // The light tile's description gets the stat's light level appended to its name, and
            // its value is the raw light reading.
            mMul6StateData[INDEX_LIGHT].desc = ThemeManager.getString(R.string.mul6_home_light) + " " + mMul6Stat.getLightLevel();
            mMul6StateData[INDEX_LIGHT].refreshValue(String.valueOf(mMul6Stat.getLightValue()));
        }

        // 噪音
        if (!checkStateDataNull(INDEX_NOISE)) {
            mMul6StateData[INDEX_NOISE].colorIcon = iconColor;
            // The description is the tile name, a space and the level text that getValueLevelDesc
            // returns for the 50/60/74 thresholds and the current noise value.
            mMul6StateData[INDEX_NOISE].desc = ThemeManager.getString(R.string.mul6_home_noise) + " "
                    + mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_NOISE_LOW, VALUE_LEVEL_NOISE_MID,
                            VALUE_LEVEL_NOISE_HIGH, mMul6Stat.getNoiseValue());
            mMul6StateData[INDEX_NOISE].refreshValue(String.valueOf(mMul6Stat.getNoiseValue()));
        }

        // 人体感应
        if (!checkStateDataNull(INDEX_BODY)) {
            // When body sensing is enabled, the tile uses the shared icon color and the defence
            // string. When it is disabled, icon, description and value all take one dimmer color
            // with the offence string.
            if (mMcbMul6Slave.isBodySensorEnable()) {
                mMul6StateData[INDEX_BODY].colorIcon = iconColor;
                mMul6StateData[INDEX_BODY].colorDesc = 0x99ffffff;
                mMul6StateData[INDEX_BODY].colorValue = 0xffffffff;
                mMul6StateData[INDEX_BODY].refreshValue(ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
            }
            else {
                mMul6StateData[INDEX_BODY].colorIcon = 0x66ffffff;
                mMul6StateData[INDEX_BODY].colorDesc = 0x66ffffff;
                mMul6StateData[INDEX_BODY].colorValue = 0x66ffffff;
                mMul6StateData[INDEX_BODY].refreshValue(ThemeManager.getString(R.string.bsvw_swipe_menu_offence));
            }
        }

        // 烟雾
        refreshAlarmSafeStatus(INDEX_SMOKE, iconColor, mMcbMul6Slave.isSmokeAlarm());

        // 一氧化碳
        refreshAlarmSafeStatus(INDEX_CO, iconColor, mMcbMul6Slave.isCoAlarm());

        // 天燃气
        refreshAlarmSafeStatus(INDEX_CH4, iconColor, mMcbMul6Slave.isGasAlarm());

        // 漏水
        refreshAlarmSafeStatus(INDEX_WATER, iconColor, mMcbMul6Slave.isWaterAlarm());

        // 震动
        refreshAlarmSafeStatus(INDEX_SHOCK, iconColor, mMcbMul6Slave.isShockAlarm());

        // 灯光
        if (!checkStateDataNull(INDEX_LED)) {
            // The light tile shows the text chosen by getLedModeDesc.
            mMul6StateData[INDEX_LED].colorIcon = iconColor;
            mMul6StateData[INDEX_LED].refreshValue(getLedModeDesc());
        }

        // 甲醛
        if (!checkStateDataNull(INDEX_CH2O)) {
            mMul6StateData[INDEX_CH2O].colorIcon = iconColor;
            mMul6StateData[INDEX_CH2O].desc = ThemeManager.getString(R.string.mul6_home_ch2o) + " "
                    + mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_CH2O_LOW, VALUE_LEVEL_CH2O_MID,
                            VALUE_LEVEL_CH2O_HIGH, mMul6Stat.getCh2oValue());
            // Formaldehyde and TVOC are shown with the "0.00" pattern (two decimals); CO2, PM2.5,
            // noise and humidity are shown with String.valueOf.
            mMul6StateData[INDEX_CH2O].refreshValue(
                    SysUtils.Format.formatFloat("0.00", mMul6Stat.getCh2oValue()));
        }

        // 二氧化碳
        if (!checkStateDataNull(INDEX_CO2)) {
            mMul6StateData[INDEX_CO2].colorIcon = iconColor;
            mMul6StateData[INDEX_CO2].desc = ThemeManager.getString(R.string.mul6_home_co2) + " "
                    + mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_CO2_LOW, VALUE_LEVEL_CO2_MID,
                            VALUE_LEVEL_CO2_HIGH, mMul6Stat.getCo2Value());
            mMul6StateData[INDEX_CO2].refreshValue(String.valueOf(mMul6Stat.getCo2Value()));
        }

        // tvoc
        if (!checkStateDataNull(INDEX_TOVC)) {
            mMul6StateData[INDEX_TOVC].colorIcon = iconColor;
            mMul6StateData[INDEX_TOVC].desc = ThemeManager.getString(R.string.mul6_home_tvoc) + " "
                    + mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_TVOC_LOW, VALUE_LEVEL_TVOC_MID,
                            VALUE_LEVEL_TVOC_HIGH, mMul6Stat.getTvocValue());
            mMul6StateData[INDEX_TOVC].refreshValue(
                    SysUtils.Format.formatFloat("0.00", mMul6Stat.getTvocValue()));
        }

        // pm25
        if (!checkStateDataNull(INDEX_PM25)) {
            mMul6StateData[INDEX_PM25].colorIcon = iconColor;
            mMul6StateData[INDEX_PM25].desc = ThemeManager.getString(R.string.mul6_home_pm25) + " "
                    + mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_PM25_LOW, VALUE_LEVEL_PM25_MID,
                            VALUE_LEVEL_PM25_HIGH, mMul6Stat.getPm25Value());
            mMul6StateData[INDEX_PM25].refreshValue(String.valueOf(mMul6Stat.getPm25Value()));
        }
    }

    /**
     * 刷新电池电量
     * <p>
     * <i>调用时，请注意先刷新状态</i>
     * </p>
     */
    private void refreshPowerStatus() {
        // setMacbeeV2Power returns whether the battery view should show, and the result sets its
        // visibility directly.
        mSbvBattery.setVisibility(mSbvBattery.
                setMacbeeV2Power(mMul6Stat.getBattery()) ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示指示器
     *
     * @param position 当前页面
     */
    private void refreshIndex(int position) {
        // With one page or none the dots are hidden with INVISIBLE, which keeps their space in the
        // layout.
        if (mPageCount <= 1) {
            mLlIndexContainer.setVisibility(View.INVISIBLE);
            return;
        }

        mLlIndexContainer.setVisibility(View.VISIBLE);
        // Dots are rebuilt only when the page count differs from the number of existing dots;
        // otherwise only the selection moves.
        if (mPageCount != mLlIndexContainer.getChildCount()) {
            mLlIndexContainer.removeAllViews();
            // Dots are square, with a margin of half their size on all sides. Example: a 12 px
            // dimension gives 6 px margins.
            int indexSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_6);
            for (int i = 0; i < mPageCount; i++) {
                ImageView point = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indexSize, indexSize);
                int indexMargin = indexSize / 2;
                params.setMargins(indexMargin, indexMargin, indexMargin, indexMargin);
                point.setLayoutParams(params);
                point.setBackgroundDrawable(getResources().getDrawable(R.drawable.mul6_selector_index_point));

                // A new dot is selected only when it matches position; the others keep the
                // selector's default state.
                if (position == i) {
                    point.setSelected(true);
                }

                mLlIndexContainer.addView(point);
            }
        }
        else {
            // Exactly one dot is selected, the one at position; when position is outside the dot
            // range none is.
            int count = mLlIndexContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView point = (ImageView) mLlIndexContainer.getChildAt(i);
                if (position == i) {
                    point.setSelected(true);
                }
                else {
                    point.setSelected(false);
                }
            }
        }
    }

    /**
     * 获取灯光模式
     *
     * @return 灯光模式描述
     */
    private String getLedModeDesc() {
        // Modes 0, 1 and 2 map to the smart, open and close strings; any other value returns the
        // smart string, the same as mode 0.
        String modeDesc = ThemeManager.getString(R.string.mul6_light_smart);
        int descId;
        switch (mMcbMul6Slave.getLightMode()) {
            case 0:
                descId = R.string.mul6_light_smart;
                break;
            case 1:
                descId = R.string.mul6_state_open;
                break;
            case 2:
                descId = R.string.mul6_state_close;
                break;
            default:
                return modeDesc;
        }
        return ThemeManager.getString(descId);
    }

    /**
     * Without a cached city for the master the banner is hidden with INVISIBLE, but its items are
     * still rebuilt below.
     */
    private void refreshTopStatus() {
        if (!BsLogicUtils.CityManager.checkHasCacheCity(mMasterHandle, mMasterSn)) {
            mAsvViewPager.setVisibility(View.INVISIBLE);
        }
        else {
            mAsvViewPager.setVisibility(View.VISIBLE);
        }

        boolean isNeedUpdate = false;
        // Page one shows the weather icon with the outdoor temperature and the clothing icon with
        // empty text; page two shows air quality text with the wind icon and text.
        TopStateData item1 = new TopStateData();
        // 天气
        item1.buildItem1(mMcbMul6Slave.getWeatherRid(), UiUtils.TempHum.getCentTempDesc(mMul6Stat.getOutTemp()));
        // 穿衣指数
        item1.buildItem2(mMcbMul6Slave.getClothLevelRid(), "");

        // Comparison uses TopStateData.equals; a changed item replaces the stored reference used
        // in the next comparison.
        if (!mTopStateData1.equals(item1)) {
            mTopStateData1 = item1;
            isNeedUpdate = true;
        }

        TopStateData item2 = new TopStateData();
        // 空气质量
        item2.buildItem1(R.drawable.mul6_air_quality, mMcbMul6Slave.getAirLevelDesc());
        // 风力
        item2.buildItem2(mMcbMul6Slave.getWindLevelRid(), mMcbMul6Slave.getWindLevelDesc());

        if (!mTopStateData2.equals(item2)) {
            mTopStateData2 = item2;
            isNeedUpdate = true;
        }

        // When something changed, the list is refilled in fixed order and a new adapter is set,
        // instead of notifying the old one.
        if (isNeedUpdate) {
            mTopStateDataList.clear();
            mTopStateDataList.add(mTopStateData1);
            mTopStateDataList.add(mTopStateData2);

            mTopStateAdapter = new TopStatePageAdapter(mTopStateDataList);
            mAsvViewPager.setAdapter(mTopStateAdapter);
        }
    }

    /**
     * 显示城市选择器
     */
    private void showCityPickerDialog() {
        // Without a province list the picker is not shown; the user gets the city-empty alert
        // instead.
        List<String> provinces = BsLogicUtils.CityManager.getProvinces();
        if (SysUtils.Arrays.isEmpty(provinces)) {
            showAlert(ThemeManager.getString(R.string.mul6_city_empty));
            return;
        }

        // The picker opens on the current city and its province. getCitysByCityName supplies the
        // city column for that province.
        String cityName = BsLogicUtils.CityManager.getCityInDev(mMasterHandle, mMasterSn);
        String provinceName = BsLogicUtils.CityManager.getProvinceByCityName(cityName);

        // 省份列表
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(1);
        // Column ids 1 (province) and 3 (city) are the keys used by notifyDataChanged and
        // getSelectedValue below.
        item1.setDataSource(provinces).currentValue(provinceName);

        WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(3);
        List<String> citys = BsLogicUtils.CityManager.getCitysByCityName(cityName);
        item2.setDataSource(citys).currentValue(SysUtils.Text.stringNotNull(cityName));

        // 创建滚轮弹窗
        WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_chose_city), null);
        dialogFragment.addItems(item1, item2);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int column, String value, int index) {
                // Only a scroll in the province column refills the city column with that
                // province's cities.
                if (column == 1) {
                    // 获取已选省份下的城市
                    List<String> items = BsLogicUtils.CityManager.getCityInProvince(value);
                    dialogFragment.notifyDataChanged(3,
                                    items.toArray(new String[items.size()]));
                }
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the value now shown in the city column.
                String city = dialogFragment.getSelectedValue(3);
                // The set request goes to the master handle; its outcome arrives later as kit
                // event 10.
                BsLogicUtils.CityManager.setCityInDev(mMasterHandle, city);
                // Marks this serial so that, when a set fails, event 10 skips reopening the picker
                // for it.
                BsLogicUtils.CityManager.setIgnoreCity(mMasterSn, true);
                // Lets a failure reply for this set show the set-city-fail alert.
                mHasSetCity = true;
                // Refreshes the label at once from whatever getCityInDev returns, before the
                // device answers.
                refreshCurrCity();
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void refreshCurrCity() {
        // The city area is always made visible here; the text shows either the city or a prompt.
        mLlCityContainer.setVisibility(View.VISIBLE);
        String cityName = BsLogicUtils.CityManager.getCityInDev(mMasterHandle, mMasterSn);
        if (!SysUtils.Text.isEmpty(cityName)) {
            // A known city gets a fixed width of three times the text size, so long names do not
            // widen the area. Example: 14 px text gives a 42 px wide label.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (mTxtCityName.getTextSize() * 3),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mTxtCityName.setLayoutParams(layoutParams);
            mTxtCityName.setText(cityName);
        }
        else {
            // With no city the label wraps its content so the full prompt text fits.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mTxtCityName.setLayoutParams(layoutParams);
            mTxtCityName.setText(getString(R.string.mul6_please_chose_city));
        }
    }

    private void refreshCenterDesc() {
        // Both center lines come straight from the slave's description getters.
        mTxtDrayColdDesc.setText(mMcbMul6Slave.getBodyFeelDesc());
        mTxtLightLevelDesc.setText(mMcbMul6Slave.getLightLevelDesc());
    }

    /**
     * 刷新暂停告警的时间
     * @param time 剩余暂停时间
     */
    private void refreshPauseTime(int time) {
        // Positive seconds are shown formatted by formatSeconds; 0 or less hides the text.
        if (time > 0) {
            mTxtPauseTime.setVisibility(View.VISIBLE);
            mTxtPauseTime.setText(SysUtils.Time.formatSeconds(time, false));
        }
        else {
            mTxtPauseTime.setVisibility(View.GONE);
        }
    }

    /**
     * secCount is the remaining pause, computed by callers as alarm start time minus current time.
     * Three outcomes: paused with time left shows a resume icon and runs the countdown; an
     * unpaused alarm shows the pause icon and starts the repeating sound; neither case hides the
     * control.
     */
    private void refreshPauseStatus(int secCount) {
        // Time left alone is not enough: the slave must also report a pause.
        if (secCount > 0 && mMcbMul6Slave.isAlarmPause()) {
            mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
            mImgVPause.setImageResource(R.drawable.bsvw_comm_start);
            if (mMcbMul6Slave.isAlarm()) {
                mImgVPause.setColorFilter(mColorAlarm);
                mTxtPauseTime.setTextColor(mColorAlarm);
            }
            else {
                mImgVPause.setColorFilter(mColorPauseAlarm);
                mTxtPauseTime.setTextColor(mColorPauseAlarm);
            }

            // remainTime is always overwritten. If the counter is already running, startCountDown
            // returns at once and the next tick counts down from this new value.
            remainTime = secCount;
            // This branch then falls through to stopAlarmSound, so sound stops while paused.
            startCountDown();
        }
        else {
            if (mMcbMul6Slave.isAlarm()) {
                mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
                mImgVPause.setImageResource(R.drawable.bsvw_comm_pause);
                mImgVPause.setColorFilter(mColorAlarm);
                mTxtPauseTime.setVisibility(View.GONE);
                // Starting the sound only arms it; the first sound plays after SOUND_PLAY_SPACE
                // ms, and a loop already running is left as is.
                startAlarmSound();
                stopCountDown();
                // Returns here so the stopAlarmSound at the end does not cancel the sound just
                // started.
                return;
            }
            else {
                mLlAlarmPauseContainer.setVisibility(View.GONE);
                mTxtPauseTime.setVisibility(View.GONE);
                stopCountDown();
            }
        }
        // Reached from the paused and the no-alarm branches, both of which must be silent.
        stopAlarmSound();
    }

    /**
     * 显示告警暂停定时的时间选择器
     */
    private void showPauseTimeDialog() {
        // 创建滚轮弹窗
        String[] data = {"5", "10", "15", "30", "45", "60"};
        // Column id 2 holds minutes from 5 to 60; index 1 selects 10 at open, and the top text is
        // formatted from that same entry.
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(2);
        item1.addDataSource(data).label(ThemeManager.getString(R.string.fmwk_timeformat_mins));
        int currentIndex = 1;
        item1.currentIndex(currentIndex);

        WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mul6_pause_alarm),
                SysUtils.Text.format(ThemeManager.getString(R.string.mul6_pause_desc), data[currentIndex]));
        dialogFragment.addItems(item1);
        // Scrolling reformats the top text with the value now selected.
        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int column, String value, int index) {
                dialogFragment.setWheelTopDesc(SysUtils.Text.format(
                        ThemeManager.getString(R.string.mul6_pause_desc), value));
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes are read as text, parsed with formatInt and multiplied by 60 to get
                // seconds. Example: "15" becomes 900.
                String time = dialogFragment.getSelectedValue(2);
                mCmdHandler.onHappened(KEY_PAUSE_ALARM, SysUtils.Format.formatInt(time) * 60);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void startCountDown() {
        // Starting is skipped while running, so each refresh during a pause does not reset the
        // tick timing.
        if (mTimeCounter.isRunning()) {
            return;
        }
        mTimeCounter.resetTimer();
        mTimeCounter.start();
    }

    private void stopCountDown() {
        // remainTime is cleared before the counter stops, so a later refreshPauseTime call hides
        // the time text.
        remainTime = 0;
        mTimeCounter.stop();
    }

    private void startAlarmSound() {
        // While the loop is armed, another start returns at once and no second runnable is posted.
        if (mIsStartAlarmSound) {
            return;
        }

        mIsStartAlarmSound = true;
        // Any pending post is removed before the new one, so at most one runnable stays queued.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    /**
     * Clears the flag and removes the pending post; a runnable already running sees the flag false
     * and does not repost.
     */
    private void stopAlarmSound() {
        mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    private void sendCmd(int key, Object obj) {
        switch (key) {
            case KEY_PAUSE_ALARM:
                // Only a 0 return from ctrlPauseAlarm updates the UI at once; other results leave
                // the screen until the next refresh.
                if (mMcbMul6Slave.ctrlPauseAlarm((Integer) obj) == 0) {
                    refreshAlarmStatus();
                    // The pause state is recomputed from the stat, giving the same start time
                    // minus now used by refreshPageUi.
                    refreshPauseStatus(mMul6Stat.getAlarmStartTime() - SysUtils.Time.getTime());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean force) {
        // A forced refresh first reloads slave and stat. When that fails, the base refresh is
        // skipped, so the redraw code below does not run against a missing device.
        if (force && !initDatas()) {
            return;
        }
        super.refreshPageUi(force);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The offline check runs before any section is redrawn.
        checkDevOffline(mMcbMul6Slave);

        // Bottom tiles go first, then the alarm line. Power is refreshed after the status, as its
        // own comment asks.
        refreshBottomStatus();
        refreshAlarmStatus();
        refreshPowerStatus();
        // Pause status comes after the alarm line, because it also starts or stops the alarm sound
        // based on the slave's alarm state.
        refreshPauseStatus(mMul6Stat.getAlarmStartTime() - SysUtils.Time.getTime());
        refreshTopStatus();
        refreshCenterDesc();
    }
}
