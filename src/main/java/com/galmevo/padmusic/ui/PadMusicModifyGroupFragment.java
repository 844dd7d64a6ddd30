/*
 * Renames a group, or creates one when opened with group id 0, then closes or moves on to choosing
 * songs. initDatas resolves the device and, for a non-zero id, loads the existing name into
 * mGroupName, which initView puts into the input box. onClickOk picks rename or create by whether
 * mGroupName is empty. A rename finishes the page at once; a create shows a wait dialog and relies
 * on event 1725, registered only while resumed, to close the page and open the song picker for the
 * new group.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class PadMusicModifyGroupFragment extends BaseFragment
        implements KitEventHandler{

    /**
     * Maximum input length, also shown as a length count in the input box.
     */
    public static final int GROUP_NAME_LEN_MAX = 30;

    private static final String KEY_GROUP_ID = "k.group_id";
    private int mGroupId;
    private String mGroupName;
    private ClearableLinedEditText mEditName;
    private PadMusicDev mPadMusicDev;

    /**
     * A non-zero id whose group is not found leaves mGroupName empty, so OK creates a new group
     * instead of renaming; e.g. an id 7 missing on the device goes through createMusicGroup.
     */
    private void onClickOk() {
        String inputName = mEditName.getInputText();
        if (SysUtils.Text.isEmpty(inputName)) {
            AlertToast.showAlert(getString(R.string.pdmc_group_name_none));
            return;
        }
        if (SysUtils.Text.isEmpty(mGroupName)) {
            int ret = mPadMusicDev.createMusicGroup(inputName);
            // On a zero return the page is not finished here; it waits behind the dialog for event
            // 1725.
            if (ret == 0) {
                showWaitDialog(ThemeManager.getString(R.string.pdmc_create_album_msg));
                return;
            }

        } else {
            int ret = mPadMusicDev.renameMusicGroup(mGroupId, inputName);
            if (ret == 0) {
                finish();
                return;
            }
        }
        // Reached only when create or rename returned non-zero; an empty input returns earlier
        // with its own message.
        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
    }

    public static void showThisPage(Context context, int handle, int groupId) {
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        bd.putInt(KEY_GROUP_ID, groupId);
        // Passes the ADJUST_RESIZE soft input mode along with the other start arguments.
        bd.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(context, PadMusicModifyGroupFragment.class, bd);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_group_complete) {
            onClickOk();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(tmpDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) tmpDev;
        if (mGroupId != 0) {
            ClibPadGroupItem groupItem = mPadMusicDev.findGroupItem(mGroupId);
            if (groupItem != null) {
                // 获取当前选项名称
                mGroupName = groupItem.getName();
            }
        }
        return true;
    }

    @Override
    protected void initField() {
        mGroupId = mExtra.getInt(KEY_GROUP_ID);
        // 分组 id 为 0 表示新建分组
        if (mGroupId == 0) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_create_ablum_title));
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_edit_ablum_title));
        }
    }

    @Override
    protected void initView() {
        mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
        if (mEditName != null) {
            mEditName.setMaxLength(GROUP_NAME_LEN_MAX);
            mEditName.setShowLenLimit(true);
            mEditName.setInputText(SysUtils.Text.stringNotNull(mGroupName));
        }
        setOnClickListener(findViewById(R.id.btn_group_complete));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Only event 1725 is registered, and only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1725);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int param) {
        UiUtils.Dev.logKitEvent(this, event, handle, param);
        switch (event) {
            case 1725:
                // 创建完毕的时候
                dismissWaitDialog();
                // The event param is taken as the new group id, with zero meaning failure; the
                // page finishes in both cases.
                if (param != 0) {
                    PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, param);
                } else {
                    showAlert(ThemeManager.getString(R.string.pdmc_group_create_fail));
                }
                finish();
                break;
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_modify_group);
    }
}
