/*
 * Extends the Jnb device by deriving a device type from the hardware version in the cached state
 * info. That type then picks the icons and names, and decides whether power readings are shown.
 * Types 3 to 6 hide power. For them the electric info is flagged as unsupported, electric support
 * is denied, and the major description shows connection or on/off text instead. Unknown versions
 * give type 0, which leaves power shown.
 */
package com.galmevo.wuneng.dev;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

/**
 * Describe: 巴布洛设备类
 */
public class WunengBldDev extends WunengJnbDev  {

    public WunengBldDev(WunengInfo info) {
        super(info);
    }

    /**
     * 根据固件版本获取设备类型
     *
     * @return 设备类型，未知的版本返回 0
     */
    private int getDevType() {
        String hardwareVersion = getHardwareVersion();
        Log.Tools.i("the dev type sn = %d, hardware = %s.", getSn(), hardwareVersion);
        // With no version yet, a state query is sent and type 2 is assumed for now, so power stays
        // shown until a reply arrives. Each call made while the version is empty sends another
        // query.
        if (SysUtils.Text.isEmpty(hardwareVersion)) {// 没有固件版本号，请求设备状态信息
            queryStateInfo();
            return 2;
        } else if (SysUtils.Text.format("0.0.%d", (byte) 2).equals(hardwareVersion)) {
            return 2;

        } else if (SysUtils.Text.format("0.0.%d", (byte) 3).equals(hardwareVersion)) {
            return 3;

        } else if (SysUtils.Text.format("0.0.%d", (byte) 4).equals(hardwareVersion)) {
            return 4;
        } else if (SysUtils.Text.format("0.0.%d", (byte) 5).equals(hardwareVersion)) {
            return 5;
        } else if (SysUtils.Text.format("0.0.%d", (byte) 6).equals(hardwareVersion)) {
            return 6;
        }
        // Any version that is not exactly one of "0.0.2" to "0.0.6" ends here with 0; "0.0.7" and
        // "1.0.3" are examples.
        return 0;
    }

    /** 获取固件版本号 */
    @Nullable
    private String getHardwareVersion() {
        DevStateInfo stateInfo = getStateInfo();
        // Returns null when no state has arrived or the state has no image section, and getDevType
        // treats both cases as a missing version.
        if (stateInfo != null && stateInfo.mImage != null) {
            return stateInfo.mImage.mHardwareVersion;
        }
        return null;
    }

    /** 是否支持电量功率 */
    private boolean supportShowPower() {
        int devType = getDevType();
        Log.Tools.d("the dev type of [%d] is %d.", getSn(), devType);
        // Only types 3 to 6 exclude power. Type 0 for unknown versions keeps power shown, and so
        // does type 2, which is also used while the version is missing.
        return devType != 3 && devType != 4
                && devType != 5 && devType != 6;
    }

    @Override
    public int getDevControlPageIconRid() {
        int defIconRid = WnEquipTypeHelper.getInstance().getDefEquipIconRid();
        int equipIconRid = WnEquipTypeHelper.getInstance().getEquipIconRid(getSn());
        // A custom equipment icon wins only when it is set and differs from the default, so a
        // default equipment icon does not block the device-type icon.
        if (equipIconRid != 0 && equipIconRid != defIconRid) {
            return equipIconRid;
        }
        int devTypeIcon = WnEquipTypeHelper.getInstance().getDevTypeIconRidInCtrlPage(getDevType());
        if (devTypeIcon != 0) {
            return devTypeIcon;
        }
        // Reached when both the custom icon and the type-specific control-page icon are zero.
        return defIconRid;
    }

    @Override
    public ElectricInfo getElectricInterface() {
        ElectricInfo electricInfo = super.getElectricInterface();
        // A null from the superclass is returned unchanged. Otherwise the flag is set only for
        // types 3 to 6.
        if (electricInfo != null && !supportShowPower()) {
            // 不支持电量功率
            electricInfo.setNotSupportPower(true);
        }
        return electricInfo;
    }

    @Override
    public int getIconRid() {
        int iconRid = getEquipIconRid();
        if (iconRid != 0) {
            return iconRid;
        }
        // Falls back from the equipment icon to the type icon and then to the Jnb Wi-Fi icon, with
        // zero meaning none at each step.
        iconRid = WnEquipTypeHelper.getInstance().getDevTypeIconRid(getDevType());
        if (iconRid == 0) {
            iconRid = R.drawable.wung_dev_icon_wifi_jnb;
        }
        return iconRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        if (!supportShowPower()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // A nonzero status resource means a connection state, which takes priority. Otherwise
            // on/off text appears only when the data is valid, and a connecting message appears
            // when it is not.
            int connectStatusRes = getCommDevStatusRes(false);
            if (connectStatusRes != 0) {
                ssb.append(parseCommDevStatusText(connectStatusRes));
            } else if (checkDataValid()) {
                int powerStatusRes = isPowerOn() ? R.string.wung_device_on : R.string.wung_device_off;
                ssb.append(context.getString(powerStatusRes));
            } else {
                ssb.append(context.getString(R.string.bsvw_comm_connecting));
            }
            // One colour span from the theme's major colour covers the whole text, from 0 to its
            // length.
            ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }
        return super.getMajorDesc(context);
    }

    @Override
    public int getNameRid() {
        int nameRid = getEquipNameRid();
        if (nameRid != 0) {
            return nameRid;
        }
        // Same fallback order as the icon: equipment name, then type name, then the generic device
        // name.
        nameRid = WnEquipTypeHelper.getInstance().getDevTypeNameRid(getDevType());
        if (nameRid == 0) {
            nameRid = R.string.wung_device_name;
        }
        return nameRid;
    }

    @Override
    public boolean isSupportElectric() {
        // Checked before the superclass so that types 3 to 6 never report electric support.
        if (!supportShowPower()) {
            return false;
        }
        return super.isSupportElectric();
    }
}
