/*
 * Shows a grid of the keys of one ScpnT10Slave device and lets an admin rename each key, change
 * what it is bound to, or clear its binding. refreshPageUi rebuilds one ScpnT10KeyData per key
 * from the slave and from LnkgRuleBindInfo, and styles it by whether the key has a binding, a
 * name, or neither. Tapping a key either opens the bind-rule flow directly or opens a strip menu
 * of rename, edit content and clear binding. Rename and clear actions are posted to
 * mCommCmdHandler, whose doAction passes them to sendCmd, and each ends with an immediate refresh
 * so the grid shows the new state. The bind-rule helpers are given ScpnT10NameFragment's class
 * name.
 */
package com.galmevo.scpn.ui.t10;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.ui.t10.data.ScpnT10KeyData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnT10EditKeyFragment extends BaseListFragment {
    private ScpnT10Slave mSlave;
    /**
     * Key count the grid layout was last built for; refreshPageUi compares it with the slave's
     * current count to decide whether the layout manager must be rebuilt.
     */
    private int mKeyCount;
    /**
     * Reused list of per-key item data, cleared and refilled on every refresh before it is handed
     * to updateListDatas.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /**
     * Current divider decoration, kept so it can be removed before a new one is added when the
     * layout is rebuilt; without this the dividers would stack up.
     */
    private GridItemDecoration mGridItemDecoration;

    private static final int KEY_RENAME = 1;
    private static final int KEY_CLEAR_BIND = 2;

    /**
     * Payload of a KEY_RENAME command: the 1-based key id and the name typed in the rename dialog.
     */
    private class RenameCmdData {
        private byte mKeyId;
        private String mKeyName;

        private RenameCmdData(byte keyId, String keyName) {
            mKeyId = keyId;
            mKeyName = keyName;
        }
    }

    /**
     * Opens this page in a SimpleActivity, passing the key device's handle in the argument bundle.
     */
    public static void showThisPage(Context context, int keyDevHandle) {
        Bundle arg = new Bundle();
        arg.putInt("bf.k.handle", keyDevHandle);
        SimpleActivity.startFragment(context, ScpnT10EditKeyFragment.class, arg);
    }

    /**
     * Looks the slave up again by mHandle; if the lookup fails it keeps any slave found earlier
     * and reports success only when one exists, so a failed lookup does not blank the page.
     * mKeyCount changes only on a successful lookup.
     */
    @Override
    protected boolean initDatas() {
        ScpnT10Slave slave = (ScpnT10Slave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mKeyCount = mSlave.getKeyCount();
            return true;
        } else {
            return mSlave != null;
        }
    }

    @Override
    protected void initField() {
        setTitle(R.string.scpn_t10_edit_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the grid layout for the key count found by initDatas before any items are bound.
        initLocRecyclerView(mKeyCount);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mSlave == null) {
            return;
        }

        // The key count can change between refreshes; when it does, the layout is rebuilt because
        // the number of columns and the dividers depend on it.
        int keyCount = mSlave.getKeyCount();
        if (mKeyCount != keyCount) {
            mKeyCount = keyCount;
            initLocRecyclerView(mKeyCount);
        }

        mHolderDataList.clear();
        List<LnkgRuleBindInfo> infoList;
        McbGwDev mcbGwDev = mSlave.getMaster();
        // Bind info is looked up by gateway and slave serial numbers, with 0 used as the gateway
        // serial when the slave has no master.
        infoList = LnkgRuleBindInfo.getKeyBindInfos(mcbGwDev != null ? mcbGwDev.getSn() : 0L, mSlave.getSn(), keyCount, true);
        // Key ids are 1-based, so key i reads entry i - 1 of infoList; a null or short list, or a
        // null entry, leaves that key without bind data.
        for (byte i = 1; i <= keyCount; i++) {
            ScpnT10KeyData scpnT10KeyData = new ScpnT10KeyData(i);
            scpnT10KeyData.mRecyclerView = mRecyclerView;
            scpnT10KeyData.mVerSpanCount = getVerSpanCount(keyCount);
            if (infoList != null && (i - 1) < infoList.size() && infoList.get(i - 1) != null) {
                scpnT10KeyData.mBindRuleIds = infoList.get(i - 1).getBindRuleIds();
                scpnT10KeyData.mBindRuleType = infoList.get(i - 1).getBindType();
            }
            scpnT10KeyData.mIconResId = mSlave.getKeyIconResId(i);
            String keyName = mSlave.getKeyName(i);
            // The label falls back to the locally generated default name when the device has no
            // stored name for the key.
            scpnT10KeyData.mDesc = !TextUtils.isEmpty(keyName) ? keyName : mSlave.getLocalDefaultKeyName(i);

            int bgSelector = 0;
            int colorSelector = 0;
            // Three visual states: keys with bound rules get a solid white oval; unbound but named
            // keys get a faint white oval; keys with neither a name nor a binding get a
            // transparent outlined oval and a dimmed icon. Both unbound states share the same
            // label colors.
            if (!SysUtils.Arrays.isEmpty(scpnT10KeyData.mBindRuleIds)) {
                scpnT10KeyData.mIconColor = mMainColor;
                bgSelector = R.drawable.bsvw_selector_oval_nor_white_pre_white60;
                colorSelector = R.color.bsvw_color_nor_white_pre_white60;

            } else {
                if (!TextUtils.isEmpty(keyName)) {
                    scpnT10KeyData.mIconColor = mMainColor;
                    bgSelector = R.drawable.bsvw_selector_oval_nor_white40_pre_white20;
                } else {
                    scpnT10KeyData.mIconColor = getColor(R.color.comm_white_60);
                    bgSelector = R.drawable.bsvw_selector_oval_nor_tran_pre_white40_str1_white60;
                }
                colorSelector = R.color.bsvw_color_nor_white60_pre_white40;
            }
            scpnT10KeyData.mIconBgDrawable = getDrawable(bgSelector);
            scpnT10KeyData.mDescColorStateList = getColorStateList(colorSelector);

            // Every item shares the single lazily built listener.
            scpnT10KeyData.mItemClickListener = buildKeyClickListener();
            mHolderDataList.add(scpnT10KeyData);
        }

        updateListDatas(mHolderDataList);
    }

    /**
     * Creates the click listener on first use and returns the same instance on every later call.
     */
    private IItemClickListener buildKeyClickListener() {
        if (mKeyClickListener == null) {
            mKeyClickListener = new IItemClickListener<ScpnT10KeyData>() {
                @Override
                public void onItemClick(View view, ScpnT10KeyData data) {
                    onClickKey(data);
                }
            };
        }
        return mKeyClickListener;
    }

    /**
     * Reads the name from the slave rather than from data.mDesc, because mDesc may hold the
     * default name. A key with no binding and no stored name goes straight to the rule-binding
     * dialog; any other key opens the edit menu.
     */
    private void onClickKey(ScpnT10KeyData data) {
        String keyName = mSlave.getKeyName(data.mKeyId);
        if (SysUtils.Arrays.isEmpty(data.mBindRuleIds) && TextUtils.isEmpty(keyName)) {
            LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, data.mKeyId, null, ScpnT10NameFragment.class.getName());
        } else {
            showEditDialog(data);
        }
    }

    /**
     * Columns of the grid: one when there are two keys, two otherwise.
     */
    private int getHorSpanCount(int keyCount) {
        return keyCount == 2 ? 1 : 2;
    }
    
    /**
     * Rows of the grid, passed to each item: 2 keys give 1 column by 2 rows, and 6 keys give 2
     * columns by 6 / 2 = 3 rows.
     */
    private int getVerSpanCount(int keyCount) {
        return keyCount != 2 ? keyCount / 2 : 2;
    }

    private IItemClickListener mKeyClickListener = null;

    /**
     * Handles command events and refresh requests: doRefresh re-reads the slave and redraws only
     * while the page is active, and doAction hands commands to sendCmd.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }

        @Override
        public void doAction(int cmd, boolean preprocess, Object obj) {
            sendCmd(cmd, obj);
        }
    };

    /**
     * Replaces the layout manager and the divider decoration, and colors the grid background with
     * the page's main color; it runs at view creation and whenever the key count changes.
     */
    private void initLocRecyclerView(int keyCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getHorSpanCount(keyCount));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Removing the previous decoration first keeps a single set of dividers across rebuilds.
        mRecyclerView.removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = new GridItemDecoration();
        mGridItemDecoration.setLineColor(getColor(R.color.comm_black_20));
        mGridItemDecoration.setVerticalLineLengthScale(0.5f);
        mRecyclerView.addItemDecoration(mGridItemDecoration);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setBackgroundColor(mMainColor);
    }

    /**
     * Renames a key for admins only. The result code is only logged, and the refresh runs
     * regardless, so the grid shows whatever name the slave now reports.
     */
    private void onRenameCmd(RenameCmdData renameCmdData) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        if (mSlave != null) {
            int ret = mSlave.setKeyName(renameCmdData.mKeyId, renameCmdData.mKeyName);
            mCommCmdHandler.doRefreshNow();
            Log.Activity.d("DEBUG ret = " + ret + ", renameCmdData.mKeyId = " + renameCmdData.mKeyId + ", renameCmdData.mKeyName = " + renameCmdData.mKeyName);
        }
    }

    /**
     * For admins, opens the bind-check dialog for the key. Only when its callback runs are the
     * key's name cleared and its binding removed, by binding a null rule list; the page then
     * refreshes.
     */
    private void onClearBindCmd(byte keyId) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        if (mSlave != null) {
            long masterSn;
            McbGwDev mcbGwDev = mSlave.getMaster();
            masterSn = mcbGwDev != null ? mcbGwDev.getSn() : 0L;
            final long slaveSn = mSlave.getSn();
            LnkgRuleBindInfo.checkBindRuleDialog(this, masterSn, slaveSn, keyId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ret = mSlave.setKeyName(keyId, "");
                    int bindRet = LnkgRuleBindInfo.bindRule(masterSn, slaveSn, keyId, null);
                    mCommCmdHandler.doRefreshNow();
                    Log.Activity.d("DEBUG nameRet = %d, bindRet = %d, keyId = %d", ret, bindRet, keyId);
                }
            });
        }
    }

    /**
     * Dispatches commands from mCommCmdHandler. obj must be a RenameCmdData for KEY_RENAME and a
     * boxed Byte key id for KEY_CLEAR_BIND, otherwise the cast throws. Unknown commands are
     * ignored.
     */
    private void sendCmd(int cmd, Object obj) {
        switch (cmd) {
        case KEY_RENAME:
            RenameCmdData renameCmdData = (RenameCmdData) obj;
            onRenameCmd(renameCmdData);
            break;

        case KEY_CLEAR_BIND:
            byte keyId = (Byte) obj;
            onClearBindCmd(keyId);
            break;

        default:
            break;
        }
    }

    /**
     * Builds a menu of rename, edit content and clear binding. Item clicks are matched by
     * comparing the tapped text with the same string resources, so the three labels must stay
     * distinct.
     */
    private void showEditDialog(final ScpnT10KeyData data) {
        final StripDialogFragment stripDialog = DialogFactory.buildStripDialog(null,
                new String[]{getStringSafely(R.string.bsvw_comm_rename),
                getStringSafely(R.string.scpn_t10_edit_edit_content),
                getStringSafely(R.string.scpn_t10_edit_clear_bind)},
                new int[]{mMainColor, mMainColor, mMainColor});

        stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (getStringSafely(R.string.bsvw_comm_rename).equals(item)) {
                    showRenameDialog(data.mKeyId, data.mDesc);

                } else if (getStringSafely(R.string.scpn_t10_edit_edit_content).equals(item)) {
                    // bind type 1: linkage rule, 2: scene
                    if (1 == data.mBindRuleType) {
                        if (LnkgRuleBindInfo.hasLnkgRule()) {
                            LnkgRuleBindInfo.gotoRuleChosePage(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, data.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        } else {
                            LnkgRuleBindInfo.showNoRuleRemindDialog(ScpnT10EditKeyFragment.this);
                        }

                    } else if (2 == data.mBindRuleType) {
                        if (LnkgRuleBindInfo.hasSceneRule()) {
                            LnkgRuleBindInfo.gotoSceneChosePage(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, data.mBindRuleIds, ScpnT10NameFragment.class.getName());
                        } else {
                            LnkgRuleBindInfo.showNoShortcutRemindDialog(ScpnT10EditKeyFragment.this);
                        }

                    } else {
                        // Any other bind type, including none, restarts binding from scratch with
                        // no preselected rules.
                        LnkgRuleBindInfo.showBindRuleDialog(ScpnT10EditKeyFragment.this, mHandle, data.mKeyId, null, ScpnT10NameFragment.class.getName());
                    }
                } else if (getStringSafely(R.string.scpn_t10_edit_clear_bind).equals(item)) {
                    showClearBindDialog(data.mKeyId, data.mDesc);
                }
            }
        });

        stripDialog.setTouchCancelEnable(true);
        stripDialog.setShowCancel(true);
        stripDialog.setColorCancel(Color.GRAY);
        stripDialog.show(this);
    }

    /**
     * Prefills the key's current label, which may be the default name, and limits input to 10
     * characters. On confirm it posts a KEY_RENAME command with the typed text.
     */
    private void showRenameDialog(final byte keyId, String keyName) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(keyName, null);
        dialogFragment.setTitle(getStringSafely(R.string.bsvw_comm_rename));
        dialogFragment.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        dialogFragment.setTextMaxLength(10);
        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommCmdHandler.onHappened(KEY_RENAME, new RenameCmdData(keyId, dialogFragment.getCurrentValue()));
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Asks for confirmation with the key's label in the message. Confirming posts KEY_CLEAR_BIND
     * with the key id, which still passes through the bind-check dialog in onClearBindCmd before
     * anything is cleared.
     */
    private void showClearBindDialog(final byte keyId, String keyName) {
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                String.format(getString(R.string.scpn_t10_edit_clear_bind_dialog_msg), keyName), 0);
        msgDialogFragment.setTitle(R.string.scpn_t10_edit_clear_bind_dialog_title);
        msgDialogFragment.setNegativeMsg(getStringSafely(R.string.bsvw_comm_cancel), null);
        msgDialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_clear), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommCmdHandler.onHappened(KEY_CLEAR_BIND, keyId);
            }
        });
        msgDialogFragment.show(this);
    }
}
