/*
 * Controls a single-channel smart socket panel. It describes the socket's state from channel 0,
 * maps voice power commands and swipe open and close actions to setPower, and opens the socket
 * control page. Status text goes in this order: a common status resource, then valid data, then
 * online, then connecting. Swipe open and close are offered only when the data is valid, while
 * rename is always offered.
 */
package com.galmevo.switchpanel.dev.yinsu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.yinsu.SwpnYsSmartScoketControlFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class SwpnYsSmartSocketSlave extends SwitchPanelSlave {

    public SwpnYsSmartSocketSlave(SwitchPanelInfo info) {
        super(info);
    }

    /**
     * 获取描述字符串
     */
    public static String getSingleSwitchDesc(Context context, int onoffstat) {
        // Bit 16 set gives the uncontrollable text whatever bit 0 holds; otherwise bit 0 picks on
        // or off. So 0x00010001 reads as uncontrollable and 0x00000001 reads as on.
        if ((onoffstat & 0x00010000) != 0) {
            return context.getString(R.string.swpn_ys_fanlamp_un_ctrl);
        }

        return getSingleSwitchDesc(context, (onoffstat & 0x00000001) == 1);
    }

    /**
     * 获取描述字符串
     */
    private static String getSingleSwitchDesc(Context context, boolean on) {
        return context.getString(on ? R.string.swpn_ys_smart_socket_state_on :
                R.string.swpn_ys_smart_socket_state_off);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        int rid = getCommDevStatusRes(false);
        // 在线时,返回设备状态
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        final String statDesc;
        if (rid != 0) {
            statDesc = ThemeManager.getString(rid);
            //选中了第一个开关
        } else if (checkDataValid()) {
            // Here the state comes from isIndexSelect(0) and not from the raw bits, so bit 16 is
            // not checked on this path.
            statDesc = getSingleSwitchDesc(context, isIndexSelect(0));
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
        return R.drawable.swpn_ys_smart_socket_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_ys_smart_socket_dev_name;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }


    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        if (speechData.hasAction(ActionType.ACTION_POWER)) {// 开关
            // The power result is recorded on speechData against this device.
            int result = setPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, result);
        }
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean showToast) {
        // Opens only when showToast is true and the data is valid, and queries the dictionary
        // before starting the fragment with this device's handle; otherwise it returns false.
        if (showToast && checkDataValid()) {
            ShareData.sExtDataManager.forceQueryDict(mInfo); // 进入控制面板,查询字典
            SimpleActivity.startFragment(ctx, SwpnYsSmartScoketControlFragment.class, getHandle());
            return true;
        }
        return false;
    }
    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int acType) {
        switch (acType) {
            case EnhBitSet.ACTION_OPEN: // 打开
                return setPower(true);
            case EnhBitSet.ACTION_CLOSE: // 关闭
                return setPower(false);
            default:
                // Any other action, including rename, goes to the parent handler.
                return super.doSwipeAction(fragment, acType);
        }
    }
    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet ebs = new EnhBitSet();
        if (checkDataValid()) {
            ebs.set(EnhBitSet.ACTION_OPEN); // 打开
            ebs.set(EnhBitSet.ACTION_CLOSE); // 关闭
        }
        ebs.set(EnhBitSet.ACTION_EDIT); // 重命名
        return ebs;
    }
    /**
     *第一个开关是否开
     */
    public boolean isPowerOn() {
        return isIndexSelect(0);
    }

    /**
     * 直接操作开关
     *
     * @param on 开或关
     */
    public int setPower(boolean on) {
        // The channel 0 flag is set locally first, then the request is sent; the return value is
        // whatever controlSwitchPanel returns.
        setIndexEnable(0, on);
        return controlSwitchPanel((byte) 0, on);
    }
}
