/*
 * Shows a lock sub-device's history as two tabs: unlock records (item type 5) and warning records
 * (every other type). The tabs share one RecyclerView and adapter. initDatas resolves the device
 * and its history interface and parser, and must succeed before refreshPageUi rebuilds mDataSource
 * from the stored items. doDataFilter then passes that list and a filter string built from the
 * date, category and name controls to the adapter. Kit events are received only between resume and
 * pause. On stop, a summary of the local records (last timestamp, last index, index gaps) is
 * handed to HtlLockHisRecdManager, but only when the master gateway reports a server.
 */
package com.galmevo.htllock.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdListFragment;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockHisRecdManager;
import com.galmevo.htllock.helper.data.LocHisRecdSummary;
import com.galmevo.htllock.impl.HtlLockHistoryAdapter;
import com.galmevo.htllock.ui.data.HtlLockDoorData;
import com.galmevo.htllock.ui.data.HtlLockWarnData;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <P>描述: 门锁历史纪录页面.</P>
 * <P>
 *     展示开门纪录和报警纪录两类历史纪录.
 * </P>
 */
public class HtlLockHistoryFragment extends BaseHisRecdListFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    /** 设备信息, 子设备 */
    private HtlLockSlave mHtlLockSlave = null;
    /** 类别描述 */
    private String[] mCategoryDesc = null;

    /** 开门历史纪录控件 */
    private RelativeLayout  mRlTypeOpenDoor         = null;
    private ImageView       mImgVOpenDoor           = null;
    private TextView        mTxtOpenDoor            = null;
    /** 报警历史纪录控件 */
    private RelativeLayout  mRlTypeWarn             = null;
    private ImageView       mImgVWarn               = null;
    private TextView        mTxtWarn                = null;
    /** 开门纪录过滤控件 */
    private LinearLayout    mLlChoseOpenDoor        = null;
    private RelativeLayout  mRlChoseDate            = null;
    private TextView        mTxtChoseDate           = null;
    private RelativeLayout  mRlChoseCategory        = null;
    private TextView        mTxtChoseCategory       = null;
    private EditText        mEdtUserName            = null;
    
    /** 历史纪录数据适配器 */
    private HtlLockHistoryAdapter mHisAdapter       = null;
    /** 过滤年份日期选择器使用的对象 */
    private Calendar        mFilterDate             = Calendar.getInstance();
    /**
     * Index of the chosen entry in mCategoryDesc, written from the category wheel; it starts at 0,
     * the first entry.
     */
    private byte            mFilterCategory         = 0;
    /**
     * Trimmed text of mEdtUserName, so input of only spaces gives the same filter as an empty
     * field.
     */
    private String          mFilterName             = "";
    
    /** 当前显示的历史纪录类型 */
    private int             mCurType                = TYPE_OPEN_DOOR;

    /**
     * Also passed to HtlLockHistoryAdapter.setCurrentType, so the adapter and the tabs use the
     * same two values.
     */
    public final static int TYPE_OPEN_DOOR = 1;
    public final static int TYPE_WARN_RECORD = 2;

    /**
     * Rebuilt on every refreshPageUi and holds only records for mCurType: HtlLockDoorData on the
     * unlock tab, HtlLockWarnData on the warning tab.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<BaseHolderData>();

    /**
     * Column ids for the wheel dialogs; the category dialog reuses INDEX_MONTH as the id of its
     * single column.
     */
    private static final int INDEX_YEAR = 1;
    private static final int INDEX_MONTH = 2;
    private static final int INDEX_DAY = 3;

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_history);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the device for mHandle is both a HistoryRecordDev and an
        // HtlLockSlave and supplies a non-null history UI interface; any other case returns false
        // and leaves the existing fields unchanged.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        boolean result = false;
        if (baseDev != null && baseDev instanceof HistoryRecordDev
                && baseDev instanceof HtlLockSlave) {
            baseDev.queryStateInfo();
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
            }
            mHtlLockSlave = (HtlLockSlave) baseDev;
            HistoryRecordDev recordDev = (HistoryRecordDev) baseDev;
            mHisRecdUI = recordDev.getHisRecdUiInterface();
            mHisRecdParser = recordDev.getHisRecdItemParser();
            if (mHisRecdUI != null) {
                // The history interface gets its save count of 500 before refreshPageUi reads
                // items from it.
                mHisRecdUI.setSaveCount(500);
            }
            if (mHisRecdUI != null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void initField() {
        super.initField();
        // 关闭沉浸式标题栏
        setImmerseTitle(false);
        // 设置类型描述
        mCategoryDesc = new String[] {
                ThemeManager.getString(R.string.hlck_category_all),
                ThemeManager.getString(R.string.hlck_category_finger),
                ThemeManager.getString(R.string.hlck_category_pwd),
                ThemeManager.getString(R.string.hlck_category_card),
                ThemeManager.getString(R.string.hlck_category_temp_pwd),
                ThemeManager.getString(R.string.hlck_category_remote),
        };
        // The millisecond field tracks the date filter: 0 here and after the dialog's neutral
        // button, 1 after a date is confirmed, so getTimeInMillis in the filter string differs
        // between the two states.
        mFilterDate.set(Calendar.MILLISECOND, 0);
        // Created here because initView attaches it with setAdapter, and doDataFilter later feeds
        // it data.
        mHisAdapter = new HtlLockHistoryAdapter();
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置背景图片和列表颜色
        setBackgroundImage(R.drawable.hlck_page_bg);
        setEmptyListImageColor(ThemeManager.getColor(R.color.comm_white_80), PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(ThemeManager.getColor(R.color.comm_white_80));
        mRecyclerView.setBackgroundColor(Color.TRANSPARENT);

        // 开门历史纪录的切换
        mRlTypeOpenDoor = (RelativeLayout) findViewById(R.id.rl_history_type_open_door);
        mImgVOpenDoor = (ImageView) findViewById(R.id.imgv_history_type_open_door);
        mTxtOpenDoor = (TextView) findViewById(R.id.txt_history_type_open_door);
        // 报警历史纪录的切换
        mRlTypeWarn = (RelativeLayout) findViewById(R.id.rl_history_type_warning);
        mImgVWarn = (ImageView) findViewById(R.id.imgv_history_type_warning);
        mTxtWarn = (TextView) findViewById(R.id.txt_history_type_warning);
        // 开门历史纪录的过滤控件
        mLlChoseOpenDoor = (LinearLayout) findViewById(R.id.ll_history_open_door_chose);
        mRlChoseDate = (RelativeLayout) findViewById(R.id.rl_history_chose_date);
        mTxtChoseDate = (TextView) findViewById(R.id.txt_history_chose_date);
        mRlChoseCategory = (RelativeLayout) findViewById(R.id.rl_history_chose_category);
        mTxtChoseCategory = (TextView) findViewById(R.id.txt_history_chose_category);
        mEdtUserName = (EditText) findViewById(R.id.edt_history_chose_name);
        // All four clicks are routed to baseViewOnClickListerCallBack, which uses the view id to
        // switch tabs or open a dialog.
        setOnClickListener(mRlTypeOpenDoor, mRlTypeWarn, mRlChoseDate, mRlChoseCategory);
        // 输入文字过滤的监听
        mEdtUserName.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The list is filtered again on every text change, with no delay between
                // keystrokes.
                mFilterName = editable.toString().trim();
                doDataFilter();
            }
        });

        // 设置RecyclerView的基本属性
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are turned off, so items updated in place by filtering do not
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        setItemAnimator(animator);
        setAdapter(mHisAdapter);
    }

    @Override
    protected void refreshPageUi(boolean isNeedInit) {
        // When reinitialising is requested and the device cannot be resolved, the refresh is
        // skipped entirely and the page keeps its previous list.
        if (isNeedInit && !initDatas()) {
            return;
        }
        super.refreshPageUi(isNeedInit);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int rId = v.getId();
        // A click on the tab already shown returns early, so the list is not rebuilt for no
        // change.
        if (rId == R.id.rl_history_type_open_door) {
            if (mCurType == TYPE_OPEN_DOOR) {
                // 当前已是开门历史纪录, 无需切换
                return;
            }
            mCurType = TYPE_OPEN_DOOR;
        } else if (rId == R.id.rl_history_type_warning) {
            if (mCurType == TYPE_WARN_RECORD) {
                // 当前已是报警历史纪录, 无需切换
                return;
            }
            mCurType = TYPE_WARN_RECORD;
        } else if (rId == R.id.rl_history_chose_date) {
            // 选择日期
            showDateDialog(5);
            return;
        } else if (rId == R.id.rl_history_chose_category) {
            // 选择开门类别
            showCategoryDialog();
            return;
        } else {
            return;
        }
        // 改变选项卡颜色
        setShowColor();
        refreshPageUi();
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int handle) {
        // Events 1 to 4 only re-check the offline state, event 402 re-resolves the device and
        // rebuilds the list, and any other event is only logged.
        UiUtils.Dev.logKitEvent(this, eventId, errCode, handle);
        // 设备状态变化时检查离线, 历史纪录变化时重新加载
        switch (eventId) {
        case 1:
        case 2:
        case 3:
        case 4: {
            checkDevOffline();
            break;
        }
        case 402:
            refreshPageUi(true);
            break;
        }
    }

    /**
     * The active tab's icon and text take mMainColor and the other tab returns to white; the
     * filter bar is shown only for the unlock tab, because only that tab is filtered.
     */
    private void setShowColor() {
        switch (mCurType) {
        case TYPE_OPEN_DOOR:
            mLlChoseOpenDoor.setVisibility(View.VISIBLE);
            mImgVOpenDoor.setColorFilter(mMainColor);
            mTxtOpenDoor.setTextColor(mMainColor);
            mImgVWarn.clearColorFilter();
            mTxtWarn.setTextColor(ThemeManager.getColor(R.color.comm_white));
            break;
        case TYPE_WARN_RECORD:
            mLlChoseOpenDoor.setVisibility(View.GONE);
            mImgVWarn.setColorFilter(mMainColor);
            mTxtWarn.setTextColor(mMainColor);
            mImgVOpenDoor.clearColorFilter();
            mTxtOpenDoor.setTextColor(ThemeManager.getColor(R.color.comm_white));
            break;
        }
    }

    @Override
    public void refreshPageUi() {
        // Rebuilds the list from every stored item; mHisRecdUI and mHisRecdParser must already
        // have been set by initDatas.
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        
        // 重新设置显示颜色
        setShowColor();
        mDataSource.clear();
        for (ClibMcbHisRecdItem item : mHisRecdUI.getAllHisItems()) {
            // The parser may return null or an item marked invalid; both are logged and dropped.
            ClibMcbHisRecdItem showItem = mHisRecdParser.checkHisItem(item);
            if (showItem == null || !showItem.mValid) {
                Log.History.e("The htl check history item invalid : " + showItem);
                continue;
            }
            
            // Each valid item goes to exactly one tab: type 5 to unlock records, everything else
            // to warnings; items for the hidden tab are skipped.
            if (mCurType == TYPE_OPEN_DOOR && showItem.mType == 5) {
                // 开锁的标识由两字节组成: value 的低字节作为高位, exValue 的低字节作为低位
                short value = (short) (((showItem.mValue << 8) & 0xFF00) | (showItem.mExValue & 0xFF));
                // 开门历史纪录
                short createId = HtlLockHelper.getHtlLockCreateId(mHtlLockSlave, value);
                ClibUserManage manage = HtlLockHelper.findUserMange(mHtlLockSlave, createId);
                // 找到的不是用户对象时, 获取其父用户
                if (manage != null && !manage.isUserObj()) {
                    manage = HtlLockHelper.findUserMange(mHtlLockSlave, manage.getParentIndex());
                }
                // A record with no matching user is still kept when its create id passes
                // checkCreateIdValid; it then shows the name from parseLockTypeID and picture id
                // 0.
                if (manage == null && !HtlLockHelper.checkCreateIdValid(createId)) {
                    // 用户不存在且创建ID无效, 该纪录无效
                    Log.History.e("The Htl History item is invalid," + showItem);
                    continue;
                }
                HtlLockDoorData data = new HtlLockDoorData();
                data.timestamp = showItem.mTimeStamp;
                data.createId = createId;
                data.picId = manage == null ? 0 : manage.getPicId();
                data.name = manage == null ? HtlLockHelper.parseLockTypeID(createId) : manage.getShowName();
                data.orgItem = showItem;
                data.orgUserManage = manage;
                data.mDevSn = mHtlLockSlave.getSn();
                mDataSource.add(data);
            } else if (mCurType == TYPE_WARN_RECORD && showItem.mType != 5) {
                // 报警历史纪录
                HtlLockWarnData data = new HtlLockWarnData();
                data.orgItem = showItem;
                data.timestamp = showItem.mTimeStamp;
                data.title = mHisRecdParser.parseHisItemDesc(showItem);
                mDataSource.add(data);
            }
        }
        // The list is replaced first and filtered afterwards, so the adapter always filters the
        // freshly built source.
        updateListDatas(mDataSource);
        // 设置当前数据过滤规则
        doDataFilter();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件监听
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The server query runs at most once for each lock serial, as tracked by
        // HtlLockHisRecdManager.
        if (HtlLockHisRecdManager.hasCheckedHisRecd(mHtlLockSlave.getSn())) {
            // 该锁之前已经检查过历史纪录, 无需重复检查
            return;
        }

        // 检查设备连接的服务器
        String devConnectIp = getDevConnServerIp();
        Log.Tools.i("the device connect server ip : " + devConnectIp);
        // A null or empty server value, for example when the master is not a McbGwDev, ends the
        // method without a query.
        if (SysUtils.Text.isEmpty(devConnectIp)) {
            // 未获取到连接的服务器时, 不查询服务器的历史纪录
            return;
        }
        LocHisRecdSummary summary = buildLocHisRecdSummary();
        summary.mDevConnectIp = devConnectIp;
        Log.Tools.i("prepare to query server history record : " + summary);
        HtlLockHisRecdManager.tryToCheckNetHisRecd(summary);
    }

    /**
     * 构造一个本地的历史纪录最后的纪录总结数据
     * @return 当前的历史纪录总结
     */
    @NonNull
    private LocHisRecdSummary buildLocHisRecdSummary() {
        // The summary always carries the serial. With no local items it also gets the current time
        // in seconds and Integer.MIN_VALUE as the index; otherwise it gets the timestamp and index
        // of the final list element, plus one Point for each run of missing indexes.
        LocHisRecdSummary summary = new LocHisRecdSummary();
        summary.mDevSn = mHtlLockSlave.getSn();
        List<ClibMcbHisRecdItem> allHisItems = mHisRecdUI.getAllHisItems();
        if (SysUtils.Arrays.isEmpty(allHisItems)) {
            // 没有本地纪录时, 以当前时间作为最近的历史纪录时间戳
            // 并把索引初始化为最小值
            summary.lastTimestamp = (int) (System.currentTimeMillis() / 1000);
            summary.lastIndex = Integer.MIN_VALUE;
        } else {
            ClibMcbHisRecdItem lastItem = allHisItems.get(allHisItems.size() - 1);
            summary.lastTimestamp = lastItem.mTimeStamp;
            summary.lastIndex = lastItem.mIndex;
            int index = lastItem.mIndex;
            // Each item's index is compared with the previous item's index minus one (the final
            // element seeds the first comparison). When that value is larger, the skipped range
            // becomes a Point. Example: list order 8, 7, 4, 3 seeds 3; comparing 2 with 8 and 7
            // with 7 adds nothing, and comparing 6 with 4 adds Point(5, 6).
            for (ClibMcbHisRecdItem item : allHisItems) {
                index = index - 1;
                if (index > item.mIndex) {
                    // 索引不连续, 将缺失的区间作为断点添加
                    summary.addPoint(new Point(item.mIndex + 1, index));
                }
                index = item.mIndex;
            }
        }
        return summary;
    }
    
    /**
     * 执行本地数据源的过滤操作
     */
    private void doDataFilter() {
        // The unlock tab receives both the source list and the filter string. The warning tab only
        // gets its type, so the date, category and name filters never narrow warning records.
        switch (mCurType) {
            case TYPE_OPEN_DOOR:
                mHisAdapter.setCurrentType(TYPE_OPEN_DOOR);
                // 设置原始数据源
                mHisAdapter.setAllDataSource(mDataSource);
                // 设置过滤规则
                mHisAdapter.filter(buildFilterContent());
                break;
            case TYPE_WARN_RECORD:
                mHisAdapter.setCurrentType(TYPE_WARN_RECORD);
                break;
        }
    }

    /**
     * 创建当前的过滤规则
     * @return 当前的过滤内容
     */
    private String buildFilterContent() {
        // Format is category#millis#name; with category 0 and an empty name the string ends in a
        // bare separator, e.g. "0#<millis>#".
        return mFilterCategory + "#" + mFilterDate.getTimeInMillis() + "#" +
                mFilterName;
    }
    
    /**
     * 类别选择弹出框
     */
    private void showCategoryDialog() {
        // Single-column wheel preset to mFilterCategory. Confirming updates the label and stores
        // the selected index as a byte; cancelling leaves the filter unchanged.
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlck_history_category), null);
        WheelDialogFragment.Item catItem = WheelDialogFragment.buildItem(INDEX_MONTH);
        catItem.addDataSource(mCategoryDesc).currentIndex(mFilterCategory);
        dialogFragment.addItems(catItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后改变选择值
                String value = dialogFragment.getSelectedValue(INDEX_MONTH);
                mTxtChoseCategory.setText(value);
                mFilterCategory = (byte) dialogFragment.getSelectedIndex(INDEX_MONTH);
                doDataFilter();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }
    
    /**
     * 日期选择弹出框
     * @param year 选择近年年份的个数
     */
    private void showDateDialog(int year) {
        // Used first to list years counting down from the current year, then reset to mFilterDate
        // so that scrolling can work out month lengths.
        final Calendar calendar = Calendar.getInstance();
        
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlck_history_date), null);
        // 年份
        WheelDialogFragment.Item yItem = WheelDialogFragment.buildItem(INDEX_YEAR);
        List<String> yList = new ArrayList<String>(year);
        for (int i = 0; i < year; i++) {
            yList.add(String.valueOf(calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.YEAR, -1);
        }
        yItem.label(ThemeManager.getString(R.string.bsvw_comm_year)).setDataSource(yList);
        yItem.currentValue(String.valueOf(mFilterDate.get(Calendar.YEAR)));
        // 月份
        WheelDialogFragment.Item mItem = WheelDialogFragment.buildItem(INDEX_MONTH);
        mItem.label(ThemeManager.getString(R.string.bsvw_comm_month)).setDataSource(UiUtils.TimeEnh.getMonths(false));
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-12 wheel values; the day
        // column is sized to the actual length of mFilterDate's month.
        mItem.currentValue(String.valueOf(mFilterDate.get(Calendar.MONTH) + 1));
        // 日期
        WheelDialogFragment.Item dItem = WheelDialogFragment.buildItem(INDEX_DAY);
        List<String> dList = buildDayItems(mFilterDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        dItem.label(ThemeManager.getString(R.string.bsvw_comm_day)).setDataSource(dList);
        dItem.currentValue(String.valueOf(mFilterDate.get(Calendar.DAY_OF_MONTH)));
        // 添加日历
        dialogFragment.addItems(yItem, mItem, dItem);
        
        // 临时日历, 用于滑动改变数据源
        calendar.setTimeInMillis(mFilterDate.getTimeInMillis());
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后改变选择值
                String[] values = dialogFragment.getSelectedValue();
                // Fewer than three selected values means the dialog has no full date, so the
                // filter is left unchanged.
                if (values == null || values.length < 3) {
                    return;
                }
                int y = Integer.valueOf(values[0]);
                // Wheel month 1-12 is turned back into Calendar's zero-based month.
                int m = Integer.valueOf(values[1]) - 1;
                int d = Integer.valueOf(values[2]);
                // Only year, month and day change here; the time of day already in mFilterDate
                // stays in the filter value, and the millisecond is then set to 1 to mark a chosen
                // date.
                mFilterDate.set(y, m, d);
                mFilterDate.set(Calendar.MILLISECOND, 1);
                mTxtChoseDate.setText(SysUtils.Time.getFormatTime("yyyy-MM-dd", mFilterDate.getTime()));
                doDataFilter();
            }
        });
        dialogFragment.setNeutralMsg(R.string.hlck_category_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空日期过滤
                mFilterDate.set(Calendar.MILLISECOND, 0);
                mTxtChoseDate.setText(ThemeManager.getString(R.string.hlck_category_all));
                doDataFilter();
            }
        });
        // 设置滚轮监听
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int itemViewIndex, String oldValue, String newValue) {
            }
            @Override
            public void onScrollFinish(int itemViewIndex, String currentValue, int postion) {
                // 滚轮滚动结束, 改变年份或月份后天数就会改变, 需要刷新数据源
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (itemViewIndex == INDEX_YEAR) {
                    calendar.set(Calendar.YEAR, Integer.valueOf(currentValue));
                } else if (itemViewIndex == INDEX_MONTH) {
                    calendar.set(Calendar.MONTH, Integer.valueOf(currentValue) - 1);
                } else {
                    return;
                }
                List<String> dList = buildDayItems(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                dialogFragment.notifyDataChanged(INDEX_DAY, dList.toArray(new String[dList.size()]));
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private List<String> buildDayItems(int size) {
        // Capacity 31 covers the longest month; size comes from getActualMaximum (28 to 31), and
        // values run from 1 to size.
        List<String> dList = new ArrayList<String>(31);
        for (int i = 0; i < size; i++) {
            dList.add(String.valueOf(i+1));
        }
        return dList;
    }

    /**
     * 获取终端设备当前连接的服务器 ip。
     *
     * @return 返回当前关联的服务器ip字符串
     */
    private String getDevConnServerIp() {
        // The value is read from the master gateway's network state, not from the lock itself, and
        // is null when the master is not a McbGwDev or its state or network info is missing.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHtlLockSlave.getMasterHandle());
        if (dev != null && dev instanceof McbGwDev) {
            DevStateInfo devStateInfo = dev.getStateInfo();
            if (devStateInfo != null) {
                ClibDevStatNetwork devNetState = devStateInfo.getNetworkState();
                if (devNetState != null) {
                    return devNetState.getServerDoName();

                }
            }
        }
        return null;
    }

    /**
     * 快速启动此页面
     * @param context 启动所需的 Context 对象
     * @param handle 设备句柄
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        // Builds the arguments, "bf.k.st" set to true and the handle under "bf.k.handle", and lets
        // SimpleActivity host this fragment with them.
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, HtlLockHistoryFragment.class, bundle);
    }
}
