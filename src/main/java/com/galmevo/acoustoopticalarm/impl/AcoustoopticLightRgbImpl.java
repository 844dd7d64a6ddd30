/*
 * Provides full-colour control of the alarm's light on top of the device's light status. The
 * getters read mode, colour and colour brightness, and give 0 when there is no device or no
 * status. Mode 7 is full-colour control; modes 1 to 6 and 65 to 71 are scene modes; modes 0 and 8
 * to 11 hide the colour UI. Each setter takes the status from getLightStat, changes mode, colour
 * or brightness, and sends the whole status with command type 11. Without a device each setter
 * returns -1. Setting a colour or brightness switches the mode to 7, and a brightness of 0 is
 * replaced with 100.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.wukit.tools.Log;

/**
 * <p>声光报警器全色接口实现类</p>
 *
 */

public class AcoustoopticLightRgbImpl implements LightRgbInterface {

    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightRgbImpl(AcoustoopticAlarmSlave slave) {
        this.mSlave = slave;
    }

    // 场景模式对应的颜色值，无对应颜色时返回0
    private static int getColorByModeId(byte modeId) {
        // Only scene modes 1 to 6 have preset colours; 65 to 71 and all other ids give 0, which
        // setModeId treats as no colour change.
        int retColor = 0;
        switch (modeId) {
            case 1:
                retColor = 0xFFFFFF;
                break;
            case 2:
                retColor = 0x3949AB;
                break;
            case 3:
                retColor = 0xFFCD40;
                break;
            case 4:
                retColor = 0x1DE9B6;
                break;
            case 5:
                retColor = 0xF29311;
                break;
            case 6:
                retColor = 0xF06292;
                break;
        }
        return retColor;
    }

    // 场景模式ID：1到6以及65到71
    private static boolean isSceneModeId(byte modeId) {
        // Mode 7 is not in either range; setModeId checks it separately.
        return ((1 <= modeId) && (modeId <= 6))
                || ((65 <= modeId) && (modeId <= 71));
    }

    /**
     * 获取当前灯光模式ID
     * @return 参见上层关于类型ID的定义
     */
    @Override
    public byte getModeId() {
        if (null == mSlave) {
            return 0;
        }

        byte retValue = 0;
        CLibAtpLightStat LightStatus = mSlave.getLightStat();
        if (null != LightStatus) {
            // The status value is narrowed to byte.
            return (byte)LightStatus.getModeId();
        }
        return retValue;
    }

    /**
     * 获取RGB颜色值
     * @return APP中的色值
     */
    @Override
    public int getRgb() {
        if (null == mSlave) {
            return 0;
        }

        int retValue = 0;
        CLibAtpLightStat LightStatus = mSlave.getLightStat();
        if (null != LightStatus) {
            return LightStatus.getRgb();
        }

        return retValue;
    }

    /**
     * 获取全彩模式亮度
     * @return 全彩亮度
     */
    @Override
    public byte getRgbLight() {
        if (null == mSlave) {
            return 0;
        }

        byte retValue = 0;
        CLibAtpLightStat LightStatus = mSlave.getLightStat();
        if (null != LightStatus) {
            return (byte)LightStatus.getRgbLightValue();
        }

        return retValue;
    }

    /**
     * 当前是否处于全彩控制模式
     * @return true 表示本次模式才可以设置颜色
     */
    @Override
    public boolean isRgbCtrlMode() {
        // Colour can be set only in mode 7, which setRgb, setRgbAndLight and setRgbLight all
        // switch to.
        return (getModeId() == 7);
    }

    /**
     * 本次mode是否可以显示
     * @return false 则本次mode不需要显示RGB
     */
    @Override
    public boolean isRgbModeShowing() {
        byte modeId = getModeId();
        // Also false with no device or status, since getModeId then returns 0; e.g. mode 9 gives
        // false and mode 3 gives true.
        if (modeId == 8
                || modeId == 9
                || modeId == 10
                || modeId == 11
                || modeId == 0) {
            return false;
        }
        return true;
    }

