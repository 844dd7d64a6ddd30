/*
 * Shows a two-column grid of equipment types, marks the currently selected one, and writes the
 * chosen index back through a WnEquipTypeHelper.OnEquipTypeListener when the user presses back.
 * Either showThisPage overload opens the page. One passes a device handle, and initField then
 * builds the default listener from mHandle. The other passes a listener in the bundle. initField
 * resolves that listener and reads the type count from the helper singleton. initDatas then loads
 * the current index from the listener. Clicks only change mEquipIndex and rebuild the grid, so
 * nothing is committed until onBackPressed.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.data.ChoseEquipData;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmpgChoseEquipFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData> {

    /**
     * Bundle key under which the second showThisPage overload stores the listener and initField
     * looks it up again.
     */
    private final static String KEY_CHOSE_EQUIP_TYPE = "k.cdf.interface";

    /**
     * Index of the selected type; it starts as the listener's value and changes on each item click
     * before being sent back on exit.
     */
    private int mEquipIndex = 0;
    /**
     * Number of grid items; refreshPageUi builds items 0 to mEquipTypeMax - 1.
     */
    private int mEquipTypeMax = 0;

    private WnEquipTypeHelper mWnEquipTypeHelper;
    private WnEquipTypeHelper.OnEquipTypeListener mEquipTypeListener;

    /**
     * With no listener in the bundle, initField falls back to OnDefaultEquipType built from this
     * handle.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.title", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(),
                CmpgChoseEquipFragment.class, bundle);
    }

    /**
     * The listener travels inside the bundle as a Serializable, so it is what the new page
     * receives, not necessarily the same object.
     */
    public static void showThisPage(BaseFragment fragment, WnEquipTypeHelper.OnEquipTypeListener listener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.title", true);
        bundle.putSerializable(KEY_CHOSE_EQUIP_TYPE, listener);
        SimpleActivity.startFragment(fragment.getContext(),
                CmpgChoseEquipFragment.class, bundle);
    }

    /**
     * Depends on initField having set mEquipTypeListener; returns false only when that listener is
     * null.
     */
    @Override
    protected boolean initDatas() {
        if (mEquipTypeListener != null) {
            mEquipIndex = mEquipTypeListener.getEquipTypeIndex();
            return true;
        }

        return false;
    }

    @Override
    protected void initField() {
        // Anything stored under the key that is not an OnEquipTypeListener, including nothing,
        // leads to the default listener built from the handle.
        final Serializable obj = mExtra.getSerializable(KEY_CHOSE_EQUIP_TYPE);
        if (obj instanceof WnEquipTypeHelper.OnEquipTypeListener) {
            mEquipTypeListener = (WnEquipTypeHelper.OnEquipTypeListener) obj;
        } else {
            mEquipTypeListener = new WnEquipTypeHelper.OnDefaultEquipType(mHandle);
        }

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_equip_type));

        mWnEquipTypeHelper = WnEquipTypeHelper.getInstance();
        mEquipTypeMax = mWnEquipTypeHelper.getEquipTypeMax();
    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new SimpleItemDecoration(getContext()));
        setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    /**
     * The index is pushed to the listener even if the user never changed it; the listener's return
     * code is only logged, and back navigation proceeds regardless.
     */
    @Override
    public boolean onBackPressed() {
        if (mEquipIndex >= 0 && mEquipTypeListener != null) {
            final int result = mEquipTypeListener.setEquipTypeIndex(mEquipIndex);
            Log.Fragment.d("control equip type index : %d, ret = %d.", mEquipIndex, result);
        }
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Only ChoseEquipData items whose extraObj is an Integer are accepted; refreshPageUi
        // stores each item's position there.
        if (data instanceof ChoseEquipData) {
            if (data.extraObj instanceof Integer) {
                mEquipIndex = (int) data.extraObj;
                refreshPageUi();
            }
        }
    }

    /**
     * Rebuilds every item on each call. For example, with mEquipTypeMax = 3 and mEquipIndex = 1 it
     * creates items 0, 1 and 2, and only item 1 has check set.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> listItems = new ArrayList<>();

        for (int i = 0; i < mEquipTypeMax; i++) {
            ChoseEquipData choseEquipData = new ChoseEquipData();
            choseEquipData.title = mWnEquipTypeHelper.getEquipName(i);
            choseEquipData.iconRid = mWnEquipTypeHelper.getEquipIconRid(i);
            if (i == mEquipIndex)
                choseEquipData.check = true;
            choseEquipData.extraObj = i;
            choseEquipData.mItemClickListener = this;
            listItems.add(choseEquipData);
        }
        updateListDatas(listItems);
    }

}
