/*
 * Shows a control page for one sub-device of a gateway device and turns button taps, slider drags
 * and colour picks into lamp commands. Every command goes through sendCb2Cmd, which first
 * re-resolves the gateway and sub-device through getCbInfo. It then hands CbenHelper a command id,
 * the page's handle, the selected tab id, the sub-device id and three parameter bytes; if the
 * lookup fails, nothing is sent. A local flag switches between two modes: a two-slider mode, where
 * both slider values go out together as command 8 scaled to 0..255, and a colour mode, where the
 * panel's colour goes out as command 11. The handle and sub-device id that initField reads from
 * the arguments feed every lookup and command.
 */
package com.galmevo.mcbgw.cben.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.view.CountDownDialog;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class CbenGwLightFragment extends BaseListFragment {

    /**
     * Lower bound shared by both sliders: a slider may drop below 15 only while the other one is
     * above 15. For example, with the other slider at 10, dragging this one to 5 snaps it back to
     * 15; with the other at 40, dragging to 5 is kept.
     */
    private static final int PROCESS_BOTH_MIN = 15;

    private static final int PROMPT_DELAY_TIME = 2000;

    /**
     * Interval that both slider listeners pass to BsLogicUtils.IntervalTime.spaceInTime to decide
     * whether a change not made by the user is sent.
     */
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;

    /** 灯面板 */
    private LightPanelView mPanelView;

    /** [控制项] 调灯面板透明叠加层 */
    private LinearLayout mLlAdjustLightContainer;
    /** [控制项] 调光面板数值 */
    private TextView mTvAdjustLightValue;
    /** [控制项] 调灯增加 */
    private ImageView mIvAdjustLightAdd;
    /** [控制项] 调灯减少 */
    private ImageView mIvAdjustLightSub;
    /** [控制项] 调光拖动条 */
    private LightVerticalSeekBar mAdjustLightProgress;
    /** [控制项] 调月光面板为透明叠加层 */
    private LinearLayout mLlAdjustMoonLightContainer;
    /** [控制项] 调月光面板数值 */
    private TextView mTvAdjustMoonLightValue;
    /** [控制项] 调月光增加 */
    private ImageView mIvAdjustMoonLightAdd;
    /** [控制项] 调月光减少 */
    private ImageView mIvAdjustMoonLightSub;
    /** [控制项] 调月光拖动条 */
    private LightVerticalSeekBar mAdjustMoonLightProgress;
    /** [控制项] 调灯 */
    private ImageView mIvAdjustLight;
    /** [控制项] 开灯 */
    private ImageView mIvPowerOn;
    /** [控制项] 切换模式按钮 */
    private ImageView mIvSwitchModel;
    /** [控制项] 关灯 */
    private ImageView mIvPowerOff;
    /** [控制项] 调月光 */
    private ImageView mIvAdjustMoonLight;

    private TextView mIvTabA;
    private TextView mIvTabB;
    private TextView mIvTabC;
    private TextView mIvTabD;
    private TextView mIvTabAll;

    private Button mImgWcUp;
    private Button mImgWcDown;
    /** 模式开关,默认暖白 */
    private boolean mRgbModel = false;

    private Bundle mExtras;
    /**
     * Handle of the gateway device, read from the arguments; getCbInfo looks the device up by it.
     */
    private int mHandle;
    /**
     * Sub-device id, matched against each ClibScmCb2Dev.mId in getCbInfo and passed with every
     * command.
     */
    private byte mZkId;
    /**
     * Tab selection sent with every command: 0 to 3 for the first four tab views, or 0xFF for the
     * last, which Java stores as byte -1.
     */
    private byte mTagId = (byte)0x00;

    /**
     * Set by getCbInfo when the type check passes, and kept from the last success when a later
     * lookup fails; refreshTitle falls back to a default name while it is null.
     */
    private McbGwS0CbenDev mCbGwDev;
    /**
     * Sub-device whose id matches mZkId; getCbInfo succeeds only when it is found.
     */
    private ClibScmCb2Dev mCbZk;
    /**
     * Tab views in the order A, B, C, D, all. refreshTab indexes the first four positions directly
     * with mTagId, so this order must match the ids 0 to 3 given in the click handler.
     */
    private ArrayList<TextView> mTabViews = new ArrayList<TextView>();

    /**
     * Created once on first use by showPromptDialog and reused afterwards.
     */
    private CountDownDialog mPrompDialog;

    /** 调光拖动条监听器 */
    private LightVerticalSeekBar.OnProgressChangeListener mProgressLightChangeListener = new LightVerticalSeekBar.OnProgressChangeListener() {
        @Override
        public void progressChangeListener(int progress, boolean fromUser) {
            // The shared floor is applied before anything is shown or sent, so the text and the
            // command both carry the clamped value.
            if(mAdjustMoonLightProgress.getProgress() <= PROCESS_BOTH_MIN && progress < PROCESS_BOTH_MIN){
                progress = PROCESS_BOTH_MIN;
                mAdjustLightProgress.setProgress(progress);
            }
            mTvAdjustLightValue.setText(progress + "%");
            CommSoundHelper.getInstance().playSound(8);
            // A change set by code rather than by the user is not sent when
            // spaceInTime(SEND_CTRL_SIGN_SPACE_WLANDEV) reports true. A drag by the user is always sent.
            if ((!fromUser) && BsLogicUtils.IntervalTime.spaceInTime(SEND_CTRL_SIGN_SPACE_WLANDEV)) {
                return;
            }
            // In colour mode slider movements are shown but not sent. The command carries both
            // slider values, this one first, each scaled by toLight255; for example, 60% and 30%
            // go out as the unsigned byte values 153 and 76.
            if (!mRgbModel) {
                // 发送冷暖灯主/副亮度
                sendCb2Cmd((byte) 8, mHandle, mTagId, mZkId, toLight255(progress),
                        toLight255(mAdjustMoonLightProgress.getProgress()), (byte) 0x00);
            }

        }
    };

    /** 调月光拖动条监听器 */
    private LightVerticalSeekBar.OnProgressChangeListener mProgressMoonLightChangeListener = new LightVerticalSeekBar.OnProgressChangeListener() {
        @Override
        public void progressChangeListener(int progress, boolean fromUser) {
            // Same floor as the other listener, checked against the first slider's value.
            if(mAdjustLightProgress.getProgress() <= PROCESS_BOTH_MIN && progress < PROCESS_BOTH_MIN){
                progress = PROCESS_BOTH_MIN;
                mAdjustMoonLightProgress.setProgress(progress);
            }
            mTvAdjustMoonLightValue.setText(progress + "%");
            CommSoundHelper.getInstance().playSound(8);
            // Same send throttle as the first slider: only changes not made by the user can be
            // skipped.
            if ((!fromUser) && BsLogicUtils.IntervalTime.spaceInTime(SEND_CTRL_SIGN_SPACE_WLANDEV)) {
                return;
            }
            // The first slider's value stays first in the command, so the parameter order is the
            // same whichever slider moved.
            if (!mRgbModel) {
                // 发送冷暖灯主/副亮度
                sendCb2Cmd((byte) 8, mHandle, mTagId, mZkId, toLight255(mAdjustLightProgress.getProgress()), toLight255(progress), (byte) 0x00);
            }

        }
    };

    /** RGB灯切换监听器 */
    LightPanelView.ValueChangeListener mPanelListener =
            new LightPanelView.ValueChangeListener() {

                @Override
                public void onValueChange(int idx, int color, boolean fromUser) {
                    // Colours set by code, or picked while the two-slider mode is active, are
                    // ignored. A user pick in colour mode sends each channel as a byte; red 200,
                    // for example, keeps its bit pattern 0xC8 even though Java reads that byte as
                    // -56.
                    if (fromUser && mRgbModel) {
                        sendCb2Cmd((byte) 11, mHandle, mTagId, mZkId, (byte)Color.red(color), (byte)Color.green(color), (byte)Color.blue(color));
                    }
                }
            };

    /**
     * 打开主控页面
     * @param context {@link Context}
     * @param handle 产品handle
     */
    public static void showThisPage(Context context,  int handle, byte zkId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte("cbgw.k.zk_id", zkId);
        bundle.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, CbenGwLightFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbgw_ctrl_main_page);
    }

    /**
     * Branches that handle their own action return early. The rest only pick a command byte and
     * share the single sendSimpleCmd call at the end; for example, the up button picks 6 and the
     * down button picks 5. An unknown view id returns before that call, so sendCmd is always
     * assigned when the call is reached.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        byte sendCmd;
        int id = v.getId();
        if(id == R.id.cb_rf_light_adjust_light_add_key) {
            onClickAdjustLight(true);
            return;
        } else if(id == R.id.cb_rf_light_adjust_light_sub_key) {
            onClickAdjustLight(false);
            return;
        } else if(id == R.id.cb_rf_light_adjust_moon_light_add_key) {
            onClickAdjustMoonLight(true);
            return;
        } else if(id == R.id.cb_rf_light_adjust_moon_light_sub_key) {
            onClickAdjustMoonLight(false);
            return;
        } else if(id == R.id.cb_rf_light_adjust_light_key) {
            onClickAdjustLight();
            return;
        } else if(id == R.id.cb_rf_light_power_on_key) {
            onClickPower(true);
            return;
        } else if(id == R.id.cb_rf_light_mode) {
            onClickSwitchModel();
            return;
        } else if(id == R.id.cb_rf_light_power_off_key) {
            onClickPower(false);
            return;
        } else if(id == R.id.cb_rf_light_moon_light_key) {
            onClickAdjustMoonLight();
            return;
        } else if (id == R.id.txt_cb_1open){
            sendCmd = (byte) 12;

        } else if (id == R.id.txt_cb_1close){
            sendCmd = (byte) 13;

        } else if (id == R.id.txt_cb_2open){
            sendCmd = (byte) 14;

        } else if (id == R.id.txt_cb_2close){
            sendCmd = (byte) 15;

        } else if (id == R.id.txt_cb_a){
            // Tab ids 0 to 3 match the positions of the tab views in mTabViews; the last tab uses
            // 0xFF.
            onClickTab((byte)0);
            return;
        }  else if (id == R.id.txt_cb_b){
            onClickTab((byte)1);
            return;
        } else if (id == R.id.txt_cb_c){
            onClickTab((byte)2);
            return;
        } else if (id == R.id.txt_cb_d){
            onClickTab((byte)3);
            return;
        } else if (id == R.id.txt_cb_all){
            onClickTab((byte)0xFF);
            return;
        } else if (id == R.id.btn_wc_up) {
            sendCmd = (byte) 6;

        } else if(id == R.id.btn_wc_down){
            sendCmd = (byte) 5;

        } else{
            return;
        }

        sendSimpleCmd(sendCmd);
    }

    @Override
    protected boolean initDatas() {
        // Page data is ready only when getCbInfo finds both the gateway and the matching
        // sub-device.
        return getCbInfo();
    }

    @Override
    protected void initField() {
        // Arguments come from showThisPage, under the same keys.
        mExtras = getArguments();
        mZkId = mExtras.getByte("cbgw.k.zk_id");
        mHandle = mExtras.getInt("bf.k.handle");
        mCtrlBarHelper.setBarBackground(0);
        // The overflow menu is rebuilt on every tap. Its item listener matches the tapped item by
        // its displayed string, so each branch must compare against the same string resource used
        // when the item was added.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_ic_pop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_code, getString(R.string.cbgw_ctrl_more_code)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_code_clean, getString(R.string.cbgw_ctrl_more_code_clean)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_start, getString(R.string.cbgw_ctrl_more_rgb_auto_start)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_stop, getString(R.string.cbgw_ctrl_more_rgb_auto_stop)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_1open, getString(R.string.cbgw_ctrl_1open)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_1close, getString(R.string.cbgw_ctrl_1close)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_2open, getString(R.string.cbgw_ctrl_2open)));
                popMenu.addItem(new PopMenuItem(R.drawable.cbgw_ctrl_2close, getString(R.string.cbgw_ctrl_2close)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String name) {
                        if(getString(R.string.cbgw_ctrl_more_code).equals(name)) {
                            // Command 0 is the only menu action that also opens the prompt dialog.
                            sendSimpleCmd((byte) 0);
                            showPromptDialog();
                        }  else if(getString(R.string.cbgw_ctrl_more_code_clean).equals(name)) {
                            sendSimpleCmd((byte) 16);
                        } else if(getString(R.string.cbgw_ctrl_more_rgb_auto_start).equals(name)) {
                            sendSimpleCmd((byte) 9);
                        } else if(getString(R.string.cbgw_ctrl_more_rgb_auto_stop).equals(name)) {
                            sendSimpleCmd((byte) 10);
                        } else if(getString(R.string.cbgw_ctrl_1open).equals(name)) {
                            sendSimpleCmd((byte) 12);
                        } else if(getString(R.string.cbgw_ctrl_1close).equals(name)) {
                            sendSimpleCmd((byte) 13);
                        } else if(getString(R.string.cbgw_ctrl_2open).equals(name)) {
                            sendSimpleCmd((byte) 14);
                        } else if(getString(R.string.cbgw_ctrl_2close).equals(name)) {
                            sendSimpleCmd((byte) 15);
                        }
                    }
                });
                popMenu.show(view);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mPanelView = (LightPanelView) findViewById(R.id.lp_cb_ctrl);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.bsvw_title_height_default);
        int expectH = SysUtils.Dimen.dp2px(164.0F);
        // The panel's drawing area leaves out the title bar height at the top and 164 dp at the
        // bottom.
        mPanelView.setPadding(0, titleHeight, 0, expectH);
        mImgWcUp = (Button) findViewById(R.id.btn_wc_up);
        mImgWcDown = (Button) findViewById(R.id.btn_wc_down);

        mLlAdjustLightContainer = (LinearLayout) findViewById(R.id.lin_cb_light_adjust);
        mTvAdjustLightValue = (TextView) findViewById(R.id.cb_rf_light_adjust_value);
        mIvAdjustLightAdd = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_add_key);
        mIvAdjustLightSub = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_sub_key);
        mAdjustLightProgress = (LightVerticalSeekBar) findViewById(R.id.vs_cb_light);
        mAdjustLightProgress.setMinProgress(0);
        mAdjustLightProgress.setProgressChangeListener(mProgressLightChangeListener);

        mLlAdjustMoonLightContainer = (LinearLayout) findViewById(R.id.lin_cb_moon_light_adjust);
        mTvAdjustMoonLightValue = (TextView) findViewById(R.id.cb_rf_moon_light_adjust_value);
        mIvAdjustMoonLightAdd = (ImageView) findViewById(R.id.cb_rf_light_adjust_moon_light_add_key);
        mIvAdjustMoonLightSub = (ImageView) findViewById(R.id.cb_rf_light_adjust_moon_light_sub_key);
        mAdjustMoonLightProgress = (LightVerticalSeekBar) findViewById(R.id.vs_cb_moon_light);
        mAdjustMoonLightProgress.setMinProgress(0);
        mAdjustMoonLightProgress.setProgressChangeListener(mProgressMoonLightChangeListener);

        mIvAdjustLight = (ImageView) findViewById(R.id.cb_rf_light_adjust_light_key);
        mIvPowerOn = (ImageView) findViewById(R.id.cb_rf_light_power_on_key);
        mIvSwitchModel = (ImageView) findViewById(R.id.cb_rf_light_mode);
        mIvPowerOff = (ImageView) findViewById(R.id.cb_rf_light_power_off_key);
        mIvAdjustMoonLight = (ImageView) findViewById(R.id.cb_rf_light_moon_light_key);

        mIvTabA = (TextView) findViewById(R.id.txt_cb_a);
        mIvTabB = (TextView) findViewById(R.id.txt_cb_b);
        mIvTabC = (TextView) findViewById(R.id.txt_cb_c);
        mIvTabD = (TextView) findViewById(R.id.txt_cb_d);
        mIvTabAll = (TextView) findViewById(R.id.txt_cb_all);

        // Insertion order here fixes the index refreshTab uses for each tab id.
        mTabViews.add(mIvTabA);
        mTabViews.add(mIvTabB);
        mTabViews.add(mIvTabC);
        mTabViews.add(mIvTabD);
        mTabViews.add(mIvTabAll);

        // Both sliders start at 50 percent, each with its own colour.
        mAdjustLightProgress.setThumbColor(0xFFFFFFFF);
        mAdjustLightProgress.setProgressBarColor(0xFFFFFFFF);
        mAdjustLightProgress.setProgress(50);
        mAdjustMoonLightProgress.setThumbColor(0xFFFFFF00);
        mAdjustMoonLightProgress.setProgressBarColor(0xFFFFFF00);
        mAdjustMoonLightProgress.setProgress(50);

        // The panel listener is registered only for the RGB index, which is the index
        // showViewsByType selects in colour mode.
        mPanelView.onValueChangeListener(LightPanelView.IDX_RGB, mPanelListener);
        setOnClickListener(mIvAdjustLightAdd, mIvAdjustLightSub, mIvAdjustMoonLightAdd, mIvAdjustMoonLightSub, mIvAdjustLight,
                mIvPowerOn, mIvSwitchModel, mIvPowerOff, mIvAdjustMoonLight, mIvTabA, mIvTabB, mIvTabC, mIvTabD, mIvTabAll, mImgWcUp, mImgWcDown);
        mLlAdjustLightContainer.setVisibility(View.GONE);
        // Applies the current mode to the panel and controls, which overrides the container
        // visibility set on the line above.
        showViewsByType();
        setImmerseTitle(true);
    }

    @Override
    public void onResume() {
        super.onResume();
       // The device is looked up again on every resume; the title and tabs are refreshed only when
       // both it and the sub-device are found.
       boolean ret = getCbInfo();
        if(ret) {
            refreshUi();
        }
    }

    /**
     * Only toggles the slider containers; nothing is sent.
     */
    private void onClickAdjustLight() {
        CommSoundHelper.getInstance().playSound(7);
        setProgressVisible();
    }

    /**
     * Steps the first slider by one within 1..100; for example, 100 plus one stays 100 and 1 minus
     * one stays 1. In colour mode it sends step command 3 or 4 instead of absolute values;
     * otherwise it sends command 8 with both sliders. The text is read back from the slider after
     * setProgress, not taken from the local value.
     */
    private void onClickAdjustLight(boolean isAdd) {
        CommSoundHelper.getInstance().playSound(7);
        int progress;
        if (isAdd) {
            progress = mAdjustLightProgress.getProgress()+1;
        } else {
            progress = mAdjustLightProgress.getProgress()-1;
        }

        if(progress > 100){
            progress = 100;
        }
        if(progress < 1){
            progress = 1;
        }

        mAdjustLightProgress.setProgress(progress);
        if(mRgbModel) {
            sendSimpleCmd(isAdd ? (byte) 3 : (byte) 4);
        } else {
            sendCb2Cmd((byte) 8, mHandle, mTagId, mZkId, toLight255(progress), toLight255(mAdjustMoonLightProgress.getProgress()), (byte) 0x00);
        }
        mTvAdjustLightValue.setText(mAdjustLightProgress.getProgress() + "%");
    }

    /**
     * Sends command 7 with zero parameters, in either mode.
     */
    private void onClickAdjustMoonLight() {
          CommSoundHelper.getInstance().playSound(7);
        sendSimpleCmd((byte) 7);
    }

    /**
     * Same 1..100 stepping as the first slider; in colour mode the slider and its text change but
     * nothing is sent.
     */
    private void onClickAdjustMoonLight(boolean isAdd) {
        CommSoundHelper.getInstance().playSound(7);
        int progress;
        if (isAdd) {
            progress = mAdjustMoonLightProgress.getProgress()+1;
        } else {
            progress = mAdjustMoonLightProgress.getProgress()-1;
        }

        if(progress > 100){
            progress = 100;
        }
        if(progress < 1){
            progress = 1;
        }

        mAdjustMoonLightProgress.setProgress(progress);
        if(!(mRgbModel)) {
            sendCb2Cmd((byte) 8, mHandle, mTagId, mZkId, toLight255(mAdjustLightProgress.getProgress()), toLight255(progress), (byte) 0x00);
        }
        mTvAdjustMoonLightValue.setText(mAdjustMoonLightProgress.getProgress() + "%");
    }

    /**
     * Commands 1 and 2, sent with the current tab and sub-device and zero parameters.
     */
    private void onClickPower(boolean power) {
        CommSoundHelper.getInstance().playSound(7);
        sendSimpleCmd(power ? (byte) 1 : (byte) 2);
    }

    /**
     * Later slider and panel events check the flag to choose between command 8 and command 11.
     */
    private void onClickSwitchModel() {
        CommSoundHelper.getInstance().playSound(7);
        mRgbModel = !mRgbModel;
        showViewsByType();
        // 本地切换RGB模式,不需要发送具体命令
    }

    private void onClickTab(byte id) {
        mTagId = id;
        refreshTab();
    }

    /**
     * Resets every tab to the unselected background, then highlights one. Because 0xFF is stored
     * as byte -1, the first branch handles it, and the range check keeps any other negative value
     * from indexing the list.
     */
    private void refreshTab() {
        for (TextView textView : mTabViews) {
            textView.setBackgroundResource(R.drawable.cbgw_selector_corner100_trans_black50);
        }

        if(mTagId == (byte)0xFF) {
            mIvTabAll.setBackgroundResource(R.drawable.cbgw_selector_corner100_black60);
        } else if(mTagId >= 0 && mTagId <= 3){
            mTabViews.get(mTagId).setBackgroundResource(R.drawable.cbgw_selector_corner100_black60);
        }

    }

    /**
     * Falls back to a default string when no gateway has been found yet; otherwise the name comes
     * from mCbGwDev.getSn() and mZkId.
     */
    private void refreshTitle() {
        String name = "";
        if (mCbGwDev == null) {
            name = getStringSafely(R.string.cbgw_dev_zk_name);
        } else {
            name = CbenHelper.getZkName(mCbGwDev.getSn(), mZkId);
        }
        setTitle(name);
    }

    private void refreshUi() {
        refreshTitle();
        refreshTab();

        showViewsByType();
    }

    /**
     * Looks the device up again before each send and silently drops the command when getCbInfo
     * fails, so a sub-device missing from the gateway's list stops all commands from this page.
     * The handle, tag and sub-device id arguments are passed through unchanged.
     */
    private void sendCb2Cmd(byte cmdId, int handle, byte tagId, byte zkId, byte param1, byte param2, byte param3) {
        if(getCbInfo()) {
            CbenHelper.sendCb2LampSimpleCmd(cmdId, handle, tagId, zkId, param1, param2, param3);
        }
    }

    /**
     * Commands without parameters carry three zero bytes.
     */
    private void sendSimpleCmd(byte cmdId) {
        sendCb2Cmd(cmdId, mHandle, mTagId, mZkId, (byte)0x00, (byte)0x00, (byte)0x00);
    }


    /**
     * Toggles both containers together based on the first one: VISIBLE becomes INVISIBLE, and
     * INVISIBLE or GONE becomes VISIBLE.
     */
    private void setProgressVisible() {
        boolean isVisible = (mLlAdjustLightContainer.getVisibility() == View.VISIBLE);
        mLlAdjustLightContainer.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        mLlAdjustMoonLightContainer.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * The content is reset on every call, but show is called only when the dialog is not already
     * showing.
     */
    private void showPromptDialog() {
        if (mPrompDialog == null) {
            mPrompDialog = new CountDownDialog(getContext());
        }
        mPrompDialog.setContentShow(getString(R.string.cbgw_ctrl_code_ing), getString(R.string.cbgw_ctrl_code_ok));
        if (!mPrompDialog.isShowing()) {
            mPrompDialog.show();
        }
    }

    /**
     * Colour mode enables the panel's colour picker and hides the slider containers and their
     * toggle buttons. The up and down buttons use GONE rather than INVISIBLE, so they give up
     * their layout space.
     */
    private void showViewsByType() {
        mPanelView.setCircleColorPickVisible(mRgbModel);
        mPanelView.setEnabled(mRgbModel);
        mPanelView.setCurrentIdx(mRgbModel ? LightPanelView.IDX_RGB : LightPanelView.IDX_WARM);

        mLlAdjustLightContainer.setVisibility(mRgbModel ? View.INVISIBLE : View.VISIBLE);
        mLlAdjustMoonLightContainer.setVisibility(mRgbModel ? View.INVISIBLE : View.VISIBLE);
        mIvAdjustLight.setVisibility(mRgbModel ? View.INVISIBLE : View.VISIBLE);
        mIvAdjustMoonLight.setVisibility(mRgbModel ? View.INVISIBLE : View.VISIBLE);
        mImgWcUp.setVisibility(mRgbModel ? View.GONE : View.VISIBLE);
        mImgWcDown.setVisibility(mRgbModel ? View.GONE : View.VISIBLE);
        mIvSwitchModel.setImageResource(mRgbModel ? R.drawable.bsvw_ic_light_rgb : R.drawable.bsvw_ic_light_wc);
    }

    /**
     * Returns true only when the handle maps to a McbGwS0CbenDev and its info lists a sub-device
     * whose mId equals mZkId; the first match wins. A failed type check returns before mCbZk is
     * cleared, leaving both fields as the previous call set them.
     */
    public boolean getCbInfo() {

        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof McbGwS0CbenDev) {
            mCbGwDev = (McbGwS0CbenDev) dev;
        } else {
            return false;
        }

        // Cleared before the search, so a sub-device that has dropped out of the list makes this
        // call fail.
        mCbZk = null;
        if (mCbGwDev != null && mCbGwDev.getMcbGwInfo() != null) {
            ClibScmCb2Info cb2Info = mCbGwDev.getMcbGwInfo().mScmCb2Info;

            if (cb2Info != null && cb2Info.mDevs != null) {
                for (ClibScmCb2Dev cbZk : cb2Info.mDevs) {
                   if(cbZk.mId == mZkId) {
                       mCbZk = cbZk;
                       break;
                   }
                }
            }
        }

        if (mCbZk == null) {
            return false;
        }
        return true;
    }

    /**
     * Scales 0..100 to 0..255 and truncates: 50 gives 127.5, then 127; 100 gives 255, which as a
     * Java byte is -1 but keeps the bit pattern 0xFF.
     */
    private byte toLight255(int percent) {
        return (byte)(255 * ((float)percent/100));
    }
}
