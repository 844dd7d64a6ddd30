/*
 * Shows the control panel of a ScpnT10Slave multi-key device: a circular status view with a
 * configured/total key count, and a grid with one cell per key. initDatas resolves the slave by
 * handle. refreshPageUi rebuilds one ScpnT10KeyData per key from the slave's names and icons and
 * the linkage-rule bindings, then hands the shared list to the adapter. Kit events, subscribed
 * only between resume and pause, lead mCommCmdHandler to reload and redraw. Tapping a key runs its
 * bound rules, warns that a named key is unbound, or opens the rule-binding dialog. A pop menu on
 * the bar leads to key editing, device info or FAQ.
 */
package com.galmevo.scpn.ui.t10;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.ui.t10.data.ScpnT10KeyData;
import com.galmevo.scpn.ui.t10.view.ScpnT10CircleStatusView;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.decoration.GridItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnT10ControlFragment extends BaseFragment implements KitEventHandler {

    /** 执行联动规则*/
    private static final int KEY_EXE_RULE = 1;

    private RecyclerView mRecyclerView;
    private ScpnT10CircleStatusView mScpnT10CircleStatusView;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;


    private ScpnT10Slave mSlave;
    /**
     * This list is reused: refreshPageUi clears it and refills it on every pass.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /**
     * Holds the key count the grid layout was last built for; refreshPageUi rebuilds the layout
     * only when the slave reports a different count.
     */
    private int mKeyCount;
    /**
     * Stays null until the first initLocRecyclerView call, and initDatas uses that null to tell
     * the first load apart from later ones.
     */
    private GridItemDecoration mGridItemDecoration;

    @Override
    protected void setContent() {
        setContentView(R.layout.scpn_t10_layout_fragment_control);
    }

    @Override
    protected void initView() {
        mScpnT10CircleStatusView = (ScpnT10CircleStatusView) findViewById(R.id.scpn_t10_ctrl_csv);
        mRecyclerView = (RecyclerView) findViewById(R.id.scpn_t10_ctrl_recycler);
        mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerView.setAdapter(mBaseRecyclerAdapter);
        // initLocRecyclerView reads mSlave.controlUiVerticalStyle(), so mSlave must already be set
        // here; it uses the count initDatas captured.
        initLocRecyclerView(mKeyCount);

        mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on every click, so the titles are always read in the current
                // language.
                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(
                        R.drawable.bsvw_comm_edit,
                        getString(R.string.scpn_t10_edit_title)));
                popMenu.addItem(new PopMenuItem(
                        R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.addItem(new PopMenuItem(
                        R.drawable.bsvw_ic_more_menu_help,
                        getString(R.string.bsvw_dev_setting_faq)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        // Menu items are matched by their displayed title, so the three titles
                        // must stay distinct strings.
                        if (getStringSafely(R.string.scpn_t10_edit_title).equals(title)) {
                            ScpnT10EditKeyFragment.showThisPage(getContext(), mHandle);
                        } else if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(title)) {
                            if (mSlave != null) {
                                CmpgWebViewFragment.showThisPage(getContext(), title,
                                        mSlave.getFaqUrl());
                            }
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(title)) {
                            Bundle bd = new Bundle();
                            bd.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bd);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    @Override
    protected void initField() { }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev != null) {
            // The handle must map to a ScpnT10Slave; any other BaseDev type throws
            // ClassCastException at this cast.
            mSlave = (ScpnT10Slave) baseDev;
            if (mGridItemDecoration == null) {
                // Only the first load sets the count; later changes are applied by refreshPageUi.
                mKeyCount = mSlave.getKeyCount();
            }
        } else {
            // If the lookup fails, the page stays valid only when a slave from an earlier load is
            // still held and passes its data check.
            return mSlave != null && mSlave.checkDataValid();
        }
        // A device that is found counts as valid without calling checkDataValid.
        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Subscribes this fragment to kit events for this device handle while resumed;
        // onCompatPause removes the subscription, so a paused page gets no events.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventid, int hpid, int result) {
        UiUtils.Dev.logKitEvent(this, eventid, hpid, result);
        // Events 1 to 4 all ask for the same refresh; every event is logged, but other ids trigger
        // nothing more.
        switch (eventid) {
            case 1 :
            case 2 :
            case 3 :
            case 4 :
                mCommCmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The title is set before the null check, so it runs even when no slave is held.
        refreshTitle();
        if(mSlave == null){
            return;
        }
        int keyCount = mSlave.getKeyCount();
        // The layout is rebuilt only when the count changes. For example, going from 4 to 6 keys
        // in the vertical style changes the column count from 2 to 3.
        if (mKeyCount != keyCount) {
            mKeyCount = keyCount;
            initLocRecyclerView(keyCount);
        }
        mHolderDataList.clear();
        int count = 0;
        McbGwDev transitDev = mSlave.getMaster();
        // Uses serial 0 when the slave has no master gateway; the returned list is indexed by key
        // number minus one.
        List<LnkgRuleBindInfo> infos = LnkgRuleBindInfo.getKeyBindInfos(transitDev != null ?
                transitDev.getSn() : 0L, mSlave.getSn(), keyCount, true);
        boolean[] keyStatus = new boolean[keyCount];
        // Key numbers start at 1 and reach keyCount, so arrays such as keyStatus and infos are
        // read at i - 1.
        for (byte i = 1; i <= keyCount; i++) {
            ScpnT10KeyData keyData = new ScpnT10KeyData(i);
            keyData.mRecyclerView = mRecyclerView;
            // Each cell's size is set for one axis only, depending on the style. For example, with
            // 6 keys the vertical style gives mVerSpanCount 2, and the horizontal style gives
            // mHorSpanCount 3.
            if (mSlave.controlUiVerticalStyle()) {
                //竖直占用部份几等份
                keyData.mVerSpanCount = getVerSpanCount(keyCount);
            } else {
                keyData.mHorSpanCount = getHorSpanCount(keyCount);
            }
            // If the info list is null, too short, or holds null for this key, the key keeps its
            // default binding fields and counts as unbound.
            if (infos != null && i - 1 < infos.size()
                    && infos.get(i - 1) != null) {
                keyData.mBindRuleIds = infos.get(i - 1).getBindRuleIds();
                keyData.mBindRuleType = infos.get(i - 1).getBindType();
            }
            keyData.mIconResId = mSlave.getKeyIconResId(i);
            keyData.mRealKeyName = mSlave.getKeyName(i);
            keyData.mDesc = TextUtils.isEmpty(keyData.mRealKeyName) ?
                            mSlave.getLocalDefaultKeyName(i) : keyData.mRealKeyName;
            //是否绑定联动
            if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) {
                keyData.mIconColor = getColor(R.color.comm_white);
                keyData.mIconBgDrawable =
                        getDrawable(R.drawable.bsvw_selector_oval_nor_main_pre_mainlight);
                keyData.mDescColorStateList =
                        getColorStateList(R.color.bsvw_color_dis_black40_nor_black60_pre_black40);

                // Keys with bound rules and named keys both count as configured; only unnamed,
                // unbound keys stay false and uncounted.
                keyStatus[i - 1] = true;
                count++;
            } else if (TextUtils.isEmpty(keyData.mRealKeyName)) {
                //如果没有自定义名字
                keyData.mIconColor = getColor(R.color.comm_black_15);
                keyData.mIconBgDrawable = getDrawable(R.drawable.bsvw_selector_oval_nor_tran_pre_black5_str1_black10);
                keyData.mDescColorStateList =
                        getColorStateList(R.color.bsvw_color_dis_black20_nor_black40_pre_black20);
            } else {
                keyData.mIconColor = getColor(R.color.comm_white);
                keyData.mIconBgDrawable = getDrawable(R.drawable.bsvw_selector_oval_nor_black10_pre_black5);
                keyData.mDescColorStateList =
                        getColorStateList(R.color.bsvw_color_dis_black40_nor_black60_pre_black40);
                keyStatus[i - 1] = true;
                count++;
            }

            // All keys share one listener instance, which is created on first use.
            keyData.mItemClickListener = buildKeyClickListener();

            mHolderDataList.add(keyData);
        }
        //中间显示数字
        mScpnT10CircleStatusView.setCenterText(count + "/" + keyCount);
        mScpnT10CircleStatusView.setKeyStatus(keyStatus);
        mBaseRecyclerAdapter.updateAndNotifyData(mHolderDataList);
    }

    /**
     * 下发命令处理器
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        // Every command goes to sendCmd with its data; the isUser flag is not used.
        @Override
        public void doAction(int cmdid, boolean isUser, Object cmdData) {
            sendCmd(cmdid, cmdData);
        }

        @Override
        public void doRefresh() {
            // Reloads device data first and redraws only when that succeeds and the page is still
            // active.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    private IItemClickListener mKeyClickListener = null;

    /**
     * 获取按钮点击监听器
     * @return 按钮点击监听器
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
     * 点击按钮
     * @param keyData 按钮数据
     */
    private void onClickKey(ScpnT10KeyData keyData) {
        // Bound rules take priority. A named key with no rules only gets a toast, and only an
        // unnamed, unbound key reaches the bind dialog.
        if (!SysUtils.Arrays.isEmpty(keyData.mBindRuleIds)) {
            mCommCmdHandler.onHappened(KEY_EXE_RULE, keyData.mBindRuleIds);
            return;
        }

        if (!TextUtils.isEmpty(keyData.mRealKeyName)) {
            AlertToast.showShortAlert(this,
                    getStringSafely(R.string.lnkg_not_bind_rule));
            return;
        }

        // Passes the key number and the ScpnT10NameFragment class name to the binding dialog.
        LnkgRuleBindInfo.showBindRuleDialog(this, mHandle, keyData.mKeyId,
                null, ScpnT10NameFragment.class.getName());
    }

    private void sendCmd(int cmdid, Object cmdData) {
        if (cmdid == KEY_EXE_RULE) {
            // This unchecked cast relies on onClickKey being the only sender of KEY_EXE_RULE,
            // always with a List<Integer>.
            @SuppressWarnings("unchecked")
            List<Integer> ruleIds = (List<Integer>) cmdData;
            onExeRuleCmd(ruleIds);
        }
    }

    /**
     * 执行按钮绑定的联动规则
     * @param ruleIds 规则 id 列表
     */
    private void onExeRuleCmd(@NonNull List<Integer> ruleIds) {
        // Any nonzero result counts as a failure.
        int result = LnkgRuleBindInfo.exeRule(ruleIds);
        AlertToast.showShortAlert(this,
                getStringSafely(result != 0
                        ? R.string.lnkg_exe_failed
                        : R.string.lnkg_exe_success));
    }

    /**
     * 窄边占用格数
     */
    private int getVerSpanCount(int keyCount) {
        // Gives the cell count along the narrow side: 1 for two keys, 2 for any other count.
        return keyCount == 2 ? 1 : 2;
    }

    /**
     * 长边占用格数
     */
    private int getHorSpanCount(int keyCount) {
        // Gives the cell count along the long side: 2 for two keys, otherwise half the keys
        // rounded down, so 6 gives 3 and 5 gives 2.
        return keyCount == 2 ? 2 : keyCount / 2;
    }

    /**
     * 初始化布局
     * @param realKeyCount 按钮数量
     */
    private void initLocRecyclerView(int realKeyCount) {
        RecyclerView.LayoutManager manager;

        int orientation;
        // In the vertical style the grid scrolls vertically with the long-side count as columns;
        // otherwise it scrolls horizontally with the narrow-side count as rows.
        if (mSlave.controlUiVerticalStyle()) {
            manager = new GridLayoutManager(getContext(), getHorSpanCount(realKeyCount));
            orientation = GridLayoutManager.VERTICAL;
        } else {
            manager = new GridLayoutManager(getContext(), getVerSpanCount(realKeyCount));
            orientation = GridLayoutManager.HORIZONTAL;
        }

        ((GridLayoutManager)manager).setOrientation(orientation);
        mRecyclerView.setLayoutManager(manager);
        // Removing the previous decoration stops decorations from stacking on each rebuild;
        // assigning the new one also marks the layout as built for initDatas.
        mRecyclerView.removeItemDecoration(mGridItemDecoration);
        mGridItemDecoration = new GridItemDecoration();
        mGridItemDecoration.setHorizontalLineLengthScale(0.5f);
        mRecyclerView.addItemDecoration(mGridItemDecoration);
    }


    private void refreshTitle() {
        // Falls back to the scpn_cp_dev_name string when the slave has no display name.
        String name = UiUtils.Dev.getDevShowName(mSlave);
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.scpn_cp_dev_name);
        }
        mCtrlBarHelper.setTitle(name);
    }
}
