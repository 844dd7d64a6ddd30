/*
 * Holds the cached on/off state of a multi-path remote switch, plus static helpers that find a
 * slave's state, build a new bitmask and send it through CLib. Each send helper works the same
 * way. It reads the RFSwitchStat kept in the slave's rfdev.dev_priv_data, computes a bitmask where
 * bit n is path n, and sends it. Only when the send returns 0 does it write the mask back into
 * on_off_stat, so later getSwitchStat reads match the device. The varargs wrappers return -5 for
 * no handles and the single call's result for one handle. For several handles they return 0 and
 * ignore each call's result. The static predicates classify devices by sub_mode.
 */
package com.ixnezo.clib;

import android.support.annotation.Nullable;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

/**
 * 遥控器状态
 *
 * @see #SUB_MODE_DL
 * @see #SUB_MODE_ZT1
 * @see #SUB_MODE_ZT2
 * @see #SUB_MODE_SINGLE_SWITCH
 */
public class RFSwitchStat {
    public RFSwitchName[] keys;
    /**
     * Bitmask of path states: bit n set means path n is on. The send helpers overwrite it after a
     * successful command.
     */
    public int on_off_stat;
    public byte group_num;// 遥控器开关组数
    public byte sub_mode;// 遥控器风格
    /** 支持定时 */
    public boolean support_time;
    /** 是否支持配置键值名称 */
    public boolean support_name_set;

    /** 交流遥控器 */
    public static final byte SUB_MODE_DL = 1;
    /** 智通版遥控器 */
    public static final byte SUB_MODE_ZT1 = 2;
    public static final byte SUB_MODE_ZT2 = 3;

    /** 独立四开关 */
    public static final byte SUB_MODE_SINGLE_SWITCH = 4;

    public static final int STYLE_MUTEX_YS = 1;// 有组锁定闪烁风格

    /**
     * Path indices, used directly as bit positions in on_off_stat. For SUB_MODE_ZT2, PATH2 to
     * PATH4 (bits 1 to 3, mask 0xE) are locked together as a group.
     */
    public static final int SF_SWITCH_PATH1 = 0;
    public static final int SF_SWITCH_PATH2 = 1;
    public static final int SF_SWITCH_PATH3 = 2;
    public static final int SF_SWITCH_PATH4 = 3;

    public static final int ret = -2;

    /**
     * Only paths below group_num are reported. For example, with group_num 2 and on_off_stat
     * 0b0110, path 1 is true, and path 2 is false even though its bit is set.
     */
    public boolean getSwitchStat(int num) {
        if (num < group_num) {
            return ((on_off_stat >> num) & 0x1) == 1;
        }
        return false;
    }

    /**
     * Equality depends only on on_off_stat, so two stats with different sub_mode or group_num but
     * the same bits are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RFSwitchStat) {
            RFSwitchStat r0 = (RFSwitchStat) o;
            return this == r0 || (on_off_stat == r0.on_off_stat);
        }
        return false;
    }


    /**
     * 设备是否是智通版设备，通过SubMode判断。
     *
     * @return 是否是智通版设备
     * @see #SUB_MODE_DL
     * @see #SUB_MODE_ZT1
     * @see #SUB_MODE_ZT2
     */
    public boolean isSmartSwitch() {
        // Only SUB_MODE_ZT1 counts here; SUB_MODE_ZT2 is reported by isFanLampDevice instead.
        return SUB_MODE_ZT1 == sub_mode;
    }

    /**
     * 是否是风灯设备
     *
     * @return
     */
    public boolean isFanLampDevice() {
        return SUB_MODE_ZT2 == sub_mode;
    }

    /**
     * 是否是单键遥控器，个数小于1即可认为
     *
     * @return
     */
    public boolean isSingleSwitch() {
        // Decided by group_num, not sub_mode, so a group_num of 0 also counts. Compare
        // isSingleSwitchDevice.
        return group_num <= 1;
    }

