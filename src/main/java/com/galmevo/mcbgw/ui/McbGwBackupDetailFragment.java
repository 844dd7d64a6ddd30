/*
 * Shows the details of one local gateway configuration backup and lets the user import, export,
 * delete or annotate it. showThisPage passes a config id, initField reads it, and initDatas
 * resolves the McbGwDev by handle and picks the backup item with that id; refreshPageUi then
 * builds the info rows from that item. Import runs as a chain: confirm dialog, ctrlImportBackup, a
 * progress dialog fed by kit events, then a result view that mHandler dismisses after a delay and,
 * on success, a restart prompt. While mWaitDialogFragment is non-null an import counts as running,
 * and back presses and pauses use that to cancel it.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 本地备份列表项详情页
 * 进入此页面需要遍历设备备份表，找到对应备份项
 */

public class McbGwBackupDetailFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Written by showThisPage and read back in initField.
     */
    private static final String KEY_CONFIG_ID = "btf.k.id";

    private Button mBtnImport;
    private Button mBtnDelete;

    /**
     * Set in initDatas only when the handle resolves to an McbGwDev; the import, delete, comment
     * and cancel calls all go through it.
     */
    private McbGwDev mMcbGwDev;
    /**
     * Null until initDatas finds a matching item; refreshPageUi dereferences it, so that method
     * must only run after initDatas has succeeded.
     */
    private ClibCfgBackupItem mBackupItem;
    private int mConfigId;
    /**
     * Non-null from showLoadingDialog until mDismissDialogTask runs; this is the page's only
     * marker of an import in progress.
     */
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed dismiss
     * and restart tasks.
     */
    private Handler mHandler = new Handler();

    /**
     * Returns true and shows an exit prompt only while a wait dialog is up; the caller then
     * consumes the back press, and the page closes only through the prompt's OK button.
     */
    private boolean needShowConfirmDialog() {
        // 如果在导入过程中退出页面提示退出将中断导入
        if (mWaitDialogFragment != null) {
            showConfirmDialog(ThemeManager.getString(R.string.bsvw_menu_exit),
                    ThemeManager.getString(R.string.mbgw_backup_back_exit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消备份任务
                            mHandler.post(mDismissDialogTask);
                            mMcbGwDev.ctrlCancelBackup();
                            finish();
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * 解析显示时间内容
     *
     * @param time 秒级时间戳
     * @return 格式化时间，没有时间返回null
     */
    @Nullable
    private String parseTimeDesc(int time) {
        String timeDesc = null;
        // A value of 0 or below yields null, so the row's right text is left null.
        if (time > 0) {
            timeDesc = SysUtils.Time.getDefaultTime(time);
        }
        return timeDesc;
    }

    /**
     * 弹出输入框输入备份备注
     *
     * @param nextData 需要输入备注的数据项
     */
    private void showAddCommentDialog(final SimpleNextData nextData) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog("", "");
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_backup_comment));
        int maxLength = 64;
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            // 中文情况下限制更少的字符
            maxLength = 21;
        }
        // Outside taps cannot close the dialog; it closes only through OK or cancel.
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setInputText(String.valueOf(nextData.rightDesc));
        // 设置为64，中文情况下为21
        dialogFragment.setTextMaxLength(maxLength);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is sent for mConfigId, the page's own item, not for any id taken
                // from nextData.
                String comment = dialogFragment.getCurrentValue();
                // 提交修改
                if (mMcbGwDev.ctrlBackupAddComment(mConfigId, comment) == 0) {
                    // 修改成功后更新本地显示
                    nextData.rightDesc = comment;
                    // The row is updated only when the device call returns 0; on any other code it
                    // keeps its old text.
                    nextData.notifyDataChanged();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 显示确认弹框
     *
     * @param title    标题内容
     * @param msg      提示信息
     * @param listener 点击回调
     */
    private void showConfirmDialog(String title, String msg, View.OnClickListener listener) {
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(msg, 0);
        dialogFragment.setTitle(title);
        dialogFragment.setTouchCancelEnable(false);
        // OK runs the given listener; cancel only closes, so declining triggers no device call.
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 显示带进度的加载对话框
     *
     * @param msg 提示信息
     */
    private void showLoadingDialog(String msg) {
        if (mWaitDialogFragment != null) {
            // 回收可能存在的上一个加载信息
            mWaitDialogFragment.dismiss();
        }
        // Replaces the field, so mDismissDialogTask, showResultDialog and the progress events all
        // act on this new dialog.
        mWaitDialogFragment = DialogFactory.buildWaitDialog(msg);
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setShowProgress(true);
        // Shows no center icon and starts the bar at 0; progress events then move it to their
        // result value.
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.setCurProgress(0);
        mWaitDialogFragment.show(this);
    }

    // 收到结果事件之后，延迟消除对话框
    private static final int DELAY_DISMISS_DIALOG_MS = 1000;
    /**
     * Closes and clears the wait dialog; the null check makes repeated runs harmless, for example
     * when a pause posts it after a result has already run it.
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

    /**
     * 显示完成或错误对话框
     *
     * @param msg  信息
     * @param rid 图标
     */
    private void showResultDialog(String msg, int rid) {
        // Reuses mWaitDialogFragment rather than building a new dialog; does nothing without one.
        if (mWaitDialogFragment == null) {
            return;
        }
        // Turns the progress view into a result view: the message, the given icon, no round icon
        // and no progress bar.
        mWaitDialogFragment.setContentTips(msg);
        mWaitDialogFragment.setCenterRid(rid);
        mWaitDialogFragment.setRoundRid(0);
        mWaitDialogFragment.setShowProgress(false);
        mWaitDialogFragment.refreshDialog();
        // Closes after 1000 ms, which also nulls the field, so later back presses and pauses no
        // longer treat the import as running.
        mHandler.postDelayed(mDismissDialogTask, DELAY_DISMISS_DIALOG_MS);
    }

    // 导入完成之后显示重启网关弹窗延迟时间
    private static final int DELAY_SHOW_RESTART_DIALOG_MS = 1100;
    /**
     * Scheduled 1100 ms after an import OK, 100 ms after the result view's 1000 ms dismissal, so
     * the restart prompt appears once the wait dialog is gone.
     */
    private Runnable mRestartDialogTask = new Runnable() {
        @Override
        public void run() {
            showRestartDialog();
        }
    };

    /**
     * 显示重启对话框
     */
    private void showRestartDialog() {
        // OK closes the page; no cancel button is set on this prompt.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.mbgw_backup_gateway_restart), 0);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 在Activity中打开当前Fragment
     *
     * @param fragment 父Fragment
     * @param handle 当前Fragment附属的网关设备句柄
     * @param configId 配置项ID
     */
    public static void showThisPage(BaseFragment fragment, int handle, int configId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        // Read back in initField as mConfigId; the two "bf.k." entries are the same ones the cloud
        // list page passes.
        bundle.putInt(KEY_CONFIG_ID, configId);
        SimpleActivity.startFragment(fragment.getContext(), McbGwBackupDetailFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        String title = null;
        String msg = null;
        // 只有本地备份才需要显示导出，其他情况均为导入
        View.OnClickListener listener = null;
        // Delete asks for confirmation, and the page closes only when ctrlDelBackup returns 0.
        if (mBtnDelete == v) {
            title = ThemeManager.getString(R.string.bsvw_comm_delete);
            msg = ThemeManager.getString(R.string.mbgw_backup_delete_config);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除成功后退出
                    if (mMcbGwDev.ctrlDelBackup(mConfigId) == 0) {
                        finish();
                    }
                }
            };
        } else if (mBtnImport == v) {
            // 校验是否需要进入导入方式页
            if (mBackupItem != null && mBackupItem.getConfigState() == 1) {
                McbGwBackupTypeFragment.showThisPage(this, mHandle, mBackupItem.getConfigId(), null);
                return;
            }
            // 否则均为导入逻辑
            title = ThemeManager.getString(R.string.bsvw_comm_import);
            msg = ThemeManager.getString(R.string.mbgw_backup_import_config);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 导入请求成功后显示加载对话框
                    if (mMcbGwDev.ctrlImportBackup(mConfigId) == 0) {
                        showLoadingDialog(ThemeManager.getString(R.string.mbgw_backup_config_import));
                    }
                }
            };
        } else {
            // Clicks on any other view get no dialog.
            return;
        }
        // 需要显示的情况进入弹框
        showConfirmDialog(title, msg, listener);
    }

    @Override
    protected boolean initDatas() {
        // 本页需要针对指定配置ID找到对应备份项来构造页面
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev) baseDev;
            ClibDevCfgBackup cfgBackup = mMcbGwDev.getConfigBackup();
            ClibCfgBackupItem[] items = cfgBackup == null ? null : cfgBackup.getItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                // The loop has no break, so with duplicate config ids the last match is kept; no
                // match leaves mBackupItem as it was.
                for (ClibCfgBackupItem item : items) {
                    if (item.getConfigId() == mConfigId) {
                        mBackupItem = item;
                    }
                }
            }
        }

        // A false result stops refreshPageUi(true) from redrawing.
        return mBackupItem != null;
    }

    @Override
    protected void initField() {
        mConfigId = mExtra.getInt(KEY_CONFIG_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnImport = (Button) findViewById(R.id.btn_import_backup);
        mBtnDelete = (Button) findViewById(R.id.btn_delete_backup);
        setOnClickListener(mBtnImport, mBtnDelete);
        setItemDecoration(new SimpleItemDecoration(getContext()));

        // Without a matching item the buttons keep their layout text and the title is not set.
        if (mBackupItem != null) {
            if (mBackupItem.getConfigState() == 1) {
                // 本地备份支持导出，其他备份状态仅支持导入
                mBtnImport.setText(ThemeManager.getString(R.string.bsvw_comm_export));
            }
            setTitle(SysUtils.Text.stringNotNull(mBackupItem.getConfigName()));
        }
        // 按钮支持拦截权限操作
        mBtnImport.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mBtnDelete.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
    }

    @Override
    public boolean onBackPressed() {
        // While an import is running, the back press becomes a confirm prompt instead of leaving
        // the page.
        if (needShowConfirmDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 如果为空说明任务已经结束，不需要再发送取消备份
        if (mWaitDialogFragment != null) {
            mMcbGwDev.ctrlCancelBackup();
        }
        // Posted in every case so the wait dialog and its field are cleared; onStop later drops
        // any handler tasks still pending.
        mHandler.post(mDismissDialogTask);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Uses the same 1700–1799 event range as the cloud list page and is undone in
        // onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);
    }

    @Override
    public void onKitEventReceived(int eventId, int clibLocalId, int result) {
        // 记录事件
        UiUtils.Dev.logKitEvent(this, eventId, clibLocalId, result);
        String msg = null;
        int rid = 0;
        switch (eventId) {
            case CommUeEventMapper.COM_UE_BACKUP_MODIFY:
                // 配置列表更新之后刷新当前项配置信息
                refreshPageUi(true);
                break;
            case CommUeEventMapper.COM_UE_BACKUP_IMPORT_PROGRESS:
                // 进度更新
                if (mWaitDialogFragment != null) {
                    // The event's result carries the progress value; for example, a result of 40
                    // sets the bar to 40.
                    mWaitDialogFragment.setCurProgress(result);
                    mWaitDialogFragment.refreshDialog();
                }
                break;
            case CommUeEventMapper.COM_UE_BACKUP_IMPORT_FAIL:
                // 导入失败
                msg = ThemeManager.getString(R.string.mbgw_backup_import_fail);
                rid = R.drawable.bsvw_comm_dialog_error;
                break;
            case CommUeEventMapper.COM_UE_BACKUP_IMPORT_OK:
                // 导入成功
                msg = ThemeManager.getString(R.string.mbgw_backup_import_ok);
                rid = R.drawable.bsvw_comm_dialog_finish;
                // 成功需要显示重启对话框
                mHandler.removeCallbacks(mRestartDialogTask);
                mHandler.postDelayed(mRestartDialogTask, DELAY_SHOW_RESTART_DIALOG_MS);
                break;
            default:
                break;
        }
        // Only the fail and OK cases set msg, so only those two events reach the result view.
        if (msg != null) {
            showResultDialog(msg, rid);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending dismiss and restart task, so none of them fires after the page
        // stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 设备配置信息
        List<BaseHolderData> list = new ArrayList<>();
        SimpleTextData baseInfo = new SimpleTextData();
        baseInfo.title = ThemeManager.getString(R.string.mbgw_backup_info);
        baseInfo.mBgColorRid = R.color.comm_black_5;
        list.add(baseInfo);
        SimpleNextData nameData = new SimpleNextData();
        nameData.title = ThemeManager.getString(R.string.mbgw_backup_name);
        nameData.rightDesc = mBackupItem.getConfigName();
        nameData.rightDescColor = mMainColor;
        nameData.showArrow = false;
        list.add(nameData);
        SimpleNextData exportData = new SimpleNextData();
        exportData.title = ThemeManager.getString(R.string.mbgw_backup_export_time);
        exportData.rightDesc = parseTimeDesc(mBackupItem.getExportTime());
        exportData.rightDescColor = mMainColor;
        exportData.showArrow = false;
        list.add(exportData);
        SimpleNextData importData = new SimpleNextData();
        importData.title = ThemeManager.getString(R.string.mbgw_backup_import_time);
        importData.rightDesc = parseTimeDesc(mBackupItem.getImportTime());
        importData.rightDescColor = mMainColor;
        importData.showArrow = false;
        list.add(importData);
        SimpleNextData commentData = new SimpleNextData();
        commentData.title = ThemeManager.getString(R.string.mbgw_backup_comment);
        commentData.rightDesc = mBackupItem.getConfigComments();
        commentData.rightDescColor = mMainColor;
        // The comment row is the only one with an arrow and the click listener, which makes it the
        // only editable row.
        commentData.showArrow = true;
        commentData.mItemClickListener = mItemClickListener;
        list.add(commentData);
        SimpleTextData contentData = new SimpleTextData();
        contentData.title = ThemeManager.getString(R.string.mbgw_backup_content);
        contentData.mBgColorRid = R.color.comm_black_5;
        list.add(contentData);
        SimpleNextData nickNameData = new SimpleNextData();
        nickNameData.title = ThemeManager.getString(R.string.mbgw_backup_device_nickname);
        nickNameData.rightDesc = mBackupItem.getDevNickname();
        nickNameData.rightDescColor = mMainColor;
        nickNameData.showArrow = false;
        list.add(nickNameData);
        SimpleNextData addrData = new SimpleNextData();
        addrData.title = ThemeManager.getString(R.string.mbgw_backup_device_number);
        // The slave count is shown as a decimal string.
        addrData.rightDesc = String.valueOf(mBackupItem.getSlaveCount());
        addrData.rightDescColor = mMainColor;
        addrData.showArrow = false;
        list.add(addrData);
        SimpleNextData wifiNameData = new SimpleNextData();
        wifiNameData.title = ThemeManager.getString(R.string.mbgw_backup_ssid);
        wifiNameData.rightDesc = mBackupItem.getSsid();
        wifiNameData.rightDescColor = mMainColor;
        wifiNameData.showArrow = false;
        list.add(wifiNameData);
        updateListDatas(list);
    }

    @Override
    protected void refreshPageUi(boolean initDatas) {
        // With true the item is looked up again, and rows are rebuilt only if it is found.
        if (!initDatas || initDatas()) {
            super.refreshPageUi(initDatas);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_backup_detail);
    }

    /**
     * Only SimpleNextData rows open the comment dialog, and in refreshPageUi only the comment row
     * is given this listener.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData item) {
            if (item instanceof SimpleNextData) {
                showAddCommentDialog((SimpleNextData) item);
            }
        }
    };
}
