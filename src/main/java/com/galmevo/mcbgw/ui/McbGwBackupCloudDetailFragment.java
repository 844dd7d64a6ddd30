/*
 * Shows one cloud-stored configuration backup and lets an ADMIN start the export flow for it.
 * initDatas fetches the cloud backup list, keeps the item whose server id equals the cloud id from
 * the extras and resolves the McbGwDev; refreshPageUi then lists its time, nickname, device count
 * and SSID. The export button, after confirmation, requests the backup data and opens a progress
 * dialog. Kit events 1700 to 1799 drive the rest: QUERY_DATA_OK adds or reuses a local backup
 * entry, ADD_OK binds its id, and a successful bind shows the result and closes this and the other
 * backup pages.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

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
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份的详细信息界面
 */
public class McbGwBackupCloudDetailFragment extends BaseListFragment implements KitEventHandler {
    // 等待对话框消失的时间
    private static final int DELAY_DISMISS_DIALOG_MS = 1000;
    // 导出结束界面自动结束的时间,设置此超时时间是想让用户看到导出结果
    private static final int DELAY_FINISH_FRAGMENT_MS = 1500;

    // fragment传参
    private static final String KEY_CONFIG_ID = "btf.k.id";
    private static final String KEY_CONFIG_NAME = "btf.k.name";
    private static final String KEY_CLOUD_ID = "btf.k.cloud_id";

    // 导出按钮
    private Button mBtnImport;

    /**
     * Shared by the loading, progress and result steps; null means no wait dialog is showing,
     * which makes showResultDialog do nothing.
     */
    private WaitDialogFragment mWaitDialogFragment;
    // 当前页面信息
    private ClibSvrCfgBackup mSvrCfgBackup = new ClibSvrCfgBackup();
    /**
     * The cloud item shown on this page; refreshPageUi dereferences it, so it relies on initDatas
     * having found a match.
     */
    private ClibSvrBackupItem mBackupItem;
    private McbGwDev mMcbGwDev;

    /**
     * -1 means there is no existing local backup id, in which case a new entry named mConfigName
     * is added instead of binding.
     */
    private int mConfigId;
    private String mConfigName;
    private long mCloudId;

