/*
 * Builds the lock's secondary settings list: expandable volume and language groups whose child
 * rows send a new value to the device, plus two plain rows that open the device-info page and the
 * FAQ web page. initDatas resolves mHandle to an HtlLockSlave, which the row builders, the setting
 * listeners and the Help listener read. refreshPageUi rebuilds all four rows from the slave's
 * cached volume and language on every call. A child click maps the row title back to a number,
 * sends it with ctrlSample, and on a zero return stores it on the slave and refreshes.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockSetChildData;
import com.galmevo.htllock.ui.data.HtlLockSetGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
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
 * 其他设置页面
 *
 */
public class HtlLockOtherSettingFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Device resolved from mHandle by initDatas; the listeners, builders and onCompatResume
     * dereference it, so they rely on initDatas having succeeded first.
     */
    private HtlLockSlave mHtlLockSlave = null;

    /**
     * Handles a tap on a volume child row. The number sent is found by comparing the row title
     * with the same four strings buildVolumeItems uses, so high gives 1, middle 2, low 3 and mute
     * 4; a title matching none of them falls back to 1.
     */
    private IItemClickListener<BaseHolderData> mVolumeListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holder) {
            // Without admin permission the tap does nothing and no command is sent.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            if (holder instanceof HtlLockSetChildData) {
                int volume = 1;
                HtlLockSetChildData data = (HtlLockSetChildData) holder;
                String title = data.title;
                if (ThemeManager.getString(R.string.hlck_vol_high).equals(title)) {
                    volume = 1;
                } else if (ThemeManager.getString(R.string.hlck_vol_middle).equals(title)) {
                    volume = 2;
                } else if (ThemeManager.getString(R.string.hlck_vol_low).equals(title)){
                    volume = 3;
                } else if (ThemeManager.getString(R.string.hlck_vol_mute).equals(title)){
                    volume = 4;
                }
                // The 100 here equals the volume group's key in refreshPageUi. Only a zero return
                // updates the slave's cached volume and redraws, so on failure the old selection
                // stays checked; the result is logged either way.
                int ret = mHtlLockSlave.ctrlSample((byte) 100, volume);
                if (ret == 0) {
                    mHtlLockSlave.setVolume((byte) volume);
                    refreshPageUi(false);
                }
                Log.Tools.i("control Htl volume,value = %d,ret = %d.", volume, ret);
            }
        }
    };

    /**
     * Same pattern for the two language rows: Chinese gives 1, English 2, and an unmatched title
     * falls back to 1; the command number 101 equals the language group's key.
     */
    private IItemClickListener<BaseHolderData> mLanguageListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holder) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            if (holder instanceof HtlLockSetChildData) {
                int language = 1;
                HtlLockSetChildData data = (HtlLockSetChildData) holder;
                String title = data.title;
                if (ThemeManager.getString(R.string.hlck_lang_chinese).equals(title)){
                    language = 1;
                } else if (ThemeManager.getString(R.string.hlck_lang_english).equals(title)){
                    language = 2;
                }
                int ret = mHtlLockSlave.ctrlSample((byte) 101, language);
                if (ret == 0) {
                    mHtlLockSlave.setLanguage((byte) language);
                    refreshPageUi(false);
                }
                Log.Tools.i("control Htl language,value = %d,ret = %d.", language, ret);
            }
        }
    };

    // ---------------------------- 信息页点击事件 ----------------------------
    private IGroupClickListener<BaseGroupHolderData> mDeviceInfoListener = new IGroupClickListener<BaseGroupHolderData>() {
        // Opens the device-info page, passing the handle under the same bundle key that
        // showThisPage uses.
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", mHandle);
            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), args);

        }
    };

    private IGroupClickListener<BaseGroupHolderData> mHelpListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            // Nothing opens when the slave reports an empty FAQ address, so the Help row is then
            // inert.
            String faqUrl = mHtlLockSlave.getFaqUrl();
            if (!SysUtils.Text.isEmpty(faqUrl)) {
                CmpgWebViewFragment.showThisPage(getContext(), ThemeManager.getString(R.string.bsvw_dev_setting_faq), faqUrl);
            }

        }
    };

    /**
     * Builds the two language rows in value order, checking the one whose position plus one equals
     * the current language; a value other than 1 or 2 leaves both unchecked.
     */
    private List<HtlLockSetChildData> buildLanguageItems(){
        List<HtlLockSetChildData> items = new ArrayList<>(2);
        byte language = mHtlLockSlave.getLanguage();
        HtlLockSetChildData data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_lang_chinese);
        data.checked = (language == 1);
        data.mItemClickListener = mLanguageListener;
        items.add(data);

        data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_lang_english);
        data.checked = (language == 2);
        data.mItemClickListener = mLanguageListener;
        items.add(data);
        return items;
    }

    /**
     * Builds the four volume rows in value order 1 to 4, with titles shared with mVolumeListener's
     * comparisons, so reordering or renaming here must be matched there. A current volume of 3
     * checks only the low row; any value outside 1 to 4 checks none.
     */
    private List<HtlLockSetChildData> buildVolumeItems(){
        List<HtlLockSetChildData> items = new ArrayList<>(4);
        byte volume = mHtlLockSlave.getVolume();
        HtlLockSetChildData data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_vol_high);
        data.checked = (volume == 1);
        data.mItemClickListener = mVolumeListener;
        items.add(data);

        data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_vol_middle);
        data.checked = (volume == 2);
        data.mItemClickListener = mVolumeListener;
        items.add(data);

        data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_vol_low);
        data.checked = (volume == 3);
        data.mItemClickListener = mVolumeListener;
        items.add(data);

        data = new HtlLockSetChildData();
        data.title = ThemeManager.getString(R.string.hlck_vol_mute);
        data.checked = (volume == 4);
        data.mItemClickListener = mVolumeListener;
        items.add(data);
        return items;
    }

    /**
     * Uses res 0 as a no-match marker, so an unknown language value gives an empty label instead
     * of a string lookup.
     */
    private String getLanguageDesc(byte language) {
        String desc = "";
        int res = 0;
        switch (language) {
            case 1:
                res = R.string.hlck_lang_chinese;
                break;
            case 2:
                res = R.string.hlck_lang_english;
                break;
            default:
                break;
        }
        if (res != 0) {
            desc = ThemeManager.getString(res);
        }
        return desc;
    }

    /**
     * Maps a volume to the label shown on the group row: 2 gives the middle-volume string, while 0
     * or 5 leaves res at 0 and returns an empty string.
     */
    private String getVolumeDesc(byte volume) {
        String desc = "";
        int res = 0;
        switch (volume) {
            case 1:
                res = R.string.hlck_vol_high;
                break;
            case 2:
                res = R.string.hlck_vol_middle;
                break;
            case 3:
                res = R.string.hlck_vol_low;
                break;
            case 4:
                res = R.string.hlck_vol_mute;
                break;
            default:
                break;
        }
        if (res != 0) {
            desc = ThemeManager.getString(res);
        }
        return desc;
    }

    /**
     * Starts this fragment in a SimpleActivity with a true flag under bf.k.st and the device
     * handle under bf.k.handle.
     */
    public static void showThisPage(BaseFragment from, int handle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(from.getContext(), HtlLockOtherSettingFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle resolves to nothing or to another device type; on failure
        // mHtlLockSlave keeps whatever it held before.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave)dev;
        return true;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_setting_other));
        }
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
        // Events 0 to 99 are registered for both this device and its master handle, so changes on
        // either reach onKitEventReceived; onCompatPause removes the registrations.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);
        // Events 1 to 3 only re-check offline state, while 4 triggers a full refresh that first
        // reloads the device; other events are only logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;

        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Rebuilds the list from scratch each call; both expandable groups start collapsed, their
        // subtitle shows the current value's label, and keys 100 and 101 match the numbers the
        // child listeners send.
        checkDevOffline(mHtlLockSlave);
        List<BaseHolderData> items = new ArrayList<>();
        HtlLockSetGroupData data = new HtlLockSetGroupData();
        data.title = ThemeManager.getString(R.string.hlck_lock_volume);
        data.value = getVolumeDesc(mHtlLockSlave.getVolume());
        data.setGroupHolderDataKey(100);
        data.setExpanded(false);
        data.setChildList(buildVolumeItems());
        items.add(data);

        data = new HtlLockSetGroupData();
        data.title = ThemeManager.getString(R.string.hlck_lock_language);
        data.value = getLanguageDesc(mHtlLockSlave.getLanguage());
        data.setGroupHolderDataKey(101);
        data.setExpanded(false);
        data.setChildList(buildLanguageItems());
        items.add(data);

        //设备信息
        data = new HtlLockSetGroupData();
        // Device info and Help are non-expandable rows that act through their group click
        // listeners instead of child rows.
        data.title = ThemeManager.getString(R.string.bsvw_dev_setting_dev_info);
        data.setExpanded(false);
        data.setSupportExpand(false);
        data.mGroupClickListener = mDeviceInfoListener;
        items.add(data);

        //帮助
        data = new HtlLockSetGroupData();
        data.title = ThemeManager.getString(R.string.bsvw_dev_setting_faq);
        data.setExpanded(false);
        data.setSupportExpand(false);
        data.mGroupClickListener = mHelpListener;
        items.add(data);
        updateListDatas(items);
    }

    @Override
    protected void refreshPageUi(boolean clean) {
        // reload device data only for a full refresh
        if (clean) {
            // The initDatas result is ignored, so the refresh below still runs with the previous
            // device if the lookup fails.
            initDatas();
        }
        super.refreshPageUi(clean);
    }
}
