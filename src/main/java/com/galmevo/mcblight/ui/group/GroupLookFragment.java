/*
 * Shows the lights of one gateway group in a three-column grid, where tapping an online light
 * toggles its power. showThisPage puts the device handle and group id into a Bundle, and initField
 * reads the group id back. initDatas finds that group on the gateway device and keeps its device
 * list. refreshPageUi turns the list into grid items on the first refresh only. onItemClick flips
 * the light's power and copies the new state into the item's selected flag, and a private
 * decoration draws the grid separators.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.ui.data.LightGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组灯光查看页，点击切换灯的开关
 * @see BaseFragment
 */
public class GroupLookFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {

    /**
     * Bundle key written by showThisPage and read by initField; both must use the same key.
     */
    private static final String KEY_GW_GROUP_ID = "gw.group.id";

    private byte mGroupId;
    /**
     * Raw device list of the group; only entries that are McbLightSlave are turned into grid
     * items.
     */
    private List<?> mLightList;

    public static void showThisPage(Context context, int handle, byte groupId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_GW_GROUP_ID, groupId);
        SimpleActivity.startFragment(context, GroupLookFragment.class, extra);
    }

    @Override
    protected boolean initDatas() {
        // Gives false when the base device is not a gateway, the group id is unknown or the group
        // is empty; a missing group leaves mLightList null, and the null check covers that case.
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof McbGwDev) {
            McbGwDev gwDev = (McbGwDev) baseDev;
            McbGroupDev groupDev = gwDev.getGroup(mGroupId);
            if (groupDev != null) {
                mLightList = groupDev.getDevList();
                setTitle(groupDev.getNickName());
            }
            return mLightList != null && mLightList.size() > 0;
        }
        return false;
    }

    @Override
    protected void initField() {
        // initDatas looks the group up with this id.
        mGroupId = mExtra.getByte(KEY_GW_GROUP_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new Decoration());
        // The span count of 3 must match the pos % 3 check in Decoration, or the vertical
        // separators land in the wrong columns.
        setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        LightGroupHolderData hdData = (LightGroupHolderData) data;
        McbLightSlave lightSlave = (McbLightSlave) data.mOriData;
        // Offline lights are not toggled; the user only gets an alert.
        if (lightSlave.isOnline()) {
            boolean newPower = !lightSlave.getPower();
            lightSlave.setPower(newPower);
            // The selected flag mirrors the power value just sent, not a state read back from the
            // light.
            hdData.mSelected = newPower;
            data.notifyDataChanged();
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_device_offline));
        }
    }

    @Override
    protected void refreshPageUi(boolean firsttime) {
        super.refreshPageUi(firsttime);
        // Items are built only on the first refresh; later refreshes leave the existing list as it
        // is.
        if (!firsttime) {
            return;
        }

        List<BaseHolderData> holderDatas = new ArrayList<>();
        for (Object obj : mLightList) {
            if (!(obj instanceof McbLightSlave)) {
                continue;
            }
            McbLightSlave lightSlave = (McbLightSlave) obj;
            if (!lightSlave.isAuthorized()) {
                continue;
            }

            LightGroupHolderData holderData = new LightGroupHolderData();
            holderData.mIcRes = lightSlave.getIconRid();
            holderData.mTitle = lightSlave.getNickName();
            // An offline light shows as unselected even if its stored power is on.
            holderData.mSelected = lightSlave.isOnline() && lightSlave.getPower();
            holderData.mItemClickListener = this;
            holderData.mOriData = lightSlave;
            holderDatas.add(holderData);
        }

        updateListDatas(holderDatas);
    }

    /**
     * Draws 1dp separators over the grid: a line under each cell except cells in the last row, and
     * a line right of each cell except the third column.
     */
    private class Decoration extends RecyclerView.ItemDecoration {
        Paint mPaint;
        int lineWidth;

        Decoration() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(getColor(R.color.comm_black_20));
            lineWidth = SysUtils.Dimen.dp2px(1);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int childCount = parent.getChildCount();
            if (childCount == 0) {
                return;
            }
            View last = parent.getChildAt(childCount - 1);
            // The bottom of the last laid-out child marks the last visible row; any child with the
            // same bottom gets no horizontal line beneath it.
            int maxBottom = last.getBottom();

            View child;
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);
                // Position is made 1-based, so adapter positions 2 and 5 give 3 and 6, which are
                // right-column cells and get no vertical line.
                int pos = parent.getChildAdapterPosition(child) + 1;
                // Vertical lines are inset by a quarter of the cell height at both ends; a 120px
                // cell gets a line from 30px to 90px below its top.
                int offset = child.getHeight() / 4;
                if (child.getBottom() != maxBottom) {
                    c.drawRect(child.getLeft(), child.getBottom(),
                            child.getRight(), child.getBottom() + lineWidth, mPaint);
                }
                if (pos % 3 != 0) {
                    c.drawRect(child.getRight(), child.getTop() + offset,
                            child.getRight() + lineWidth, child.getBottom() - offset, mPaint);
                }
            }
        }
    }
}
