/*
 * Lets the user send a named backup either to the cloud or to the device, and runs the device
 * export behind a progress dialog. It is opened with a config id (-1 for a new backup) and a name.
 * Choosing the device checks admin permission, then exports the existing config or adds a new one,
 * and shows the wait dialog once the call returns 0. Kit events in 1700–1799 drive the rest:
 * add-ok starts the export, progress updates the dialog, and ok or fail shows a result that closes
 * after one second. mShowDialog tracks the running export, which is cancelled on the device when
 * the page pauses or the user confirms an exit.
 */
package com.galmevo.mcbgw.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwBackupItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName McbGwBackupTypeFragment
 * @Description 备份配置类别选择
 */
public class McbGwBackupTypeFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Set together with mDevBackup in initDatas; the methods that follow use it without a null
     * check.
     */
    private McbGwDev mMcbGwDev;
    private ClibDevCfgBackup mDevBackup;

    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Created with the looper of the thread that builds the fragment; it delays the closing of the
     * result dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * True from showWaitDialog until dismissDialog. It gates the back confirmation, the cancel on
     * pause and whether a result is shown at all.
     */
    private boolean mShowDialog = false;

    private static final String KEY_CONFIG_NAME = "btf.k.name";
    private static final String KEY_CONFIG_ID = "btf.k.id";
    private String mConfigName;
    /**
     * -1 means no existing config, so createBackupItem adds a new backup under mConfigName instead
     * of exporting an existing one.
     */
    private int mConfigId = -1;

    public static void showThisPage(@NonNull BaseFragment fragment, int handle, int configId, String configName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_CONFIG_ID, configId);
        bundle.putString(KEY_CONFIG_NAME, configName);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupTypeFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev)dev;
            mDevBackup = mMcbGwDev.getConfigBackup();
        }
        // The page opens only when the device both has a backup container and reports that it
        // supports backup.
        return null != mDevBackup && mDevBackup.isSupportBackup();
    }

    @Override
    protected void initField() {
        mConfigName = mExtra.getString(KEY_CONFIG_NAME);
        // Falls back to -1 when the key is absent, which selects the add-new path.
        mConfigId = mExtra.getInt(KEY_CONFIG_ID, -1);

        if (mShowTitle) {
            setTitle(R.string.mbgw_backup_export_path);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public boolean onBackPressed() {
        // While an export is in progress, the exit confirmation is shown before the base back
        // handling runs.
        if (mShowDialog) {
            showConformExitDialog();
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (mShowDialog) {
            // Leaving mid-export cancels the backup on the device, because events are unregistered
            // just below and no further progress would arrive.
            mMcbGwDev.ctrlCancelBackup();
            dismissDialog();
        }
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // There are always exactly two rows: cloud first, then device.
        List<McbGwBackupItemData> items = new ArrayList<>(2);
        // 云端备份项
        McbGwBackupItemData backupCloud = new McbGwBackupItemData();
        backupCloud.iconRid = R.drawable.mbgw_backup_type_cloud;
        backupCloud.iconColorRid = mMainColor;
        backupCloud.mItemClickListener = mItemClickListener;
        backupCloud.title = ThemeManager.getString(R.string.mbgw_backup_type_cloud);
        items.add(backupCloud);

        McbGwBackupItemData backupDevice = new McbGwBackupItemData();
        // The device row shows the gateway's own icon instead of a fixed drawable.
        backupDevice.iconRid = mMcbGwDev.getIconRid();
        backupDevice.iconColorRid = mMainColor;
        backupDevice.mItemClickListener = mItemClickListener;
        backupDevice.title = ThemeManager.getString(R.string.mbgw_backup_type_device);
        items.add(backupDevice);

        updateListDatas(items);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int ercd) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, ercd);
        switch (eventId) {
            case CommUeEventMapper.COM_UE_BACKUP_ADD_OK:
                // The ercd from add-ok is passed to ctrlExportBackup as the config id, the same
                // argument createBackupItem passes for an existing config, so adding and exporting
                // happen as two steps.
                mMcbGwDev.ctrlExportBackup(ercd);
                break;
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_PROGRESS:
                if (null != mWaitDialogFragment) {
                    // For progress events, ercd is the progress value fed to the wait dialog.
                    mWaitDialogFragment.setCurProgress(ercd);
                    mWaitDialogFragment.refreshDialog();
                }
                break;
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_OK:
                // 成功
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_ok),
                        R.drawable.bsvw_comm_dialog_finish, true);
                break;
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_FAIL:
                // 失败
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail),
                        R.drawable.bsvw_comm_dialog_error, false);
                break;
        }
    }

    private void showResultDialog(String tips, int roundId, final boolean finish) {
        // Acts only while the wait dialog is up; a result that arrives after a dismiss or cancel
        // is dropped.
        if (null != mWaitDialogFragment && mShowDialog) {
            mWaitDialogFragment.setContentTips(tips);
            mWaitDialogFragment.setCenterRid(roundId);
            // Clears the round drawable and hides the progress so that only the result icon and
            // text remain.
            mWaitDialogFragment.setRoundRid(0);
            mWaitDialogFragment.setShowProgress(false);
            mWaitDialogFragment.refreshDialog();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    if (finish) {
                        // Only success closes this page and the backup detail page; on failure the
                        // user stays on this page.
                        finish();
                        // 同时关闭配置详情页面
                        ActivityManager.getInstance()
                                .finishSingleFragmentActivity(McbGwBackupDetailFragment.class);
                    }
                }
            }, 1000);
        }
    }

    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View convertView, BaseHolderData rawHolder) {
            if (rawHolder instanceof McbGwBackupItemData) {
                McbGwBackupItemData item = (McbGwBackupItemData)rawHolder;
                // Rows are told apart by comparing titles with the same string resources that
                // refreshPageUi used, so those two strings must stay distinct.
                if (ThemeManager.getString(R.string.mbgw_backup_type_cloud).equals(item.title)) {
                    // 跳转到云端备份
                    McbGwBackupCloudFragment.showThisPage(McbGwBackupTypeFragment.this,
                            mHandle, mConfigId, mConfigName);
                } else if (ThemeManager.getString(R.string.mbgw_backup_type_device).equals(item.title)) {
                    // 创建备份项
                    createBackupItem();
                }
            }
        }
    };

    private void createBackupItem() {
        // 权限级别不够，不能修改配置
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        int rslt;
        if (mConfigId != -1) {
            rslt = mMcbGwDev.ctrlExportBackup(mConfigId);
        } else {
            rslt = mMcbGwDev.ctrlAddBackup(0, mConfigName);
        }
        // 0 means the device accepted the call; any other value leaves the page unchanged with no
        // message.
        if (rslt == 0) {
            showWaitDialog();
        }
    }

    private void showWaitDialog() {
        // Closes any earlier wait dialog before a new one replaces the field.
        dismissDialog();
        // 配置导出中...
        mWaitDialogFragment = DialogFactory.buildWaitDialog(ThemeManager.getString(R.string.mbgw_backup_config_doing));
        mWaitDialogFragment.setTouchCancelEnable(false);
        // The key listener sends the back key to the exit confirmation, so back cannot simply
        // close the dialog mid-export.
        mWaitDialogFragment.setOnKeyListener(mDialogKeyListener);
        mWaitDialogFragment.setShowProgress(true);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.setCurProgress(0);
        mWaitDialogFragment.show(this);
        mShowDialog = true;
    }

    /**
     * OK dismisses the wait dialog, cancels the backup on the device and closes the page; Cancel
     * leaves the export running.
     */
    private void showConformExitDialog() {
        MsgDialogFragment dialogFragment = DialogFactory
                .buildMsgDialog(ThemeManager.getString(R.string.mbgw_backup_exit_msg), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_menu_exit));
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                mMcbGwDev.ctrlCancelBackup();
                finish();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private DialogInterface.OnKeyListener mDialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so one back press opens one confirmation; returning true
            // consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                showConformExitDialog();
                return true;
            }
            return false;
        }
    };


    /** 关闭等待弹框 */
    private void dismissDialog() {
        if (mShowDialog && null != mWaitDialogFragment) {
            mWaitDialogFragment.dismiss();
        }
        // The flag is reset even when there was no dialog, so later calls are harmless.
        mShowDialog = false;
    }
}
