/*
 * State for two-layer lamps, which hold two separate warm/cold channels and a selected layer
 * (upper 1, lower 2, both 3). memberSequence appends both channels and the layer after the base
 * six names. getCmdConfigLayer turns the selected layer into a config command value, and clone
 * copies both channel objects.
 */
package com.galmevo.comm.light.data;

import com.galmevo.comm.light.data.element.LightWc;

/**
 * 用于双层射灯、双层筒灯等等带有分段调节的类型. <p>
 */
public class LightLayerInfo extends BaseLight {
    /** 上层射灯. */
    public static final byte WC_LAYER_UPPER = 0x01;
    /** 下层射灯. */
    public static final byte WC_LAYER_LOWER = 0x02;
    /** 上下层射灯. */
    public static final byte WC_LAYER_DOUBLE = 0x03;

    /**
     * mLightWc1 and mLightWc2 are separate objects, one per layer. Which one a caller adjusts
     * follows mCurrentLayer.
     */
    public LightWc mLightWc1 = new LightWc();
    public LightWc mLightWc2 = new LightWc();

    /** 当前选择调节的射灯层 */
    public byte mCurrentLayer;

    public static String[] memberSequence() {
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType",
                "mLightWc1",
                "mLightWc2",
                "mCurrentLayer"
        };
    }

    @Override
    public LightLayerInfo clone() throws CloneNotSupportedException {
        LightLayerInfo info = (LightLayerInfo) super.clone();
        // Each layer is copied on its own, so a null in one layer does not affect copying the
        // other.
        info.mLightWc1 = mLightWc1 == null ? null : mLightWc1.clone();
        info.mLightWc2 = mLightWc2 == null ? null : mLightWc2.clone();
        return info;
    }

    /** 获取当前层对应的配置命令值: 上层8, 下层9, 其余10. */
    public byte getCmdConfigLayer() {
        // Examples: layer 1 gives 8 and layer 2 gives 9. WC_LAYER_DOUBLE (3), an unset 0, or any
        // other byte all give 10.
        switch (mCurrentLayer) {
            case LightLayerInfo.WC_LAYER_UPPER: return 8;
            case LightLayerInfo.WC_LAYER_LOWER: return 9;
            default: return 10;
        }
    }

    public byte getCurrentLayer() {
        return mCurrentLayer;
    }

    public void setCurrentLayer(byte currentLayer) {
        this.mCurrentLayer = currentLayer;
    }

}
