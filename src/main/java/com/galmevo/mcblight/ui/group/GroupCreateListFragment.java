/*
 * Chooses which light slaves belong to a gateway group, both for a new group and for changing an
 * existing one. initField reads the group id from the extras. initDatas then finds the gateway,
 * the group when the id is non-zero, and the authorized light slaves. refreshPageUi builds sorted
 * check rows, with the current members checked in advance. The right bar button gathers the
 * checked serials into doComplete: in create mode they go to the naming page, and in edit mode
 * they are written to the gateway right away.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：创建灯分组
 */
public class GroupCreateListFragment extends BaseListFragment {


    /**
     * Extras key for the group id; when it is missing getByte gives 0, which means create mode.
     */
    private static final String KEY_GW_GROUP_LIST_ID = "gw.group.list.id";

    private McbGwDev mMcbGwDev;
    private byte mGroupId;
    private McbGroupDev mGroupDev;
    private List<McbLightSlave> mAllLightList;
    /**
     * The rows last shown; the bar button reads their check states, so this is set again on every
     * rebuild.
     */
    private List<SimpleCheckStateData> mListData;

    /**
     * The serials arrive in row order, which is the sorted order: online first, then by title.
     */
    private void doComplete(List<Long> checkList) {
        long[] groupSns = new long[checkList.size()];
        for (int i = 0; i < checkList.size(); i++) {
            groupSns[i] = checkList.get(i);
        }

        if(isEdit()){

            ClibMcbGwGroup group = mGroupDev.getMcbGwGroup();
            if(group != null) {
                long[] pervSns = group.getSlaveSn();
                // When the old and new serial arrays compare equal, the page closes with no write
                // to the gateway.
                if (SysUtils.Arrays.compareLongArray(pervSns, groupSns)) {
                    finish();
                    return;
                }
            }

            // The full record is rebuilt: the nickname and id are kept, and the new member serials
            // are set. It uses the same type byte that the naming page sends.
            ClibMcbGwGroup clib = new ClibMcbGwGroup();
            clib.setName(mGroupDev.getNickName());
            clib.setType((byte) 1);
            clib.setId(mGroupId);
            clib.setSlaveSn(groupSns);

            // 0 means success and closes the page; any other code is logged and shown as an alert,
            // and the page stays open.
            int ret = McbGwDev.jniMcbGroupSet(getHandle(), JniUtil.toJniClassName(ClibMcbGwGroup.class),
                    clib);
            if(ret == 0) {
                finish();
            } else {
                Log.Fragment.i("group set failed, ret="+ret);
                showAlert(getStringSafely(R.string.bsvw_comm_fail));
            }
        } else {
            // In create mode nothing is written here; the naming page sends the new group to the
            // gateway.
            GroupCreateNameFragment.showThisPage(this, getHandle(), mGroupId, groupSns);
        }


    }

    /**
     * Any non-zero id is an existing group being edited; 0 means a new group.
     */
    private boolean isEdit(){
        return mGroupId != 0;
    }

    /**
     * Puts online rows first, then sorts by title with String.compareTo, which is case-sensitive.
     * Example: an offline "A" sorts after an online "Z". extraObj must hold the Boolean set in
     * refreshPageUi.
     */
    private static final Comparator<SimpleCheckStateData> SORT_NAME_COMPARATOR = new Comparator<SimpleCheckStateData>() {
        @Override
        public int compare(SimpleCheckStateData lhs, SimpleCheckStateData rhs) {
            boolean online0 = (boolean)lhs.extraObj;
            boolean online1 = (boolean)rhs.extraObj;
            if(online0 && !online1) {
                return -1;
            } else if(!online0 && online1) {
                return 1;
            }
            return lhs.mTitle.compareTo(rhs.mTitle);
        }
    };

