/*
 * Shows a gateway's virtual remote as four group buttons A to D and a power button. initDatas
 * takes the virtual remote from the gateway info, titles the page with its name and fails when the
 * remote is absent. refreshPageUi marks a group button selected when the remote has a match code
 * for that group. Tapping a group opens McbOptRmtCtrlFragment for that group index, and tapping
 * power toggles power for every selected group through a native call. While resumed, the page
 * listens for kit events on its handle and refreshes on any of them.
 */
package com.galmevo.mcblight.ui.opt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtVirtualDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 局部网关虚拟遥控器配置
 *
 */
public class McbOptRmtFragment extends BaseFragment implements KitEventHandler {

    /**
     * Group indices 0 to 3 are used in three places: as the group argument for the control page,
     * for the native on/off call, and for hasMatchCode.
     */
    public static final byte GROUP_A_IDX = 0;
    public static final byte GROUP_B_IDX = 1;
    public static final byte GROUP_C_IDX = 2;
    public static final byte GROUP_D_IDX = 3;

    /**
     * Set only in initDatas; it stays null when the gateway info has no virtual remote, and
     * initDatas then returns false.
     */
    private ClibGwVirtualRmt mVirRmt;

    // UIs
    private ImageView vCtrlA;
    private ImageView vCtrlB;
    private ImageView vCtrlC;
    private ImageView vCtrlD;
    private ImageView vCtrlPower;

    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, McbOptRmtFragment.class, handle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mlgt_light_opt_rmt_panel_fragment);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        final int id = v.getId();
        if (id == R.id.lede_rmt_ctrl_a) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_A_IDX);

        } else if (id == R.id.lede_rmt_ctrl_b) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_B_IDX);

        } else if (id == R.id.lede_rmt_ctrl_c) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_C_IDX);

        } else if (id == R.id.lede_rmt_ctrl_d) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_D_IDX);

        } else if (id == R.id.lede_rmt_ctrl_power) {
            onClickPower();

        }

    }

    /**
     * Button selection comes from hasMatchCode, so only matched groups are switched. For example,
     * with A and C selected and power unselected, power becomes selected and two calls go out, for
     * groups 0 and 2, with true. With no group selected the power state is left alone and nothing
     * is sent.
     */
    private void onClickPower() {
        List<Byte> groups = new ArrayList<>();
        if (vCtrlA.isSelected()) groups.add(GROUP_A_IDX);
        if (vCtrlB.isSelected()) groups.add(GROUP_B_IDX);
        if (vCtrlC.isSelected()) groups.add(GROUP_C_IDX);
        if (vCtrlD.isSelected()) groups.add(GROUP_D_IDX);
        if (groups.size() > 0 ) {
            // The toggle happens before the loop, so every call sends the new state.
            vCtrlPower.setSelected(!vCtrlPower.isSelected());
            for(byte group: groups) {
                McbLightSlave.jniMcbVirtualRmtOnoff(mHandle, group, vCtrlPower.isSelected());
            }
        }

        // The sound plays even when no command was sent.
        CommSoundHelper.getInstance().playSound(7);
    }
    @Override
    protected boolean initDatas() {
        // The cast assumes this page is opened only for an McbGwDev handle.
        McbGwDev gwDev = (McbGwDev) getBaseDev();
        if (gwDev == null) {
            return false;
        }

        McbGwInfo info = gwDev.getMcbGwInfo();
        if (info != null && info.mGwInfo != null && info.mGwInfo.mVirtualRmt != null ) {
            mVirRmt = info.mGwInfo.mVirtualRmt;
            setTitle(McbLightRmtVirtualDev.getVirtualRmtName(gwDev, mVirRmt.mRemoteId));
        }

        // Success depends only on whether a virtual remote was found.
        return mVirRmt != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        vCtrlA = (ImageView) findViewById(R.id.lede_rmt_ctrl_a);
        vCtrlB = (ImageView) findViewById(R.id.lede_rmt_ctrl_b);
        vCtrlC = (ImageView) findViewById(R.id.lede_rmt_ctrl_c);
        vCtrlD = (ImageView) findViewById(R.id.lede_rmt_ctrl_d);
        vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);
        setOnClickListener(vCtrlA, vCtrlB, vCtrlC, vCtrlD, vCtrlPower);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause keeps events from refreshing a hidden page; onCompatResume
        // registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int category, int event, int err) {
        // Category, event and error are ignored; any delivered event triggers a full refresh.
        onRefreshDataAndUiEvent();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mVirRmt != null) {
            vCtrlA.setSelected(mVirRmt.hasMatchCode(GROUP_A_IDX));
            vCtrlB.setSelected(mVirRmt.hasMatchCode(GROUP_B_IDX));
            vCtrlC.setSelected(mVirRmt.hasMatchCode(GROUP_C_IDX));
            vCtrlD.setSelected(mVirRmt.hasMatchCode(GROUP_D_IDX));
        }
    }

}
