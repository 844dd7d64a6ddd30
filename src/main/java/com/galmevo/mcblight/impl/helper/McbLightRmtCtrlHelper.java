/*
 * Controls the lights bound to one key of a Macbee remote. The constructor records the remote id,
 * the key id and a snapshot of the remote's gateway handles. createData resolves the remote again
 * from those values before the base class builds control interfaces from the online lights that
 * hold this remote and key. Commands are sent to every recorded gateway, and the name comes from
 * stored preferences with fallbacks.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Macbee 遥控器控制辅助实现类
 *
 */
public class McbLightRmtCtrlHelper extends McbLightMultiCtrlHelper {

    /**
     * Prefix for getKeyName; the remote id and key id are appended to it.
     */
    private static final String SF_KEY_REMOTE = "mcb_light_remote_";

    private int mRmtId;
    /**
     * Snapshot taken in the constructor; createData does not refresh it.
     */
    private int[] mGwHandle;
    private byte mKeyId;

    // 需要实时获取的变量
    private transient McbLightRmtDev mRmtDev;

    /**
     * Copies the handle list into an array; a null element would throw NullPointerException when
     * unboxed.
     */
    public McbLightRmtCtrlHelper(@NonNull McbLightRmtDev rmtDev, byte keyId) {
        mRmtDev = rmtDev;
        mRmtId = rmtDev.getRemoteId();
        mKeyId = keyId;
        List<Integer> handles = rmtDev.getHandles();
        mGwHandle = new int[handles.size()];
        for (int i = 0; i < handles.size(); i++) {
            mGwHandle[i] = handles.get(i);
        }
    }

    @Override
    public LightControlHelper createData() {
        // Resolved before the base call because getLightList reads it; if it resolves to null, the
        // light list is empty.
        mRmtDev = McbLightRmtDev.getRmtDev(mGwHandle, mRmtId);
        return super.createData();
    }

    /**
     * Keeps only online lights that report this remote and key pair, in the remote's list order.
     */
    @Override
    protected @NonNull List<McbLightSlave> getLightList() {
        List<McbLightSlave> lightList = new ArrayList<>();
        if (null == mRmtDev) {
            return lightList;
        }

        List<McbLightSlave> rmtLights = mRmtDev.getRmtLightSlaveList();
        for (MacbeeSlave slave : rmtLights) {
            // 看看是不是需要控制的设备
            if (slave.isOnline()) {
                McbLightSlave macbeeSlave = (McbLightSlave) slave;
                if (macbeeSlave.containRemote(mRmtId, mKeyId)) {
                    lightList.add(macbeeSlave);
                }
            }
        }

        return lightList;
    }

    @Override
    public @NonNull String getKeyName() {
        // Independent of the gateway. Example: remote 7 and key 2 give "mcb_light_remote_7_2".
        return SF_KEY_REMOTE+ mRmtId + "_" + mKeyId;
    }

    private long getSn() {
        return 0L;
    }

    /**
     * The preference key is built from getSn() and the remote id only, so every key of one remote
     * reads the same stored name. When it is empty, the nickname is used, or the default string if
     * the remote is unresolved.
     */
    @Override
    public @NonNull String getName() {
        // 从sf获取按键名称
        String name = McbLightRmtDev.sSharePre.take(McbLightRmtDev.getRmtKey(getSn(), mRmtId), "");

        if (SysUtils.Text.isEmpty(name))  {
            if (mRmtDev != null) {
                name = mRmtDev.getNickName();
            } else {
                name = ThemeManager.getString(R.string.mlgt_rmt_def_name);
            }
        }

        return name;
    }

    /**
     * Same precedence as in the group helper, but the lookup uses the REMOTER type and the remote
     * id.
     */
    private byte getDelayValue(@NonNull LightControlHelper helper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(helper);
        }
        // 默认实现
        byte delay = 0;
        BaseDev dev = getPrimDev();
        if (dev instanceof MacbeeSlave) {
            long sn = ((MacbeeSlave) dev).getMaster().getSn();
            delay = (byte) McbLightDelayPowerHelper.getInstance().getDelayValue(sn, McbLightDelayPowerHelper.TYPE.REMOTER, mRmtId);
        }
        return delay;
    }

    /**
     * Sends to every recorded gateway. The result is 0 if at least one returns 0, and -1
     * otherwise, including when no handles exist. Example: handles [h1, h2] where h1 fails and h2
     * succeeds gives 0.
     */
    @Override
    public int sendLightCtrlCmd(byte cmd, String param, BaseLight info) {
        // 开关命令需附带延时关闭值
        if (cmd == 13) {
            info.setPowerDelay(getDelayValue(this));
        }
        int ret = -1;
        // 此处需发往绑定遥控器的网关
        for (int handle : mGwHandle) {
            if (KitRs.clibRsMap(CommLightModule.jniMcbLightRmtCtrl(handle, mRmtId, mKeyId, cmd, param, info)) == 0) {
                ret = 0;
            }
        }
        return ret;
    }
}
