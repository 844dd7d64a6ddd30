/*
 * Shows one light sensor device as a page: a square image and a tint chosen by light level 0 to
 * 10, the light value with its unit, and the battery. The device is looked up by mHandle in
 * initDatas, and the refresh paths (start, kit events, command callbacks) end in refreshPageUi,
 * which updates battery, level and value. A level change is shown by comparing the current device
 * with mLastLumin and running timed fade and slide animations on two stacked square views. A pop
 * menu offers help, device info and remote reboot; device info opens another page, and reboot
 * opens a confirm dialog whose button sends a control command to the sensor.
 */
package com.galmevo.luminsensor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.R;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class LuminControlFragment extends BaseFragment implements KitEventHandler
{

    /**
     * Parallel tables indexed by light level: entry n of LEVELS_COLORS is the tint used with
     * drawable n of LEVELS_BGS, so both must keep the same length, eleven here.
     */
    private int[] LEVELS_COLORS = null;
    private int[] LEVELS_BGS = null;
    private ImageView mControlBg;
    private TextView mTxtLightDesp, mTxtLight, mTxtLightUnit;
    /**
     * Device being shown, assigned in initDatas only when mHandle resolves to a LuminSensorSlave.
     */
    private LuminSensorSlave mLumin;
    /**
     * Device reference stored at the end of each showAnims call that redraws; its level is what
     * the page currently shows, and null means no level has been drawn yet.
     */
    private LuminSensorSlave mLastLumin;

    private Animation mTranslateAnimationIn = null;
    private Animation mTranslateAnimationOut = null;
    private Animation mAlphaAnimationDisppear = null;
    private Animation mAlphaAnimationShow = null;
    /**
     * Also used in showAnims as the delay after which the old square is hidden.
     */
    private static final int ANIML_TIME_TRANS = 1500; // 移动动画切换时间
    private static final int ANIML_TIME_ALPH = 1500; // 渐变动画切换时间

    private SquareImageView mSquareCur, mSquareOld;
    private SlashBatteryView mBattery;

    private PopMenu mMenu;

    @Override
    protected void setContent()
    {
        setContentView(R.layout.lumi_fragment_control);
    }

    @Override
    protected void initField()
    {
        LEVELS_BGS = new int[] { R.drawable.lumi_level_0, R.drawable.lumi_level_1, R.drawable.lumi_level_2,
                R.drawable.lumi_level_3, R.drawable.lumi_level_4, R.drawable.lumi_level_5, R.drawable.lumi_level_6,
                R.drawable.lumi_level_7, R.drawable.lumi_level_8, R.drawable.lumi_level_9, R.drawable.lumi_level_10 };

        LEVELS_COLORS = new int[] { getResources().getColor(R.color.lumi_level_0), getResources().getColor(R.color.lumi_level_1),
                getResources().getColor(R.color.lumi_level_2), getResources().getColor(R.color.lumi_level_3),
                getResources().getColor(R.color.lumi_level_4), getResources().getColor(R.color.lumi_level_5),
                getResources().getColor(R.color.lumi_level_6), getResources().getColor(R.color.lumi_level_7),
                getResources().getColor(R.color.lumi_level_8), getResources().getColor(R.color.lumi_level_9),
                getResources().getColor(R.color.lumi_level_10) };

        mCtrlBarHelper.addBackButton();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu menu = new PopMenu(getActivity());

                // The help entry is added only when the device reports a FAQ address, because its
                // click branch opens that address.
                if(mLumin != null && mLumin.getFaqUrl() != null) {
                    PopMenuItem helpItem = new PopMenuItem(R.drawable.bsvw_ic_more_menu_help, getStringSafely(R.string.bsvw_dev_setting_faq));
                    menu.addItem(helpItem); // 帮助
                }

                PopMenuItem devInfoItem = new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(R.string.bsvw_dev_setting_dev_info));
                menu.addItem(devInfoItem); // 设备详情

                // 支持远程重启
                if(mLumin.isSupportAbility((byte) 37)) {
                    PopMenuItem reboot = new PopMenuItem(R.drawable.bsvw_ic_more_menu_reboot, getStringSafely(R.string.bsvw_dev_setting_remote_reboot));
                    menu.addItem(reboot);
                }

                // Items are told apart by comparing the clicked title with the same localized
                // strings used to build them, so these titles must stay distinct.
                menu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if(getStringSafely(R.string.bsvw_dev_setting_faq).equals(title)) {
                            CmpgWebViewFragment.showThisPage(getContext(), title, mLumin.getFaqUrl());

                        } else if(getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(title)) {
                            Bundle args = new Bundle();
                            // The device info page receives this page's device handle under the
                            // key bf.k.handle.
                            args.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), args);
                            return;
                        } else if(getStringSafely(R.string.bsvw_dev_setting_remote_reboot).equals(title)) {
                            // Nothing is sent here: the dialog's positive button runs
                            // mPopRebootClickListener and cancel has no listener.
                            MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                                    ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_reboot_desc), 0);
                            dialog.setTitle(ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_remote_reboot));
                            dialog.setPositiveMsg(com.galmevo.base.R.string.bsvw_comm_reboot, mPopRebootClickListener);
                            dialog.setNegativeMsg(com.galmevo.base.R.string.bsvw_comm_cancel, null);
                            dialog.show(LuminControlFragment.this);
                        } else if(getStringSafely(R.string.bsvw_dev_setting_remote_shutdown).equals(title)) {
                            // hidden
                            MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                                    ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_shutdown_desc), 0);
                            // The shutdown entry is never added to the menu above, so this branch
                            // runs only if a clicked title equals the shutdown string.
                            dialog.setTitle(ThemeManager.getString(com.galmevo.base.R.string.bsvw_dev_setting_remote_shutdown));
                            dialog.setPositiveMsg(com.galmevo.base.R.string.bsvw_comm_shutdown, mPopShutdownClickListener);
                            dialog.setNegativeMsg(com.galmevo.base.R.string.bsvw_comm_cancel, null);
                            dialog.show(LuminControlFragment.this);
                        }
                    }
                });
                menu.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas()
    {
        // Returns false and leaves mLumin unchanged when the handle resolves to no device or to a
        // device of another type; refreshPageUi(boolean) then skips the base refresh.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof LuminSensorSlave))
            return false;

        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        mLumin = (LuminSensorSlave) dev;
        return true;
    }

    @Override
    protected void initView()
    {
        mControlBg = (ImageView) findViewById(R.id.img_lumi_bg);

        mSquareCur = (SquareImageView) findViewById(R.id.simg_lumi_center_now);
        mSquareOld = (SquareImageView) findViewById(R.id.simg_lumi_center_old);
        // 电池电量
        mBattery = (SlashBatteryView) findViewById(R.id.battery_lumi);

        mTxtLightDesp = (TextView) findViewById(R.id.txt_g1_down1);
        mTxtLight = (TextView) findViewById(R.id.txt_g1_down2);
        mTxtLightUnit = (TextView) findViewById(R.id.txt_g1_down3);

        // 计算组件尺寸
        CalcViewsSize();
        // 数据含义对应的动画
        initAnims();

    }

    /**
     * 计算
     */
    private void CalcViewsSize()
    {
        int textSize = 0;
        // 屏幕宽度
        int width = SysUtils.Screen.getScreenWidth();
        // The light number is sized to one sixth of the screen width, e.g. 1080 px gives 180 px,
        // converted with px2dp before setTextSize, which reads a plain float as sp.
        textSize = width / 6;
        mTxtLight.setTextSize(SysUtils.Dimen.px2dp(getContext(), textSize));
    }

    // 加载数据值动画
    private void initAnims()
    {
        // 渐变消失
        mAlphaAnimationDisppear = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_alpha20_out);
        // Durations set in the anim resources are replaced by the class constants, so every fade
        // and slide here lasts 1500 ms.
        mAlphaAnimationDisppear.setDuration(ANIML_TIME_ALPH);

        // 渐变出现
        mAlphaAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_alpha20_in);
        mAlphaAnimationShow.setDuration(ANIML_TIME_ALPH);

        // 从右侧进入
        mTranslateAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_in_from_right);
        mTranslateAnimationIn.setDuration(ANIML_TIME_TRANS);

        // 往左侧移出
        mTranslateAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.lumi_anim_out_to_left);
        mTranslateAnimationOut.setDuration(ANIML_TIME_TRANS);

    }

    @Override
    public void onCompatResume()
    {
        // Listens on both this sensor's handle and its master's handle, so master events also
        // reach onKitEventReceived; mLumin must already be set when this runs.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mLumin.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause()
    {
        super.onCompatPause();
        // Pairs with the two registerEvent calls in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int errCode, int pos)
    {
        UiUtils.Dev.logKitEvent(this, event, errCode, pos);

        // Events 1 to 3 only recheck the offline state; event 4 asks the command handler to
        // refresh, which reloads the device and redraws; other codes are only logged.
        switch(event)
        {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
            default:
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start triggers a refresh, so the page shows current data when it becomes visible.
        mCmdHandler.doCmdRefresh();
    }

    @Override
    protected void refreshPageUi(boolean force)
    {
        // Reloads mLumin first, so a forced refresh works on the current device object and stops
        // if the handle no longer resolves.
        if(initDatas())
            super.refreshPageUi(force);
    }

    /**
     * Command callbacks: a finished action redraws without reloading the device, while a refresh
     * request takes the forced path that reloads it through initDatas.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler()
    {

        @Override
        public void doAction(int errCode, boolean isActionOpt, Object syncData) {
            refreshPageUi();
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Nothing can be drawn until initDatas has found the device.
        if(null == mLumin) {
            return;
        }
        checkDevOffline(mLumin);

        refreshBatteryStatus();
        refreshLevel();
        refreshDetailData();
    }

    /**
     * 刷新电量显示
     */
    private void refreshBatteryStatus()
    {
        // Visibility follows the boolean returned by setMacbeeV2Power; INVISIBLE keeps the view's
        // space, so the layout does not shift when the battery is hidden.
        if (mBattery.setMacbeeV2Power(mLumin.getBattery()))
        {
            mBattery.setVisibility(View.VISIBLE);
        }
        else
            mBattery.setVisibility(View.INVISIBLE);

    }

    // 刷新数值
    private void refreshDetailData()
    {
        String txtLightValue = null;
        // The cast drops any fraction, e.g. 123.8 becomes 123, then the unit string is appended;
        // the combined text goes into the unit view.
        txtLightValue = (int) mLumin.getLightValue() + getStringSafely(R.string.lumi_light_unit);
        mTxtLightUnit.setText(txtLightValue);

    }

    /**
     * 函数功能描述: 将给定的 View 组中的 View 添加渐变或偏移动画效果
     * 
     * @param anim 动画效果
     * @param views 需要设置动画的 View 组
     */
    private void setViewsAnim(Animation anim, View... views)
    {
        for (View v : views)
        {
            v.startAnimation(anim);
        }

    }

    /**
     * 函数功能描述: 浓淡和主页面 border 颜色
     * 
     * @param bgId 颜色
     */
    @SuppressWarnings("deprecation")
    private void setViewColor(int bgId)
    {

        // The value is a color int taken from LEVELS_COLORS, not a resource id; it tints the bar,
        // filters the background image and colors all three texts.
        mCtrlBarHelper.setBarBackground(bgId);
        mControlBg.setColorFilter(bgId);
        mTxtLightDesp.setTextColor(bgId);
        mTxtLight.setTextColor(bgId);
        mTxtLightUnit.setTextColor(bgId);
    }

    // 方块显示数值
    private void refreshLevel()
    {
        byte lightLevel = mLumin.getLightLevel();
        // Levels above 10 would index past both tables, so for them the page keeps its previous
        // look.
        if (lightLevel >= LEVELS_BGS.length)
            return;

        // Before animating, the square, the colors and the number are reset to the previously
        // shown level, so the transition in showAnims starts from the old state.
        if (mLastLumin != null)
        {
            // 先显示上一次的等级
            mSquareCur.setImageResource(LEVELS_BGS[mLastLumin.getLightLevel()]);
            setViewColor(LEVELS_COLORS[mLastLumin.getLightLevel()]);
            mTxtLight.setText(String.valueOf(mLastLumin.getLightLevel()));
        }
        showAnims();

    }

    // 两个方块切换动画
    private void showAnims()
    {

        // Level change timeline: at 150 ms the page fades and the old square slides left, at 750
        // ms the new level is drawn and slides in from the right, and at 1500 ms the old square is
        // hidden. For example, going from 3 to 7, mSquareOld shows lumi_level_3, then mSquareCur
        // gets lumi_level_7 with LEVELS_COLORS[7].
        if (mLumin != null && mLastLumin != null && mLastLumin.getLightLevel() != mLumin.getLightLevel())
        {
            //先显示旧的方块
            mSquareOld.setImageResource(LEVELS_BGS[mLastLumin.getLightLevel()]);

            // 界面开始渐变转换
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // 背景等渐变
                    setViewsAnim(mAlphaAnimationDisppear, mControlBg, mTxtLightDesp, mTxtLight, mTxtLightUnit);

                    // 旧的方块隐藏
                    mSquareCur.setVisibility(View.GONE);
                    mSquareOld.setVisibility(View.VISIBLE);

                    // 旧方块往左移出
                    mSquareOld.startAnimation(mTranslateAnimationOut);

                }
            }, 150);
            // 方块移出后变透明
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mSquareOld.setVisibility(View.GONE);
                }
            }, ANIML_TIME_TRANS);

            // 界面开始渐变转换
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The level is read from mLumin when this runnable runs, 750 ms after posting,
                    // so it shows whatever level the device reports at that moment.
                    mSquareCur.setImageResource(LEVELS_BGS[mLumin.getLightLevel()]);
                    setViewColor(LEVELS_COLORS[mLumin.getLightLevel()]);
                    mTxtLight.setText(String.valueOf(mLumin.getLightLevel()));

                    // 新的方块显示
                    mSquareCur.setVisibility(View.VISIBLE);

                    // 背景等渐变
                    setViewsAnim(mAlphaAnimationShow, mControlBg, mTxtLightDesp, mTxtLight, mTxtLightUnit);
                    // 新的方块进入
                    mSquareCur.startAnimation(mTranslateAnimationIn);

                }
            }, 750);

        } else if(mLastLumin == null && mLumin != null){
            //旧的隐藏
            mSquareOld.setVisibility(View.GONE);
            // 新的方块显示
            mSquareCur.setImageResource(LEVELS_BGS[mLumin.getLightLevel()]);
            // First draw, with no earlier level: the old square is hidden and the new level is
            // applied at once, without animation.
            setViewColor(LEVELS_COLORS[mLumin.getLightLevel()]);
            mTxtLight.setText(String.valueOf(mLumin.getLightLevel()));
        } else {
            // Same level, or no device: nothing changes and mLastLumin keeps its value.
            return;
        }
        // Records the device just drawn; the next call compares its level with this one.
        mLastLumin = mLumin;
    }


    /**
     * Confirm handler for reboot: sends command 2 through ctrlSimpleSlave with this sensor's
     * serial number as the only target; a return of 0 shows the success toast, and every result is
     * logged.
     */
    private View.OnClickListener mPopRebootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int retval = mLumin.ctrlSimpleSlave(
                    (byte) 2,
                    new long[]{ mLumin.getSn() }
            );
            if (retval == 0) {
                AlertToast.showAlert(LuminControlFragment.this,  ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
            }
            Log.Tools.i("control lumi remote reboot, result = " + retval);
        }
    };


    /**
     * Works like the reboot handler but sends command 1 and shows the shutdown toast; it is
     * reached only from the shutdown dialog branch.
     */
    private View.OnClickListener mPopShutdownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int retval = mLumin.ctrlSimpleSlave(
                    (byte) 1,
                    new long[]{ mLumin.getSn() }
            );
            if (retval == 0) {
                AlertToast.showAlert(LuminControlFragment.this,  ThemeManager.getString(R.string.bsvw_comm_shutdown_success_desc));
            }
            Log.Tools.i("control lumi remote shutdown, result = " + retval);
        }
    };
}
