/*
 * Hosts the vase lamp's colour-panel and scene pages as two tabs of the base tab activity, and
 * titles the screen with the device's name. getChildPages, getChildPageIcons and getChildPageDesc
 * return parallel arrays, so index 0 and index 1 must describe the same page in all three.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

/** RFGW Vase 灯控制标签页 */
public class RFGWVaseTabLedActivity extends BaseSimpleTabActivity {

    /** 灯具状态信息 */
    private RFLightState mLightState = null;
    /** 设备信息 */
    private DevInfo mDevInfo = null;

    @Override
    protected Class[] getChildPages() {
        return new Class[]{RFGWVaseLedColorActivity.class, RFGWVaseLedScenceActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{R.drawable.lede_tab_panel_focus, R.drawable.lede_tab_scene_focus};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{R.string.lede_tab_colorpanel, R.string.tab_scene};
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    @Override
    protected boolean initOrRefreshData() {
        // Uses handle and isPhoneUser from the base class. A state read earlier is kept if the
        // lookup fails, and true means some lamp state is available.
        mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != mDevInfo && null != mDevInfo.com_udp_info) {
            RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
            if (null != devGwInfo && null != devGwInfo.hpinfo)
                mLightState = devGwInfo.hpinfo.lamp_stat;
        }
        return null != mLightState;
    }

    @Override
    protected void refreshTitle() {
        // Falls back to a fixed label when no device was found.
        if (null != mDevInfo)
            setTitle(WuDev.getWuDevName(mDevInfo));
        else
            setTitle(getString(R.string.gw_vase_led_control));
    }

    @Override
    protected void initOrRefreshUi() {
        super.initOrRefreshUi();
        // Tab背景黑色
        setTabItemBackgroundColor(getResources().getColor(android.R.color.black));
    }
}
