/*
 * Holds the state of one RF lamp and sends it to the device through CLib. The state covers power,
 * RGB channels and brightness, color temperature and its brightness, scene mode id, lamp type,
 * flag bits and power delay, plus constants for lamp types, control codes and mode ids. Callers
 * set fields directly or through the setters, then setLightState, setPower, setPowerNoDelay or
 * setRgbCmd pass the whole object to a CLib call together with a handle. The same fields mean
 * different things per lamp type. Two-layer lamps keep the layer mode in r, the upper layer in
 * cold/action and the lower layer in b/l. Belts keep the pause flag in cold and the speed in
 * action. ctrl_mode must be set before sending, because it decides whether a power delay is looked
 * up.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightDelayPowerHelper;

import java.util.List;

/**
 * Mutable state with public fields. setAdvance shares list references between instances instead of
 * copying them.
 */
public class RFLightState {
    /**
     * 控制码：直接开关灯
     */
    public static final int LED_UI_POWER_SWITCH = 13;
    /**
     * 控制码：改变C灯 针对 只有C 类灯公头
     */
    public static final int LED_UI_C_ONLY = 14;
    /**
     * 控制码：灯带
     */
    public static final int LED_UT_RGB_BELT = 15;
    /**
     * 控制码：色温上层
     */
    public static final int LED_UI_WC_UPPER = 8;
    /**
     * 控制码：色温下层
     */
    public static final int LED_UI_WC_LOWER = 9;
    /**
     * 控制码：同时控制色温
     */
    public static final int LED_UI_WC_DOUBLE = 10;
    /**
     * 控制码：RGB
     */
    public static final int LED_UI_RGB = 11;
    /**
     * 控制码：智能开关
     */
    public static final int LED_UI_SMART_SWITCH = 12;

    /**
     * 普通色温
     */
    public static final int LIGHT_TYPE_WC = 2;
    /**
     * 双层色温
     */
    public static final int LIGHT_TYPE_WC_LAYER = 4;
    /**
     * 智能开关
     */
    public static final int LIGHT_TYPE_SMART_SWITCH = 5;
    /**
     * 公头或磨砂
     */
    public static final int LIGHT_TYPE_C_ONLY = 6;

    /**
     * 普通色温 和三节 共用
     */
    public static final int LIGHT_TYPE_WC_WITH_RGB = 1;

    /**
     * 公头和三节 共用 但是只能使用 C 
     */
    public static final int LIGHT_TYPE_C_OR_RGB = 7;

    /**
     * 配置帧 指示 三节类型灯 没有双色， 只有 RGB
     */
    public static final int LIGHT_TYPE_RGB_ONLY = 8;

    /**
     * 配置帧 指示 灯带 类型灯
     */
    public static final int LIGHT_TYPE_RGB_BELT = 9;

    /**
     * C 双色 +RGB  LED
     */
    public static final int LIGHT_TYPE_WC_AND_RGB = 3;

    /**
     * 灯光最小偏移
     */
    public static final int MIN_LIGHT_OFFSET = 1;
    /**
     * 小夜灯模式的灯光值
     */
    public static final int RF_NIGHT_MODE_VALUE = 1;

    /**
     * 情景模式：阅读
     */
    public static final int RF_LIGHT_MODEID_READ = 0x03;

    /**
     * 标志位：DA 状态
     */
    public static final int LED_FLAGS_DATA = 0x02;
    /**
     * 标志位：使用 DA
     */
    public static final int LED_FLGAS_USE_DA = 0x01;
    /**
     * 关机状态依然刷新数据
     */
    public static final int LED_FLAGS_POWER_FAULT = 0x04;
    /**
     * 情景模式：夜间
     */
    public static final int RF_LIGHT_NIGHT_MODEID = 0x08;
    /**
     * 情景模式：RGB
     */
    public static final int RF_LIGHT_RGB_MODEID = 0x07;
    /**
     * 情景模式：中性
     */
    public static final int RF_LIGHT_ZHONGXING_MODEID = 0x09;
    /**
     * 情景模式：白色
     */
    public static final int RF_LIGHT_BRIGHT_MODEID = 0x0a;
    /**
     * 情景模式：暖色
     */
    public static final int RF_LIGHT_WARM_MODEID = 0x0b;

