/*
 * Defines the serializable controller that the module's builders use to read a device's
 * air-conditioner state and send smart-temperature, temperature-curve and child-lock commands.
 * ACSmartMode pairs a mode value with the text shown for it.
 */
package com.galmevo.commonaircon;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;

import java.io.Serializable;
import java.util.List;

public interface ICommonAirconCtrl extends Serializable {
    /**
     * 获取设备信息
     * */
    ClibCmacInfo getCmacInfo();

    /**
     * 是否需要通过温控组显示
     */
    boolean isTgbShowMode();

    /**
     * 获取待机界面的模式。
     *
     * @return 待机界面的模式。
     */
    byte getStandbyMode();

    /**
     * 获取最小适用摄氏温度范围--注意：是干净的摄氏温度。
     */
    float getMinTemp();

    /**
     * 获取最大适用摄氏温度范围--注意：是干净的摄氏温度。
     */
    float getMaxTemp();

    /**
     * 获取空调模式的描述信息
     * @param isLoginPerson 当前是否登录用户
     * @return 返回模式信息描述结构体，没有模式就返回空列表
     * */
    @NonNull
    List<ACSmartMode> getModeDesc(boolean isLoginPerson);

    /**
     * 获取房间的温度
     */
    float getRoomTemp();

    /**
     * The humidity reading for the room.
     */
    int getRoomHum();

    /**
     * 控制空调-智能温控器
     * 注意：如果是开启或关闭操作，需要将 enable 字段设置好。
     * */
    int ctrlSmartTemp(ClibCmacSCT smartCfg);

    /**
     * 控制智能温控器的温度控制点
     * 注意：如果是开启或关闭操作，需要将 enable 字段设置好。
     * */
    int ctrlSmartCurve(ClibCmacSTC smartCurve);

    /**
     * Sends a child-lock mode byte. buildChildLockItem passes 0, 1 or 2 and treats a return of 0
     * as success.
     */
    int ctrlChildLock(byte mode);

    /**
     * Description AC的智能情景模式描述
     */
    public static class ACSmartMode {
        public String modeDesc;
        /**
         * Compared with ClibCmacSCT.getMode() to find the label shown beside the smart-temperature
         * range.
         */
        public byte modeValue;

        public ACSmartMode(String modeDesc, byte modeValue) {
            this.modeDesc = modeDesc;
            this.modeValue = modeValue;
        }
    }
}
