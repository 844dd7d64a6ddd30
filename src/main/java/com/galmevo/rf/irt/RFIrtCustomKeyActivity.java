/*
 * Shows a device's custom IR keys in a three-column grid and routes taps to trying, learning,
 * renaming or deleting a key. initOrRefreshDevData finds the slave for mHandle and takes the key
 * state from its private data; initOrRefreshKeyList turns that state into one tile per slot, plus
 * one extra slot, where a null key becomes the add tile. The grid is rebuilt in onResume and
 * whenever event 4 arrives for this handle. User actions either call CLib directly or open
 * RFIrtLearnActivity or RFIrtLearnWaitActivity, and the grid reflects the results on later
 * refreshes.
 */
package com.galmevo.rf.irt;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RFIrtState;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.rf.irt.holder.CustomKeyHolder.CustomKeyHolderData;
import com.galmevo.rf.irt.holder.IrtListItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义面板界面
 *
 */
public class RFIrtCustomKeyActivity extends BaseActivity {
    private BaseRecyclerAdapter    mAdapter;
    private RecyclerView           mRecyclerView;
    /**
     * Tile data in display order. Entries are reused across refreshes, so each slot's listeners
     * are built only once.
     */
    private List<CustomKeyHolderData> mListDatas;

    private DevInfo dev;
    private Slave slave;
    /**
     * Last key state that was found. A refresh that finds none leaves it unchanged, so the grid
     * keeps showing the previous keys.
     */
    private RFIrtState       rfIrtState;
    /**
     * Slave handle from the "handle" extra; it stays 0 if the intent has no extras. It is also
     * used to filter callbacks.
     */
    private int    mHandle;

