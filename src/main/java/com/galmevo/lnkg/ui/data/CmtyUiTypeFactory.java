/*
 * Turns one manifest config item into a typed list-item data object. Callers chain manifestCfgItem
 * (required), setSeltDevSns and setValueListener, then call buildHolderData with optional live
 * status values. The config's ui type picks one private builder, which fills the item from the
 * live values when given and otherwise from the config's int or array value. Shared fields and the
 * check state are then applied. When serials are set, the item must accept a bundle carrying them
 * or the build returns null. The config item, ui type and listener are cleared after each build
 * that creates an item, so manifestCfgItem must be called before every build.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2.UiType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 配置项数据工厂类
 */
public class CmtyUiTypeFactory {

    // 动态UI相关的请求码全局定义
    public static final int REQUEST_CODE_COLOR      = 240;  // 对应RGB_L
    /**
     * The builders below copy each constant into the requestCode of the items named in its
     * trailing comment; TIMER covers point and both period timers, and the values 240 to 247 are
     * all distinct.
     */
    public static final int REQUEST_CODE_WARM       = 241;  // 对应WC_L
    public static final int REQUEST_CODE_SCENE      = 242;  // 对应IMAGE
    public static final int REQUEST_CODE_TIMER      = 243;  // 对应TIMER、TIMER_PERIOD
    public static final int REQUEST_CODE_DHX        = 244;  // 对应DHX
    public static final int REQUEST_CODE_PAD_MUSIC  = 245;  // 对应PAD_MUSIC
    public static final int REQUEST_CODE_ANGLE      = 246;  // 对应VIDEO_ANGLE
    public static final int REQUEST_CODE_BLD_IRT    = 247;  // 对应BLD_IRT_KEY

    /**
     * Minimum count of values an array source must hold before a builder reads indexes 0 and 1;
     * with fewer, those fields keep their defaults.
     */
    private static final int MIN_ARR_PARAMS_SIZE = 2;

    // 设值监听
    private CmtyUiTypeItemListener mSetValueListener;
    // 配置项
    private LnkgManifestCfgItemV2 mManifestCfgItem;
    // ui_type
    private UiType mUiType;
    // 所在页面
    private BaseFragment mFragment;
    // 选择的设备sn列表
    private List<Long> mSeltDevSns;
    

    /**
     * The fragment is the only state that survives clearData, so one factory can build many items
     * for the same page.
     */
    public CmtyUiTypeFactory(@NonNull BaseFragment baseFragment) {
        this.mFragment = baseFragment;
    }

    /**
     * 配置数据项
     */
    public CmtyUiTypeFactory manifestCfgItem(@NonNull LnkgManifestCfgItemV2 manifestCfgItem) {
        // Must be called again before each build, because a build that creates an item nulls this
        // reference.
        this.mManifestCfgItem = manifestCfgItem;
        return this;
    }

    /**
     * Kept by reference and not reset by clearData, so the same serials are sent to every later
     * build until replaced; an empty list skips the bundle step.
     */
    public CmtyUiTypeFactory setSeltDevSns(List<Long> seltDevSns) {
        this.mSeltDevSns = seltDevSns;
        return this;
    }

    /**
     * Reset to null after each build that creates an item, so it has to be set again for the next
     * one.
     */
    public CmtyUiTypeFactory setValueListener(CmtyUiTypeItemListener setValueListener) {
        this.mSetValueListener = setValueListener;
        return this;
    }

