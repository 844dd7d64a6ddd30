/*
 * Slave for the YS scene panel, which reuses the T10 slave's behaviour but has its own name,
 * device icon, vertical control layout, six key icons and its own default key names.
 */
package com.galmevo.scpn.dev.ys;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;

/**
 * <P>
 * 联动面板 YS 型号从设备
 * </p>
 */
public class ScpnYsSlave extends ScpnT10Slave {

    /**
     * key 图标
     */
    @DrawableRes
    private int[] mKeyIconResIds = {
            R.drawable.scpn_t10_ic_key1_up,
            R.drawable.scpn_t10_ic_key2_up,
            R.drawable.scpn_t10_ic_key3_up,
            R.drawable.scpn_t10_ic_key4_up,
            R.drawable.scpn_panel_five_top,
            R.drawable.scpn_panel_six_top,
    };

    public ScpnYsSlave(ScpnInfo devInfo) {
        super(devInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.scpn_ys_ic_qjmb;
    }

    @Override
    public int getNameRid() {
        return R.string.scpn_ys_dev_name;
    }

    @Override
    public boolean controlUiVerticalStyle() {
        return true;
    }

    /**
     * This array hides the T10 field of the same name, so both icon getters are overridden to read
     * the six YS icons.
     */
    @Override
    public @Nullable int[] getKeyIconResIds() {
        return mKeyIconResIds;
    }

    /**
     * Keys 1 to 6 map to index key - 1, so key 5 gives the five-top image; any other key gives the
     * key1 up image.
     */
    @Override
    public int getKeyIconResId(byte key) {
        int defIcon = R.drawable.scpn_t10_ic_key1_up;
        if(mKeyIconResIds != null && key > 0 && key <= mKeyIconResIds.length) {
            return mKeyIconResIds[key - 1];
        }
        return defIcon;
    }

    /**
     * Same lookup as T10 but on the YS name array; out-of-range keys become the history key label
     * plus the number.
     */
    @Override
    public @NonNull String getLocalDefaultKeyName(byte key) {
        String[] ysDefName = ThemeManager.getStringArray(R.array.scpn_ys_ctrl_default_key_name);
        if(key > 0 && key <= ysDefName.length) {
            return ysDefName[key - 1];
        }
        return ThemeManager.getString(R.string.scpn_cp_his_key) + key;
    }
}
