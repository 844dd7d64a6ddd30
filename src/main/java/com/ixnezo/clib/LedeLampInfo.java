/*
 * Models a smart lamp's state as cached from the device: power, color mode, RGB values,
 * white-light brightness and temperature, timers and support bits. Control methods push this
 * object to one or more device handles through CLib. As a TimerApi, it builds LedeLampTimerInfo
 * timers from the current color, hands out its timer array with the current white-light support
 * copied in, and opens the timer edit screen. The static lookup finds the lamp state attached to a
 * device handle.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.TimerEditActivity;

import java.util.Calendar;

/**
 * 智能灯信息
 *
 */
public class LedeLampInfo implements TimerApi {
    public int	handle;
    /**
     * 电源状态
     */
    public boolean	onoff;
    public byte	support;
    public boolean	support_delay_onoff;
    /**
     * 延时开启状态
     */
    public byte	delay_onoff;
    /**
     * support字段是否有效
     */
    public	boolean	support_valid;
    /**
     * 颜色模式，0-RGB模式，1-普通模式，2-暖光模式
     */
    public int action;
    //RGB
    public int r;
    public int g;
    public int b;
    //普通灯模式和暖光模式
    public	int	l;
    public int  cold;
    public LedeLampTimerInfo []	lampTimers;
    /** 上电状态: what the lamp does when power comes back */
    public LedeLedOnStat on_stat;
    //白光模式下的亮度
    public int cold_l;
    /**
     * 智能灯 rgb模式
     */
    public static final int LAMP_ACTION_RGB = 0;
    /**
     * 普通模式
     */
    public static final int LAMP_ACTION_WHITE = 1;
    /**
     * 暖光模式
     */
    public static final int LAMP_ACTION_WARM = 2;

    /** 阅读模式 */
    public static final int SF_READ_MODE_RGB		= (0xFF90FF9F);
    public static final int SF_READ_MODE_LIGHT		= (100);

    /**
     * 灯光模式
     */
    public static final int	LAMP_MODE_ROMANTIC	= 2; // 浪漫
    public static final int LAMP_MODE_SLEEP		= 4; // 休眠
    public static final int LAMP_MODE_WAKE_UP	= 3;	// 起床
    public static final int LAMP_MODE_PART		= 5;	// 聚会
    public static final int LAMP_MODE_READ		= 6;	// 阅读
    public static final int LAMP_MODE_COOL      = 1;  // 凉爽
    public static final int LAMP_MODE_EXERCISE  = 7;  // 运动
    public static final int LAMP_MODE_THINK     = 8;  // 冥思
    public static final int LAMP_MODE_DINNER    = 9;  // 宴会
    // 以下为延时开启预设命令的常量值定义
    public static final int POWER_DELAY_VALUE_HIGH = 20;	//高
    public static final int POWER_DELAY_VALUE_MID = 12;		//中
    public static final int POWER_DELAY_VALUE_LOW = 8;		//低
    public static final int POWER_DELAY_VALUE_OFF = 0;		//关闭


    /**
     * 当前白光亮度
     * @return 支持白光时返回cold_l，否则返回l
     */
    public int getColdLight(){
        return isSupportWc() ? cold_l : l;
    }

    /*
     灯光模式对应的索引 */
    public int modeId;

    /**
     * Packs r, g and b into an opaque ARGB int; each component is expected in 0..255.
     */
    public int rgb(){
        return Color.rgb(this.r, this.g, this.b);
    }
    /**
     * Shorthand for the five-argument form that resets modeId to 0.
     */
    public void setValues(int remote, int c_brightness, int c_cold, int c_action){
        setValues(remote, c_brightness, c_cold, 0, c_action);
    }
    /**
     * remote is a packed color; only its red, green and blue channels are kept, and the alpha is
     * dropped.
     */
    public void setValues( int remote, int c_brightness, int c_cold,int c_modeId, int c_action){
        this.r = Color.red(remote);
        this.g = Color.green(remote);
        this.b = Color.blue(remote);
        this.l = c_brightness;
        this.cold = c_cold;
        this.modeId = c_modeId;
        this.action = c_action;
    }

    public	static	boolean	isRgbMode( int action )
    {
        return	( action == LAMP_ACTION_RGB );
    }
    public	static	boolean	isWcMode( int action )
    {
        return	( action == LAMP_ACTION_WHITE || action == LAMP_ACTION_WARM );
    }
    public boolean isRgbMode(){
        return isRgbMode( action );
    }
    public boolean isWcMode(){
        return isWcMode( action );
    }