    /**
     * 通过小循环配置名字
     *
     * @param handle
     * @param type
     * @param name
     * @return
     */
    public int sendCtrlRename(int handle, byte type, String name) {
        return CLib.ClRfMlRename(handle, type, name);
    }

    public static int sendCtrlCmd(int num, boolean onOff, int... handle) {
        int ret = 0;
        if (handle == null || handle.length == 0) {
            return -5;
        } else if (handle.length == 1) {
            ret = sendMutexCtrlCmd(num, onOff, handle[0]);
        } else {
            for (int one : handle) {
                sendMutexCtrlCmd(num, onOff, one);
            }
        }
        return ret;
    }

    /**
     * 控制遥控器指定那个灯的开关
     *
     * @param num    第几路
     * @param onOff  是否打开
     * @param handle 受控的遥控器句柄
     * @return 0表示成功
     */
    public static int sendMutexCtrlCmd(int num, boolean onOff, int handle) {
        // When the slave has no RFSwitchStat, a temporary one with group_num 4 and sub_mode 0 is
        // used. Paths 0 to 3 are then accepted, but the success write-back goes to that throwaway
        // object.
        RFSwitchStat stat = null;
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, false);
        int ret;
        if (null != slave && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
            stat = slave.rfdev.dev_priv_data instanceof RFSwitchStat ? (RFSwitchStat) slave.rfdev.dev_priv_data : null;
        }
        if (stat == null) {
            stat = new RFSwitchStat();
            stat.group_num = 4;
        }
        if (num >= stat.group_num) {
            ret = -5;
        } else {
            // Only the low 8 bits of the cached state are carried into the command.
            byte tempCmd = (byte) stat.on_off_stat;
            // Turning on a ZT2 path 1, 2 or 3 first clears all three, so only one stays on. For
            // example, 0b0101 with path 3 on becomes 0b0001, then 0b1001.
            if (onOff && SUB_MODE_ZT2 == stat.sub_mode && (SF_SWITCH_PATH2 == num
                    || SF_SWITCH_PATH3 == num
                    || SF_SWITCH_PATH4 == num)) {
                //大灯，风扇，壁灯 三路组锁定
                tempCmd &= ~0xE;
            }
            if (onOff) {
                tempCmd |= (0x01 << num);
            } else {
                tempCmd &= ~(0x01 << num);
            }
            // For ext_type 156 the command sends only this path's bit (or 0 when off) together
            // with the inverted bit as a second byte. The full tempCmd is still what gets cached
            // on success.
            if (null != slave && slave.ext_type == 156) {
                // DHX 特殊遥控，需要使用掩码正表示 打开，反表示关闭
                ret = CLib.ClDhxCtrlWithMask(handle, (byte) (onOff ? 0x01 << num : 0),
                        (byte) ~(0x01 << num));
            } else {
                ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 0, tempCmd);
            }

