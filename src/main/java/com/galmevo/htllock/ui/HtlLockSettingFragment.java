/*
 * Shows the lock's notification settings: a global switch for notice type 1, one expandable group
 * per reported notice type 2 to 8 with notify and do-not-notify child rows, and a row opening
 * HtlLockOtherSettingFragment. initDatas caches the slave and its notice-status array, which
 * findNoticeStat searches and refreshPageUi turns into list items. Each change is sent with
 * ctrlSetNotice as a one-byte flag; on a zero return the cached status is patched and the list
 * redrawn, and events 1113 and 1114 trigger a full reload with an alert. While the global switch
 * is off, per-type choices show as off and clicks on them are ignored.
 */
package com.galmevo.htllock.ui;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockSetChildData;
import com.galmevo.htllock.ui.data.HtlLockSetGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁提醒设置界面
 *
 */
public class HtlLockSettingFragment extends BaseListFragment implements KitEventHandler{

    private HtlLockSlave mHtlLockSlave = null;
    /**
     * Statuses cached by initDatas; findNoticeStat searches this array, not a fresh copy from the
     * slave.
     */
    private ClibNoticeStat[] mCurrentNotice = null;
    /**
     * Parallel to mSettingType: the label at index i belongs to the type at index i, so both
     * arrays must keep the same length and order.
     */
    private int[] mSettingRes = null;
    /**
     * Index 0 is the enabling choice and index 1 the disabling one, for titles and values alike;
     * mItemClickListener tells rows apart by comparing a title with entry 0.
     */
    private int[] mTitleDesc = null;
    private int[] mValueDesc = null;
    //可修改的提醒设置
    private byte[] mSettingType = null;
    //通知未修改前全局通知设置的默认值
    private boolean mNotifyAll = true;

