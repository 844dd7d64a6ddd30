/*
 * Control page for a smart box device with at most four line buttons. Taps on a line button and
 * moves of the all-lines switch become commands passed to a CommCmdHandler, whose doAction calls
 * the device and redraws the page only when that call returns true. While the page is resumed it
 * listens for device event 4 for its handle and hands it to the same handler; the handler's
 * doRefresh override rebinds the device and redraws. refreshPageUi reads line count and states
 * from the device and updates the top circle view, the line buttons, their names and the all-lines
 * switch.
 */
package com.galmevo.smartbox.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.widget.SwitchPanelCircleView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class SmartBoxControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Alpha for the all-lines switch when lines are mixed, so neither position is true; fully
     * opaque otherwise.
     */
    private static final float SWITCH_FLOAT_ALPHA = 0.4f;
    private static final float SWITCH_FLOAT_NO_ALPHA = 1.0f;
    private static final float CENTER_SIZE_RATE = 0.4375f;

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
    private AnimSwitchView mAnimSwitchView;

    // 上面圆形view
    private SwitchPanelCircleView mSwitchCircleTop;

    // 命令
    private static final int CMD_ONOFF = 1;
    private static final int CMD_ALL_ONOFF = 2;

    // 控制命令
    private CommCmdHandler cmdHandler;

    /**
     * Stroke width for the line button circles; initView replaces it from the theme before
     * building the selectors.
     */
    private int mStrokeSize = 1;

    private SmartBoxSlave mSmartBoxSlave;

    /**
     * 开关选择器
     */
    private void setSwitchSelector(TextView view) {
        // normal
        Drawable normal = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80ffffff, 0x80ffffff, mStrokeSize);
        // selected press
        Drawable selectedAndPress = UiUtils.View.buildShapeStrokeCircleDrawable(
                0xffffffff, 0xffffffff, mStrokeSize);
        // default
        Drawable def = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80ffffff, 0x80ffffff, mStrokeSize);
        // disable
        Drawable disable = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80ffffff, 0x00000000, mStrokeSize);

        // The four circle drawables are passed in the order normal, selected-and-pressed, default,
        // disabled; only selected-and-pressed is opaque white, and disabled has a transparent
        // fill.
        view.setBackgroundDrawable(UiUtils.View.buildStateListDrawable(normal, selectedAndPress, def, disable));
        		view.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80ffffff, getColor(R.color.comm_main),
                0x50000000, 0x80ffffff));
    }

    /**
     * Maps line buttons 1 to 4 to indices 0 to 3 and asks for the opposite of the line's current
     * state; a tap on mLine2 while line index 1 is open sends index 1 with false. Other views
     * leave both values null and send nothing.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        Byte index = null;
        Boolean onoff = null;

        if (v == mLine1) {
            index = 0;
            onoff = !mSmartBoxSlave.isLineOpen(index);
        } else if (v == mLine2) {
            index = 1;
            onoff = !mSmartBoxSlave.isLineOpen(index);
        } else if (v == mLine3) {
            index = 2;
            onoff = !mSmartBoxSlave.isLineOpen(index);
        } else if (v == mLine4) {
            index = 3;
            onoff = !mSmartBoxSlave.isLineOpen(index);
        }

        if (null != index && null != onoff) {
            cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, onoff));
        }
    }

    /**
     * Carries one line's index and requested state from a tap to doAction.
     */
    private class CmdParam {
        byte index;
        boolean onoff;

        public CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }
    }

    /**
     * Fails unless the page's device is a SmartBoxSlave; doRefresh reruns this before each
     * event-driven redraw.
     */
    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof SmartBoxSlave)) {
            return false;
        }
        mSmartBoxSlave = (SmartBoxSlave) baseDev;
        return true;
    }

    @Override
    protected void initField() {
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int id, boolean currentOnline, Object o) {
                switch (id) {
                    case CMD_ONOFF:
                        // Per-line command: the UI is redrawn only when ctrlSmartBox returns true.
                        if (null != o && o instanceof CmdParam) {
                            CmdParam cmdParam = (CmdParam) o;
                            if (mSmartBoxSlave.ctrlSmartBox(cmdParam.index, cmdParam.onoff)) {
                                refreshPageUi(false);
                            }
                        }
                        break;
                    case CMD_ALL_ONOFF:
                        if (null != o && o instanceof Boolean) {
                            // The value comes from the all-lines switch's isLeftState.
                            boolean onoffAll = (boolean) o;
                            if (mSmartBoxSlave.ctrlSmartBoxAll(onoffAll)) {
                                refreshPageUi(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void doRefresh() {
                // A failed rebind, such as the device no longer being a SmartBoxSlave, leaves the
                // page as it was.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };
    }

    @Override
    protected void initView() {
        // Must be read before setSwitchSelector runs below, as the selectors take the stroke
        // width.
        mStrokeSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_1);


        mSwitchCircleTop = (SwitchPanelCircleView) findViewById(R.id.swpn_panel_top_view);
        mAnimSwitchView = (AnimSwitchView) findViewById(R.id.swpn_asv_ml_switch);
         mLine1 = (TextView) findViewById(R.id.swpn_ml_switch1);
        mLine2 = (TextView) findViewById(R.id.swpn_ml_switch2);
        mLine3 = (TextView) findViewById(R.id.swpn_ml_switch3);
        mLine4 = (TextView) findViewById(R.id.swpn_ml_switch4);
        mLine1Name  = (TextView) findViewById(R.id.swpn_ml_switch1_name);
        mLine2Name  = (TextView) findViewById(R.id.swpn_ml_switch2_name);
        mLine3Name  = (TextView) findViewById(R.id.swpn_ml_switch3_name);
        mLine4Name  = (TextView) findViewById(R.id.swpn_ml_switch4_name);

        mRelLine1 = (RelativeLayout) findViewById(R.id.swpn_ml_content1);
        mRelLine2 = (RelativeLayout) findViewById(R.id.swpn_ml_content2);
        mRelLine3 = (RelativeLayout) findViewById(R.id.swpn_ml_content3);
        mRelLine4 = (RelativeLayout) findViewById(R.id.swpn_ml_content4);

        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.sbox_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.sbox_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.bsvw_swpn_all_close),
                ThemeManager.getString(R.string.bsvw_swpn_all_open));
        mAnimSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isLeftState) {
                // isLeftState is sent as the all-lines state, matching refreshPageUi, which moves
                // the switch to true when every line is open.
                cmdHandler.onHappened(CMD_ALL_ONOFF, isLeftState);
            }
        });

        // 设置开关选择器
        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);
        setSwitchSelector(mLine4);

        // 设置点击事件
        setOnClickListener(mLine1, mLine2, mLine3, mLine4);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sbox_control_fragment);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Registration is tied to resume and pause, so events arrive only while the page is
        // resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int what, int devHandle, int wuErr) {
        switch (what) {
            // Event 4 for this handle triggers a command refresh through cmdHandler rather than a
            // direct redraw.
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 首先先获取开关的路数
        byte lineNum = mSmartBoxSlave.getLineNum();

        // ****上半部分开关UI****
        mSwitchCircleTop.setLineNum(lineNum);
        // The top view gets the raw on/off value from the device, not per-line booleans.
        mSwitchCircleTop.setLineState(mSmartBoxSlave.getOnOffStat());

        // ****下半部分开关UI****
         mLine1.setSelected(mSmartBoxSlave.isLineOpen((byte) 0));
        mLine2.setSelected(mSmartBoxSlave.isLineOpen((byte) 1));
        mLine3.setSelected(mSmartBoxSlave.isLineOpen((byte) 2));
        mLine4.setSelected(mSmartBoxSlave.isLineOpen((byte) 3));

        // 先全部显示再去除不用的
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
        mLine4.setVisibility(View.VISIBLE);
        mLine1Name.setVisibility(View.VISIBLE);
        mRelLine2.setVisibility(View.VISIBLE);
        mRelLine3.setVisibility(View.VISIBLE);
        mRelLine4.setVisibility(View.VISIBLE);

        switch (lineNum) {
            // 只有1路时只能控制单开关
            case 1:
                mLine1Name.setVisibility(View.GONE);
                mRelLine2.setVisibility(View.GONE);
            case 2:
                 mRelLine3.setVisibility(View.GONE);
            case 3:
                 mRelLine4.setVisibility(View.GONE);
        }

        // 更改切换状态的UI
        if (mSmartBoxSlave.isAllClose()) {
            mAnimSwitchView.immeSwitch(false);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else if (mSmartBoxSlave.isAllOpen()) {
            mAnimSwitchView.immeSwitch(true);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else {
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_ALPHA);
        }

        // 设置底部开关的位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAnimSwitchView.getLayoutParams();
        // One line, or none, puts the all-lines switch at the bottom centre; otherwise it sits in
        // the middle of its parent.
        if (mSmartBoxSlave.isSignleLine() || lineNum == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        mAnimSwitchView.setLayoutParams(lp);

        // 设置开关名字
        mLine1Name.setText(mSmartBoxSlave.getLineName((byte) 0));
        // Names are set for all four indices, including lines hidden above.
        mLine2Name.setText(mSmartBoxSlave.getLineName((byte) 1));
        mLine3Name.setText(mSmartBoxSlave.getLineName((byte) 2));
        mLine4Name.setText(mSmartBoxSlave.getLineName((byte) 3));
    }
}