    /**
     * 上层
     */
    public static final int WC_LAYER_UPPER = 0x01;
    /**
     * 下层
     */
    public static final int WC_LAYER_LOWER = 0x02;
    /**
     * 双模式: 两层
     */
    public static final int WC_LAYER_DOUBLE = 0x03;

    /**
     * 灯光初始值
     */
    public static final int RF_LIGHT_INIT_VALUE = 100;
    /**
     * 灯带的暂停
     */
    public static final int RGB_BELT_PAUSE = 0x00;
    /**
     * 灯带的 闪烁
     */
    public static final int RGB_BELT_FLASH = 0x01;
    /**
     * 灯带的 渐变
     */
    public static final int RGB_BELT_FADE = 0x02;
    /**
     * 灯带的 频闪
     */
    public static final int RGB_BELT_STROBE = 0x03;

    /**
     * 色温初始值
     */
    public static final int RF_LIGHT_INIT_COLD_VALUE = 50;

    /**
     * 红黄蓝 渐出渐入
     */
    public static final int RF_LIGHT_MODEID_CHARM = 0x06;
    /**
     * 暖光渐出渐入
     */
    public static final int RF_LIGHT_MODEID_WARM = 0x05;
    /**
     * 冷光渐出渐入
     */
    public static final int RF_LIGHT_MODEID_COLD = 0x04;
    /**
     * 月光
     */
    public static final int RF_LIGHT_MODEID_MOONLIGHT = 0x02;
    /**
     * Lower bound of the scene-id range 1..6 tested by isScenceModeId, and of the range tested by
     * isStaticRGBMode.
     */
    public static final int RF_LIGHT_MODEID_LIGHT = 0x01;
    /**
     * Start of the second scene-id range, 65..71 up to RF_LIGHT_MODEID_AUTO. RANDOM (72) lies
     * outside it.
     */
    public static final int RF_LIGHT_MODEID_COSPLA = 65;
    /**
     *思念
     */
    public static final int RF_LIGHT_MODEID_THINK = 66;
    /**
     * Falls inside the 65..71 scene range, so setPower rewrites it to the neutral mode.
     */
    public static final int RF_LIGHT_MODEID_PART = 67;
    /**
     * 多彩
     */
    public static final int RF_LIGHT_MODEID_PROFUSION = 68;
    /**
     * 时间
     */
    public static final int RF_LIGHT_MODEID_TIME = 69;
    /**
     * 霓虹（爬出爬入）
     */
    public static final int RF_LIGHT_MODEID_NEON = 70;
    /**
     * 自动
     */
    public static final int RF_LIGHT_MODEID_AUTO = 71;
    /**
     * 随机
     */
    public static final int RF_LIGHT_MODEID_RANDOM = 72;
    /**
     * Ids 85..90 are in neither scene range, so setPower keeps them. isRGBMode is true for them
     * and isStaticRGBMode is false.
     */
    public static final int RF_LIGHT_MODEID_QICAI_FLASH = 85;
    public static final int RF_LIGHT_MODEID_QICAI_STROBE = 86;
    public static final int RF_LIGHT_MODEID_RGB_FADE = 87;
    public static final int RF_LIGHT_MODEID_RGB_FLASH = 88;
    public static final int RF_LIGHT_MODEID_QICAI_FADE = 89;
    public static final int RF_LIGHT_MODEID_QICAI_AUTO = 90;

    /**
     * 低延迟
     */
    public static final int POWER_DELAY_VALUE_LOW = 8;
    /**
     * 中延迟
     */
    public static final int POWER_DELAY_VALUE_MID = 12;
    /**
     * 高延迟
     */
    public static final int POWER_DELAY_VALUE_HIGH = 20;
    /**
     * 不带延迟
     */
    public static final int POWER_DELAY_VALUE_OFF = 0;
    /**
     * 柔和月光
     */
    public static final int RF_LIGHT_COLOR_MOONLIGHT = 0x3949ab;
    /**
     * 明亮阅读
     */
    public static final int RF_LIGHT_COLOR_READ = 0xffcd40;
    /**
     * 甜蜜可爱
     */
    public static final int RF_LIGHT_COLOR_CUTE = 0xf06292;
    /**
     * 浪漫温暖
     */
    public static final int RF_LIGHT_COLOR_WARM = 0xf29311;
    /**
     * 清凉冷静
     */
    public static final int RF_LIGHT_COLOR_COLD = 0x1de9b6;
    /**
     * 宽广明亮
     */
    public static final int RF_LIGHT_COLOR_BRIGHT = 0xffffff;