    /**
     * Handles the global switch. Without admin permission it redraws the list so the toggled box
     * snaps back to the stored state.
     */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                refreshPageUi();
                return;
            }
            boolean isChecked = false;
            if (view instanceof CheckBox) {
                isChecked = ((CheckBox) view).isChecked();
            }
            ClibNoticeParam param = new ClibNoticeParam();
            // Checked sends 17, which is type 1 with bit 0x10 set, the layout mItemClickListener
            // builds for an enabling choice; unchecked sends plain 1. A view that is not a
            // CheckBox counts as unchecked.
            if (isChecked) {
                param.setNoticeFlag((byte) 17);
            } else {
                param.setNoticeFlag((byte) 1);
            }
            int ret = mHtlLockSlave.ctrlSetNotice(param);
            if (ret == 0) {
                // The cached type-1 status is patched so the next refresh shows the new switch
                // state and recomputes mNotifyAll without a reload.
                ClibNoticeStat notice = findNoticeStat((byte) 1);
                if (notice != null) {
                    notice.setSupportRemind(isChecked);
                }
                refreshPageUi();
            }
            Log.Tools.i("control Htl notice app , ret = " + ret);
        }
    };

    private IGroupClickListener<BaseGroupHolderData> mOtherClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            HtlLockOtherSettingFragment.showThisPage(HtlLockSettingFragment.this, mHandle);
        }
    };

    /**
     * Handles a tap on a child row of a notice-type group; taps are dropped while mNotifyAll is
     * false.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holder) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            if (holder instanceof HtlLockSetChildData && mNotifyAll) {
                HtlLockSetChildData data = (HtlLockSetChildData) holder;
                // The type stored in extraObj by buildChildItems gives the low four bits of the
                // flag, and 0x10 is added only for the enabling row. For example type 3 with the
                // notify row sends 0x13 (19); with the do-not-notify row it sends 3.
                byte setType = (Byte) data.extraObj;
                byte flag = (byte) (setType & 0x0F);
                ClibNoticeParam param = new ClibNoticeParam();
                boolean supportCurrent = false;
                if (ThemeManager.getString(mTitleDesc[0]).equals(data.title)) {
                    supportCurrent = true;
                    flag |= 0x10;
                }

                param.setNoticeFlag(flag);
                int ret = mHtlLockSlave.ctrlSetNotice(param);
                if (ret == 0) {
                    ClibNoticeStat notice = findNoticeStat(setType);
                    if (notice != null) {
                        notice.setSupportRemind(supportCurrent);
                        refreshPageUi();
                    }
                }
                Log.Tools.i("control Htl notice, ret = " + ret);
            }
        }
    };

    /**
     * Builds the two child rows for one notice type, each carrying the type in extraObj; exactly
     * one is checked, the first when isCurrent is true.
     */
    private List<HtlLockSetChildData> buildChildItems(byte extra, boolean isCurrent) {
        List<HtlLockSetChildData> items = new ArrayList<>(2);
        HtlLockSetChildData data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(mTitleDesc[0]);
        data.value = ThemeManager.getString(mValueDesc[0]);
        data.mItemClickListener = mItemClickListener;
        data.extraObj = extra;
        data.checked = isCurrent;
        items.add(data);

        data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(mTitleDesc[1]);
        data.value = ThemeManager.getString(mValueDesc[1]);
        data.mItemClickListener = mItemClickListener;
        data.extraObj = extra;
        data.checked = !isCurrent;
        items.add(data);
        return items;
    }


    /**
     * Returns the first cached status with the given type, or null when none matches; needs
     * mCurrentNotice set by a successful initDatas.
     */
    private @Nullable ClibNoticeStat findNoticeStat(byte type) {
        for (ClibNoticeStat notice : mCurrentNotice) {
            if (notice.getType() == type) {
                return notice;
            }
        }
        return null;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave)dev;
        mCurrentNotice = mHtlLockSlave.getNoticeStats();
        // Also fails when the slave has no notice statuses, which keeps refreshPageUi(boolean)
        // from drawing a list without data.
        return mCurrentNotice != null && mCurrentNotice.length > 0;
    }

    @Override
    protected void initField() {
        // Notice types offered as groups, in display order; type 1 is handled separately as the
        // global switch.
        mSettingType = new byte[]{2, 3, 4, 5, 6, 7, 8};

        mSettingRes = new int[]{
                R.string.hlck_open_door_reminder,
                R.string.hlck_low_electric_alarm,
                R.string.hlck_pry_alarm,
                R.string.hlck_not_lock_alarm,
                R.string.hlck_error_alarm,
                R.string.hlck_rob_alarm,
                R.string.hlck_mechanical_lock_alarm};
        mTitleDesc = new int[]{
                R.string.hlck_notify_alarm,
                R.string.hlck_do_not_notify};
        mValueDesc = new int[]{
                R.string.hlck_phone_notify_alarm,
                R.string.hlck_do_not_notify_forever};
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
        // Besides 0 to 99 on the device and master handles, 1100 to 1199 on the device handle
        // delivers the notice-change events handled below.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi(true);
                break;
            // 1113 and 1114 both reload from the device and redraw, then show the success or
            // failure string respectively.
            case 1113:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.hlck_notify_change_ok));
                break;
            case 1114:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.hlck_notify_change_fail));
                break;
            default:
                break;

        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        // This fresh array is only checked for emptiness; the items below are read from
        // mCurrentNotice through findNoticeStat.
        ClibNoticeStat[] notice = mHtlLockSlave.getNoticeStats();
        if (notice == null || notice.length <= 0) {
            return;
        }
        List<BaseHolderData> items = new ArrayList<>();
        ClibNoticeStat noticeStat = findNoticeStat((byte) 1);
        if (noticeStat != null) {
            SimpleCheckData data = new SimpleCheckData();
            data.title = ThemeManager.getString(R.string.hlck_all_notify);
            data.checked = noticeStat.isSupportRemind();
            data.checkListener = mCheckListener;
            data.setStyle((byte) 3);
            data.bgColor = ThemeManager.getColor(R.color.hlck_item_bg);
            items.add(data);
            // Listeners see mNotifyAll from the latest build; without a type-1 status it keeps its
            // previous value.
            mNotifyAll = noticeStat.isSupportRemind();
        }

        ClibNoticeStat stat = null;
        // Types the device does not report are skipped, so the group count varies. A type counts
        // as enabled only when its own status and the global switch are both on, which sets both
        // the subtitle and the checked child row.
        for (int index = 0; index < mSettingType.length; index++) {
            stat = findNoticeStat(mSettingType[index]);
            if (stat != null) {
                HtlLockSetGroupData data = new HtlLockSetGroupData();
                data.title = ThemeManager.getString(mSettingRes[index]);
                data.value = ThemeManager.getString(
                        stat.isSupportRemind() && mNotifyAll ? mTitleDesc[0] : mTitleDesc[1]);
                data.setGroupHolderDataKey(mSettingType[index]);
                data.setExpanded(false);
                data.setChildList(buildChildItems(mSettingType[index],
                        stat.isSupportRemind() && mNotifyAll));
                items.add(data);

            }
        }

        //其他
        HtlLockSetGroupData data = new HtlLockSetGroupData();
        // The final row is not expandable and opens the other-settings page for the same handle.
        data.title = ThemeManager.getString(R.string.hlck_setting_other);
        data.mGroupClickListener = mOtherClickListener;
        data.setExpanded(false);
        data.setSupportExpand(false);
        items.add(data);

        updateListDatas(items);
    }

    @Override
    protected void refreshPageUi(boolean clean) {
        // Nothing is redrawn when the reload finds no matching device or an empty notice array.
        if (initDatas()) {
            super.refreshPageUi(clean);
        }
    }
}
