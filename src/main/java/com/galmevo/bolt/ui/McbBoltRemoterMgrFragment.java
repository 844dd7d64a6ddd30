/*
 * Shows a bolt device's remote controllers as a list and lets the user rename a controller, report
 * it lost or cancel that report, or delete it, each through a confirm dialog. initDatas resolves
 * the device from mHandle and takes its controller array, and refreshPageUi turns that array into
 * list rows. A row click opens a menu dialog, and each menu choice opens its own dialog.
 * Confirming changes the shared controller object in place and sends it with ctrlController: a
 * return of 0 refreshes the list, any other value restores the old value. Kit events, registered
 * on resume and dropped on pause, trigger offline checks or a data reload and refresh.
 */
package com.galmevo.bolt.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultNumTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.data.McbBoltRemoterData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 遥控器管理页面
 */
public class McbBoltRemoterMgrFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {
    /**
     * Enforced twice: as the dialog's character limit and, on confirm, against the byte length
     * from getBytes(); with Android's UTF-8 default, five 3-byte characters (15 bytes) pass but
     * six (18 bytes) are rejected.
     */
    private static final int MAX_INPUT_LEN = 15;
    private McbBoltSlave mBoltSlave = null;
    /**
     * Read by both the row builder and findBoltController; the dialog handlers mutate its elements
     * in place, and initDatas replaces it on each data reload.
     */
    private ClibBoltController[] mControllers = null;
    /**
     * Five icon colours picked by visible row position modulo the array length, so the sixth shown
     * row reuses the first colour.
     */
    private int[] mColors = null;
    /**
     * Lost-state drawables indexed the same way as mColors, so a lost row's picture follows its
     * position.
     */
    private int[] mLossRid = null;
    private String mBeforeName = "";
    /**
     * Set by event 1401 and cleared once the matching row is built, so the highlight animation
     * plays a single time.
     */
    private boolean mCtrlClicked;

