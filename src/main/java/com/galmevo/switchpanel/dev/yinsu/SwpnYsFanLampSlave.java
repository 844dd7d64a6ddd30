/*
 * Controls a fan-lamp switch panel. It turns the on/off state word into a lamp and fan summary,
 * maps voice power and speed commands to panel control calls, and opens the fan-lamp tab page.
 * getMajorDesc picks the status text and gives the fan-lamp summary only when the data is valid;
 * getLabelDesc reuses that text. Shortcut power data is read from the info only when the info is a
 * SwpnYsFanLampInfo.
 */
package com.galmevo.switchpanel.dev.yinsu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.impl.SwpnYsFanLampShortcutPowerImpl;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsFanLampTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

/**
 * 风扇灯设备操作类
 */
public class SwpnYsFanLampSlave extends SwitchPanelSlave implements ShortcutPowerInterface {

    /**
     * Created lazily in getShortcutPowerImpl and reused on later calls.
     */
    private SwpnYsFanLampShortcutPowerImpl mShortcutPowerImpl = null;

    public SwpnYsFanLampSlave(SwitchPanelInfo info) {
        super(info);
    }

    /**
     * 获取风扇灯描述
     */
    private static String getFanLampDesc(Context context, int onoffstat, String divide) {
        // Bit 16 set hides the lamp part, and bits 17 to 19 all set hide the fan part; otherwise
        // bit 0 gives the lamp state and bits 1 to 3 give the low, middle and high gears. For
        // example, 0x00000005 gives the lamp-on text, the divider, then the middle-wind text.
        StringBuilder sb = new StringBuilder();
        // 1.灯的描述
        if ((onoffstat & 0x00010000) == 0) {
            sb.append(getLampDesc(context, (onoffstat & 0x00000001) == 1));
        }

        // 2.风扇的描述
        if ((onoffstat & 0x00020000) == 0 || (onoffstat & 0x00040000) == 0
                || (onoffstat & 0x00080000) == 0) {
            // The divider is added only after lamp text, so when the lamp part is hidden the fan
            // text has no leading separator.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(divide);
            }
            sb.append(getWindDesc(context, ((onoffstat >> 1) & 0x00000001) == 1,
                    ((onoffstat >> 2) & 0x00000001) == 1, ((onoffstat >> 3) & 0x00000001) == 1));
        }

        return sb.toString();
    }

    /**
     * 获取灯的描述字符串
     *
     * @param on 是否开灯
     */
    public static String getLampDesc(Context context, boolean on) {
        return context.getString(on ? R.string.swpn_ys_fanlamp_lamp_on :
                R.string.swpn_ys_fanlamp_lamp_off);
    }

    /**
     * 根据各个档位状态获取风扇描述字符串
     */
    public static String getWindDesc(Context context, boolean lowOn, boolean middleOn, boolean highOn) {
        int resId;
        // The first gear that is on wins, checked in low, middle, high order, so low and high both
        // on reads as low; no gear on reads as off.
        if (lowOn) {
            resId = R.string.swpn_ys_fanlamp_wind_low;
        } else if (middleOn) {
            resId = R.string.swpn_ys_fanlamp_wind_mid;
        } else if (highOn) {
            resId = R.string.swpn_ys_fanlamp_wind_high;
        } else {
            resId = R.string.swpn_ys_fanlamp_wind_off;
        }

        return context.getString(resId);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        int rid = getCommDevStatusRes(false);
        // 在线时,返回设备状态
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        final String statDesc;
        // A non-zero common status resource comes first, then valid data gives the fan-lamp
        // summary, then the online or connecting text.
        if (rid != 0) {
            statDesc = ThemeManager.getString(rid);
        } else if (checkDataValid()) {
            statDesc = getFanLampDesc(context, getOnOffStat(), " | ");
        } else if (isOnline()) {
            statDesc = ThemeManager.getString(R.string.bsvw_comm_online);
        } else {
            statDesc = ThemeManager.getString(R.string.bsvw_comm_connecting);
        }
        ssb.append(statDesc);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_ys_fanlamp_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_ys_fanlamp_dev_name;
    }

    /*---------------------------------语音控制重写------------------------------------*/
    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SWITCH_FANLAMP;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 开关灯
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            // Channel 0 carries the lamp, matching bit 0 of the state word.
            int result = controlSwitchPanelSingle((byte) 0, speechData.getPower());
            // 控制,添加控制结果
            speechData.addResult(this, ActionType.ACTION_POWER, result);
        }
        // 控制风扇
        if (speechData.hasAction(ActionType.ACTION_SPEED)) {
            int dataSpeed = speechData.getDataSpeed();
            int result;
            // dataSpeed == 0,表示要关闭风扇
            if (dataSpeed == 0) {
                // 关闭各个档位 (各个档位都在1~3)
                result = controlSwitchPanel((byte) (getOnOffStat() & ~0xe));
            // dataSpeed >0,需要打开风扇
            } else {
                // A non-zero speed is used directly as the channel index, so speed 2 switches on
                // channel 2, the middle gear; values above 3 are not filtered here.
                result = controlSwitchPanelSingle((byte) dataSpeed, true);
            }// end if (dataSpeed == 0)
            speechData.addResult(this, ActionType.ACTION_SPEED, result);
        }// end if (speechData.hasAction(ActionType.ACTION_SPEED))
    }
    /*---------------------------------语音控制重写------------------------------------*/

    @Override
    public boolean gotoControlPage(Context ctx, boolean showToast) {
        // The page opens only when showToast is true and the data is valid; otherwise the method
        // does nothing and returns false.
        if (showToast && checkDataValid()) {
            ShareData.sExtDataManager.forceQueryDict(mInfo); // 进入控制面板,查询字典
            SimpleActivity.startFragment(ctx, SwpnYsFanLampTabFragment.class, getHandle());
            return true;
        }
        return false;
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        if (mInfo instanceof SwpnYsFanLampInfo) {
            return ((SwpnYsFanLampInfo) mInfo).mShortcutPower;
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        if (mShortcutPowerImpl == null) {
            mShortcutPowerImpl = new SwpnYsFanLampShortcutPowerImpl();
        }
        // The slave is rebound on every call, so the cached impl always refers to this instance.
        mShortcutPowerImpl.updateSlave(this);
        return mShortcutPowerImpl;
    }
}
