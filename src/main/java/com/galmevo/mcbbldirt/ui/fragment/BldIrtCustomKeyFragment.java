/*
 * Shows the keys of one remoter of a building IR device in a three-column grid and lets the user
 * act on them in one of two modes, chosen by the "is_lnk" argument. initField reads the arguments,
 * initDatas finds the remoter by id among the device's valid remoters, and refreshPageUi rebuilds
 * the grid from that remoter's keys; the base class's handling of event 4 also runs while the page
 * is resumed. In normal mode an add item is appended at the end. A tap tests a learned key or
 * starts learning an unlearned one, and a long press offers rename, relearn and delete. In link
 * mode only existing keys appear, a tap marks one as chosen, and the save button returns the
 * remoter id and key id to the caller.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.R;
import com.galmevo.irrt.ui.holder.CustomKeyHolderData;
import com.galmevo.irrt.ui.holder.IrtListItemDecoration;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class BldIrtCustomKeyFragment extends BaseListFragment implements KitEventHandler {
    private String mDevName;
    /**
     * Remoter id within the device, compared with each remoter's mDevId in initDatas and passed to
     * every JNI call and child page.
     */
    private byte mDevId;

    /**
     * Backing list given to the adapter; it is replaced wholesale on each refresh, and the
     * link-mode tap handler scans it to move the chosen mark.
     */
    private List<BaseHolderData> mListDatas;

    /**
     * Stays null when initDatas finds no matching remoter; initOrRefreshKeyList then returns early
     * and no items are built.
     */
    private ClibBldIrtDev mCurRemoter;

    /**
     * Serves both as the grid's column count and as the item spacing given to the decoration.
     */
    private static final int DEF_DECORATION = 3;

    private boolean mIsLink;
    /**
     * 0 means nothing is chosen yet; the save button refuses to finish while it is still 0.
     */
    private byte mKeyId = 0;
    /**
     * Passed through unchanged into the result intent under the same key it was read from.
     */
    private String configName;

    @Override
    protected boolean initDatas() {
        BaseDev rootSlave = UiShareData.sApiFactory.getDev(mHandle);
        // instanceof is also false for null, so the null check below can only catch a missing
        // remoter list.
        if (rootSlave instanceof McbBldIrtSlave == false) {
            return false;
        }
        McbBldIrtSlave bldIrtDev = (McbBldIrtSlave) rootSlave;
        if (bldIrtDev == null || bldIrtDev.getBldRemoters() == null) {
            return false;
        }
        for (ClibBldIrtDev dev : bldIrtDev.getBldRemoters()) {
            if (dev.mValid && dev.mDevId == mDevId) {
                mCurRemoter = dev;
                break;
            }
        }
        return mCurRemoter != null;
    }

    @Override
    protected void initField() {
        mListDatas = new ArrayList<>();
        // These keys must match the ones written by showThisPage; configName is read from mExtra,
        // not from getArguments().
        mHandle = getArguments().getInt("bf.k.handle", 0);
        mDevName = getArguments().getString("dev_name");
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mIsLink = getArguments().getBoolean("is_lnk", false);
        configName = mExtra.getString("k.ui_type.config");
        if (mIsLink) {
            mCtrlBarHelper.addRightTextButton(
                    getStringSafely(com.galmevo.mcbbldirt.R.string.bsvw_comm_save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saving without a chosen key only shows a toast and leaves the page
                            // open.
                            if (mKeyId == 0){
                                AlertToast.showAlert(getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_remoter_key_no_choose));
                                return;
                            }
                            Intent data = new Intent();
                            // Both bytes are widened to Integer, so remoter 3 and key 7 give the
                            // list [3, 7].
                            ArrayList list = new ArrayList(2);
                            list.add((int) mDevId);
                            list.add((int) mKeyId);
                            data.putExtra("k.ui_type.config", configName);
                            data.putExtra("k.ui_type.list", list);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }
            );
        }

    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(com.galmevo.mcbbldirt.R.string.bldirt_remoter_key_no));
        setBackgroundColor(getColor(R.color.comm_main));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DEF_DECORATION);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        IrtListItemDecoration decoration = new IrtListItemDecoration();
        decoration.setItemSpace(DEF_DECORATION);
        setLayoutManager(layoutManager);
        setItemDecoration(decoration);
        // String.valueOf turns a missing name into the text "null" instead of failing.
        setTitle(String.valueOf(mDevName));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        initOrRefreshKeyList();
    }
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // The event is registered on resume and dropped on pause, so event 4 is handled only while
        // the page is in the foreground.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int event, int devHandle, int eventExtra) {
        UiUtils.Dev.logKitEvent(this, event, devHandle, eventExtra);
        switch (event) {
            // the event registered in onCompatResume
            case 4:
                onRefreshDataAndUiEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Normal mode adds one extra item for "add": 5 keys give 6 items, and the last gets a null
     * key. Link mode has no add item, so a remoter with no keys yields an empty list.
     */
    private void initOrRefreshKeyList() {
        if (mCurRemoter == null) {
            return;
        }
        int keyCount;
        // common add item.
        if (mCurRemoter.getKeys() == null){
            keyCount = (!mIsLink?1:0);
        }else {
            keyCount = mCurRemoter.getKeys().length + (!mIsLink ? 1 : 0);
        }
        // create a new of list temp data.
        List<BaseHolderData> tempList = new ArrayList<>();
        for (int i = 0; i < keyCount; ++i) {
            CustomKeyHolderData itemData = buildKeyItem();
            if (mCurRemoter.getKeys() != null && i < mCurRemoter.getKeys().length) {
                // fill a key item.
                packingItemData(itemData, mCurRemoter.getKeys()[i]);
            } else {
                // add item.
                packingItemData(itemData, null);
            }
            tempList.add(itemData);
        }
        // refresh data in new temp to ui list.
        mListDatas.clear();
        mListDatas.addAll(tempList);
        updateListDatas(mListDatas);
    }

    /**
     * Every item gets its own listener, but the handler reads the key from data.mOriData at tap
     * time, so the same code serves key items and the add item.
     */
    private CustomKeyHolderData buildKeyItem() {
        CustomKeyHolderData itemData = new CustomKeyHolderData();
        itemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;
                if (key != null) {
                    // Link mode: only the tapped holder is marked, compared by identity, and every
                    // other holder is cleared, so at most one key shows as chosen.
                    if (mIsLink){
                        for (BaseHolderData holderData : mListDatas){
                            if (holderData instanceof CustomKeyHolderData){
                                CustomKeyHolderData tempData = (CustomKeyHolderData) holderData;
                                if (tempData == data){
                                    tempData.isChoosed = true;
                                }else {
                                    tempData.isChoosed = false;
                                }
                            }
                        }
                        mKeyId = ((byte)key.mId);
                        updateListDatas(mListDatas);
                    } else if (key.isValid()) {
                        // learned:click to test.
                        McbBldIrtInfo.jniCtrlIrtKey(getHandle(), mDevId, (byte) key.mId);
                    } else {
                        // not learn:click to new learn.
                        showLearnCodePage(key);
                    }
                    // The sound plays for any tap on an existing key in either mode, but not for
                    // the add item.
                    CommSoundHelper.getInstance().playSound(4);
                } else {
                    // add:go to add page.
                    gotoKeyNamePage(key, (byte) 0);
                }
            }
        };

        // Long press is wired only in normal mode, so link mode offers no rename, relearn or
        // delete.
        if (!mIsLink) {
            itemData.mItemLongClickListener = new IItemLongClickListener<BaseHolderData>() {
                @Override
                public boolean onItemLongClick(View view, BaseHolderData data) {
                    ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;
                    if (key != null) {
                        // show btn strip dialog.
                        showStripDialog(key);
                    } else {
                        // add:go to add page.
                        gotoKeyNamePage(key, (byte) 0);
                    }
                    return true;
                }
            };
        }

        return itemData;
    }

    /**
     * A null key marks the add item and leaves title and desc unset. isLearned is false only for
     * an existing key that is not valid; learned keys and the add item both get true.
     */
    private void packingItemData(CustomKeyHolderData itemData, ClibCmacIrKey key) {
        itemData.mOriData = key;
        itemData.isAddItem = (key == null);
        if (key != null) {
            itemData.title = key.getKeyName();
            itemData.desc = key.isValid() ? "" : getStringSafely(R.string.irrt_key_not_learn);
        }
        itemData.isLearned = !(key != null && !key.isValid());
    }

    private void showStripDialog(final ClibCmacIrKey key) {
        // Rename, relearn and delete rows, with delete drawn in red.
        StripDialogFragment stripDialog = DialogFactory.buildStripDialog(
                null, new String[]{
                        getStringSafely(R.string.irrt_key_rename),
                        getStringSafely(R.string.irrt_key_relearn),
                        getStringSafely(R.string.irrt_key_delete),},
                new int[]{
                        getColor(R.color.comm_main),
                        getColor(R.color.comm_main),
                        getColor(R.color.comm_red)});
        stripDialog.setShowCancel(true);
        stripDialog.setColorCancel(getColor(R.color.comm_read_gray));
        stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Users without ADMIN level get no action, and nothing is shown here.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The tapped row's text is compared with the same string resources; any row that
                // is neither rename nor relearn is treated as delete.
                if (getStringSafely(R.string.irrt_key_rename).equals(item)) {
                    // go to rename.
                    gotoKeyNamePage(key, (byte) 1);
                } else if (getStringSafely(R.string.irrt_key_relearn).equals(item)) {
                    // go to relearn.
                    showLearnCodePage(key);
                } else {
                    // del key in remoter.
                    showDeleteDialog(key);
                }
            }
        });
        stripDialog.show(this);
    }

    private void showDeleteDialog(final ClibCmacIrKey key) {
        MsgDialogFragment delDialog = DialogFactory.buildMsgDialog(
                String.format(getStringSafely(R.string.irrt_key_dialog_del_msg), key.getKeyName()),
                Gravity.NO_GRAVITY
        );
        delDialog.setTitle(R.string.irrt_key_dialog_del);
        delDialog.setPositiveMsg(R.string.common_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the device request is sent; the list is not changed here and updates only
                // when refreshPageUi runs again.
                McbBldIrtInfo.jniDeleteIrtKey(getHandle(), mDevId, (byte) key.mId);
            }
        });
        delDialog.setNegativeMsg(R.string.common_cancel);
        delDialog.show(this);
    }

    private void showLearnCodePage(ClibCmacIrKey key) {
        // open the learn wait page for this key.
        BldIrtLearnWaitFragment.showThisPage(getContext(), mHandle, mDevId, key.getId(), key.mKeyName);
    }

    /**
     * opt 0 is passed for add and 1 for rename, and (byte) -1 is passed in both branches; for a
     * null key the id is 0 and the name is null.
     */
    private void gotoKeyNamePage(ClibCmacIrKey key, byte opt) {
        if (key == null){
            BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle, opt, (byte) -1,
                    mDevId, (short) 0, null);
        }else {
            BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle, opt, (byte) -1,
                    mDevId, key.mId, key.mKeyName);
        }
    }

    private void showLearnPage(ClibCmacIrKey key) {
        if (key == null) {
            McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
        } else {
            McbIrrtLearnFragment.showThisPage(getContext(), mHandle, key.getId(), false);
        }
    }

    public static void showThisPage(@NonNull BaseFragment parent, String configName, boolean isLink, int handle, byte devId, @NonNull String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("dev_id", devId);
        bundle.putString("dev_name", name);
        bundle.putString("k.ui_type.config", configName);
        bundle.putBoolean("is_lnk", isLink);
        // Opens in a SimpleActivity for a result with request code 247; in link mode the result
        // carries configName and the [remoter, key] list.
        SimpleActivity.startFragmentForResult(parent, BldIrtCustomKeyFragment.class, bundle, 247);
    }

}