    /**
     * The caller fragment only supplies the context for starting the hosting activity.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);

        SimpleActivity.startFragment(fragment.getContext(), McbBoltRemoterMgrFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type, or no device for the handle, makes initialisation fail.
        if (dev == null || !(dev instanceof McbBoltSlave)) {
            return false;
        }
        mBoltSlave = (McbBoltSlave)dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bolt_remote_controller_manage));
        }
        // Fetched again on every call, so a reload triggered by an event picks up the device's
        // current controllers.
        mControllers = mBoltSlave.getControllers();
        // An empty or missing controller array also counts as failure, which stops
        // refreshPageUi(true) from rebuilding rows.
        return !SysUtils.Arrays.isEmpty(mControllers);
    }

    @Override
    protected void initField() {
        mColors = new int[] {
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color1),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color2),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color3),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color4),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color5)
        };
        mLossRid = new int[] {
                R.drawable.bolt_report_loss_1,
                R.drawable.bolt_report_loss_2,
                R.drawable.bolt_report_loss_3,
                R.drawable.bolt_report_loss_4,
                R.drawable.bolt_report_loss_5
        };
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(mMainColor);
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(Color.WHITE);
        setItemDecoration(decoration);

        // 0xCC alpha is 204/255, about 80% opaque white, for the empty-list image and text.
        setEmptyListImageColor(0xCCffffff, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(0xCCffffff);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Paired with the registrations in onCompatResume, so events are handled only while the
        // page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // The master device's handle is registered for the same 0–99 range, so its events also
        // reach this page.
        ShareData.sKitEventDispatcher.registerEvent(this, mBoltSlave.getMasterHandle(), 0, 99);
        // Only this device's handle gets the 1400–1499 range, which includes 1401.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1400, 1499);
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        if (baseHolderData instanceof McbBoltRemoterData) {
            McbBoltRemoterData data = (McbBoltRemoterData) baseHolderData;
            // Rows carry only the controller id; the controller object is looked up again from
            // mControllers.
            showControllerMenuDialog(data.mId);
        }
    }

    @Nullable
    private ClibBoltController findBoltController(int id) {
        if (!SysUtils.Arrays.isEmpty(mControllers)) {
            for (ClibBoltController c : mControllers) {
                if (c.getId() == id) {
                    return c;
                }
            }
        }
        return null;
    }

    private void showControllerMenuDialog(final int cId) {
        ClibBoltController c = findBoltController(cId);
        if (c == null) {
            return;
        }

        // Controllers in any state other than normal or lost get no menu, because items stays
        // null.
        String[] items = null;
        // 1: in use, 2: reported as lost
        if (c.getState() == ClibBoltController.CTRL_STAT_NORMAL) {
            items = new String[] {
                    ThemeManager.getString(R.string.bolt_modify_name),
                    ThemeManager.getString(R.string.bolt_loss),
                    ThemeManager.getString(R.string.bsvw_comm_delete)
            };
        } else if (c.getState() == ClibBoltController.CTRL_STAT_LOSS) {
            items = new String[] {
                    ThemeManager.getString(R.string.bolt_modify_name),
                    ThemeManager.getString(R.string.bolt_unloss),
                    ThemeManager.getString(R.string.bsvw_comm_delete)
            };
        }

        if (items == null) {
            return;
        }

        // Colours are parallel to items, so the third entry, delete, is drawn in rose red.
        StripDialogFragment fragment = DialogFactory.buildStripDialog(null, items,
                new int[] {
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.comm_rose_red)});
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                // The choice is identified by comparing label text, so the four labels must be
                // distinct strings.
                if (ThemeManager.getString(R.string.bolt_modify_name).equals(value)) {
                    showModifyDialog(cId);
                } else if (ThemeManager.getString(R.string.bolt_loss).equals(value)) {
                    showLossDialog(cId, true);
                } else if (ThemeManager.getString(R.string.bolt_unloss).equals(value)) {
                    showLossDialog(cId, false);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(value)) {
                    showDeleteDialog(cId);
                }
            }
        });
        fragment.show(McbBoltRemoterMgrFragment.this);
    }

    private void showDeleteDialog(int cId) {
        final ClibBoltController c = findBoltController(cId);
        if (c == null) {
            return;
        }

        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(SysUtils.Text.format(ThemeManager.getString(R.string.bolt_del_ctrl_tip),
                c.getShowName()), Gravity.NO_GRAVITY);
        dialog.setTitle(R.string.common_delete);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admin check runs at confirm time; without permission the click returns with
                // nothing changed.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 3: deleted
                int oldState = c.getState();
                // The state is changed on the shared object before sending, then narrowed back to
                // byte and restored when the call returns non-zero, so the list never shows an
                // unsent state.
                c.setState(ClibBoltController.CTRL_STAT_DEL);
                int ret = mBoltSlave.ctrlController(c);
                if (ret == 0) {
                    // The deleted controller disappears because the row builder skips the deleted
                    // state.
                    refreshPageUi();
                } else {
                    c.setState((byte) oldState);
                }
                Log.Tools.d("control bolt controller delete, id = %d,ret = %d.", c.getId(), ret);
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(McbBoltRemoterMgrFragment.this);
    }

    private void showLossDialog(int cId, final boolean isLoss) {
        final ClibBoltController c = findBoltController(cId);
        if (c == null) {
            return;
        }

        String title = "";
        String msg = "";
        if (isLoss) {
            title = ThemeManager.getString(R.string.bolt_loss);
            msg = ThemeManager.getString(R.string.bolt_report_for_loss_tip);
        } else {
            title = ThemeManager.getString(R.string.bolt_unloss);
            msg = ThemeManager.getString(R.string.bolt_cancel_report_for_loss_tip);
        }
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(SysUtils.Text.format(msg, c.getShowName()), Gravity.NO_GRAVITY);
        dialog.setTitle(title);
        // Outside touches no longer dismiss the dialog, so it closes only through its buttons.
        dialog.setTouchCancelEnable(false);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                int oldState = c.getState();
                if (isLoss) {
                    c.setState(ClibBoltController.CTRL_STAT_LOSS);
                } else {
                    c.setState(ClibBoltController.CTRL_STAT_NORMAL);
                }
                int ret = mBoltSlave.ctrlController(c);
                if (ret == 0) {
                    refreshPageUi();
                } else {
                    c.setState((byte) oldState);
                }
                Log.Tools.d("control bolt controller loss : %s, ret : %d.", isLoss, ret);
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(McbBoltRemoterMgrFragment.this);
    }

    private void showModifyDialog(int cId) {
        final ClibBoltController c = findBoltController(cId);
        if (c == null) {
            return;
        }

        mBeforeName = c.getName();
        // A null name becomes a non-null string before it prefills the input.
        mBeforeName = SysUtils.Text.stringNotNull(mBeforeName);
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(mBeforeName, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bolt_remote_ctrl_name));
        dialogFragment.setTextMaxLength(MAX_INPUT_LEN);
        dialogFragment.setTextWatcher(new DefaultNumTextWatcher(MAX_INPUT_LEN));
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                String modifyName = dialogFragment.getCurrentValue();
                // Empty or over-long names show an alert and return before the controller is
                // touched.
                if (SysUtils.Text.isEmpty(modifyName)) {
                    showAlert(ThemeManager.getString(R.string.bolt_remote_ctrl_name_empty));
                    return;
                } else if (modifyName.getBytes().length > MAX_INPUT_LEN) {
                    showAlert(ThemeManager.getString(R.string.bolt_remote_ctrl_name_too_long));
                    return;
                }
                String oldName = c.getName();
                // Same optimistic pattern as the state dialogs: the old name comes back if
                // ctrlController returns non-zero.
                c.setName(modifyName);
                int ret = mBoltSlave.ctrlController(c);
                if (ret == 0) {
                    refreshPageUi();
                } else {
                    c.setName(oldName);
                }
                Log.Tools.d("control bolt controller modify name ret : " + ret);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(McbBoltRemoterMgrFragment.this);
    }


    @Override
    public void onKitEventReceived(int eventId, int devHandle, int event) {
        UiUtils.Dev.logKitEvent(this, eventId, devHandle, event);
        // Events 1–3 only run the offline check and skip the refresh; 4 and 1401 reload data and
        // refresh; every other id is ignored.
        switch (eventId) {
            case 1 :
            case 2 :
            case 3 :
                checkDevOffline();
                return;
            case 4 :
                break;
            // a remote controller was operated, highlight it on refresh
            case 1401:
                mCtrlClicked = true;
                break;
            default:
                return;
        }
        // Passing true makes refreshPageUi reload the controllers through initDatas before
        // rebuilding rows.
        refreshPageUi(true);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mBoltSlave);
        List<BaseHolderData> datas = new ArrayList<>();
        // Counts only rows actually shown; for controllers [A, deleted B, C], A takes colour 1 and
        // C colour 2.
        int i = 0;
        for (ClibBoltController c : mControllers) {
            // Null entries, deleted controllers and id 0 produce no row.
            if (c == null || c.getState() == ClibBoltController.CTRL_STAT_DEL || c.getId() == 0) {
                continue;
            }
            McbBoltRemoterData data = new McbBoltRemoterData();
            data.mId = c.getId();
            data.mState = c.getState();
            data.mName = c.getShowName();
            // Lost controllers are drawn in 40% black plus a loss picture chosen by the same
            // index.
            if (c.getState() == ClibBoltController.CTRL_STAT_LOSS) {
                data.mColor = ThemeManager.getColor(R.color.comm_black_40);
                data.mLossRid = mLossRid[i % mLossRid.length];
            } else {
                data.mColor = mColors[i % mColors.length];
            }
            // Only the first row matching the device's last controller id animates; if none
            // matches, the flag stays set for a later refresh.
            if (mCtrlClicked && c.getId() == mBoltSlave.getLastControllerId()) {
                mCtrlClicked = false;
                data.mShowAnim = true;
            }
            data.mItemClickListener = this;
            i++;
            datas.add(data);
        }

        updateListDatas(datas);
    }

    @Override
    protected void refreshPageUi(boolean checkData) {
        // With checkData true, a failed reload skips the base refresh entirely.
        if (checkData && !initDatas()) {
            return;
        }
        super.refreshPageUi(checkData);
    }
}
