/*
 * Slave device for the T10 scene panel, built on the common scene-panel slave. It reports no
 * history support, picks its branch from its bound state, accepts state only with 2, 4, 6 or 8
 * keys, and opens the T10 control page. Key icons come from a fixed array holding an up and a
 * bottom image for each physical key. Key names come from a localized array, with a numbered label
 * as the fallback.
 */
package com.galmevo.scpn.dev.t10;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.t10.ScpnT10ControlFragment;
import com.galmevo.wukit.ShareData;

/**
 * <P>
 * 联动面板 T10 从设备
 * </p>
 * @see ScpnT10ControlFragment
 */
public class ScpnT10Slave extends ScpnCpSlave {
    /**
     * key 图标
     */
    @DrawableRes
    private int[] mKeyIconResIds = {
            R.drawable.scpn_t10_ic_key1_up,
            R.drawable.scpn_t10_ic_key1_bottom,
            R.drawable.scpn_t10_ic_key2_up,
            R.drawable.scpn_t10_ic_key2_bottom,
            R.drawable.scpn_t10_ic_key3_up,
            R.drawable.scpn_t10_ic_key3_bottom,
            R.drawable.scpn_t10_ic_key4_up,
            R.drawable.scpn_t10_ic_key4_bottom,
    };

    public ScpnT10Slave(ScpnInfo devInfo) {
        super(devInfo);
    }

    @Override
    public boolean isSupportHisRecd() {
        // 联动面板10 暂不支持历史记录
        return false;
    }

    /**
     * History is unsupported, so the item class, UI and parser hooks below all return null.
     */
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return null;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        return null;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        return null;
    }

    @Override
    public String branchId() {
        // 未绑定时归入未绑定支路,否则归入本设备支路
        if(isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return ScpnT10BranchSlave.sBranchId;
    }

    @Override
    public @NonNull
    McbSlaveType getSlaveType() {
        return McbSlaveType.SCENE_PANEL_T10;
    }

    @Override
    public int getIconRid() {
        return R.drawable.scpn_t10_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.scpn_t10_dev_name;
    }

    /**
     * Valid only when info and state exist and the key count is even, from 2 to 8; a 3-key or
     * 10-key state fails.
     */
    @Override
    protected boolean isDataValid() {
        return mInfo != null && mInfo.mState != null &&
                (2 == mInfo.mState.mKeyCount
                 || 4 == mInfo.mState.mKeyCount
                 || 6 == mInfo.mState.mKeyCount
                 || 8 == mInfo.mState.mKeyCount);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean forceRefresh) {
        // Returns false with no side effects unless a forced refresh was asked for and
        // checkDataValid() passes; only then do the analytics event, the name query and the page
        // start run.
        if(!forceRefresh || !checkDataValid()) {
            return false;
        }
        // 发送通用类型埋点信息
        UserAnalysisAgent.Dev.mcbT10Panel(context);
        // 强制请求名称
        ShareData.sExtDataManager.forceQueryDict(mInfo);
        // 打开控制页面
        SimpleActivity.startFragment(context, ScpnT10ControlFragment.class, getHandle());
        return true;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        return false;
    }

    /**
     * False keeps the control page in its non-vertical layout; ScpnYsSlave returns true.
     */
    public boolean controlUiVerticalStyle() {
        return false;
    }

    @Override
    public @Nullable int[] getKeyIconResIds() {
        return mKeyIconResIds;
    }

    /**
     * Keys are 1-based: key 3 maps to index 2, the second key's up image; key 0, a negative key or
     * one above 8 gives the key1 up image.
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
     * Icons here are fixed, so this always throws.
     */
    @Override
    public void setKeyIconResId(byte key, int resId) {
        throw new UnsupportedOperationException("Not support the method.");
    }

    /**
     * Key k takes the k-th localized default name; outside that range, e.g. key 12 with fewer
     * names, it returns the history key label followed by 12.
     */
    @Override
    public @NonNull String getLocalDefaultKeyName(byte key) {
        String[] ys10DefName = ThemeManager.getStringArray(R.array.scpn_t10_ctrl_default_key_name);
        if(key > 0 && key <= ys10DefName.length) {
            return ys10DefName[key - 1];
        }
        return ThemeManager.getString(R.string.scpn_cp_his_key) + key;
    }
}