    /**
     * The listeners read the key from mOriData at click time, so a reused item always acts on
     * whatever key packingItemData last stored in it.
     */
    private CustomKeyHolderData buildKeyItem() {
        CustomKeyHolderData datas = new CustomKeyHolderData();
        datas.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View v, BaseHolderData datas) {
                RFIrtKey key = (RFIrtKey) datas.mOriData;
                if (key != null) {
                    // A learned key is sent to the device as a try; an unlearned key starts
                    // learning only if the permission check passes, and otherwise the tap does
                    // nothing.
                    if(key.valid)
                    {
                        CLib.ClRfDevIrtKeyTry(mHandle, key.id);
                    }else if(PermissionManager.checkPermission(3001)){
                        showLearnCodePage(key);
                    }
                } else {
                    // A null key marks the add tile, which opens the learn page for a new key.
                    showLearnPage(null);
                }
            }
        };
        datas.mItemLongClickListener = new
                IItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(View v, BaseHolderData datas) {
                        RFIrtKey key = (RFIrtKey) datas.mOriData;
                        // A long press on a key opens its action menu; on the add tile it behaves
                        // like a tap.
                        if (key != null) {
                            showStripDialog(key);
                        } else {
                            showLearnPage(null);
                        }
                        return true;
                    }
                };

        return datas;
    }

    private void getExtraData() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mHandle = bd.getInt("handle", 0);
        }
    }

    /**
     * Builds num + 1 items. Existing items are reused by index, and new ones are created when the
     * list is shorter. Items beyond the new size are dropped. Example: 5 old items and num = 2
     * gives indices 0..2, so the first three items are reused and two are discarded.
     */
    private void initOrRefreshKeyList() {
        int size = rfIrtState.num + 1;
        List<CustomKeyHolderData> tempList = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            CustomKeyHolderData item = index < mListDatas.size() ? mListDatas.get(index) : buildKeyItem();
            RFIrtKey key = rfIrtState.getKey(index);
            packingItemData(item, key);
            tempList.add(item);
        }
        // The same list instance is refilled and then handed back to the adapter.
        mListDatas.clear();
        mListDatas.addAll(tempList);
        mAdapter.updateData(mListDatas);
        mAdapter.notifyDataSetChanged();
    }

    private void packingItemData(CustomKeyHolderData item, RFIrtKey itemData) {
        item.mOriData = itemData;
        item.isAddItem = itemData == null;

        // Title and desc are written only for real keys; desc is empty for a learned key and holds
        // the not-learned text otherwise.
        if (itemData != null) {
            item.title = itemData.key_name;
            item.desc = itemData.valid ? "" : getString(R.string.rf_irt_key_not_learn);
        }
        // The add tile also counts as learned, so only real unlearned keys are marked.
        item.isLearned = itemData == null || itemData.valid;
    }

    /**
     * Deletion is sent only after the user confirms and the permission check passes. The dialog
     * closes on either button.
     */
    private void showDeleteDialog(final RFIrtKey key) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
        dialog.setTitle(getString(R.string.rf_irt_key_dialog_del));
        dialog.setTitleTextColor(Color.BLACK);
        dialog.setMsg(String.format(getString(R.string.rf_irt_key_dialog_del_msg), key.key_name));
        dialog.setPositiveButton(getString(R.string.common_del_dev), getResources().getColor(R.color.comm_red),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(PermissionManager.checkPermission(3001)) {
                            CLib.ClRfDevIrtKeyDelete(mHandle, key.id);
                        }
                    }
                });
        dialog.setNegativeButtonTextColor(getResources().getColor(R.color.read_gray));
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //学习码,耗时，
    private void showLearnCodePage(RFIrtKey key) {
        // The learn request uses flag 1 with the key's id and name. The wait page then waits for
        // the device's result.
        CLib.ClRfDevIrtKeyLearn(mHandle, (byte)1, key.id, key.key_name);
        RFIrtLearnWaitActivity.showThisPage(this, mHandle);
    }

    //学习接口，拿id来判断是新建还是编辑
    private void showLearnPage(RFIrtKey key) {
        if(key == null)
        {
            RFIrtLearnActivity.showThisPage(this, mHandle , 0, true);
        }else {
            RFIrtLearnActivity.showThisPage(this, mHandle , key.id, false);
        }

    }

    private void showStripDialog(final RFIrtKey key) {
        StripDialog dialog = new StripDialog(this);
        dialog.setCancelButtonTextColor(getResources().getColor(R.color.read_gray));
        // Menu indexes are 0 rename, 1 relearn and 2 delete, matching the order of the items and
        // their colours.
        dialog.setItems(new String[]{getString(R.string.rf_irt_key_rename),
                        getString(R.string.rf_irt_key_relearn), getString(R.string.rf_irt_key_delete)},
                new int[]{getResources().getColor(R.color.main_color),
                        getResources().getColor(R.color.main_color),
                        getResources().getColor(R.color.comm_red)});
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog stripDialog, String item, int index) {
                if (index == 0) {
                    showLearnPage(key);
                } else if (index == 1) {
                    if(PermissionManager.checkPermission(3001)) {
                        showLearnCodePage(key);
                    } else {
                        // Returning here skips the dismiss below, so the menu stays open when
                        // permission is denied.
                        return;
                    }
                } else {
                    showDeleteDialog(key);
                }
                stripDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void CallbackHandler(int eid, int handler, int err) {
        super.CallbackHandler(eid, handler, err);
        // Events for other handles, or events that arrive while the page is finishing, are
        // ignored.
        if (mHandle != handler || isFinishing()) {
            return;
        }

        switch (eid) {
            case 4:
                // The list is rebuilt only when key state was found.
                if (initOrRefreshDevData()) {
                    initOrRefreshKeyList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the slave and its dev info, then reads key state from RfWukongInfo.irt_state or
     * RFMultiSensorInfo.irt_key_info; any other private-data type yields none. Returns true only
     * when this call found state.
     */
    protected boolean initOrRefreshDevData() {
        RFIrtState dirtyState = null;
        Slave dirtySlave = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (dirtySlave != null) {
            this.slave = dirtySlave;
            this.dev = dirtySlave.dev_info;
            if(dirtySlave.rfdev.dev_priv_data instanceof RfWukongInfo) {
                RfWukongInfo irtData = (RfWukongInfo) dirtySlave.rfdev.dev_priv_data;
                dirtyState = irtData.irt_state;
            }else if(dirtySlave.rfdev.dev_priv_data instanceof RFMultiSensorInfo){
                RFMultiSensorInfo sensorInfo = (RFMultiSensorInfo) dirtySlave.rfdev.dev_priv_data;
                dirtyState = sensorInfo.irt_key_info;
            }
            if(dirtyState != null) {
                this.rfIrtState = dirtyState;
            }
        }
        return dirtyState != null;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mAdapter = new SimpleRecyclerAdapter();
        mListDatas = new ArrayList<CustomKeyHolderData>();
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        IrtListItemDecoration itemDecoration = new IrtListItemDecoration(this, 2);
        itemDecoration.setItemSpace(3);
        itemDecoration.setLineColor(Color.TRANSPARENT);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(itemDecoration);
        // With no item animator, full refreshes replace tiles without change animations.
        mRecyclerView.setItemAnimator(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setBackgroundResource(R.color.main_color);
        setContentView(mRecyclerView);
        setTitleVisibility(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made on the learn pages.
        if (initOrRefreshDevData()) {
            initOrRefreshKeyList();
        }
    }
}
