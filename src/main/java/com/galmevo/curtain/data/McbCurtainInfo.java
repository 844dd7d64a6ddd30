/*
 * Describes a Macbee-slave curtain: its curtain state, timer info and bound remotes, and what the
 * device list shows for it. createDevInterface hands this info to a static generator that can be
 * replaced. By default the generator picks a battery-powered or mains-powered slave class from the
 * digest's extended type. clone copies the curtain and timer objects so the copy can be changed on
 * its own.
 */
package com.galmevo.curtain.data;

import android.support.annotation.NonNull;

import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.curtain.dev.McbCurtainDevType;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 射频窗帘
 *
 */
public class McbCurtainInfo extends McbSlaveInfo {
    /**
     * Shared by all instances; setDevGenerator replaces it for every later createDevInterface
     * call. By default exttype EXTTYPE_MCB_CURTAIN_ZH (59) yields McbCurtainBatterySlave and any
     * other value, such as EXTTYPE_MCB_CURTAIN (66), yields McbCurtainSlave.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            if (info.getDigest().getExttype() // 如果是电池供电的窗帘
                    == McbCurtainDevType.EXTTYPE_MCB_CURTAIN_ZH) {
                // 创建电池供电的窗帘对象
                return new McbCurtainBatterySlave((McbCurtainInfo) info);
            } else {
                // 创建常电设备对象
                return new McbCurtainSlave((McbCurtainInfo) info);
            }
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public ClibCurtain mCurtain;
    public ClibCurtainTimerInfo mCurtainTimer;
    public boolean mSupportRemote; // 是否支持绑定外部设备
    public int mMaxRemoteNum; // 支持绑定的外部设备的最大数目
    public ClibMcbCommRemote[] mRemotes; // 绑定的外部设备信息

    public static String[] memberSequence() {
        // Field names in a fixed order, mixing names not declared here with this class's curtain,
        // timer and remote fields.
        return new String[]{"mDigest", "mCommonInfo", "mCurtain", "mCurtainTimer",
                "mSupportRemote", "mMaxRemoteNum", "mRemotes"};

    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // 已经删除的设备不显示任何状态
        if (isUnbindStat()) {
            // For an unbound device data is left as the caller passed it.
            return;
        }

        // 给数据列表信息区添加数据
        data.setData(isOnline());
        // 给数据列表快捷区添加数据, 窗帘开关
        boolean isOpen = isOnline() && mCurtain != null && mCurtain.getPercent() > 0;
        // Shown as open only when online, curtain state is present and its percent is above zero;
        // for example an offline curtain at 50 shows closed.
        data.setExtraData(isOpen);
    }

    @Override
    public McbCurtainInfo clone() {
        McbCurtainInfo info = null;
        try {
            info = (McbCurtainInfo) super.clone();
            info.mCurtain = mCurtain == null ? null : mCurtain.clone();
            info.mCurtainTimer = mCurtainTimer != null ? mCurtainTimer.clone() : null;

        } catch (CloneNotSupportedException e) {
            // On failure the trace is printed and null is returned, so callers must handle a null
            // copy.
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