    // 等待对话框自动消失
    private Handler mHandler = new Handler();
    /**
     * Clears the field as well as dismissing, so later result messages are skipped and the next
     * loading dialog starts fresh.
     */
    private Runnable mDismissDialogTask = new Runnable() {
        @Override
        public void run() {
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
                mWaitDialogFragment = null;
            }
        }
    };

    // 页面结束提示后,页面自动结束
    private Runnable mFinishPageTask = new Runnable() {
        // Closes this page and any open cloud-list, type and detail backup pages, so none of the
        // backup-flow pages stay open.
        @Override
        public void run() {
            finish();
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupCloudFragment.class);
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupTypeFragment.class);
            ActivityManager.getInstance().finishSingleFragmentActivity(McbGwBackupDetailFragment.class);
        }
    };

    /**
     * Runs on QUERY_DATA_OK. With a local id it binds at once; otherwise ctrlAddBackup(0, name)
     * only starts the addition, and the bind follows from the ADD_OK event carrying the new id.
     */
    private void backupAddName() {
        // 提供了本地id就绑定该id,没有则新增备份名称
        if (mConfigId != -1) {
            backupBindId(mConfigId);
        } else {
            // id没有,则新增备份名称
            int ret = mMcbGwDev.ctrlAddBackup(0, mConfigName);
            // A nonzero return means the addition was not started, so the failure is shown at
            // once; on success nothing is shown until the event arrives.
            if (ret != 0) {
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
            }
        }
    }

    /**
     * Success schedules the pages to close 1500 ms later, 500 ms after the result dialog dismisses
     * itself at 1000 ms, so the result stays readable first.
     */
    private void backupBindId(int id) {
        // 导入成功后,需要绑定id
        int ret = mMcbGwDev.ctrlBindBackup(id);
        if (ret != 0) {
            showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
        } else {
            showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_done), R.drawable.bsvw_comm_dialog_finish);
            // 备份结束,页面自动结束
            mHandler.postDelayed(mFinishPageTask, DELAY_FINISH_FRAGMENT_MS);
        }
    }

    // 显示时间字符串
    @Nullable
    private String parseTimeDesc(int right_time) {
        // 判空
        if (right_time <= 0) return null;

        // Only positive times are formatted; for 0 or a negative value the row description becomes
        // null.
        return SysUtils.Time.getDefaultTime(right_time);
    }

    /**
     * 显示确认对话框
     *
     * @param title   对话框标题
     * @param content 对话框内容
     */
    private void showConfirmDialog(String title, String content, View.OnClickListener listener) {
        // Touching outside does not close it, so the user must pick OK, which runs listener, or
        // cancel.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(content, 0);
        dialog.setTitle(title);
        dialog.setTouchCancelEnable(false);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(this);
    }

    /**
     * 显示等待对话框
     *
     * @param tips 显示内容
     */
    private void showLoadingDialog(String tips) {
        // 防止多次创建等待对话框出现
        if (mWaitDialogFragment != null) mWaitDialogFragment.dismiss();
        // Progress starts at 0 with no center image; COM_UE_BACKUP_EXPORT_PROGRESS events raise
        // it, and showResultDialog later swaps in the result image.
        mWaitDialogFragment = DialogFactory.buildWaitDialog(tips);
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setShowProgress(true);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.setCurProgress(0);
        mWaitDialogFragment.show(this);
    }

    /**
     * 显示结果提示对话框
     *
     * @param tips 提示内容
     * @param rid  显示的图片
     */
    private void showResultDialog(String tips, int rid) {
        // 等待对话框已关闭时不再提示
        if (mWaitDialogFragment == null) return;
        // Reuses the wait dialog instead of opening a new one: text and image are replaced, the
        // progress bar is hidden, and the dialog is dismissed 1000 ms later.
        mWaitDialogFragment.setContentTips(tips);
        mWaitDialogFragment.setCenterRid(rid);
        mWaitDialogFragment.setRoundRid(0);
        mWaitDialogFragment.setShowProgress(false);
        mWaitDialogFragment.refreshDialog();

        // 延时关闭对话框
        mHandler.postDelayed(mDismissDialogTask, DELAY_DISMISS_DIALOG_MS);
    }

    //==========================Fragment相关=============================
    /**
     * 介绍,详情页面跳转
     *
     * @param fragment     发起跳转的页面
     * @param handle       设备句柄
     * @param configId     备份id
     * @param configName   备份名称
     * @param cloudId      云端备份id
     */
    public static void showThisPage(BaseFragment fragment, int handle, int configId, String configName, long cloudId) {
        Bundle bundle = new Bundle();
        // 是fragment
        bundle.putBoolean("bf.k.st", true);
        // 设备句柄
        bundle.putInt("bf.k.handle", handle);
        // 备份id
        bundle.putInt(KEY_CONFIG_ID, configId);
        // 备份名称
        bundle.putString(KEY_CONFIG_NAME, configName);
        bundle.putLong(KEY_CLOUD_ID, cloudId);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupCloudDetailFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Export is confirmed first; only a mapped result of 0 from the data request opens the
        // loading dialog, so a refused request shows nothing further.
        if (mBtnImport == v) {
            showConfirmDialog(ThemeManager.getString(R.string.bsvw_comm_export),
                    ThemeManager.getString(R.string.mbgw_backup_export_config),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 发送命令
                            int ret = Clib.jniQuerySvrBackupData(mHandle, mCloudId);
                            if (KitRs.clibRsMap(ret) == 0) {
                                showLoadingDialog(ThemeManager.getString(R.string.mbgw_backup_server_import));
                            }
                        }
                    });
        }
    }

    /**
     * Needs initField to have set mCloudId first, otherwise it is 0 and matching uses 0. Succeeds
     * only when both a matching cloud item and an McbGwDev are found.
     */
    @Override
    protected boolean initDatas() {
        // 获取数据成功
        boolean ret = false;

        // 获取云端备份列表
        int rs = Clib.jniUpdateSvrBackup(mHandle, mSvrCfgBackup);
        // The raw return of jniUpdateSvrBackup is compared with 0 directly. mBackupItem is not
        // reset here, so a reload that finds no match keeps the previously found item.
        if (rs == 0) {
            // 获取数据成功
            ClibSvrBackupItem[] items = mSvrCfgBackup.getItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                for (ClibSvrBackupItem item : items) {
                    // 跟云ID匹配
                    if (item != null && item.getSvrItemId() == mCloudId) {
                        // The first matching item wins; null entries are skipped.
                        mBackupItem = item;
                        break;
                    }
                }
            }
        }

        // 获取主机
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev) dev;
        }

        // 判空
        if (mBackupItem != null && mMcbGwDev != null) {
            ret = true;
        }
        return ret;
    }

    @Override
    protected void initField() {
        // getInt without a default gives 0 when the key is missing, so callers pass -1 explicitly
        // to mean no local id.
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
        mConfigName = mExtra.getString(KEY_CONFIG_NAME);
        mCloudId = mExtra.getLong(KEY_CLOUD_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        Button btnDel = (Button) findViewById(R.id.btn_delete_backup);
        mBtnImport = (Button) findViewById(R.id.btn_import_backup);
        setOnClickListener(mBtnImport);

        // 删除按钮隐藏
        if (btnDel != null) {
            btnDel.setVisibility(View.GONE);
        }

        // 权限标记
        mBtnImport.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        // The text is set to the export label; the ADMIN tag set just above marks the permission
        // level for this button.
        mBtnImport.setText(ThemeManager.getString(R.string.bsvw_comm_export));

        // 分割线
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The title comes from the backup's device nickname and stays unset when no item was
        // found.
        if (mBackupItem != null) {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mBackupItem.getDevNickname()));
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Posted rather than run at once, so the wait dialog is dismissed on a later pass of the
        // message loop; after unregistering, no event can update it.
        mHandler.post(mDismissDialogTask);
    }

    @Override
    public void onCompatResume() {
        // Events are received only while resumed, for this device handle and ids 1700 to 1799.
        super.onCompatResume();
        // 注册监听
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int param) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, param);
        switch (eventId) {
            // ADD_OK carries the new local backup id in param, which is bound straight away.
            case CommUeEventMapper.COM_UE_BACKUP_ADD_OK:
                // 绑定id
                backupBindId(param);
                break;

            // 备份成功
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_OK:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_done), R.drawable.bsvw_comm_dialog_finish);
                // 刷新界面
                refreshPageUi(true);
                break;

            // 备份失败
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_FAIL:
            // A failed export and a failed data query both end in the same failure message.
            case CommUeEventMapper.COM_UE_BACKUP_QUERY_DATA_FAIL:
                showResultDialog(ThemeManager.getString(R.string.mbgw_backup_config_fail), R.drawable.bsvw_comm_dialog_error);
                break;

            // 进度数据
            case CommUeEventMapper.COM_UE_BACKUP_EXPORT_PROGRESS:
                // param is the progress value set on the dialog; it is ignored when no wait dialog
                // is showing.
                if (mWaitDialogFragment != null) {
                    mWaitDialogFragment.setCurProgress(param);
                    mWaitDialogFragment.refreshDialog();
                }
                break;

            // 名称数据
            case CommUeEventMapper.COM_UE_BACKUP_QUERY_DATA_OK:
                // 添加备份名称，请求结果
                backupAddName();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Pending dismiss and finish tasks are dropped when the page stops, so a finish scheduled
        // by backupBindId does not run if the page stops within 1500 ms.
        super.onStop();
        // 移除所有消息队列
        mHandler.removeCallbacksAndMessages(null);
    }

    //==============================刷新页面ui===================================
    @Override
    public void refreshPageUi() {
        // Builds the list in display order: an info header, the time row, a content header, then
        // the nickname, device count and SSID rows. Header rows share the COLOR_TITLE_BG
        // background, and value rows use the theme color with no arrow.
        super.refreshPageUi();
        List adapDatas = new ArrayList<>();

        final int COLOR_TITLE_BG = R.color.comm_black_5;

        SimpleTextData backupInfo = new SimpleTextData();
        backupInfo.title = ThemeManager.getString(R.string.mbgw_backup_info);
        backupInfo.mBgColorRid = COLOR_TITLE_BG;
        adapDatas.add(backupInfo);

        // 备份时间
        SimpleNextData backupTime = new SimpleNextData();
        backupTime.title = ThemeManager.getString(R.string.mbgw_backup_cloud_time);
        backupTime.rightDesc = parseTimeDesc(mBackupItem.getExportTime());
        backupTime.rightDescColor = mMainColor;
        backupTime.showArrow = false;
        adapDatas.add(backupTime);

        // 备份内容
        SimpleTextData backupContent = new SimpleTextData();
        backupContent.title = ThemeManager.getString(R.string.mbgw_backup_content);
        backupContent.mBgColorRid = COLOR_TITLE_BG;
        adapDatas.add(backupContent);

        // 设备名称
        SimpleNextData devNickName = new SimpleNextData();
        devNickName.title = ThemeManager.getString(R.string.mbgw_backup_device_nickname);
        devNickName.rightDesc = mBackupItem.getDevNickname();
        devNickName.rightDescColor = mMainColor;
        devNickName.showArrow = false;
        adapDatas.add(devNickName);

        // 设备数目
        SimpleNextData devCount = new SimpleNextData();
        devCount.title = ThemeManager.getString(R.string.mbgw_backup_device_number);
        devCount.rightDesc = String.valueOf(mBackupItem.getSlaveCount());
        devCount.rightDescColor = mMainColor;
        devCount.showArrow = false;
        adapDatas.add(devCount);

        // ssid
        SimpleNextData ssidName = new SimpleNextData();
        ssidName.title = ThemeManager.getString(R.string.mbgw_backup_ssid);
        ssidName.rightDesc = mBackupItem.getSsid();
        ssidName.rightDescColor = mMainColor;
        ssidName.showArrow = false;
        adapDatas.add(ssidName);

        // 更新界面
        updateListDatas(adapDatas);
    }

    @Override
    protected void refreshPageUi(boolean refreshData) {
        // 数据是否获取成功
        if (refreshData && !initDatas()) {
            // With refreshData, a failed reload returns before redrawing and leaves the current
            // list on screen.
            return;
        }
        super.refreshPageUi(refreshData);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_backup_detail);
    }
}
