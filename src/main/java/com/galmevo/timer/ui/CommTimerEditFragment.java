/*
 * Edit or create page for one device timer. On each refresh it resolves the device's timer, parser
 * and extension services, loads or generates the timer once and clones it. It then rebuilds the
 * rows: start and end time for periods or a single time, the weekday repeat, then any extension
 * rows behind a separator. Dialogs and row listeners change only the clone; saving enables it,
 * hands it to timerSet and, on success, closes the page after a short delay unless a conflict
 * event arrives first. Events are listened for only between resume and pause.
 */
package com.galmevo.timer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleRepeatData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个设备的 <i>时间编辑界面</i>
 *
 * <p>根据  {@link TimerInterface <i>设备时间列表操作接口</i>} 获取具体设备下的业务</p>
 * <p>根据 {@link TimerExtraInterface <i>时间编辑界面的可扩展业务</i>}
 * 获取具体业务中的设置项事件响应监听，包括不同的设备的附加功能项 UI 展示及响应</p>
 * <p>根据  {@link TimerUiParser <i>时间解析接口</i>} 解析并显示时间的文字描述</p>
 *
 * @see TimerInterface
 * @see TimerExtraInterface
 * @see TimerUiParser
 */
public class CommTimerEditFragment extends BaseListFragment
        implements IPageStyle, KitEventHandler {
    /**
     * {@link #KEY_TIMER_ID 时间ID}
     * {@link #KEY_TIMER_STYLE 时间类型}
     */
    protected static final String KEY_TIMER_ID = "tf.k.timer.id";
    protected static final String KEY_TIMER_STYLE = "tf.k.timer.style";
    /**
     * Delay before closing after a successful save, during which a conflict event can still set
     * mHappenedExcp and keep the page open.
     */
    private static final int DELAY_FINISH_PAGE_MS = 300;

    /**
     * Page style read from the extras; 1 and 2 pick colour sets in setStyle, and the value is
     * passed on to rows and dialogs.
     */
    private byte mPageStyle = 1;
    /**
     * Zero means a new timer is generated instead of fetched.
     */
    protected short mTimerId = 0;
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    protected int mTimerStyle = 0;
    protected TimerInterface mTimerInterface = null;
    /**
     * Working copy edited by the rows and dialogs and sent on save; once set, initDatas does not
     * reload it.
     */
    protected ClibTimer mClibTimer = null;
    /**
     * Timer as fetched or generated; only its clone is modified.
     */
    protected ClibTimer mOrgClibTimer = null;
    protected BaseDev mBaseDev = null;
    protected TimerExtraInterface mTimerExtraInterface = null;
    protected TimerUiParser mUiParser = null;
    /**
     * 用于延迟关闭页面
     */
    private Handler mHandler = new Handler();
    /**
     * 操作出现后端错误
     */
    private boolean mHappenedExcp = false;

    /**
     * Separator row placed between the fixed rows and the extension rows; its colour follows the
     * page style.
     */
    private SimpleLineData mLineDexData = new SimpleLineData();

    @Override
    public byte getStyle() {
        return mPageStyle;
    }

    @Override
    protected void initField() {
        mLineDexData.setLineHeight(R.dimen.fmwk_dimen_20);
        // Style defaults to 1 when absent; the title switches between edit and create depending on
        // whether the id is positive.
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);
        mTimerId = mExtra.getShort(KEY_TIMER_ID);
        mTimerStyle = mExtra.getInt(KEY_TIMER_STYLE);
        // 标题
        mCtrlBarHelper.setTitle(ThemeManager.getString(mTimerId > 0 ?
                R.string.cmtm_edit_title : R.string.cmtm_create_title));
        // 保存按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveTimer();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        setStyle(mPageStyle);
    }

    @Override
    protected boolean initDatas() {
        // Runs on every refresh; a device that is not a TimerDev, or one lacking a timer interface
        // or parser, makes the method return false and leaves the row list as it was.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(mBaseDev instanceof TimerDev)) {
            return false;
        }

        TimerDev timerDev = (TimerDev) mBaseDev;
        mTimerExtraInterface = timerDev.getTimerExtraInterface();
        mUiParser = timerDev.getTimerParser();
        mTimerInterface = timerDev.getTimerInterface();
        // The extension interface may be null; it is only checked where it is used.
        if (mTimerInterface == null || mUiParser == null) {
            return false;
        }

        // Keeps user edits: after the first successful load the working copy is never replaced by
        // a fresh fetch.
        if (mClibTimer != null) {
            return true;
        }

        if (mTimerId == 0) {
            // For a new timer, the timer style from the extras is first mapped to the interface's
            // timer type.
            short realType = mTimerInterface.convertTimerType(mTimerStyle);
            Log.Tools.d("timer style convert type from %d to %d.", mTimerStyle, realType);
            mOrgClibTimer = mTimerInterface.generateTimer(realType);
        } else {
            mOrgClibTimer = mTimerInterface.getTimer(mTimerId);
        }
        try {
            if (mOrgClibTimer != null) {
                // Edits go to a clone so the fetched or generated timer stays unchanged; a null or
                // failed result leaves no working copy, and the method reports false.
                mClibTimer = mOrgClibTimer.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mClibTimer = null;
        }

        return mClibTimer != null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // When loading fails the list is not cleared, so updateListDatas below receives the rows
        // it already had.
        if (initDatas()) {
            checkDevOffline(mBaseDev);
            // Rows are rebuilt from scratch each time, so every edit followed by refreshPageUi
            // re-reads the working copy.
            mDataSource.clear();
            // 构造第一二行 时间信息
            BaseHolderData startTimeData = buildTimeItem(true);
            if (startTimeData != null) {
                mDataSource.add(startTimeData);
            }
            // Null for single-point timers, which have only one time row.
            BaseHolderData endTimeData = buildTimeItem(false);
            if (endTimeData != null) {
                mDataSource.add(endTimeData);
            }
            // 构造第三行 重复设置
            BaseHolderData repeatData = buildTimeRepeat();
            if (repeatData != null) {
                mDataSource.add(repeatData);
            }
            // 构造可扩展的业务
            if (mTimerExtraInterface != null &&
                    mTimerExtraInterface.initData(this)) {
                List<BaseHolderData> tempList = mTimerExtraInterface.provideItemData(mClibTimer);
                if (tempList != null && !tempList.isEmpty()) {
                    // The separator is only added when the extension contributes at least one row.
                    mDataSource.add(mLineDexData);
                    mDataSource.addAll(tempList);
                }
            }
        }
        updateListDatas(mDataSource);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTimerExtraInterface != null) {
            // Results for activities started from extension rows are forwarded here.
            mTimerExtraInterface.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Listening stops while paused. Cancelling the callbacks below also drops a pending close,
        // so a page paused within the save delay stays open.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 取消所有关闭当前页面的异步任务
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 时间相关事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);
        // 系统事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);
        // A slave device also listens to the same 0 to 99 range on its master's handle.
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(), 0, 99);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimerExtraInterface != null) {
            // Drops the extension's reference to this page.
            mTimerExtraInterface.releaseAll();
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int ercd) {
        // Every event is logged before dispatch; types not listed below are ignored.
        UiUtils.Dev.logKitEvent(this, eventType, handle, ercd);
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Types 1 to 4 only re-run the offline check.
                checkDevOffline();
                break;

            case 1701:
                // An add failure only shows an alert; it does not cancel the delayed close.
                showAlert(ThemeManager.getString(R.string.cmtm_timer_add_fail));
                break;

            case 1703:
                // 时间冲突，不再自动关闭页面
                String info = ThemeManager.getString(R.string.cmtm_timer_conflict);
                showAlert(info);
                // Set after a save has reset it, so a conflict arriving within the delay stops the
                // pending close.
                mHappenedExcp = true;
                break;
        }
    }

    @Override
    public void setStyle(byte pageStyle) {
        // A new decoration is built on each call; styles other than 1 and 2 set it without
        // changing any colour.
        SimpleItemDecoration iDecoration = new SimpleItemDecoration(getContext());
        switch (pageStyle) {
            case 2:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background_black));
                iDecoration.setLineColor(ThemeManager.getColor(R.color.comm_white_20));
                mLineDexData.setBgColorRid(R.color.comm_white_5);
                break;

            case 1:
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                iDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
                mLineDexData.setBgColorRid(R.color.comm_black_5);
                break;

            default:
                break;
        }
        setItemDecoration(iDecoration);
    }

    private void onClickSaveTimer() {
        // 只有管理员权限的用户可编辑页面
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // The tap is ignored with no message.
            return;
        }

        if (mTimerInterface != null && mClibTimer != null) {
            // 时间段的开始与结束时间不能相同
            if (mClibTimer.isPeriod() && mClibTimer.getDuration() == 0) {
                // The time dialog keeps the duration within 0 to 1439 minutes, so picking the same
                // start and end gives 0.
                String errMsg = ThemeManager.getString(R.string.cmtm_edit_period_same_time);
                showAlert(errMsg);
                return;
            }

            // 启用该时间
            mClibTimer.setEnable(true);

            // A non-zero result is a failure: the copy stays enabled and the page stays open for
            // another try. The id tells an edit failure from a create failure.
            if (mTimerInterface.timerSet(mClibTimer) != 0) {
                // 设置操作失败提示
                String errMsg = ThemeManager.getString(mClibTimer.getId() > 0 ?
                        R.string.cmtm_list_edit_failure : R.string.cmtm_list_create_failure);
                showAlert(errMsg);
            } else {
                // 设置操作成功, 延迟返回到上一页
                mHappenedExcp = false;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mFinishPageTask, DELAY_FINISH_PAGE_MS);
            }
        }
    }

    /**
     * Checks mHappenedExcp when it runs, not when it was posted, so events during the delay still
     * count.
     */
    private Runnable mFinishPageTask = new Runnable() {
        @Override
        public void run() {
            // 出现例外不自动关闭界面
            if (!mHappenedExcp) {
                finish();
            }
        }
    };

    /**
     * Periods get a start row and an end row; a single-point timer gets only a start row, and null
     * for the end. Empty parser titles fall back to the default strings.
     */
    private BaseHolderData buildTimeItem(final boolean start) {
        SimpleNextData timeData = new SimpleNextData();
        timeData.setStyle(getStyle());
        if (mClibTimer.isPeriod()) {
            if (start) {// 开始时间
                timeData.title = mUiParser.getStartDesc(mClibTimer);
                if (SysUtils.Text.isEmpty(timeData.title)) {
                    timeData.title = ThemeManager.getString(R.string.cmtm_edit_start_time);
                }
                timeData.rightDesc = mUiParser.parseStartTime(mClibTimer);
            } else { // 结束时间
                timeData.title = mUiParser.getEndDesc(mClibTimer);
                if (SysUtils.Text.isEmpty(timeData.title)) {
                    timeData.title = ThemeManager.getString(R.string.cmtm_edit_end_time);
                }
                timeData.rightDesc = mUiParser.parseEndTime(mClibTimer);
                if (mClibTimer.isCrossDay()) {
                    timeData.rightDesc = ThemeManager.getString(R.string.cmtm_edit_next_tomorrow) + timeData.rightDesc;
                }
            }
        } else {
            if (start) {
                timeData.title = mUiParser.getPointDesc(mClibTimer);
                if (SysUtils.Text.isEmpty(timeData.title)) {
                    timeData.title = ThemeManager.getString(R.string.cmtm_edit_time);
                }
                timeData.rightDesc = mUiParser.parseStartTime(mClibTimer);
            } else {
                return null;
            }
        }
        timeData.showArrow = true;
        // The tap opens the wheel dialog with this row's title and whether it edits the start or
        // the end time.
        timeData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                showTimeSelectDialog(((SimpleNextData) data).title, start);
            }
        };
        return timeData;
    }

    private BaseHolderData buildTimeRepeat() {
        SimpleRepeatData repeatData = new SimpleRepeatData();
        repeatData.setStyle(getStyle());
        // The row is seeded with the timer's weekday mask.
        repeatData.week = mClibTimer.getWeek();
        repeatData.styleWhite = true;
        repeatData.title = mUiParser.getRepeatDesc(mClibTimer);
        if (SysUtils.Text.isEmpty(repeatData.title)) {
            repeatData.title = ThemeManager.getString(R.string.cmtm_edit_repeat);
        }
        repeatData.weekItemClickListener = new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int week) {
                // The chosen mask is written to the working copy, narrowed to a byte, without
                // refreshing the page.
                mClibTimer.setWeek((byte) week);
            }
        };
        return repeatData;
    }

    private void showTimeSelectDialog(CharSequence title, final boolean start) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        // 设置样式
        dialogFragment.setStyle(getStyle());
        // 小时选择
        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1, getStyle());
        // Start rows preset the wheels to the on time, end rows to the off time; the value is used
        // directly as the wheel index.
        int hour = start ? mClibTimer.getHour() : mClibTimer.getOffHour();
        hourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(hour)
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        dialogFragment.addItems(hourItem);
        // 分钟选择
        WheelDialogFragment.Item minuItem = WheelDialogFragment.buildItem(3, getStyle());
        int min = start ? mClibTimer.getMin() : mClibTimer.getOffMin();
        minuItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(min)
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        dialogFragment.addItems(minuItem);
        // 设置确定取消按钮
        dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selections are read back by the same ids 1 and 3 used to build the
                        // wheels, and parsed as integers.
                        int newHour = Integer.valueOf(dialogFragment.getSelectedValue(1));
                        int newMinute = Integer.valueOf(dialogFragment.getSelectedValue(3));
                        if (mClibTimer.isPeriod()) {
                            if (start) {
                                // Moving the start keeps the end fixed: the duration is recomputed
                                // from the old end in minutes, adding a day when the end is on the
                                // next day. For example, an end of 06:30 next day is
                                // 390+1440=1830; a new start of 22:15 is 1335, giving 495.
                                int oldOffMinutes = mClibTimer.getOffHour() * 60 + mClibTimer.getOffMin();
                                if (mClibTimer.isCrossDay()) {
                                    oldOffMinutes += 24 * 60;
                                }
                                mClibTimer.setHour((byte) newHour);
                                mClibTimer.setMin((byte) newMinute);
                                mClibTimer.setDuration((short) (oldOffMinutes - newHour * 60 - newMinute));
                            } else {
                                // Moving the end keeps the start fixed. For example, a start of
                                // 22:00 is 1320 and a new end of 06:30 is 390, giving -930.
                                int oldStartMinutes = mClibTimer.getHour() * 60 + mClibTimer.getMin();
                                mClibTimer.setDuration((short) (newHour * 60 + newMinute - oldStartMinutes));
                            }
                            // Wraps the duration into 0..1439: -930 becomes 510, and a start edit
                            // giving 2790 (end 23:00 next day, start 00:30) becomes 1350. One
                            // adjustment is enough, since raw values range from -1439 to 2879.
                            if (mClibTimer.getDuration() < 0) {
                                mClibTimer.setDuration((short) (mClibTimer.getDuration() + 24 * 60));
                            } else if (mClibTimer.getDuration() >= 24 * 60) {
                                mClibTimer.setDuration((short) (mClibTimer.getDuration() - 24 * 60));
                            }
                        } else {
                            // A single-point timer only stores the new time; its off time is not
                            // touched here.
                            mClibTimer.setHour((byte) newHour);
                            mClibTimer.setMin((byte) newMinute);
                        }
                        // Rebuilds the rows so the new times, including any cross-day label, are
                        // shown.
                        refreshPageUi();
                    }
                });
        // Cancel has no listener, so the working copy is left unchanged.
        dialogFragment.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);
        dialogFragment.show(CommTimerEditFragment.this);
    }

    /**
     * Opens this page in a SimpleActivity. Pass timerId 0 to create a timer of timerStyle, or a
     * timer's id to edit it.
     */
    public static void showThisPage(BaseFragment startPage, int handle, byte pageStyle,
                                    int timerStyle, short timerId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte("bf.k.style", pageStyle);
        extra.putInt(KEY_TIMER_STYLE, timerStyle);
        extra.putShort(KEY_TIMER_ID, timerId);
        extra.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(startPage.getContext(), CommTimerEditFragment.class.getName(), extra);
    }
}