    /**
     * Ends of the 0..100 color temperature scale. isWarmMode expects cold 0 and isWhiteMode
     * expects cold 100.
     */
    public static final int RF_LIGHT_COLD_WARM = 0;
    public static final int RF_LIGHT_COLD_WHITE = 100;
    /**
     * 中性
     */
    public static final int RF_LIGHT_COLD_NEUTER = 50;
    public static final int RF_LIGHT_COLD_MODE_LIGHT = 100;
    /**
     * 灯带速度最大值
     */
    public static final int BELT_MAX_SPEED = 0xFF;

    /**
     * Only setPower and setPowerNoDelay can set this to false. resetValues, setRgbCmdData,
     * setNightMode and setLayerNightMode all set it to true.
     */
    public boolean power;
    //红
    public int r;
    //绿
    public int g;
    //蓝
    public int b;
    //RGB灯亮度
    public int l;
    //色温
    public int cold;
    /**
     * Color temperature brightness for plain lamps, upper-layer brightness for two-layer lamps,
     * and speed for belts. getColdLight reads 0 as 100 and getBeltSpeed reads 0 as 1.
     */
    public int action;
    /**
     * 组合场景ID
     */
    public int modeId;

    public boolean is_support_rgb;

    /**
     * Holds one of the LED_UI_* control codes. setPowerDelayValue computes a delay only when this
     * equals LED_UI_POWER_SWITCH, which setPower sets.
     */
    public int ctrl_mode;

    /**
     * Holds one of the LIGHT_TYPE_* values. 0 makes isDataInvalid true, and getPageType maps it to
     * a page code.
     */
    public int lamp_type;

    /**
     * Scanned by isBigLight for the first advance key.
     */
    public RFLampRmtCtrlInfo[] r_info;

    public int remote_count;

    public boolean is_support_color_temp;

    public int lamp_ext_type;

    /**
     * Bit 0x01 means use DA, 0x02 is the DA state and 0x04 is power fault. setDAStatus overwrites
     * the whole byte, which clears 0x04.
     */
    public byte flag;

    /**
     * Gates the delay lookup only on the single-handle path of setLightState. The group path
     * checks advanceSns instead.
     */
    public boolean is_support_delay;

    /**
     * Reset to 0 at the start of each setLightState and each setPowerDelayValue. It is filled only
     * on a delay-capable path.
     */
    public byte powerDelay;

    /**
     * isAdvLight needs both advanceHandles and advanceGroup non-null. advanceSns goes to the
     * delay-support check.
     */
    public List<Integer> advanceHandles;
    public List<Long> advanceSns;
    public RFLampRmtCtrlInfo advanceGroup;
    /**
     * 组合灯的设备句柄
     */
    public int gwHandle;

    public int value;

    /**
     * resetValues gives the defaults: power on, white at brightness 100, cold 50 and action 100 in
     * the neutral mode. So a new object satisfies isZxMode.
     */
    public RFLightState(int lampType) {
        this.lamp_type = lampType;
         resetValues();
    }

    /**
     * Unlisted types fall through to page 3, for example 1 (WC_WITH_RGB), 3 (WC_AND_RGB) and 0.
     * Example: type 4 gives 12.
     */
    public static int getPageType(int lampType){
        int targetPage = 3;
        switch (lampType) {
            case LIGHT_TYPE_WC:
                targetPage = 2;
                break;
            case LIGHT_TYPE_WC_LAYER:
                targetPage = 12;
                break;
            case LIGHT_TYPE_SMART_SWITCH:
                targetPage = 16;
                break;
            case LIGHT_TYPE_C_ONLY:
                targetPage = 32;
                break;
            case LIGHT_TYPE_C_OR_RGB:
                targetPage = 33;
                break;
            case LIGHT_TYPE_RGB_ONLY:
                targetPage = 1;
                break;
            case LIGHT_TYPE_RGB_BELT:
                targetPage = 64;
                break;
            default:
                break;
        }
        return targetPage;
    }

