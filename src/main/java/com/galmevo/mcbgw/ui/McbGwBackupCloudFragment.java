/*
 * Lists a gateway's configuration backups stored on the server and opens the detail page for the
 * one tapped. On resume it registers for kit events in the 1700–1799 range and asks the library
 * for the latest server list. A list-OK event calls refreshPageUi(true), which reloads
 * mSvrCfgBackup through jniUpdateSvrBackup and, only if that returns 0, rebuilds one row per
 * ClibSvrBackupItem. Events are unregistered on pause. The config id and name given to
 * showThisPage are passed unchanged to the detail page when a row is clicked.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwBackupCloudFragment extends BaseListFragment implements KitEventHandler {
    private static final String KEY_CONFIG_ID = "btf.k.id";
    private static final String KEY_CONFIG_NAME = "btf.k.name";

    /**
     * Filled in place by jniUpdateSvrBackup in initDatas and read by refreshPageUi afterwards, so
     * an empty instance exists before the first reload.
     */
    private ClibSvrCfgBackup mSvrCfgBackup = new ClibSvrCfgBackup();
    private String mConfigName;
    private int mConfigId = 0;

    /**
     * Returns the localized backup label for a positive timestamp and null otherwise; for example,
     * 0 gives null, so the row gets no description.
     */
    private String parseBackupTime(int time) {
        if(time > 0) {
            // 解析备份时间
            return SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_config_format),
                    SysUtils.Time.getDefaultTime(time));
        }
        return null;
    }

    @Override
    protected boolean initDatas() {
        // Succeeds only when the library returns 0; any other code makes refreshPageUi(true) skip
        // the redraw and keep the old rows.
        return Clib.jniUpdateSvrBackup(mHandle, mSvrCfgBackup) == 0;
    }

    @Override
    protected void initField() {
        // Both values come from the bundle built in showThisPage and are only used when a tapped
        // row opens the detail page.
        mConfigName = mExtra.getString(KEY_CONFIG_NAME);
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
        if(mShowTitle) {
            setTitle(R.string.mbgw_backup_title);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Paired with unRegisterEvent in onCompatPause, so events are handled only while the page
        // is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);
        // 请求最新备份列表
        if(Clib.jniQuerySvrBackupList(mHandle) == 0) {
            showAlert(ThemeManager.getString(R.string.mbgw_backup_query_svr_list));
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int clibLocalId, int result) {
        // 记录事件
        UiUtils.Dev.logKitEvent(this, eventId, clibLocalId, result);
        // Stays 0 for every event other than the two list results, so the check below shows no
        // alert for them.
        int rid = 0;
        switch (eventId) {
            case CommUeEventMapper.COM_UE_BACKUP_QUERY_LIST_FAIL:
                rid = R.string.mbgw_backup_query_fail;
                break;
            case CommUeEventMapper.COM_UE_BACKUP_QUERY_LIST_OK:
                rid = R.string.mbgw_backup_query_ok;
                // Reloads data from the library before redrawing, as handled by
                // refreshPageUi(boolean).
                refreshPageUi(true);
                break;
            default:
                break;
        }
        if(rid > 0) {
            showAlert(ThemeManager.getString(rid));
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 设备配置信息
        List<BaseHolderData> list = new ArrayList<>();
        ClibSvrBackupItem[] items = mSvrCfgBackup.getItems();
        // An empty or missing item array still passes an empty list to updateListDatas, which
        // replaces any old rows.
        if(!SysUtils.Arrays.isEmpty(items)) {
            for(ClibSvrBackupItem item : items) {
                McbGwBackupItemData itemData = new McbGwBackupItemData();
                // The raw item is kept on the row so the click listener can read its server item
                // id.
                itemData.extraObj = item;
                itemData.iconRid = R.drawable.mbgw_backup_config_item;
                itemData.iconColorRid = mMainColor;
                itemData.title = item.getDevNickname();
                itemData.desc = parseBackupTime(item.getExportTime());
                itemData.mItemClickListener = mItemClickListener;
                list.add(itemData);
            }
        }
        updateListDatas(list);
    }

    @Override
    protected void refreshPageUi(boolean initDatas) {
        // With false the page redraws from its current data; with true it first reloads and
        // redraws only if initDatas returns true.
        if (!initDatas || initDatas()) {
            super.refreshPageUi(initDatas);
        }
    }

    /**
     * 在一个Fragment内部打开本页
     *
     * @param fragment 父Fragment
     * @param handle 父Fragment附属的网关设备句柄
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int handle, int devId, String configName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        // devId is stored under the config-id key and read back in initField as mConfigId.
        bundle.putInt(KEY_CONFIG_ID, devId);
        bundle.putString(KEY_CONFIG_NAME, configName);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupCloudFragment.class, bundle);
    }

    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData item) {
            Object extra = item.extraObj;
            // Rows without a ClibSvrBackupItem attached do nothing when clicked.
            if(extra instanceof ClibSvrBackupItem) {
                ClibSvrBackupItem backupItem = (ClibSvrBackupItem) extra;
                McbGwBackupCloudDetailFragment.showThisPage(McbGwBackupCloudFragment.this,
                        mHandle, mConfigId, mConfigName, backupItem.getSvrItemId());
            }
        }
    };
}
