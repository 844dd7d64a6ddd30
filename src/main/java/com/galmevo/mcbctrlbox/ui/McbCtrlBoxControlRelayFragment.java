/*
 * A control panel for a three-line relay box. It reads the device's cached status and draws it as
 * three line buttons with their names, a line-state panel, an error icon, and one switch that
 * turns every line on or off. Taps on single lines and on the all-lines switch become command ids
 * passed to cmdHandler. Its doAction calls the device and then redraws. Kit events received
 * between resume and pause reload the status and ask the handler to refresh. The device and status
 * fields are shared by every path, and each path returns early while they are null.
 */
package com.galmevo.mcbctrlbox.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.view.SwitchPanelView;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

/**
 * 继电器控制面板界面
 *
 */
public class McbCtrlBoxControlRelayFragment extends BaseFragment implements KitEventHandler {

    /**
     * Command ids given to cmdHandler.onHappened and matched in doAction: CMD_ONOFF carries a
     * CmdParam for one line, and CMD_ALL_ONOFF carries a Boolean for all lines.
     */
    private static final int CMD_ONOFF     = 1;
    private static final int CMD_ALL_ONOFF = 2;

    /**
     * Alpha for the all-lines switch: it is dimmed while the lines are mixed and fully opaque once
     * all are open or all are closed.
     */
    private static final float SWITCH_FLOAT_ALPHA = 0.4f;
    private static final float SWITCH_FLOAT_NO_ALPHA = 1.0f;

    private AnimSwitchView mAnimSwitchView;

    private TextView mLine1;
    private TextView mLine2;
    private TextView mLine3;
    private TextView mLine1Name;
    private TextView mLine2Name;
    private TextView mLine3Name;

    private ImageView mImgError;

    /**
     * Stroke width passed to every circle drawable built in setSwitchSelector.
     */
    private int          mStrokeSize     = 1;
    private SwitchPanelView mSwitchView;
    private McbCtrlBoxSlave mcbCtrlBoxSlave;
    private ClibCtrlBoxStat mStat;
    private String mBranchTitle;

    /**
     * Shows the cbox_line_not_name placeholder when the device returns a null or empty name, so a
     * line label is never left blank.
     */
    private void refreshLineName(TextView tv, String name) {
        if (TextUtils.isEmpty(name)) {
            tv.setText(getStringSafely(R.string.cbox_line_not_name));
        } else {
            tv.setText(name);
        }
    }

    private void setSwitchNameSelector(TextView tv) {
        tv.setTextColor(UiUtils.View.buildColorStateListDrawable(0x80FFFFFF,
                Color.WHITE, 0x80FFFFFF, 0x80FFFFFF));
    }

