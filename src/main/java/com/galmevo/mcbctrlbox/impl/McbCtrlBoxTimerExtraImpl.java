/*
 * Supplies the extra row on the timer-edit page for a control box, and the row's form depends on
 * the line type in the device status. initData loads that status for mHandle. provideItemData
 * caches the timer being edited, stamps its mSwitchWhat from the status, and returns either a
 * relay row that opens a line chooser or a curtain open/close checkbox. The chooser's result
 * returns through onFragmentResult and is written into the cached timer's mask and on/off bits.
 * releaseAll clears the cached timer.
 */
package com.galmevo.mcbctrlbox.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxChoseLineFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxTimerExtraImpl extends BaseTimerExtraImpl {
    /**
     * Request code passed to the line chooser and matched again in onFragmentResult.
     */
    private static final int REQUEST_SWITCH = 0x21;
    public static final String KEY_GROUP_STATUS = "mcf.k.g.s";
    /**
     * Extra keys for the chosen on/off bits and mask; both are read back as bytes.
     */
    private static final String KEY_GROUP_MASK = "mcf.k.g.m";

    // 线路状态
    private ClibCtrlBoxStat mStat = null;
    /**
     * Timer cached by provideItemData; the click listeners and onFragmentResult all write into it.
     */
    private ClibCtrlBoxTimer mTimer = null;


    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // A handle of 0 means no device, so mStat stays null and initData returns false.
        if (0 != mHandle) {
            BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
            if (dev instanceof McbCtrlBoxSlave)
                mStat = ((McbCtrlBoxSlave) dev).getClibCtrlBoxStat();
        }

        return mStat != null;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode
                && null != data
                && REQUEST_SWITCH == requestCode) {
            // 选择好后更新数据
            if (null != mTimer) {
                // A missing extra defaults to 0, which means mask 0 (every one of the three lines
                // handled) and all lines off.
                mTimer.setMask(data.getByteExtra(KEY_GROUP_MASK, (byte) 0));
                mTimer.setTimerOnOff(data.getByteExtra(KEY_GROUP_STATUS, (byte) 0));
            }
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        // A timer that is not a control-box timer gets null rather than a list.
        if (clibTimer instanceof ClibCtrlBoxTimer) {
            mTimer = (ClibCtrlBoxTimer) clibTimer;
            if (null != mStat) {
                // 初始化定时器的类型
                mTimer.mSwitchWhat = mStat.mSwitchInit;
            }
        } else {
            return null;
        }

        List<BaseHolderData> dataList = new ArrayList<>();
        BaseHolderData data = null;
        // Relay boxes get a row whose right-hand text summarises which lines the timer opens or
        // closes.
        if (null != mStat && mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_RELAY) {
            // 继电器类型
            SimpleNextData nextData = new SimpleNextData();
            nextData.title = ThemeManager.getString(R.string.cbox_timer_choise_lines);
            nextData.rightDesc = getSwitchDesc(mTimer.getTimerOnOff());
            nextData.extraObj = null;
            nextData.mItemClickListener = mSwitchListener;
            data = nextData;
        } else if (null != mStat && (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_STRONG || mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_WEAK)) {
            // 电机窗帘类型
            if (!isOpenCurtain(mTimer.getTimerOnOff())) {
                // 强制将定时中的值改为关闭
                mTimer.setTimerOnOff(VALUE_COVER_CLOSE);
            }
            // After the normalisation just above, the timer holds 1 or 2, so the box is checked
            // exactly when the value is 1.
            SimpleCheckData checkData = new SimpleCheckData();
            checkData.title = ThemeManager.getString(R.string.cbox_timer_onoff);
            checkData.checked = isOpenCurtain(mTimer.getTimerOnOff());
            checkData.extraObj = null;
            checkData.checkListener = mCurtainListener;
            data = checkData;
        } else {
            // With no status or an unrecognised type, the page gets an empty list rather than
            // null.
            return dataList;
        }

        dataList.add(data);
        return dataList;
    }

    @Override
    public boolean releaseAll() {
        mTimer = null;
        return super.releaseAll();
    }

    private String getSwitchDesc(int timerOnOff) {
        String desc = "";
        String openDesc = "";
        String closeDesc = "";
        int openNum = 0;
        int closeNum = 0;
        // 各个开关的情况
        for (int i = 0; i < 3; ++i) {
            // 掩码位为0时处理这个开关
            if (((mTimer.getMask()) & (0x01 << i)) == 0) {
                if ((timerOnOff & (0x01 << i)) > 0) {
                    // 打开
                    openNum += 1;
                    if (openDesc.isEmpty()) {
                        openDesc = String.valueOf(i + 1);
                    } else {
                        openDesc = openDesc + "、" + String.valueOf(i + 1);
                    }
                } else {
                    // 关闭
                    closeNum += 1;
                    if (closeDesc.isEmpty()) {
                        closeDesc = String.valueOf(i + 1);
                    } else {
                        closeDesc = closeDesc + "、" + String.valueOf(i + 1);
                    }
                }
            }
        }

        // The all-closed or all-open text is used only when none of the three lines is masked and
        // all share one state.
        if (closeNum >= 3) {
            desc = ThemeManager.getString(R.string.cbox_relay_all_close);
        } else if (openNum >= 3) {
            desc = ThemeManager.getString(R.string.cbox_relay_all_open);
        } else {
            if (openNum > 0) {
                desc = openDesc + ThemeManager.getString(R.string.cbox_relay_open);
            }
            if (closeNum > 0) {
                if (!desc.isEmpty()) {
                    desc = desc + " ";
                }
                desc = desc + closeDesc + ThemeManager.getString(R.string.cbox_relay_close);
            }
        }
        return desc;
    }

    /**
     * Opens the chooser with the timer's current mask and bits; the choice comes back under
     * REQUEST_SWITCH.
     */
    private IItemClickListener mSwitchListener = new IItemClickListener() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // 选线回调
            McbCtrlBoxChoseLineFragment.showThisPage(mBaseFragment, REQUEST_SWITCH, mTimer.getMask(), mTimer.getTimerOnOff());
        }
    };


    /***************************************************************************
     * exp : 窗帘 1 表示打开, 2 表示关闭
     ********************/
    private static final byte VALUE_COVER_OPEN = 1;
    private static final byte VALUE_COVER_CLOSE = 2;

    /**
     * Only exactly 1 counts as open, so 0, 2 or any other value reads as closed.
     */
    public static boolean isOpenCurtain(int value) {
        return VALUE_COVER_OPEN == value;
    }

    private View.OnClickListener mCurtainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 由开->关, 关->开
            if (v instanceof CheckBox && null != mTimer) {
                // The checkbox has already toggled when the click arrives, so its new state is
                // stored directly as 1 or 2.
                boolean check = ((CheckBox) v).isChecked();
                mTimer.setTimerOnOff(check ? VALUE_COVER_OPEN : VALUE_COVER_CLOSE);
                // A page refresh rebuilds the items so that the row shows the value just stored.
                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
            }
        }
    };
}
