/*
 * Naming page for a gateway light group, used as the last step of creating one and also for
 * renaming one. The extras carry the handle, the group id and the member serials. initField reads
 * them. initDatas finds the gateway and, for a non-zero id, the existing group record, and fills
 * in its serials when none were passed. onClickOk sends the name, type, id and serials through
 * jniMcbGroupSet and closes the task on success.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class GroupCreateNameFragment extends BaseSingleEditFragment {

    private static final String KEY_GW_GROUP_ID = "gw.group.id";
    private static final String KEY_GW_GROUP_SN = "gw.group.sn";

    private McbGwDev mMcbGwDev;
    private byte mGroupId;
    private long[] mSns;
    private ClibMcbGwGroup mGwGroup;
    private McbGroupDev mGroupDev;


    /**
     * The handle uses the same "bf.k.handle" key as the member list page.
     */
    private static Bundle getExtraDataBundle(int handle, byte groupId, long[] sns){
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_GW_GROUP_ID, groupId);
        extra.putLongArray(KEY_GW_GROUP_SN, sns);

        return extra;
    }

    public static void showThisPage(@NonNull Context context, int handle, byte groupId, long[] sns) {
        // A new group (id 0) is refused without serials. A rename may pass null serials, since
        // initDatas then takes them from the stored group.
        if (groupId == 0 && (sns == null || sns.length == 0)) {
            Log.Fragment.e("GroupCreateNameFragment cannot create empty group!");
            return;
        }
        Bundle extra = getExtraDataBundle(handle, groupId, sns);
        SimpleActivity.startFragment(context, GroupCreateNameFragment.class, extra);
    }

    static void showThisPage(@NonNull BaseFragment fragment, int handle, byte groupId, long[] sns) {
        if (groupId == 0 && (sns == null || sns.length == 0)) {
            Log.Fragment.e("GroupCreateNameFragment cannot create empty group!");
            return;
        }
        Bundle extra = getExtraDataBundle(handle, groupId, sns);
        SimpleActivity.startFragmentInSameTask(fragment, GroupCreateNameFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbGwDev))
            return false;
        mMcbGwDev = (McbGwDev)dev;

        // Edit mode needs both the group device and its record; if either is missing, the page
        // fails to initialize.
        if (mGroupId != 0) {
            mGroupDev = mMcbGwDev.getGroup(mGroupId);
            if(mGroupDev == null)
                return false;
            mGwGroup = mGroupDev.getMcbGwGroup();
            if(mGwGroup == null)
                return false;
            // Serials passed in the extras take precedence over the ones stored in the group.
            if(mSns == null || mSns.length == 0)
                mSns = mGwGroup.getSlaveSn();
        }

        // Create mode needs only the gateway; edit mode also needs a non-empty serial array.
        return mMcbGwDev != null
                && (mGroupId == 0 || (mSns != null && mSns.length > 0));
    }

    @Override
    protected void initField() {
        super.initField();

        // A missing id key gives 0, so the page then acts as the create step.
        mGroupId = mExtra.getByte(KEY_GW_GROUP_ID);
        mSns = mExtra.getLongArray(KEY_GW_GROUP_SN);

        setTitle(mGroupId == 0 ? R.string.mlgt_group_set_name : R.string.mlgt_group_modify_name);
    }

    @Override
    protected void initView() {
        super.initView();

        // The group name is limited to 32 characters.
        mClearableLinedEditText.setMaxLength(32);
        mClearableLinedEditText.setHint(R.string.mlgt_group_input_name);
        // mGwGroup is set only for a non-zero id, so the field is pre-filled only when renaming.
        if(mGwGroup != null)
            mClearableLinedEditText.setInputText(mGwGroup.getName());
    }

    @Override
    public void onClickOk(String content) {
        // Empty input is ignored and the page stays open.
        if(SysUtils.Text.isEmpty(content))
            return;

        // An unchanged name closes the task with no write. In create mode mGroupDev is null, so a
        // write always happens.
        if(mGroupDev != null && content.equals(mGroupDev.getNickName())) {
            finishTask();
            return;
        }
        ClibMcbGwGroup clib = new ClibMcbGwGroup();
        clib.setName(content);
        clib.setType((byte) 1);
        clib.setId(mGroupId);
        clib.setSlaveSn(mSns);

        int ret = McbGwDev.jniMcbGroupSet(getHandle(), JniUtil.toJniClassName(ClibMcbGwGroup.class), clib);
        // On success the whole task is finished. Any other return code is logged and shown as an
        // alert, so the user can try again.
        if(ret == 0) {
            finishTask();
        } else {
            Log.Fragment.i("group set failed, ret="+ret);
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }
}