            if (ret == 0) {
                // tempCmd is a byte, so a set bit 7 sign-extends and makes on_off_stat negative.
                stat.on_off_stat = tempCmd;
            }
        }
        return ret;
    }

    /**
     * 获取遥控器RFSwitchStat实例
     *
     * @param handle 遥控器句柄
     * @return RFSwitchStat
     */
    public @Nullable
    static RFSwitchStat getStat(int handle) {
        // Returns null when the handle has no slave or the slave's private data is not an
        // RFSwitchStat.
        @Nullable Slave find = MyUtils.getSlaveBySlaveHandle(handle, false);
        RFSwitchStat stat = null;
        if (null != find && find.rfdev != null && find.rfdev.dev_priv_data != null) {
            stat = find.rfdev.dev_priv_data instanceof RFSwitchStat ? (RFSwitchStat) find.rfdev.dev_priv_data : null;
        }

        return stat;
    }

    public @Nullable
    static RFSwitchStat getStat(long slaveSn) {
        // Looks up by serial number through LinkageManager. The instanceof check also covers a
        // null lookup result.
        @Nullable Obj obj = LinkageManager.getInstance().findObjBySn(slaveSn);
        RFSwitchStat stat = null;
        if (obj instanceof Slave) {
            @Nullable Slave find = (Slave) obj;
            if (find != null && find.rfdev != null && find.rfdev.dev_priv_data != null) {
                stat = find.rfdev.dev_priv_data instanceof RFSwitchStat ? (RFSwitchStat) find.rfdev.dev_priv_data : null;
            }
        }
        return stat;
    }

    /**
     * 组控
     *
     * @param ctl  开关状态
     * @param mask 要控制的按键mask
     * @param num  受控设备句柄
     * @return 0表示成功
     */
    public static int sendMorePathCmd(byte ctl, byte mask, int... num) {
        int result = 0;
        if (num == null || num.length == 0) {
            return -5;
        } else {
            if (num.length == 1) {
                result = sendMorePathCtrlCmd(ctl, mask, num[0]);
            } else {
                for (int n : num) {
                    sendMorePathCtrlCmd(ctl, mask, n);
                }
            }
        }
        return result;
    }

    /**
     * Sends to the device without checking group_num and without the ZT2 group lock used by
     * sendMutexCtrlCmd.
     */
    public static int sendMorePathCtrlCmd(byte ctl, byte mask, int handle) {
        RFSwitchStat rfSwitchStat = RFSwitchStat.getStat(handle);
        if (rfSwitchStat == null) {
            rfSwitchStat = new RFSwitchStat();
        }
        int tmpSwitchStat = rfSwitchStat.on_off_stat;
        for (int i = 0; i < 8; ++i) {
            // Copies each ctl bit whose mask bit is set and leaves the other bits unchanged. For
            // example, state 0b0011 with mask 0b0110 and ctl 0b0100 gives 0b0101.
            if (((mask >> i) & 0x01) == 1) {
                if (((ctl >> i) & 0x01) == 1) {
                    tmpSwitchStat |= (1 << i);
                } else {
                    tmpSwitchStat &= ~(1 << i);
                }
            }
        }
        int ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 0, (byte) tmpSwitchStat);
        if (ret == 0) {
            // The full int is stored, so any bits above 7 in the old state are kept even though
            // only the low byte was sent.
            rfSwitchStat.on_off_stat = tmpSwitchStat;
        }
        return ret;
    }

    public static int sendAllCtrlCmd(boolean onOff, int... handle) {
        int result = 0;
        if (handle == null || handle.length == 0) {
            return -5;
        } else {
            if (handle.length == 1) {
                result = sendAllMutexCtrlCmd(onOff, handle[0]);
            } else {
                for (int n : handle) {
                    sendAllMutexCtrlCmd(onOff, n);
                }
            }
        }

        return result;
    }

    public static int sendAllMutexCtrlCmd(boolean onOff, int handle) {
        RFSwitchStat stat = getStat(handle);
        int tempCmd;
        // ZT2 turns on only paths 0 and 1 (0x03). Other modes send -1, which becomes byte 0xFF,
        // all eight paths on. When stored, -1 makes getSwitchStat true for every path below
        // group_num.
        if (onOff) {
            if (null != stat && SUB_MODE_ZT2 == stat.sub_mode) {
                tempCmd = 0x03;// 风灯版遥控器
            } else {
                tempCmd = -1;// 其他遥控器全部打开
            }

        } else {
            tempCmd = 0x00;
        }
        int result = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 0, (byte) tempCmd);
        if (result == 0) {
            // With no cached stat, the command is still sent but nothing is recorded.
            if (stat != null) {
                stat.on_off_stat = tempCmd;
            }
        }
        return result;
    }

    /**
     * 对特定的设备进行快捷控制
     *
     * @param action 控制行为
     * @param tag    设备句柄
     * @return 0：成功
     */
    public static int sendShortcutPowerCmd(int action, int... tag) {
        if (tag == null || tag.length == 0) {
            return -5;
        } else if (tag.length == 1) {
            @Nullable Slave slave = MyUtils.getSlaveBySlaveHandle(tag[0], false);
            // The action sign picks on (positive) or off. A missing slave yields 0 rather than an
            // error code.
            return (slave != null) ? slave.setShortcutPower(action > 0, false, action) : 0;
        } else {
            for (int one : tag) {
                @Nullable Slave slave = MyUtils.getSlaveBySlaveHandle(one, false);
                if (slave != null) {
                    slave.setShortcutPower(action > 0, false, action);
                }
            }
        }
        return 0;
    }

    /**
     * 判断全部是风扇灯
     *
     * @param hdls
     * @return 全部是风扇灯为true
     */
    public static boolean isAllFanLampDevice(int... hdls) {
        // An empty or null input is false, not vacuously true. Every handle must resolve to a
        // slave whose RFSwitchStat has sub_mode ZT2. A duplicate handle is counted once per
        // occurrence.
        if (hdls == null || hdls.length == 0) {
            return false;
        }
        int n = 0;
        for (int hdl : hdls) {
            @Nullable Slave slave = (Slave) UserManager.sharedUserManager().findObjectByHandle(hdl);
            if (null != slave && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_priv_data instanceof RFSwitchStat
                    && SUB_MODE_ZT2 == ((RFSwitchStat) slave.rfdev.dev_priv_data).sub_mode) {
                n++;
            }
        }
        return n == hdls.length;
    }

    /**
     * 判断全部是风扇灯
     *
     * @param sns
     * @return 全部是风扇灯为true
     */
    public static boolean isAllFanLampDevice(ArrayList<Long> sns) {
        if (sns == null || sns.isEmpty()) {
            return false;
        }
        int n = 0;
        for (long sn : sns) {
            // Serials are resolved with findPriorSlaveBySn; otherwise the check matches the
            // handle-based overload.
            @Nullable Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
            if (null != slave && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_priv_data instanceof RFSwitchStat
                    && SUB_MODE_ZT2 == ((RFSwitchStat) slave.rfdev.dev_priv_data).sub_mode) {
                n++;
            }
        }
        return n == sns.size();
    }

    /**
     * 判断是都全部是单键
     *
     * @param hdls
     * @return 全部是单键为true
     */
    public static boolean isAllSingleSwitchDevice(int... hdls) {
        // Matches sub_mode SUB_MODE_SINGLE_SWITCH only, unlike isSingleSwitch, which checks
        // group_num.
        if (hdls == null || hdls.length == 0) {
            return false;
        }
        int n = 0;
        for (int hdl : hdls) {
            @Nullable Slave slave = (Slave) UserManager.sharedUserManager().findObjectByHandle(hdl);
            if (null != slave && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_priv_data instanceof RFSwitchStat
                    && SUB_MODE_SINGLE_SWITCH == ((RFSwitchStat) slave.rfdev.dev_priv_data).sub_mode) {
                n++;
            }
        }
        return n == hdls.length;
    }

    /**
     * 判断全部是单键
     *
     * @param sns
     * @return 全部是单键为true
     */
    public static boolean isAllSingleSwitchDevice(ArrayList<Long> sns) {
        if (sns == null || sns.isEmpty()) {
            return false;
        }
        int n = 0;
        for (long sn : sns) {
            @Nullable Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(sn);
            if (null != slave && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_priv_data instanceof RFSwitchStat
                    && SUB_MODE_SINGLE_SWITCH == ((RFSwitchStat) slave.rfdev.dev_priv_data).sub_mode) {
                n++;
            }
        }
        return n == sns.size();
    }

    /**
     * 是单键遥控器，sub_mode = SUB_MODE_SINGLE_SWITCH
     */
    public boolean isSingleSwitchDevice() {
        // Decided by sub_mode alone, so a device with group_num 1 but another sub_mode is false
        // here.
        return SUB_MODE_SINGLE_SWITCH == sub_mode;
    }

}