    /**
     * @param dev_info
     * @return  RFLightState
     */
    public static RFLightState getRFLightStateBySlave(Slave dev_info) {
        // Returns the slave's private data only when it is an RFLightState, otherwise null.
        if( dev_info != null && dev_info.rfdev.dev_priv_data != null && dev_info.rfdev.dev_priv_data instanceof RFLightState )
            return (RFLightState) dev_info.rfdev.dev_priv_data;

        return null;
    }

    /**
     * 清空灯光状态
     */
    public void cleanLightStatus() {
        // cold, modeId and power are untouched. After this, getRGBLight and getColdLight both
        // report 100 because they read zero as the default.
        r = g = b = 0;
        l = 0;
        action = 0;
    }

    @Override
    public boolean equals(Object o) {

        // Compares lamp_type, power, r, g, b, l, action and modeId only. cold, ctrl_mode, flag,
        // delay and handles are ignored, so two belts that differ only in pause state compare
        // equal.
        if( o == null || !(o instanceof RFLightState) ) {
            return false;
        }
        if( this == o )
            return true;

        RFLightState other = (RFLightState) o;
        if ( lamp_type != other.lamp_type ) {
            return false;
        }

        if ( power != other.power ) {
            return false;
        }

        if ( r != other.r ) {
            return false;
        }

        if ( g != other.g ) {
            return false;
        }

        if ( b != other.b ) {
            return false;
        }

        if ( l != other.l ) {
            return false;
        }

        if ( action != other.action ) {
            return false;
        }
        if ( modeId != other.modeId ) {
            return false;
        }
        return true;
    }

    /**
     * Unboxes the list into a new array. A null list gives null and an empty list gives an empty
     * array.
     */
    public int[] getAdvHandles() {
        if (advanceHandles == null) {
            return null;
        }

        int[] handles = new int[advanceHandles.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = advanceHandles.get(i);
        }
        return handles;
    }

    public int getBeltSpeed() {
        // Speed 0 is reported as 1. Stored speeds are expected to stay within BELT_MAX_SPEED.
        return action == 0 ? 0x01 : action ;
    }

    /**
     * 获取色温状态
     * @return 0-100
     */
    public int getCold() {
        return cold;
    }

    /**
     * 获取色温亮度
     * @return 0-100
     */
    public int getColdLight() {
        return action == 0 ? RF_LIGHT_INIT_VALUE : action;
    }

    public boolean getDAStatus() {
        // setDAStatus(true) writes 0x03, which reads true here. setDAStatus(false) writes 0x01,
        // which reads false.
        return (flag & LED_FLAGS_DATA) == LED_FLAGS_DATA;
    }

    /**
     * 获取 双层 的色温
     * @return
     */
    public int getLayerCold() {
        // For two-layer lamps, b carries the lower layer's color temperature and not a blue
        // channel.
        return b;
    }

    public int getLayerColdLight() {
        // The lower layer's brightness is l, so any value outside 1..100 reads as 100.
        return getRGBLight();
    }

    public int getLayerMode(){
        // Any r outside 1..3 reads as the upper layer. Example: r is 255 after resetValues, which
        // gives 1.
        if( r <= WC_LAYER_DOUBLE && r>= WC_LAYER_UPPER)
            return r;
        return WC_LAYER_UPPER;
    }

    public int getLightValues(int mode) {
        // Any mode other than 255 is returned as is. For 255, l 0 gives 100, negative l gives 1
        // and other l is returned unclamped. Example: l 40 gives 40 and l -3 gives 1.
        int  value = mode;
        if(mode == 255){
            if( l == 0 ) {
                value = 100;
            } else if (l < 1) {
                value = 1;
            } else {
                value = l;
            }
        }
        return value;
    }

    public int getPageType() {
        return getPageType(lamp_type);
    }

    public int getRGB() {
        // Packs the channels into an opaque ARGB int.
        return Color.rgb(r, g, b);
    }