    /**
     * 当前是否处于RGB模式下的场景选择
     * @return true 表示本次模式才可以设置颜色
     */
    @Override
    public boolean isRgbSceneMode() {
        byte modeId = getModeId();
        // Same ranges as isSceneModeId, read from the current mode.
        if (((1 <= modeId) && (modeId <= 6))
                || ((65 <= modeId) && (modeId <= 71))) {
            return true;
        }
        return false;
    }

    /**
     * 设置灯光的模式类型
     * @param modeId 具体的类型ID
     * @return 命令下发结果，失败返回-1
     */
    @Override
    public int setModeId(byte modeId) {
        if (null == mSlave) {
            return -1;
        }

        // 非全彩控制模式时，只支持场景模式
        if ((modeId != 7) && !isSceneModeId(modeId)) {
            Log.Activity.e("DEBUG cannot support set mode_id = " + modeId);
            // Only modes 7, 1 to 6 and 65 to 71 pass; any other mode returns -1 with no command
            // sent.
            return -1;
        }

        // Only reached for modes 7, 1 to 6 and 65 to 71.
        CLibAtpLightStat mbStatus = mSlave.getLightStat();
        mbStatus.setModeId(modeId);
        int rgbLight = mbStatus.getRgbLightValue();
        // A stored brightness of 0 is raised to 100 before sending; any other value is kept.
        if (rgbLight == 0) {
            mbStatus.setRgbLightValue((byte)100);
        }

        // Scene modes 1 to 6 overwrite the stored colour with their preset, e.g. mode 3 sets
        // 0xFFCD40; mode 65 has no preset and keeps the stored colour.
        if (modeId != 7) {
            // 设置颜色
            int color = getColorByModeId(modeId);
            if (color != 0) {
                mbStatus.setRgb(color);
            }
        }

        return mSlave.ctrlAtpLight((byte) 11, mbStatus);
    }

    /**
     * 设置RGB颜色值
     * @param rgb 颜色值
     */
    @Override
    public int setRgb(int rgb) {
        if (null == mSlave) {
            return -1;
        }

        CLibAtpLightStat mbStatus = mSlave.getLightStat();
        //设置成全彩模式
        mbStatus.setModeId(7);

        // Forcing mode 7 first means a call made during a scene mode leaves that scene.
        mbStatus.setRgb(rgb);
        int rgbLight = mbStatus.getRgbLightValue();
        if (rgbLight == 0) {
            mbStatus.setRgbLightValue((byte)100);
        }
        // Sends the mode, colour and brightness together as one status.
        return mSlave.ctrlAtpLight((byte) 11, mbStatus);
    }

    /**
     * 同时设置RGB颜色值和全彩亮度
     * @param rgb 颜色值
     * @param rgbLight 全彩亮度，为0时使用100
     * @return 命令下发结果，失败返回-1
     */
    @Override
    public int setRgbAndLight(int rgb, byte rgbLight) {
        if (null == mSlave) {
            return -1;
        }

        CLibAtpLightStat mbStatus = mSlave.getLightStat();
        //设置成全彩模式
        mbStatus.setModeId(7);

        mbStatus.setRgb(rgb);
        // The given brightness replaces the stored one, unlike setRgb, e.g. 40 stays 40 and 0
        // becomes 100.
        mbStatus.setRgbLightValue((rgbLight == 0) ? (byte)100 : rgbLight);

        return mSlave.ctrlAtpLight((byte) 11, mbStatus);
    }

    /**
     * 设置全彩亮度
     * @param percent 全彩亮度，为0时使用100
     * @return 命令下发结果，失败返回-1
     */
    @Override
    public int setRgbLight(byte percent) {
        if (null == mSlave) {
            return -1;
        }

        CLibAtpLightStat mbStatus = mSlave.getLightStat();
        //设置成全彩模式
        mbStatus.setModeId(7);

        // Changes only the brightness; the stored colour is kept, but the mode still becomes 7.
        mbStatus.setRgbLightValue((percent == 0) ? (byte)100 : percent);

        return mSlave.ctrlAtpLight((byte) 11, mbStatus);
    }
}
