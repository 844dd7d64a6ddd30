/*
 * Shows and controls a switch panel of up to four lines, either a main device found by handle or a
 * branch device that replaces it when a branch id is set. User actions on a line button, the
 * all-on/all-off switch or the top circle become commands posted to cmdHandler, whose doAction
 * sends them to mSwitchSlave and then redraws. refreshPageUi reads everything from the
 * mSwitchSlave and mSwitchInfo pair set by initDatas, so those two must come from the same device.
 * Device events are received only between onCompatResume and onCompatPause, and each handled event
 * refreshes the page after re-running initDatas.
 */
package com.galmevo.switchpanel.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.dev.ISwitchPanelCtrl;
import com.galmevo.switchpanel.dev.SwitchPanelBranchSlave;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.widget.SwitchPanelCircleView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class SwitchPanelControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Command ids for cmdHandler: CMD_ONOFF carries a CmdParam for one line, and CMD_ALL_ONOFF
     * carries a Boolean target for every line.
     */
    private static final int CMD_ONOFF = 1;
    private static final int CMD_ALL_ONOFF = 2;
    /**
     * Holds either the main SwitchPanelSlave or a SwitchPanelBranchSlave; while it is null, the
     * click handlers and refreshPageUi return early.
     */
    private ISwitchPanelCtrl mSwitchSlave;

    // save slave's switch info
    private ClibSwitchPanel mSwitchInfo;
    /**
     * Control-bar title for a branch, read from the extras in initField and applied in initDatas.
     */
    private String mBranchTitle;
    private SwitchPanelCircleView mSwitchCircleTop;

    private AnimSwitchView mAnimSwitchView;
    //4路
    private TextView mLine1;
    private TextView mLine2;
    private TextView mLine3;
    private TextView mLine4;

    private TextView mLine1Name;
    private TextView mLine2Name;
    private TextView mLine3Name;
    private TextView mLine4Name;
    private RelativeLayout mRelLine1;
    private RelativeLayout mRelLine2;
    private RelativeLayout mRelLine3;
    private RelativeLayout mRelLine4;

    /** 描边宽度 */
    private int mStrokeSize = 1;
    /**
     * Opacity of the all-on/all-off switch: reduced when the lines are mixed, full when all lines
     * are on or all are off.
     */
    private static final float SWITCH_FLOAT_ALPHA = 0.4f;
    private static final float SWITCH_FLOAT_NO_ALPHA = 1.0f;

    private CommCmdHandler cmdHandler;
    private CommSoundHelper mSoundHelper;

    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ctrl_fragment);
    }

    @Override
    protected boolean initDatas() {
        // 通过句柄获取开关面板设备
        SwitchPanelSlave slave = (SwitchPanelSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSwitchSlave = slave;
            mSwitchInfo = slave.getWitchPanel();
        }
        if (!SysUtils.Text.isEmpty(mBranchId)) {
            // 如果支路id不为空，且存在此支路设备，则获取支路对象，覆盖主设备
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev instanceof SwitchPanelBranchSlave) {
                SwitchPanelBranchSlave slave2 = (SwitchPanelBranchSlave) branchDev;
                mSwitchSlave = slave2;
                mSwitchInfo = slave2.getWitchPanel();
            }
            // The title is set whenever the branch id is non-empty, whether or not a branch device
            // was found.
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }
        // Returns false when neither lookup produced a device; doRefresh uses this result to skip
        // redrawing.
        return mSwitchSlave != null;
    }

    @Override
    protected void initField() {
        mSoundHelper = CommSoundHelper.getInstance();
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int cmdId, boolean isEnd, Object data) {
                switch (cmdId) {
                    case CMD_ONOFF:
                        if (data instanceof CmdParam) {
                            CmdParam cmdParam = (CmdParam) data;
                            // 单路控制时，如果成功，立即刷新UI
                            if (mSwitchSlave.controlSwitchPanel(cmdParam.index, cmdParam.onoff) == 0) {
                                refreshPageUi(false);
                            }
                        }
                        break;
                    case CMD_ALL_ONOFF:
                        // A non-Boolean payload sends nothing, but the page is still redrawn.
                        if (data instanceof Boolean) {
                            sendSwitchCmd((Boolean) data);
                        }
                        refreshPageUi(false);
                        break;
                }
            }

            @Override
            public void doRefresh() {
                // Re-fetches the device and its switch info before redrawing, so the page draws
                // current data; nothing is drawn if no device is found.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };
        // 控制栏标题
        if (mShowTitle) {
            // Read only when the title bar is shown; otherwise mBranchTitle stays null.
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected void initView() {

        // 实例化控件
        mSwitchCircleTop = (SwitchPanelCircleView) findViewById(R.id.swpn_panel_top_view);
        mAnimSwitchView = (AnimSwitchView) findViewById(R.id.swpn_asv_ml_switch);
        // 四路的控件
        mLine1 = (TextView) findViewById(R.id.swpn_ml_switch1);
        mLine2 = (TextView) findViewById(R.id.swpn_ml_switch2);
        mLine3 = (TextView) findViewById(R.id.swpn_ml_switch3);
        mLine4 = (TextView) findViewById(R.id.swpn_ml_switch4);
        mLine1Name = (TextView) findViewById(R.id.swpn_ml_switch1_name);
        mLine2Name = (TextView) findViewById(R.id.swpn_ml_switch2_name);
        mLine3Name = (TextView) findViewById(R.id.swpn_ml_switch3_name);
        mLine4Name = (TextView) findViewById(R.id.swpn_ml_switch4_name);

        mRelLine1 = (RelativeLayout) findViewById(R.id.swpn_ml_content1);
        mRelLine2 = (RelativeLayout) findViewById(R.id.swpn_ml_content2);
        mRelLine3 = (RelativeLayout) findViewById(R.id.swpn_ml_content3);
        mRelLine4 = (RelativeLayout) findViewById(R.id.swpn_ml_content4);

        // 设置全开全关切换控件所需的图标和文字
        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.swpn_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.swpn_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.swpn_dhx_all_close),
                ThemeManager.getString(R.string.swpn_dhx_all_open));
        // 设置切换控件的状态变化回调，该回调函数发送控制命令
        mAnimSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOn) {
                // isOn is the switch's new state, boxed as a Boolean so the CMD_ALL_ONOFF case in
                // doAction can type-check it.
                cmdHandler.onHappened(CMD_ALL_ONOFF, Boolean.valueOf(isOn));
            }
        });
        // 各路控件设置按钮样式
        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);
        setSwitchSelector(mLine4);
        setSwitchNameSelector(mLine1Name);
        setSwitchNameSelector(mLine2Name);
        setSwitchNameSelector(mLine3Name);
        setSwitchNameSelector(mLine4Name);
        // 各路控件设置监听，发送开关指令
        setOnClickListener(mLine1, mLine2, mLine3, mLine4);
        mSwitchCircleTop.setOneClickListener(new SwitchPanelCircleView.oneClickListener() {
            @Override
            public void oneClick(boolean isLongClick) {
                // Clicks are ignored without a device or when isYsSlave is true.
                if (mSwitchSlave == null || mSwitchSlave.isYsSlave()) {
                    return;
                }
                // Marks index 0 in the shared switch info before posting CMD_ONOFF; the command
                // carries no CmdParam.
                mSwitchInfo.setIndexSwitch((byte) 0);
                cmdHandler.onHappened(CMD_ONOFF, null);
            }
        });
    }

    /**
     * 发送主到路控制的开关命令
     * @param isOpen 目标状态
     */
    private void sendSwitchCmd(boolean isOpen) {
        if (mSwitchSlave == null) {
            return;
        }

        // isOpen picks one of two fixed byte values for the single-argument controlSwitchPanel;
        // unlike the per-line call, its result is not checked.
        if (isOpen) {
            mSwitchSlave.controlSwitchPanel((byte)15);
        } else {
            mSwitchSlave.controlSwitchPanel((byte)0);
        }
        refreshPageUi(false);
    }

    /**
     * 设置控制开关的selector
     * @param view 需要设置的控件
     */
    private void setSwitchSelector(TextView view) {
        Drawable pressed = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x80FFFFFF,
                mStrokeSize);

        Drawable normal = UiUtils.View.buildShapeStrokeCircleDrawable(
                0xFFFFFFFF,
                0xFFFFFFFF,
                mStrokeSize);

        Drawable selected = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x80FFFFFF,
                mStrokeSize);

        Drawable disable = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x00000000,
                mStrokeSize);

        Drawable drawable = UiUtils.View.buildStateListDrawable(pressed, normal, selected, disable);
        view.setBackgroundDrawable(drawable);
        view.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80FFFFFF,
                getColor(R.color.comm_main),
                0x50000000,
                0x80FFFFFF
        ));
    }

    /**
     * 设置路名的selector
     * @param textView 需要设置的控件
     */
    private void setSwitchNameSelector(TextView textView) {
        textView.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80FFFFFF,
                0xFFFFFFFF,
                0x80FFFFFF,
                0x80FFFFFF
        ));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here pairs with the registration in onCompatResume, so device events are
        // not handled while the page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册回调，监听设备数据变化
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    /**
     * 事件回调，主要监听设备数据的变化
     * @param eventType 事件类型
     * @param subType 事件子类型
     * @param param 附加参数
     */
    @Override
    public void onKitEventReceived(int eventType, int subType, int param) {
        switch (eventType) {
            // Only event type 4 is handled; every other type is ignored.
            case 4:
                cmdHandler.doRefreshNow();
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mSwitchSlave == null) {
            return;
        }

        // The index stays -1 if the clicked view is none of the four line buttons.
        byte index = (byte) -1;
        boolean onoff = false;
        if (v == mLine1) {
            index = 0;
            onoff = !mSwitchInfo.isLineOpen(0);
        } else if (v == mLine2) {
            index = 1;
            onoff = !mSwitchInfo.isLineOpen(1);
        } else if (v == mLine3) {
            index = 2;
            onoff = !mSwitchInfo.isLineOpen(2);
        } else if (v == mLine4) {
            index = 3;
            onoff = !mSwitchInfo.isLineOpen(3);
        }
        // 开关命令走起！
        cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, onoff));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Nothing is drawn until initDatas has set both the device and its switch info.
        if (mSwitchSlave == null) {
            return;
        }
        if (mSwitchInfo == null) {
            return;
        }
        // 是几路就有几个按钮
        byte lineNum = mSwitchInfo.getLineNum();
        mSwitchCircleTop.setLineNum(lineNum);

        Log.Fragment.d("lllyyyy:mSwitchSlave Line Number = " + lineNum);

        // 在顶部圆圈显示开关状态
        mSwitchCircleTop.setLineState(mSwitchInfo.getOnOffStat());
        // 根据switch信息更新UI
        mLine1.setSelected(mSwitchInfo.isIndexSelect(0));
        mLine2.setSelected(mSwitchInfo.isIndexSelect(1));
        mLine3.setSelected(mSwitchInfo.isIndexSelect(2));
        mLine4.setSelected(mSwitchInfo.isIndexSelect(3));

        mLine1Name.setSelected(mSwitchInfo.isIndexSelect(0));
        mLine2Name.setSelected(mSwitchInfo.isIndexSelect(1));
        mLine3Name.setSelected(mSwitchInfo.isIndexSelect(2));
        mLine4Name.setSelected(mSwitchInfo.isIndexSelect(3));

        // 都是可视的
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
        mLine4.setVisibility(View.VISIBLE);
        // The missing breaks make the cases fall through, so each case hides its next row and
        // every row after it. For lineNum 2, case 2 hides row 3 and case 3 hides row 4; for
        // lineNum 1 the first name is also hidden unless isYsSlave is true. A lineNum of 4 or any
        // other value hides nothing.
        switch (lineNum) {
            case 1:
                if (!mSwitchSlave.isYsSlave()) {
                    mLine1Name.setVisibility(View.GONE);
                }
                mRelLine2.setVisibility(View.GONE);
            case 2:
                mRelLine3.setVisibility(View.GONE);
            case 3:
                mRelLine4.setVisibility(View.GONE);
            case 4:
            default:
                break;
        }

        // 全开全关按钮的透明度
        float alpha;
        // 按钮整体的透明度根据开关状态来设置
        if (mSwitchInfo.isAllClose()) {
            mAnimSwitchView.immeSwitch(false);
            // 全关点亮
            alpha = SWITCH_FLOAT_NO_ALPHA;
        } else if (mSwitchInfo.isAllOpen()) {
            mAnimSwitchView.immeSwitch(true);
            // 全开点亮
            alpha = SWITCH_FLOAT_NO_ALPHA;
        } else {
            // 半开半透
            alpha = SWITCH_FLOAT_ALPHA;
        }
        mAnimSwitchView.setAlpha(alpha);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAnimSwitchView.getLayoutParams();
        // Multi-line panels with a non-zero line count centre the switch; a single-line panel or a
        // count of 0 places it at the bottom, centred horizontally.
        if (!mSwitchInfo.isSignleLine() && lineNum != 0) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        mAnimSwitchView.setLayoutParams(layoutParams);

        // 设置各路名称
        refreshLineName(mLine1Name, mSwitchSlave.getRoadName(0));
        refreshLineName(mLine2Name, mSwitchSlave.getRoadName(1));
        refreshLineName(mLine3Name, mSwitchSlave.getRoadName(2));
        refreshLineName(mLine4Name, mSwitchSlave.getRoadName(3));
    }

    /**
     * 刷新路名文本并显示
     * @param textView 显示路名文本的控件
     * @param name 路名
     */
    private void refreshLineName(TextView textView, String name) {
        // A null or empty name shows the fallback string instead.
        textView.setText(TextUtils.isEmpty(name) ? getStringSafely(R.string.swpn_line_not_name) : name);
    }

    /**
     * Payload for CMD_ONOFF: the line index, 0 to 3 or -1 from an unmatched click, and the target
     * on/off state.
     */
    private class CmdParam {
        byte index;
        boolean onoff;

        private CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }
    }
}