    public int getRGBLight() {
        // 0, negative values and values above 100 all read as 100.
        return l > 0 && l <= 100 ? l :100;
    }

    public boolean isAdvLight(){

        return advanceGroup != null && advanceHandles != null;
    }
    public boolean isBeltPaused() {
        // setBeltPaused stores 0 or 1 here. The default cold of 50 therefore reads as not paused.
        return cold == 0;
    }

    /**
     * 返回大灯的按键信息
     * @return
     */
    public RFLampRmtCtrlInfo isBigLight() {
        // Returns null when r_info is null, empty or holds no advance key.
        if (r_info != null && r_info.length > 0) {
            for (RFLampRmtCtrlInfo info : r_info) {
                if ( info.isAdvanceKey() ) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isDataInvalid() {
        return this.lamp_type == 0 ;
    }

    /**
     * 是否是灯带类型
     * @return boolean
     */
    public boolean isLightBelt() {
        return lamp_type == LIGHT_TYPE_RGB_BELT;
    }

    public boolean isNightMode() {
        // Matches what setNightMode and setLayerNightMode with type 1 or 3 write: modeId 8, cold
        // 50, action 1. Type 2 writes only b and l, so it matches only if cold and action already
        // held 50 and 1.
        return modeId == RF_LIGHT_NIGHT_MODEID && cold == 50 && action == 1;
    }

    public boolean isNotSupportRGBColor(int type) {
        // Tests the argument, not this object's lamp_type.
        return type == LIGHT_TYPE_WC || type == LIGHT_TYPE_WC_LAYER || type == LIGHT_TYPE_SMART_SWITCH || type
                ==  LIGHT_TYPE_C_ONLY;
    }

    /**
     * 是否是RGB
     * @return
     */
    public boolean isOrRgbTypeLight(){
        return lamp_type == LIGHT_TYPE_WC_WITH_RGB || lamp_type == LIGHT_TYPE_C_OR_RGB;
    }

    /**
     *  能直接开关
     * @return
     */
    public boolean isPowerSwitch() {
        return LED_UI_POWER_SWITCH == ctrl_mode;
    }

    /**
     * 是否为RGB模式
     * @return
     */
    public boolean isRGBMode() {
        // Every id except 0, night, neutral, white and warm counts, so scene ids such as READ (3)
        // and 85..90 are true here.
        return modeId != RF_LIGHT_NIGHT_MODEID && modeId != RF_LIGHT_ZHONGXING_MODEID
            && modeId != RF_LIGHT_BRIGHT_MODEID && modeId != RF_LIGHT_WARM_MODEID
            && modeId != 0x00;
    }

    /**
     * 是否是 常规RGB类型 或灯带
     * @return
     */
    public  boolean isRGBType(){
        return lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB ||
            lamp_type == LIGHT_TYPE_RGB_BELT || lamp_type == LIGHT_TYPE_C_OR_RGB ||lamp_type == LIGHT_TYPE_RGB_ONLY;
    }

    public boolean isScenceModeId() {
        // Two ranges, 1..6 and 65..71. 7..11, 72 and 85..90 are not scene ids.
        return (modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_MODEID_CHARM) ||
                (modeId >= RF_LIGHT_MODEID_COSPLA && modeId <= RF_LIGHT_MODEID_AUTO);
    }

    public boolean isStaticRGBMode(){
        // The 1..11 range minus the ids isRGBMode excludes (8..11) leaves exactly modeId 1..7.
        // RGB_MODEID (7) is already inside it.
        return isRGBMode() && (
            (modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_WARM_MODEID)
            || modeId == RF_LIGHT_RGB_MODEID);
    }

    /**
     * 是否支持DA 调节
     * @return
     */
    public boolean isSupportDaFlag(){
        return lamp_type == LIGHT_TYPE_WC_WITH_RGB || lamp_type == LIGHT_TYPE_WC || lamp_type == LIGHT_TYPE_WC_AND_RGB;
    }

    /**
     * 是否为开关类型
     * @return
     */
    public boolean isSwitchStyle(){
        return lamp_type == LIGHT_TYPE_SMART_SWITCH;
    }

    public boolean isWarmMode() {
        // Warm, white and neutral each need their modeId plus an exact cold/action pair: 0/100,
        // 100/100 and 50/100.
        return modeId == RF_LIGHT_WARM_MODEID && cold == 0 && action == 100;
    }

    public boolean isWhiteMode() {
        return modeId == RF_LIGHT_BRIGHT_MODEID && cold == 100 && action == 100;
    }

    public boolean isZxMode() {
        return modeId == RF_LIGHT_ZHONGXING_MODEID && cold == 50 && action == 100 ;
    }

    public void resetPowerDelayValue() {
        this.powerDelay = 0;
    }

    public void resetValues() {
        // Leaves lamp_type, ctrl_mode, flag, powerDelay and the advance fields unchanged.
        this.l = 100;

        this.r = 255;
        this.g = 255;
        this.b = 255;

        this.cold = 50;
        this.action= 100;
        this.power = true;
        this.modeId = RF_LIGHT_ZHONGXING_MODEID;
    }

    public void setAdvance(RFLightState info) {
        // info must be non-null. The lists are shared by reference with info.
        advanceGroup = info.advanceGroup;
        advanceSns = info.advanceSns;
        advanceHandles = info.advanceHandles;
        gwHandle = info.gwHandle;
    }

    public void setBeltPaused(boolean isPause) {
        this.cold = isPause ? 0 : 1;
    }

    public void setBeltSpeed(int speed) {
        // A speed of 0 is stored as 1. Other values are stored with no upper clamp.
        action = speed == 0 ? 0x01 : speed;
    }
    public void setDAStatus(boolean isFadeIn) {
        // Always sets the use-DA bit. Fade-in also sets the DA state bit.
        flag = (byte)(isFadeIn ? 0x03 : 0x01);
    }

    public void setLayerNightMode(int type) {
        // r records the layer type so getLayerMode reports it. Type 1 (upper) writes cold/action,
        // type 2 (lower) writes b/l, and any other type writes both. Example: type 3 gives r=3,
        // b=50, l=1, cold=50, action=1, so isNightMode is true.
        r = type;
        modeId = 0x08;
        power = true;
        if(type == 1){
            cold = 50;
            action = 1;
        }else if(type == 2){
            b = 50;
            l = 1;
        }else{
            b = 50;
            l = 1;
            cold = 50;
            action = 1;
        }
    }

    /**
     * 设置双层灯的状态
     * @param r
     * @param c
     * @param c_light
     * @param b
     * @param b_light
     */
    public void setLayerValues(int r, int c, int c_light, int b, int b_light) {
        // r is the layer mode, c/c_light are the upper layer's temperature and brightness, and
        // b/b_light are the lower layer's.
        this.r = r;
        cold = c;
        action = c_light;
        this.b = b;
        l = b_light;
    }

    /**
     * 设置光效
     *
     * @return
     */
    public int setLightState(int... handles) {
        // Local r holds the CLib return code and shadows the field. An attached advance group wins
        // over any handles. A null array gives -5. Calling with no arguments passes an empty
        // array, so the loop runs zero times and 0 is returned.
        int r = 0;
        resetPowerDelayValue();
        if(isAdvLight()){
            if( RFLightDelayPowerHelper.isSupportDelay(advanceSns))  {
                // The group path decides delay support from advanceSns. The delay is fetched only
                // when ctrl_mode is LED_UI_POWER_SWITCH.
                setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP, gwHandle, advanceGroup.remote_id);
            }
            // Only the low two bits of key_id are sent. Example: key_id 6 gives 2.
            r = CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id, (byte)(advanceGroup.key_id & 0x3), this);

        }else if(handles != null){
            if(handles.length == 1){
                if( is_support_delay )  {
                    setPowerDelayValue(RFLightDelayPowerHelper.TYPE.DEVICE, handles[0], 0);
                }
                r = CLib.ClRFLightState(handles[0], this);
            }else{
                // Each handle is routed by MyUtils.isSlaveHandle. Return codes are not kept, so
                // this path returns 0, and no delay lookup is done, so powerDelay stays 0.
                for(int handle: handles)
                    if(MyUtils.isSlaveHandle(handle)){
                        CLib.ClRFLightState(handle, this);
                    } else {
                        CLib.ClYinsuLampCtrl(handle, this);
                    }
            }
        }else{
            r = -5;
        }
        return r;
    }

    public void setNightMode(int mode, int rgbLight) {
        // The parameter named mode is used as the RGB color and rgbLight as l. cold 50, mode 8 and
        // action 1 make isNightMode true.
        setValues(mode, rgbLight, 50, RFLightState.RF_LIGHT_NIGHT_MODEID, 1);
        power = true;
    }

    /**
     * 设置开关状态用
     * @param hdl
     * @param rpower
     * @return
     */
    public int setPower(int hdl, boolean rpower) {
        power = rpower;
        // Scene ids and 0 are sent as neutral (9). Other ids such as 7, 8, 10, 11, 72 and 85..90
        // are kept. Example: READ (3) becomes 9.
        if( isScenceModeId() || modeId == 0x00 )  // 属于光效模式
            modeId = RF_LIGHT_ZHONGXING_MODEID;
        // Must precede setLightState so the delay lookup in setPowerDelayValue is allowed.
        ctrl_mode = LED_UI_POWER_SWITCH;
        return setLightState(hdl);
    }

    /**
     * 设置 延迟模式 灯光状态 和开关分开 降低报文
     * @param type
     * @param remoteHandle
     * @param keyId
     */
    public void setPowerDelayValue(RFLightDelayPowerHelper.TYPE type, int remoteHandle, int keyId) {
        // Resetting first means the non-switch return leaves powerDelay at 0.
        resetPowerDelayValue();
        if( !isPowerSwitch()) {
            return;
        }
        powerDelay = RFLightDelayPowerHelper.getInstance().getDelayValue(type, remoteHandle, keyId);
    }

    /**
     * 不考虑 延迟开销
     */
    public int setPowerNoDelay(int hdl, boolean rpower) {
        power = rpower;
        // Same mode rewrite as setPower, but it calls ClRFLightState directly. This skips group
        // routing and the delay lookup, and powerDelay keeps whatever value it had.
        if( isScenceModeId() || modeId == 0x00 )  // 属于光效模式
            modeId = RF_LIGHT_ZHONGXING_MODEID;
        ctrl_mode = LED_UI_POWER_SWITCH;
        // 直接开灯不发送延迟模式
        return CLib.ClRFLightState(hdl, this);
    }

    public void setRGB(int color){
        // Takes bits 16–23, 8–15 and 0–7 of color. Alpha is ignored.
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
    }

    /**
     * 设置彩光效
     * @param rgbColor
     */
    public int setRgbCmd(int hdl, int rgbColor){
        setRgbCmdData(rgbColor);
        return CLib.ClRFLightState(hdl, this);
    }

    public void setRgbCmdData(int rgbColor) {
        power = true;
        setRGB(rgbColor);
        // Only a zero brightness is raised to 100. Negative values are kept.
        if(l == 0)
            l = 100;
        modeId =  RF_LIGHT_RGB_MODEID;
        ctrl_mode = LED_UI_RGB;
    }

    public void setValues(int color, int light, int cold, int action) {
        // Fixes the mode to RF_LIGHT_RGB_MODEID (7).
        setValues(color,light,cold,RF_LIGHT_RGB_MODEID,action);
    }


    public void setValues(int color, int light, int cold, int mode, int action) {
        // Writes the fields with no range checks. light and action are stored as given.
        setRGB(color);
        l = light;
        this.cold = cold;
        modeId = mode;
        this.action= action;
    }

    @Override
    public String toString() {

        // rgb_l is l, c is cold and c_l is action. ctrl_mode, flag and powerDelay are not printed.
        final StringBuffer sb = new StringBuffer();
        sb.append("power=").append(power);
        sb.append(",r=").append(r);
        sb.append(",g=").append(g);
        sb.append(",b=").append(b);
        sb.append(",rgb_l=").append(l);
        sb.append(",c=").append(cold);
        sb.append(",c_l=").append(action);
        sb.append(",m_id=").append(modeId);
        sb.append(",lamp_type=").append(lamp_type);
        return sb.toString();
    }
}
