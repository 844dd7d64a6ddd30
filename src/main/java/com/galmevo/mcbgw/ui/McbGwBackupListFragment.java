/*
 * Shows the gateway's saved configuration backups as a list and starts the creation of a new one.
 * initDatas resolves the device for mHandle and takes its backup container, and refreshPageUi
 * turns that container's usable entries into rows that carry their import and export times.
 * Tapping a row opens the detail page for that config id. Adding goes through the add button or
 * the empty view: it asks for a name, then goes either straight to the cloud page or to the type
 * choice page. While the page is resumed, kit events with id 4 or in 1704–1711 re-read the device
 * and rebuild the list.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName McbGwBackupListFragment
 * @Description 备份配置列表
 */
public class McbGwBackupListFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Hidden by updateListDatas while the list is empty, so the empty view is the only way to add
     * a backup then.
     */
    private Button mBtnAddBackup;
    /**
     * Set in initDatas only when the handle resolves to an McbGwDev; refreshPageUi and the click
     * handlers dereference it without a null check.
     */
    private ClibDevCfgBackup mDevCfgBackup;

    /**
     * Puts the boolean flag and device handle under the bundle keys that the other pages in this
     * package also use, then hosts this fragment in a SimpleActivity.
     */
    public static void showThisPage(@NonNull BaseFragment fg, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fg.getContext(), McbGwBackupListFragment.class, bundle);
    }

    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnAddBackup) {
            // 导出新的配置信息
            if (mDevCfgBackup.getItemCount() >= 8) {
                showAlert(ThemeManager.getString(R.string.mbgw_backup_over_max));
                return;
            }
            // Reuses the empty-view handler so that both entry points open the same name dialog.
            onEmptyViewClick();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGwDev) {
            mDevCfgBackup = ((McbGwDev) dev).getConfigBackup();
        }
        // False when the handle does not give an McbGwDev or that device has no backup container.
        return null != mDevCfgBackup;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_backup_title));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnAddBackup = (Button) findViewById(R.id.btn_add_backup);
        setOnClickListener(mBtnAddBackup);
        setItemDecoration(new SimpleItemDecoration(getContext()));

        setEmptyListText(ThemeManager.getString(R.string.mbgw_backup_empty_tips));

    }

    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_backup_list);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops events from rebuilding the list while the page is not
        // visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two id ranges are registered, but onKitEventReceived acts only on id 4 and on 1704–1711.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    protected void refreshPageUi(boolean devChanged) {
        // On a device change the container is fetched again, and the base refresh is skipped when
        // none is available.
        if (devChanged && !initDatas()) {
            return;
        }
        super.refreshPageUi(devChanged);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<McbGwBackupItemData> items = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        ClibCfgBackupItem[] backups = mDevCfgBackup.getItems();
        if(!SysUtils.Arrays.isEmpty(backups)) {
            for (ClibCfgBackupItem item : backups) {
                // A null slot or a config state of 0 produces no row, so slots that hold no backup
                // stay hidden.
                if (null == item || item.getConfigState() == 0) continue;
                McbGwBackupItemData data = new McbGwBackupItemData();
                data.configId = item.getConfigId();
                data.iconRid = R.drawable.mbgw_backup_config_item;
                data.iconColorRid = mMainColor;
                data.mItemClickListener = mItemClickListener;
                data.title = item.getConfigName();
                // One builder is reused for every item, so it must be cleared before each
                // description is built.
                sb.setLength(0);
                // A time of 0 or less adds no line. With both times set, the description has an
                // import line and an export line joined by "\n". With only the export time set, it
                // is a single line with no leading newline.
                if (item.getImportTime() > 0) {
                    sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_import_format),
                            SysUtils.Time.getDefaultTime(item.getImportTime())));
                }
                if (item.getExportTime() > 0) {
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_backup_export_format),
                            SysUtils.Time.getDefaultTime(item.getExportTime())));
                }
                data.desc = sb.toString();
                items.add(data);
            }
        }
        // The override of updateListDatas also toggles the add button, depending on whether any
        // rows were produced.
        updateListDatas(items);
    }

    /**
     * One listener instance is shared by every row created in refreshPageUi.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View convertView, BaseHolderData rawHolder) {
            // 跳转到配置管理细节页面
            if (rawHolder instanceof McbGwBackupItemData) {
                McbGwBackupItemData item = (McbGwBackupItemData)rawHolder;
                // Opens the detail page for the tapped backup, using the configId copied from the
                // device item.
                McbGwBackupDetailFragment.showThisPage(McbGwBackupListFragment.this,
                        mHandle, item.configId);
            }
        }
    };

    @Override
    public void onKitEventReceived(int eventId, int handle, int ercd) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, ercd);
        // Example: 1705 and 4 fall through to the refresh, while 1712 and 3 return early.
        if (eventId != 4 && (eventId < 1704 || eventId > 1711)) {
            return;
        }
        // Passing true makes refreshPageUi(boolean) call initDatas again before redrawing.
        refreshPageUi(true);
    }

    /**
     * 弹窗输入备份名称
     */
    private void showInputBackupNameDialog() {

        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(null, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_backup_name));
        // 中文环境下名称长度限制为21,其他语言为64
        int maxLength = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)
                ? 21 : 64;
        // Touching outside does not close the dialog, so it ends only through its OK or Cancel
        // button.
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setTextMaxLength(maxLength);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value = dialogFragment.getCurrentValue();
                // An empty name is rejected with an alert and no page is opened.
                if (!SysUtils.Text.isEmpty(value)) {
                    // -1 is passed as the config id to mean "no existing config", so the next page
                    // creates a new backup under the entered name.
                    if (!mDevCfgBackup.isSupportExport()) {
                        // 不支持文件导出,则直接备份至云端
                        McbGwBackupCloudFragment.showThisPage(McbGwBackupListFragment.this,
                                mHandle, -1, value);
                    } else {
                        // 支持文件导出,则跳转到选择页面
                        McbGwBackupTypeFragment.showThisPage(McbGwBackupListFragment.this,
                                mHandle, -1, value);
                    }
                } else {
                    showAlert(ThemeManager.getString(R.string.mbgw_backup_name_empty));
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        // Shown on this fragment; the OK handler runs later and reads the field value at that
        // time.
        dialogFragment.show(this);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // 输入配置命名
        showInputBackupNameDialog();
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> items) {
        super.updateListDatas(items);
        // INVISIBLE keeps the button's layout space, so the page layout does not shift when the
        // list becomes empty.
        mBtnAddBackup.setVisibility(SysUtils.Arrays.isEmpty(items) ? View.INVISIBLE : View.VISIBLE);
    }
}