    /**
     * White-light support needs support_valid plus both MyUtils.binaryCompl checks on support, at
     * positions 0 and 1.
     */
    public boolean isSupportWc(){
        if (support_valid && MyUtils.binaryCompl(support, 0) && MyUtils.binaryCompl(support, 1)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 控制灯的状态
     */
    public int LEDECtrState(int...handle){
        int ret = 0;
        //支持白光时，非RGB模式统一改为暖光模式
        if(this.isSupportWc() && LedeLampInfo.LAMP_ACTION_RGB != this.action ){
            LedeLampInfo.this.action = LedeLampInfo.LAMP_ACTION_WARM;
        }
        // Only a single handle's native status is returned. Several handles return 0 whatever
        // happens, null returns -5, and no handles at all sends nothing and returns 0.
        if(handle != null){
            if(handle.length == 1){
                ret = CLib.ClLEDECtrState(handle[0], LedeLampInfo.this);
            }else{
                for(int h : handle){
                    CLib.ClLEDECtrState(h, LedeLampInfo.this);
                }
            }
        }else{
            ret = -5;
        }
        return ret;
    }

    @Override
    public int[] getSupportTimerSytle() {
        // Only timer style 0 is offered.
        return new int[] {0};
    }

    @Override
    public boolean isLedTimer() {
        return true;
    }

    @Override
    public boolean isPeriodTimer() {
        return false;
    }

    @Override
    public PeriodTimer generatePeriodTimer() {
        return null;
    }

    @Override
    public PeriodTimer[] getPeriodTimers() {
        return null;
    }

    @Override
    public DevTimer generateTimer() {
        // A new timer starts from the lamp's current color and brightness, enabled and switching
        // on, at the current hour and minute, with modeId reset to 0.
        LedeLampTimerInfo timerInfo=new LedeLampTimerInfo();
        timerInfo.r = this.r;
        timerInfo.g = this.g;
        timerInfo.b = this.b;
        timerInfo.cold = this.cold;
        timerInfo.cold_l = this.cold_l;
        timerInfo.l = this.l;
        timerInfo.action = this.action;
        timerInfo.modeId = 0;
        timerInfo.enable = true;
        timerInfo.hour = Calendar.getInstance().get(Calendar. HOUR_OF_DAY);
        timerInfo.minute = Calendar.getInstance().get(Calendar. MINUTE);
        timerInfo.onoff = true;
        timerInfo.isSupportWc = this.isSupportWc();
        return timerInfo;
    }

    @Override
    public DevTimer[] getTimers() {
        if(lampTimers!=null){
            // Copies the current white-light support into each stored timer so their color and
            // modify logic follow it. The same array is returned and may be null.
            boolean isSupportWc = this.isSupportWc();
            for (LedeLampTimerInfo ledeLampTimerInfo : lampTimers) {
                ledeLampTimerInfo.isSupportWc= isSupportWc;
            }
        }
        return lampTimers;
    }

    @Override
    public void gotoTimerEditPage(Activity act, int handle, int timerId, int timerStyle) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("handle", handle);
        b.putInt("id", timerId);
        b.putInt("style", timerStyle);
        intent.putExtras(b);
        intent.setClass(act, TimerEditActivity.class);
        // The edit screen receives handle, id and style as extras; 0xff is the request code for
        // the result.
        act.startActivityForResult(intent, 0xff);
    }

    @Override
    public String getTimerNextAction(Context ctx,DevInfo dev) {
        return "";
    }

    @Override
    public int refreshTimer(int handle) {
        return CLib.ClCommUdpRefreshTimer(handle);
    }

    public int ctrlStatePower(int... handles) {
        // Power and mode changes both send the whole state; only ctrlStateWc sends just cold and
        // cold_l.
        return LEDECtrState(handles);
    }
    public int ctrlStateMode(int... handles) {
        return LEDECtrState(handles);
    }
    public int ctrlStateWc(int... handles){
        int ret = 0;
        // Unlike LEDECtrState, an empty handle list also returns -5. The first handle's status is
        // returned and the others are ignored.
        if(handles != null && handles.length != 0){
            ret=CLib.ClLightCtrlWc(handles[0], cold, cold_l);
            for(int index=1;index<handles.length;index++)
                CLib.ClLightCtrlWc(handles[index], cold, cold_l);
        }else{
            ret = -5;
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if(o==null || !(o instanceof LedeLampInfo))
            return false;
        LedeLampInfo lampInfo = (LedeLampInfo) o;
        // Equality covers power, RGB, l, action, modeId, cold and cold_l only. Handle, support
        // bits, timers and on_stat are ignored.
        if(this == lampInfo || (onoff == lampInfo.onoff && r == lampInfo.r
                && g == lampInfo.g && b == lampInfo.b
                && l == lampInfo.l && action == lampInfo.action
                && modeId == lampInfo.modeId && cold == lampInfo.cold
                && cold_l == lampInfo.cold_l)) {
            return true;
        }
        return false;
    }

    public static LedeLampInfo findLampInfoByHandle(int handle){
        Config config = Config.getInstance(CLibApplication.getAppContext());
        // The stored phone-user flag is passed on to the device lookup. Null comes back when no
        // device is found or when its device_info is not a LedeLampInfo.
        boolean isCurPhoneUser = config.getAirPlugIsPhoneUser();
        DevInfo testdevinfo = MyUtils.getDevByHandle(handle, isCurPhoneUser);
        if(testdevinfo != null && testdevinfo.com_udp_info != null){
            if(testdevinfo.com_udp_info.device_info !=null &&
                    testdevinfo.com_udp_info.device_info instanceof LedeLampInfo){
                return (LedeLampInfo)testdevinfo.com_udp_info.device_info;
            }
        }
        return null;
    }

}
