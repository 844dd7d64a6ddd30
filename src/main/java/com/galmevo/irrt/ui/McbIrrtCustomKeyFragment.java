/*
 * Shows a device's custom infrared keys as a three-column grid followed by one extra "add" cell,
 * and routes taps to trying, learning, renaming or deleting a key. initDatas takes the key array
 * from the slave found for mHandle, and refreshPageUi rebuilds the item list from that array,
 * reusing item objects by position. While resumed, the fragment is registered with the kit event
 * dispatcher for its handle with code 4, and an event 4 triggers a data and UI refresh. Click
 * handlers decide by each item's mOriData: null means the add cell. The long-press rename, relearn
 * and delete options require ADMIN permission.
 */
package com.galmevo.irrt.ui;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.holder.CustomKeyHolderData;
import com.galmevo.irrt.ui.holder.IrtListItemDecoration;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.irrt.ui.learn.McbIrrtLearnWaitFragment;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义按键界面，管理自定义按键.
 * <p>
 */
public class McbIrrtCustomKeyFragment extends BaseListFragment implements
        KitEventHandler {
    /**
     * Taken from the slave in initDatas and possibly null; getIrkByIdx guards every read against
     * null and out-of-range indexes.
     */
    private ClibCmacIrKey[] mIrKeys;
    /**
     * Item objects are kept between refreshes so the listeners built by buildKeyItem are created
     * once per position; the last entry is always the add cell.
     */
    private List<CustomKeyHolderData> mListDatas;

    /**
     * Used both as the grid column count and as the spacing handed to the item decoration.
     */
    private static final int DEF_DECORATION = 3;
    @Override
    protected boolean initDatas() {
        // A false result means no slave exists for mHandle, and mIrKeys keeps its previous value.
        McbIrrtSlave slave = IrrtUtils.findIrrtSlave(mHandle);
        if(slave != null) {
            mIrKeys = slave.getIrKeys();
            return true;
        }
        return false;
    }

    @Override
    protected void initField() {
        // Must exist before initOrRefreshKeyList runs, because that method reads its size.
        mListDatas = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();

        // 设置背景色
        setBackgroundColor(getColor(R.color.comm_main));
        // 设置布局管理器.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), DEF_DECORATION);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // 设置分割条目装饰.
        IrtListItemDecoration decoration = new IrtListItemDecoration();
        decoration.setItemSpace(DEF_DECORATION);

        setLayoutManager(layoutManager);
        setItemDecoration(decoration);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 注销事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        // Registering here and unregistering in onCompatPause means the dispatcher only calls this
        // fragment while it is resumed.
        super.onCompatResume();
        // 注册事件.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int sn) {
        UiUtils.Dev.logKitEvent(this, event, handle, sn);

        // Other event codes are only logged.
        if(4 == event) {
            onRefreshDataAndUiEvent();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        initOrRefreshKeyList();
    }

    /**
     * 创建一个自定义列表项数据，并设置点击和长按事件。
     */
    private CustomKeyHolderData buildKeyItem() {
        // The listeners read mOriData from the clicked item at click time, so a reused item acts
        // on whatever key packingItemData last stored in it.
        CustomKeyHolderData data = new CustomKeyHolderData();
        // 设置点击事件
        data.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;

                // 为null，则是添加按钮
                if(key != null) {
                    // 有效则是进行按钮尝试
                    if(key.isValid()) {
                        // A learned key sends a try command for its id; the return value is not
                        // checked.
                        CommAirconModule.jniCmacIrtKeyTry(getHandle(), key.getId());
                    } else {
                        // An unlearned key goes straight to learning its code instead of being
                        // tried.
                        showLearnCodePage(key);
                    }
                    // The sound plays for any real key, whether it was tried or sent to learning,
                    // but not for the add cell.
                    CommSoundHelper.getInstance().playSound(4);
                } else {
                    showLearnPage(null);
                }
            }
        };
        // 设置长按事件
        data.mItemLongClickListener = new IItemLongClickListener<BaseHolderData>() {
            @Override
            public boolean onItemLongClick(View view, BaseHolderData data) {
                ClibCmacIrKey key = (ClibCmacIrKey) data.mOriData;

                if(key != null) {
                    // 显示按键操作选项弹框
                    showStripDialog(key);
                } else {
                    showLearnPage(null);
                }
                // Returns true in both branches, so the long press is always consumed.
                return true;
            }
        };
        return data;
    }

    /**
     * 刷新按键列表
     */
    private void initOrRefreshKeyList(){
        // 计算列表项数量
        int size = mIrKeys != null ? mIrKeys.length : 0;
        // Example: with 3 keys, size is 4; indexes 0 to 2 map to keys and index 3 gets null from
        // getIrkByIdx, which makes it the add cell.
        size += 1; // 计入添加按钮

        // 创建/更新列表数据
        List<CustomKeyHolderData> datas = new ArrayList<>();
        for(int i = 0; i < size; ++i) {
            // Items at existing positions are reused; new ones are built only when the list grows,
            // and surplus items are dropped when it shrinks because the loop stops at the new
            // size.
            CustomKeyHolderData tmpData = i < mListDatas.size() ? mListDatas.get(i) : buildKeyItem();
            packingItemData(tmpData, getIrkByIdx(i));
            datas.add(tmpData);
        }

        // 更新视图
        mListDatas.clear();
        // Clearing and refilling keeps the same list instance that is handed to updateListDatas.
        mListDatas.addAll(datas);
        updateListDatas(mListDatas);
    }

    /**
     * 获取Ir按键实例
     *
     * @param idx 索引
     * @return Ir按键实例, 若idx无效或mIrKeys为空则返回null
     */
    private ClibCmacIrKey getIrkByIdx(int idx) {
        // An idx equal to the array length falls here, which is how the trailing add cell receives
        // a null key.
        if(mIrKeys == null || idx < 0 || idx >= mIrKeys.length) {
            return null;
        } else {
            return mIrKeys[idx];
        }
    }

    private void packingItemData(CustomKeyHolderData tmpData, ClibCmacIrKey key) {
        tmpData.mOriData = key;
        tmpData.isAddItem = key == null;
        // Title and desc are only written for real keys.
        if(key != null) {
            tmpData.title = key.getKeyName();
            // Learned keys get an empty description; unlearned keys show the "not learned" text.
            tmpData.desc = key.isValid() ? "" : getStringSafely(R.string.irrt_key_not_learn);
        }
        // The add cell counts as learned, so only unlearned real keys are marked.
        tmpData.isLearned = key == null || key.isValid();
    }

    private void showDeleteDialog(final ClibCmacIrKey key) {
        // 创建弹框
        String des = String.format(getStringSafely(R.string.irrt_key_dialog_del_msg), key.getKeyName());
        // The message inserts the key's name into the format string from resources.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(des, 0);
        dialogFragment.setTitle(R.string.irrt_key_dialog_del);
        // The delete command for the key's id is sent only when the positive button is pressed;
        // cancel sends nothing.
        dialogFragment.setPositiveMsg(R.string.common_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送命令，删除自定义按键
                CommAirconModule.jniCmacIrtKeyDelete(getHandle(), key.getId());
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }

    /**
     * 显示学习界面
     */
    private void showLearnCodePage(final ClibCmacIrKey key) {
        // Sends a learn command with the key's id and name; clibRsMap converts the result, and 0
        // means the command was accepted.
        int ret = KitRs.clibRsMap(CommAirconModule.jniCmacIrtLearn(getHandle(), key.getId(),
                key.getKeyName()));

        if (ret == 0) {
            // 跳转到对应的界面.
            McbIrrtLearnWaitFragment.showThisPage(getContext(), mHandle);
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    /**
     * 显示编辑界面
     */
    private void showLearnPage(final ClibCmacIrKey key) {
        // A null key opens the page for a new key with id 0 and flag true; otherwise it opens for
        // the existing id with flag false, which the rename option uses.
        if(key == null) {
            McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
        } else {
            McbIrrtLearnFragment.showThisPage(getContext(), mHandle, key.getId(), false);
        }
    }

    private void showStripDialog(final ClibCmacIrKey key) {
        // 创建条状弹出框
        StripDialogFragment stripDialogFragment = DialogFactory.buildStripDialog(null,
                new String[]{
                        getStringSafely(R.string.irrt_key_rename),
                        getStringSafely(R.string.irrt_key_relearn),
                        getStringSafely(R.string.irrt_key_delete)},
                new int[] {
                        getColor(R.color.comm_main),
                        getColor(R.color.comm_main),
                        getColor(R.color.comm_red)});
        // A cancel row is shown beneath the three options, and the delete option is coloured red.
        stripDialogFragment.setShowCancel(true);
        stripDialogFragment.setColorCancel(getColor(R.color.comm_read_gray));
        stripDialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                // 权限检查
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The tag is matched against the same string resources that built the options; any
                // tag other than rename or relearn falls through to delete.
                if (BaseFragment.getStringSafely(R.string.irrt_key_rename).equals(tag)) {
                    showLearnPage(key);
                } else if (BaseFragment.getStringSafely(R.string.irrt_key_relearn).equals(tag)) {
                    showLearnCodePage(key);
                }else {
                    showDeleteDialog(key);
                }
            }
        });
        stripDialogFragment.show(this);
    }

}