    @Nullable
    public <T extends CmtyUiTypeBaseChildData> T buildHolderData(List<Integer> initArrVals) {
        // An empty list becomes an empty varargs array, which every builder treats as "use the
        // config's stored value".
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            return buildHolderData(new Integer[]{});
        } else {
            return buildHolderData(initArrVals.toArray(new Integer[initArrVals.size()]));
        }
    }

    /**
     * 初始化数据对象
     *
     * @param initArrVals 实时状态数据
     */
    @Nullable
    public <T extends CmtyUiTypeBaseChildData> T buildHolderData(Integer...initArrVals) {
        // Throws instead of returning null, e.g. on a second build made without calling
        // manifestCfgItem again.
        if (mManifestCfgItem == null) {
            throw new IllegalArgumentException("please first invoke manifestCfgItem to config LnkgManifestCfgItemV2.");
        }
        int uiTypeInt = mManifestCfgItem.getUiType();
        // Only ordinals strictly between NONE and MAX pass, so the values() lookup below cannot go
        // out of bounds.
        if (uiTypeInt <= UiType.NONE.ordinal() || uiTypeInt >= UiType.MAX.ordinal()) {
            throw new IllegalArgumentException("the param ui_type is invalid.ui_type = " + uiTypeInt);
        }

        mUiType = UiType.values()[uiTypeInt];
        return buildRealHolderData(initArrVals);
    }

    /**
     * 创建开关列表项数据
     */
    private CmtyUiTypeCheckData buildCheckData(Integer... initArrVals) {
        CmtyUiTypeCheckData holderData = new CmtyUiTypeCheckData(mFragment);
        List<Integer> valueMap = mManifestCfgItem.getValueMap();
        // Index 0 is the unchecked value and index 1 the checked one. checked is true when the
        // first live value, or else the config's int value, equals index 1. For example, valueMap
        // [0,1] with live value 1 gives checked. With fewer than two entries all three fields keep
        // their defaults.
        if (valueMap.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.unCheckValue = valueMap.get(0);
            holderData.checkValue = valueMap.get(1);
            holderData.checked = SysUtils.Arrays.isEmpty(initArrVals) ?
                    valueMap.get(1).equals(mManifestCfgItem.getIntValue()) : valueMap.get(1).equals(initArrVals[0]);
        }

        return holderData;
    }

    /**
     * 创建范围数值列表项数据
     */
    private CmtyUiTypeRangeData buildRangeData(Integer... initArrVals) {
        CmtyUiTypeRangeData holderData = new CmtyUiTypeRangeData(mFragment);
        holderData.rangeValue = mManifestCfgItem.getSectNodes();
        holderData.rangeDesc = mManifestCfgItem.getSectDesc();
        List<Integer> initList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            initList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(initList, initArrVals);
        }

        // Finds the section whose two adjacent nodes equal the first two values. With nodes
        // [0,30,60,100] and values [30,60], i=1 matches, so currentIndex is 1. No match leaves
        // currentIndex at its default.
        if (initList.size() >= MIN_ARR_PARAMS_SIZE) {
            for (int i = 0; i < holderData.rangeValue.size() - 1; i++) {
                if (initList.get(0).equals(holderData.rangeValue.get(i))
                        && initList.get(1).equals(holderData.rangeValue.get(i + 1))) {
                    holderData.currentIndex = i;
                    break;
                }
            }
        }

        return holderData;
    }

    /**
     * 创建色温列表项数据
     */
    private CmtyUiTypeWarmData buildWarmData(Integer... initArrVals) {
        CmtyUiTypeWarmData holderData = new CmtyUiTypeWarmData(mFragment);
        holderData.requestCode = REQUEST_CODE_WARM;
        // Live values take precedence; the config's array value is only read when none were
        // passed.
        List<Integer> initList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            initList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(initList, initArrVals);
        }

        if (initList.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.warn = initList.get(0);
            holderData.light = initList.get(1);
        }

        return holderData;
    }

    /**
     * 创建单次定时列表项数据
     */
    private CmtyUiTypeLastTimerData buildLastTimerData(Integer... initArrVals) {
        CmtyUiTypeLastTimerData holderData = new CmtyUiTypeLastTimerData(mFragment);
        // The step is taken as is; a range with fewer than two entries leaves min and max at their
        // defaults, and only the first live value becomes currentTime.
        holderData.rangeStep = mManifestCfgItem.getStep();
        List<Integer> range = mManifestCfgItem.getRange();
        if (range.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.rangeMin = range.get(0);
            holderData.rangeMax = range.get(1);
        }
        holderData.currentTime = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 创建时段定时列表项数据
     */
    private CmtyUiTypePeriodTimerData buildPeriodTimerData(boolean isReapt, Integer... initArrVals) {
        CmtyUiTypePeriodTimerData holderData = new CmtyUiTypePeriodTimerData(mFragment, isReapt);
        holderData.requestCode = REQUEST_CODE_TIMER;
        List<Integer> initList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            initList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(initList, initArrVals);
        }

        // The repeating variant also needs a week at index 2, so it requires more than two values.
        // With exactly two, start, end and week all stay at their defaults, while the
        // non-repeating branch accepts two.
        if (isReapt) {
            if (initList.size() > MIN_ARR_PARAMS_SIZE) {
                holderData.startTime = initList.get(0);
                holderData.endTime = initList.get(1);
                holderData.week = initList.get(2);
            }
        } else {
            if (initList.size() >= MIN_ARR_PARAMS_SIZE) {
                holderData.startTime = initList.get(0);
                holderData.endTime = initList.get(1);
            }
        }

        return holderData;
    }

    /**
     * 创建定点定时列表项数据
     */
    private CmtyUiTypePointTimerData buildPointTimerData(Integer... initArrVals) {
        CmtyUiTypePointTimerData holderData = new CmtyUiTypePointTimerData(mFragment);
        // Point timers share REQUEST_CODE_TIMER with both period timer variants.
        holderData.requestCode = REQUEST_CODE_TIMER;
        List<Integer> initList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            initList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(initList, initArrVals);
        }

        // Index 0 is the time and index 1 the week; any further values are ignored.
        if (initList.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.time = initList.get(0);
            holderData.week = initList.get(1);
        }

        return holderData;
    }

    /**
     * 创建滑块列表项数据
     */
    private CmtyUiTypeSeekBarData buildSeekBarData(Integer... initArrVals) {
        CmtyUiTypeSeekBarData holderData = new CmtyUiTypeSeekBarData(mFragment);
        holderData.leftDesc = mManifestCfgItem.getStartDesc();
        holderData.rightDesc = mManifestCfgItem.getEndDesc();
        List<Integer> range = mManifestCfgItem.getRange();
        // The config range gives the bar's left and right limits, while the position comes only
        // from the first live value or the config int.
        if (range.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.leftPrg = range.get(0);
            holderData.rightPrg = range.get(1);
        }
        holderData.curPrg = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 创建摇轮列表项数据
     */
    private CmtyUiTypeWheelData buildWheelData(Integer... initArrVals) {
        CmtyUiTypeWheelData holderData = new CmtyUiTypeWheelData(mFragment);
        holderData.unit = mManifestCfgItem.getUnit();
        holderData.rangeDesc = mManifestCfgItem.getRangeDesc();
        holderData.rangeValue = mManifestCfgItem.getRangeValue();
        // Only the first live value is used; unit, labels and selectable values all come from the
        // config.
        holderData.currentValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 创建温度列表项数据
     */
    private CmtyUiTypeTempData buildTempData(Integer... initArrVals) {
        CmtyUiTypeTempData holderData = new CmtyUiTypeTempData(mFragment);
        holderData.unit = mManifestCfgItem.getUnit();
        holderData.rangeDesc = mManifestCfgItem.getRangeDesc();
        holderData.rangeValue = mManifestCfgItem.getRangeValue();
        List<Integer> initList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            initList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(initList, initArrVals);
        }
        // Index 0 is the temperature value and index 1 the tempType, and both come from the same
        // source.
        if (initList.size() >= MIN_ARR_PARAMS_SIZE) {
            holderData.currentValue = initList.get(0);
            holderData.tempType = initList.get(1);
        }

        return holderData;
    }

    /**
     * 创建RGB列表项数据
     */
    private CmtyUiTypeColorData buildColorData(Integer... initArrVals) {
        CmtyUiTypeColorData holderData = new CmtyUiTypeColorData(mFragment);
        holderData.requestCode = REQUEST_CODE_COLOR;
        // showColor is always on for this type, and only color_2 is filled from the value.
        holderData.showColor = true;
        holderData.color_2 = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 创建场景列表项数据
     */
    private CmtyUiTypeSceneData buildSceneData(Integer... initArrVals) {
        CmtyUiTypeSceneData holderData = new CmtyUiTypeSceneData(mFragment);
        holderData.requestCode = REQUEST_CODE_SCENE;
        holderData.rangeDesc = mManifestCfgItem.getRangeDesc();
        holderData.rangeValue = mManifestCfgItem.getRangeValue();
        holderData.images = mManifestCfgItem.getImageLocalPath();
        // Labels, values and local image paths come from the config; only the selected value can
        // come from live status.
        holderData.currentValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 悟空类的学习键数据项
     */
    private CmtyUiTypeWkKeysData buildWkKeysData(Integer... initArrVals) {
        CmtyUiTypeWkKeysData holderData = new CmtyUiTypeWkKeysData(mFragment);
        // The five key builders here differ only in the item class they create; each stores just
        // the first live value, or the config int, in mValue.
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 电视机顶盒学习键数据项
     */
    private CmtyUiTypeStbKeysData buildStbKeysData(Integer... initArrVals) {
        CmtyUiTypeStbKeysData holderData = new CmtyUiTypeStbKeysData(mFragment);
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 电视学习键数据项
     */
    private CmtyUiTypeTvKeysData buildTvKeysData(Integer... initArrVals) {
        CmtyUiTypeTvKeysData holderData = new CmtyUiTypeTvKeysData(mFragment);
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 悟空的空调学习键数据项
     */
    private CmtyUiTypeWkBsKeysData buildWkBsKeysData(Integer... initArrVals) {
        CmtyUiTypeWkBsKeysData holderData = new CmtyUiTypeWkBsKeysData(mFragment);
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 红外转发器学习键数据项
     */
    private CmtyUiTypeIrtKeysData buildIrtKeysData(Integer... initArrVals) {
        CmtyUiTypeIrtKeysData holderData = new CmtyUiTypeIrtKeysData(mFragment);
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 6in1红外转发器学习键数据项
     */
    private CmtyUiTypeIrtKeysData buildMul6In1IrtKeysData(Integer... initArrVals) {
        // Declared to return CmtyUiTypeIrtKeysData, which compiles only because the 6in1 class is
        // assignable to it; the switch still sees the subtype at run time.
        CmtyUiType6In1IrtKeysData holderData = new CmtyUiType6In1IrtKeysData(mFragment);
        holderData.mValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * 电爆阀学习键数据项
     */
    private CmtyUiTypeBldIrtKeyData buildBldIrtKeysData(Integer... initArrVals) {
        CmtyUiTypeBldIrtKeyData holderData = new CmtyUiTypeBldIrtKeyData(mFragment);
        holderData.requestCode = REQUEST_CODE_BLD_IRT;
        // 1.空默认取值
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            // 2.取值为键值约束
            List<Integer> arrValue = mManifestCfgItem.getArrValue();
            // The config fallback is skipped, leaving both ids at their defaults, when arrValue is
            // null or shorter than two. The live branch has no length check, so live values must
            // hold at least two entries.
            if (arrValue != null && arrValue.size() >= MIN_ARR_PARAMS_SIZE) {
                holderData.remoterId = arrValue.get(0);
                holderData.keyId = arrValue.get(1);
            }
        } else {
            // 3.取值为状态反馈
            holderData.remoterId = initArrVals[0];
            holderData.keyId = initArrVals[1];
        }

        return holderData;
    }

    /**
     * 角度数据项
     */
    private CmtyUiTypeAngleData buildAngleData(Integer... initArrVals) {
        CmtyUiTypeAngleData holderData = new CmtyUiTypeAngleData(mFragment);
        holderData.requestCode = REQUEST_CODE_ANGLE;
        // 1.空默认取值
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            // 2.取值为键值约束
            List<Integer> arrValue = mManifestCfgItem.getArrValue();
            // Same two-value rule as the key builder above: index 0 is horizontal and index 1
            // vertical, and live values must hold at least two entries.
            if (arrValue != null && arrValue.size() >= MIN_ARR_PARAMS_SIZE) {
                holderData.angleH = arrValue.get(0);
                holderData.angleV = arrValue.get(1);
            }
        } else {
            // 3.取值为状态反馈
            holderData.angleH = initArrVals[0];
            holderData.angleV = initArrVals[1];
        }
        // The allowed ranges always come from the config, whichever source supplied the angles.
        holderData.horizonRanges = mManifestCfgItem.getHorizontalRange();
        holderData.verticalRanges = mManifestCfgItem.getVerticalRange();

        return holderData;
    }
    
    /**
     * pad音乐项数据
     */
    private CmtyUiTypePadMusicData buildPadMusicData(Integer... initArrVals) {
        CmtyUiTypePadMusicData holderData = new CmtyUiTypePadMusicData(mFragment);
        holderData.requestCode = REQUEST_CODE_PAD_MUSIC;
        // 1.空默认取值
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            // 2.取值为键值约束
            List<Integer> arrValue = mManifestCfgItem.getArrValue();
            // This type needs four values (type, id, first id, mode) rather than
            // MIN_ARR_PARAMS_SIZE; live values must also hold at least four.
            if (arrValue != null && arrValue.size() >= 4) {
                holderData.musicType = arrValue.get(0);
                holderData.musicId = arrValue.get(1);
                holderData.firstMusicId = arrValue.get(2);
                holderData.mode = arrValue.get(3);
            }
        } else {
            // 3.取值为状态反馈
            holderData.musicType = initArrVals[0];
            holderData.musicId = initArrVals[1];
            holderData.firstMusicId = initArrVals[2];
            holderData.mode = initArrVals[3];
        }

        return holderData;
    }
    
    /**
     * 断路器数据项
     */
    private CmtyUiTypeDHXData buildDHXData(Integer... initArrVals) {
        CmtyUiTypeDHXData holderData = new CmtyUiTypeDHXData(mFragment);
        holderData.requestCode = REQUEST_CODE_DHX;
        // Only currentValue is set here. The breaker data comes later, when buildRealHolderData
        // passes the selected serials through setExtraBundle; without serials the item's
        // mCircuitCount stays null.
        holderData.currentValue = SysUtils.Arrays.isEmpty(initArrVals) ? mManifestCfgItem.getIntValue() : initArrVals[0];

        return holderData;
    }

    /**
     * DBOX数据项
     */
    private CmtyUiTypeDBoxData buildDBoxData(Integer... initArrVals) {
        CmtyUiTypeDBoxData holderData = new CmtyUiTypeDBoxData(mFragment);
        // 1.空默认取值
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            // 2.取值为键值约束
            List<Integer> arrValue = mManifestCfgItem.getArrValue();
            // No request code is set for this type; index 0 is the mask and index 1 the on/off
            // value.
            if (arrValue != null && arrValue.size() >= MIN_ARR_PARAMS_SIZE) {
                holderData.mask = arrValue.get(0);
                holderData.onoff = arrValue.get(1);
            }
        } else {
            // 3.取值为状态反馈
            holderData.mask = initArrVals[0];
            holderData.onoff = initArrVals[1];
        }

        return holderData;
    }

    /**
     * 光敏传感器数据项
     */
    private CmtyUiTypeLuminSensorData buildLuminSensorData(Integer... initArrVals) {
        CmtyUiTypeLuminSensorData holderData = new CmtyUiTypeLuminSensorData(mFragment);
        List<Integer> range = mManifestCfgItem.getRange();
        // 范围判断 否则设置默认值
        if (SysUtils.Arrays.isEmpty(range) || range.size() != MIN_ARR_PARAMS_SIZE) {
            holderData.rangeMin = 0;    // 最小值默认为0
            holderData.rangeMax = 10000;// 最大值默认为10000
            holderData.rangeStep = 50;  // 步长默认为50
        } else {
            holderData.rangeMin = range.get(0);
            holderData.rangeMax = range.get(1);
            holderData.rangeStep = mManifestCfgItem.getStep();
        }
        // The unit is read from the config in every case, independent of the range fallback above.
        holderData.unit = mManifestCfgItem.getUnit();
        // 1.空默认取值
        if (SysUtils.Arrays.isEmpty(initArrVals)) {
            // 2.取值为键值约束
            List<Integer> arrValue = mManifestCfgItem.getArrValue();
            // The current lower and upper thresholds follow the same two-value rule as the other
            // array builders.
            if (arrValue != null && arrValue.size() >= MIN_ARR_PARAMS_SIZE) {
                holderData.currentMin = arrValue.get(0);
                holderData.currentMax = arrValue.get(1);
            }
        } else {
            // 3.取值为状态反馈
            holderData.currentMin = initArrVals[0];
            holderData.currentMax = initArrVals[1];
        }

        return holderData;
    }

    /**
     * 真实数据构建入口
     */
    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends CmtyUiTypeBaseChildData> T buildRealHolderData(Integer... initArrVals) {
        // Stays null for ui types with no builder; the method then returns null and, unlike the
        // other exits, leaves the factory state uncleared.
        CmtyUiTypeBaseChildData holderData = null;
        // mUiType is set by buildHolderData immediately before this call, which is the only
        // caller.
        switch (mUiType) {
            case TIMER: {   // 定时
                holderData = buildPointTimerData(initArrVals);
                break;
            }
            case TIMER_PERIOD: { // 循环时段定时UI
                holderData = buildPeriodTimerData(true, initArrVals);
                break;
            }
            case TIMER_PERIOD_NOREAPT: { // 非重复时段定时UI
                holderData = buildPeriodTimerData(false, initArrVals);
                break;
            }
            case DURATION: {    // 单次定时
                holderData = buildLastTimerData(initArrVals);
                break;
            }
            case CHECKBOX: { // 开关
                holderData = buildCheckData(initArrVals);
                break;
            }
            // Both seek bar variants share one builder, so they get identical data.
            case SEEKBAR:  // 滑条
            case SEEKBAR_TWO_ENDS: {
                holderData = buildSeekBarData(initArrVals);
                break;
            }
            case SECTIONS: {    // 区间枚举
                holderData = buildRangeData(initArrVals);
                break;
            }
            // These two types share the wheel builder.
            case WHEEL: // 摇轮
            case MACBEE_GRADUAL_ONOFF:
                holderData = buildWheelData(initArrVals);
                break;
            case TEMP: { // 温度
                holderData = buildTempData(initArrVals);
                break;
            }
            case RGB_L: { // 彩灯
                holderData = buildColorData(initArrVals);
                break;
            }
            // All three warm light types share one builder and REQUEST_CODE_WARM.
            case WC_L:  // 暖灯
            case WC_WIFI:
            case WC_L5:
                holderData = buildWarmData(initArrVals);
                break;
            case IMAGE: { // 场景图
                holderData =  buildSceneData(initArrVals);
                break;
            }
            case WUKONG_LEARNING_KEY: { // 悟空学习电视盒键
                holderData = buildWkKeysData(initArrVals);
                break;
            }
            case STB_KEY: { // 电视盒子学习键
                holderData = buildStbKeysData(initArrVals);
                break;
            }
            case TV_KEY: { // 电视学习键
                holderData = buildTvKeysData(initArrVals);
                break;
            }
            case EHWUKONG_LEANING_KEY: {    // 悟空空调学习键
                holderData = buildWkBsKeysData(initArrVals);
                break;
            }
            case IRREPEATER_LEARNING_KEY: { // 红外转发键
                holderData = buildIrtKeysData(initArrVals);
                break;
            }
            case MUL_6IN1_IRT_KEY: {    // 6in1红外转发键
                holderData = buildMul6In1IrtKeysData(initArrVals);
                break;
            }
            case BLD_IRT_KEY:
                // 电爆阀学习键
                holderData = buildBldIrtKeysData(initArrVals);
                break;
            case VIDEO_ANGLE:
                // 角度项
                holderData = buildAngleData(initArrVals);
                break;
            case PAD_MUSIC:
                // pad音乐项
                holderData = buildPadMusicData(initArrVals);
                break;
            case DHX:
                // 断路器
                holderData = buildDHXData(initArrVals);
                break;
            case DBOX:
                // DBOX
                holderData = buildDBoxData(initArrVals);
                break;
            case LUMIN_SENSOR:
                // 光强传感器
                holderData = buildLuminSensorData(initArrVals);
                break;
            default: {
                break;
            }
        }

        if (holderData != null) {
            // 某些 UI 需要额外的参数，否则拒绝构造
            if (!SysUtils.Arrays.isEmpty(mSeltDevSns)) {
                Bundle extraBundle = new Bundle();
                // The key must match the one CmtyUiTypeDHXData reads from the bundle.
                extraBundle.putLongArray("k.ui_type.dev_sn", SysUtils.Arrays.toLongArray(mSeltDevSns));
                if (!holderData.setExtraBundle(extraBundle)) {
                    clearData();
                    return null;
                }
            }

            // Shared fields are filled only after the bundle step, so an item rejected there never
            // receives them.
            holderData.title = mManifestCfgItem.getTitle();
            holderData.setConfigName(mManifestCfgItem.getName());
            holderData.setUiTypeItemListener(mSetValueListener);
            // A prime config item is disabled even when it is also chosen; otherwise a chosen item
            // gets CHECK_OK and an unchosen one CHECK_NO.
            if (mManifestCfgItem.isPrimeCfg()) {
                holderData.setCheck(CmtyUiTypeBaseChildData.CHECK_DISABLE);
            } else if (mManifestCfgItem.isChoosen()) {
                holderData.setCheck(CmtyUiTypeBaseChildData.CHECK_OK);
            } else {
                holderData.setCheck(CmtyUiTypeBaseChildData.CHECK_NO);
            }

            // ui元素被引用后，保存的引用会被清空
            clearData();

            // The cast is unchecked, so a caller that asks for the wrong T gets a
            // ClassCastException at its own assignment, not here.
            return (T) holderData;
        }

        return null;
    }

    /**成员数据清空*/
    private void clearData() {
        // Clears per-item state only; mFragment and mSeltDevSns are kept, and with the config item
        // null the next buildHolderData throws until manifestCfgItem is called.
        this.mManifestCfgItem = null;
        // Reset to NONE rather than null, which is also a value that buildHolderData never
        // accepts.
        this.mUiType = UiType.NONE;
        this.mSetValueListener = null;
    }
}
