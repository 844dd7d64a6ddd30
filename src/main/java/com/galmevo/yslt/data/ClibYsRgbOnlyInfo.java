/*
 * Holds one LightRgbInfo light record that the native layer fills: the inherited digest and common
 * info, plus mLight. createDevInterface builds the device object through a static factory that
 * callers can replace.
 */
package com.galmevo.yslt.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.yslt.dev.YsRgbOnlyDev;

/**
 * RGB 灯类
 */

public class ClibYsRgbOnlyInfo extends ClibYsLight {

    /**
     * 基本信息
     */
    public LightRgbInfo mLight;



    //region 自定义字段方法
    /**
     * 严禁删除或修改, 否则JNI层无法复制
     * @return  该结构体中所有的成员名称列表, 按顺序排列
     */
    public static String[] memberSequence() {
        String[] names = {"mDigest",
                "mCommonInfo",
                "mLight"};
        return names;
    }
    //endregion

    //region 原子方法
    // 克隆完整的内部成员
    @Override
    public ClibYsRgbOnlyInfo clone() {
        // If mLight is null, the copy keeps whatever super.clone set. If mLight.clone throws, the
        // stack trace is printed and the copy is still returned.
        ClibYsRgbOnlyInfo info = (ClibYsRgbOnlyInfo) super.clone();
        if (null != this.mLight) {
            try {
                info.mLight = this.mLight.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
    //endregion

    // region 自定义方法
    // 获取外部扩充设备的硬件复制工厂函数
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface clibDevInfo) {
            return new YsRgbOnlyDev(clibDevInfo);
        }
    };

    /**
     * 建议子类通约调用此函数, 注册外部扩充子类
     * @param devGenerator 函数接口实现者
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        // The generator is static, so it applies to every later createDevInterface call on any
        // instance. It must not be null.
        sDevGenerator = devGenerator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(ClibYsRgbOnlyInfo.this);
    }

    @NonNull
    @Override
    public LightRgbInfo getBaseLight() {
        // When mLight is null, a fresh default object is returned, so any changes made to it are
        // not kept.
        return null == mLight ? new LightRgbInfo() : mLight;
    }

    // endregion
}