    public static void showThisPage(@NonNull Context context, int handle, byte groupId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_GW_GROUP_LIST_ID, groupId);
        SimpleActivity.startFragment(context, GroupCreateListFragment.class, extra);
    }

    /**
     * Same extras as the Context version, but the page starts in the same task as the calling
     * fragment.
     */
    static void showThisPage(@NonNull BaseFragment fragment, int handle, byte groupId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_GW_GROUP_LIST_ID, groupId);
        SimpleActivity.startFragmentInSameTask(fragment, GroupCreateListFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbGwDev))
            return false;
        mMcbGwDev = (McbGwDev)dev;

        // If the group cannot be found, mGroupDev stays null and edit mode fails below.
        if(0 != mGroupId){
            McbGroupDev groupDev = mMcbGwDev.getGroup(mGroupId);
            if (groupDev !=null){
                mGroupDev = groupDev;
            }
        }

        List<McbLightSlave> lightSlaves = new ArrayList<>();
        // Only authorized light slaves get rows. A current member that is not authorized is never
        // shown, so it is not in the saved list.
        for (MacbeeSlave slave : mMcbGwDev.getAllMacbeeSlaves()) {
            if (slave instanceof McbLightSlave &&
                    slave.isAuthorized()) {
                lightSlaves.add((McbLightSlave) slave);
            }
        }
        mAllLightList = lightSlaves;

        // An empty light list or an unresolved group in edit mode makes the page fail to
        // initialize.
        return null != mMcbGwDev && mAllLightList.size() > 0
                &&(mGroupId ==0 || mGroupDev !=null);
    }

    @Override
    protected void initField() {
        // initDatas and initView both rely on the mGroupId read here.
        mGroupId = mExtra.getByte(KEY_GW_GROUP_LIST_ID);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(R.string.mlgt_group_select_dev);

        // The button reads Complete in edit mode and Next in create mode.
        getBarHelper().addRightTextButton(isEdit() ? R.string.bsvw_comm_complete : R.string.bsvw_comm_next, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Long> checkList = new ArrayList<>();
                for (SimpleCheckStateData data : mListData) {
                    if (data.isChecked())
                        checkList.add((long)data.mOriData);
                }
                // With zero checks the user gets an alert, so a group can never be saved with no
                // members.
                if (checkList.size() > 0) {
                    doComplete(checkList);
                } else {
                    showAlert(getStringSafely(R.string.mlgt_check_one_at_least));
                }
            }
        });

        //分割线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext() );
        setItemDecoration(decoration);
    }

    @Override
    protected void refreshPageUi(boolean hasDataChanged) {
        super.refreshPageUi(hasDataChanged);

        // Without a data change the rows are kept, which keeps the user's current checks.
        if (!hasDataChanged)
            return;

        List<SimpleCheckStateData> list = new ArrayList<>();
        List<McbLightSlave> checkList = new ArrayList<>();
        // Current members come from the group's device list, filtered to light slaves.
        if(mGroupDev != null) {
            for (Object slave : mGroupDev.getDevList()) {
                if (slave instanceof McbLightSlave) {
                    checkList.add((McbLightSlave) slave);
                }
            }
        }
        for (McbLightSlave dev : mAllLightList) {
            SimpleCheckStateData data = new SimpleCheckStateData();
            data.mIconRes = dev.getIconRid();
            data.mIconTintColor = mMainColor;
            data.mTitle = UiUtils.Dev.getDevShowName(dev);
            data.mDesc = dev.getMajorDesc(getContext()).toString();
            data.mShowCircleBg = false;
            data.mOriData = dev.getSn();
            data.extraObj = dev.isOnline();
            for (McbLightSlave checkDev : checkList) {
                // Rows are pre-checked by matching serials; a new group has no members, so nothing
                // starts checked.
                if (checkDev.getSn() == dev.getSn()) {
                    data.setChecked(CheckState.ALL_CHECKED);
                    break;
                }
            }
            list.add(data);
        }
        if(list.size() > 0) {
            Collections.sort(list, SORT_NAME_COMPARATOR);
        }
        mListData = list;
        updateListDatas(list);
    }
}