    /**
     * Builds the line button look from four circle drawables and four text colours, passed in
     * normal, selected, focused or disabled order. Only the selected state uses solid white and
     * the theme's main colour, so setSelected in refreshPageUi is what marks a line as on.
     */
    private void setSwitchSelector(TextView tv) {
        Drawable drawableNormal = UiUtils.View.buildShapeStrokeCircleDrawable(0x80FFFFFF,
                0x80FFFFFF, mStrokeSize);
        Drawable drawableSelected = UiUtils.View.buildShapeStrokeCircleDrawable(Color.WHITE,
                Color.WHITE, mStrokeSize);
        Drawable drawableFocused = UiUtils.View.buildShapeStrokeCircleDrawable(0x80FFFFFF,
                0x80FFFFFF, mStrokeSize);
        Drawable drawableDisable2 = UiUtils.View.buildShapeStrokeCircleDrawable(0x80FFFFFF,
                Color.TRANSPARENT, mStrokeSize);
        tv.setBackgroundDrawable(UiUtils.View.buildStateListDrawable(drawableNormal, drawableSelected,
                drawableFocused, drawableDisable2));
        int textColorNormal = 0x80FFFFFF;
        int textColorSelected = getColor(R.color.comm_main);
        int textColorDisable = 0x50000000;
        int textColorFocus = 0x80FFFFFF;
        tv.setTextColor(UiUtils.View.buildColorStateListDrawable(textColorNormal,
                textColorSelected, textColorDisable, textColorFocus));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Maps the tapped view to a line index from 0 to 2 and asks for the opposite of that
        // line's current state, so each tap toggles it. For example, an open second line gives
        // index 0x01 and onoff false.
        byte index = -1;
        boolean onoff = false;
        if (v == mLine1) {
            index = 0x00;
            onoff = !mStat.isLineOpen(0);
        } else if (v == mLine2) {
            index = 0x01;
            onoff = !mStat.isLineOpen(1);
        } else if (v == mLine3) {
            index = 0x02;
            onoff = !mStat.isLineOpen(2);
        }
        cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, onoff));
    }

    @Override
    protected void initField() {
        // mBranchTitle is read here so that initDatas can later put it over the device name.
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // 更新标题
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // A null device leaves both mcbCtrlBoxSlave and mStat null, so the method returns false. A
        // device of another type would fail on this cast.
        mcbCtrlBoxSlave = (McbCtrlBoxSlave) dev;
        if(null != mcbCtrlBoxSlave) {
            mStat = mcbCtrlBoxSlave.getClibCtrlBoxStat();
        }
        if (mShowTitle) {
            // 扩展页面，强制标题
            mCtrlBarHelper.setTitle(mBranchTitle);
        }

        // True only when both the device and its status are present, which is the condition
        // refreshPageUi and doRefresh test as well.
        return null != mcbCtrlBoxSlave && null != mStat;
    }

    @Override
    protected void initView() {
        mSwitchView = (SwitchPanelView) findViewById(R.id.cbox_spcv_curtain);
        mAnimSwitchView = (AnimSwitchView)findViewById(R.id.cbox_asv_ml_switch);
        mLine1 = (TextView) findViewById(R.id.cbox_ml_switch1);
        mLine2 = (TextView) findViewById(R.id.cbox_ml_switch2);
        mLine3 = (TextView) findViewById(R.id.cbox_ml_switch3);
        mLine1Name = (TextView) findViewById(R.id.cbox_ml_switch1_name);
        mLine2Name = (TextView) findViewById(R.id.cbox_ml_switch2_name);
        mLine3Name = (TextView) findViewById(R.id.cbox_ml_switch3_name);
        mImgError = (ImageView)findViewById(R.id.cbox_img_error);

        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.cbox_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.cbox_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.cbox_relay_all_close),
                ThemeManager.getString(R.string.cbox_relay_all_open));
        // Moving the all-lines switch sends CMD_ALL_ONOFF with its new position instead of calling
        // the device directly.
        mAnimSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isOn) {
                cmdHandler.onHappened(CMD_ALL_ONOFF, isOn);
            }
        });

        RelativeLayout.LayoutParams Ivlp = (RelativeLayout.LayoutParams)mAnimSwitchView.getLayoutParams();
        Ivlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAnimSwitchView.setLayoutParams(Ivlp);

        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);

        setSwitchNameSelector(mLine1Name);
        setSwitchNameSelector(mLine2Name);
        setSwitchNameSelector(mLine3Name);

        setOnClickListener(mLine1, mLine2, mLine3);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbox_layout_type_relay);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Undoes the registration made in onCompatResume. cmdHandler is released at the same
        // point.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        cmdHandler.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are only received while the page is resumed, and only for this page's device
        // handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    /**
     * Sends one all-lines command: 7 when switching on, which the code marks as all three lines
     * open, and 0 when switching off. It returns without sending when no device is bound.
     */
    private void sendSwitchCmd(boolean onoff) {
        if(null == mcbCtrlBoxSlave) {
            return;
        }
        if (onoff) {
            // 三路全部打开
            mcbCtrlBoxSlave.controlOnOff((byte) 7);
        } else {
            mcbCtrlBoxSlave.controlOnOff((byte)0);
        }
        refreshPageUi(false);
    }

    /**
     * The payload for CMD_ONOFF: the line index (0 to 2) and the state wanted for that line.
     */
    private class CmdParam {
        byte    index;
        boolean onoff;

        private CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }
    }

    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int what, boolean isHeadMsg, Object params) {
            switch (what) {
                case CMD_ONOFF:
                    // Any payload that is not a CmdParam is dropped without sending a command.
                    if (null == params || !(params instanceof CmdParam)) {
                        return;
                    }
                    CmdParam cmdParam = (CmdParam) params;
                    int ret = mcbCtrlBoxSlave.controlOnOff(cmdParam.index, cmdParam.onoff);
                    // The page redraws only when controlOnOff returns 0. Any other return value
                    // leaves the UI as it was.
                    if(0 == ret) {
                        refreshPageUi(false);
                    }
                    break;
                case CMD_ALL_ONOFF:
                    if (params instanceof Boolean) {
                        sendSwitchCmd((Boolean) params);
                    }
                    // This redraw runs even when the payload is not a Boolean and no command is
                    // sent.
                    refreshPageUi(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // Reloads the device and status first, and redraws only when both are present.
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    @Override
    public void onKitEventReceived(int eventId, int handle, int srcId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, srcId);
        switch (eventId) {
            // Events 1 to 4 reload the cached status and then refresh through the handler. All
            // other ids are only logged.
            case 1:
            case 2:
            case 3:
            case 4:
                // 数据更新，刷新缓存
                initDatas();
                // 通过handler进行页面刷新
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Nothing is drawn until initDatas has bound both the device and its status.
        if (null == mcbCtrlBoxSlave || null == mStat) {
            return;
        }

        // 初始状态与当前状态不一致时显示错误图标
        if (mStat.mSwitchInit != mStat.mSwitchNow) {
            mImgError.setVisibility(View.VISIBLE);
        } else {
            mImgError.setVisibility(View.GONE);
        }

        mSwitchView.setLineState(mStat.getSwitchStatus());

        mLine1.setSelected(mStat.isIndexSelect(0));
        mLine2.setSelected(mStat.isIndexSelect(1));
        mLine3.setSelected(mStat.isIndexSelect(2));

        mLine1Name.setSelected(mStat.isIndexSelect(0));
        mLine2Name.setSelected(mStat.isIndexSelect(1));
        mLine3Name.setSelected(mStat.isIndexSelect(2));

        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);

        // 全部开关UI显示
        if (mStat.isAllClose()) {
            mAnimSwitchView.immeSwitch(false);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else if (mStat.isAllOpen()) {
            mAnimSwitchView.immeSwitch(true);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else {
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_ALPHA);
        }

        refreshLineName(mLine1Name, mcbCtrlBoxSlave.getRoadName(0));
        refreshLineName(mLine2Name, mcbCtrlBoxSlave.getRoadName(1));
        refreshLineName(mLine3Name, mcbCtrlBoxSlave.getRoadName(2));
    }
}
