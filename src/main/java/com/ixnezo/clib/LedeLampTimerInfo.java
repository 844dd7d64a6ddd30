/*
 * Timer entry for a smart lamp that stores the color state to apply when it fires. Timers built
 * from an LedeL5TimerInfo are flagged isCommTimer, and del and modify then use the RF timer calls;
 * others use the LEDE timer calls. isSupportWc, copied in by the lamp, decides brightness
 * clamping, warm-mode rewriting and the display color.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.graphics.Color;

import com.galmevo.airplug.R;

/**
 * 智能灯定时器信息
 *
 */
public class LedeLampTimerInfo extends AirplugTimer{

    public int action;
    public int modeId;
    //RGB
    public int r;
    public int g;
    public int b;
    //普通灯模式和暖光模式
    public int  l;
    public int  cold;
    public int  cold_l;
    public	boolean isSupportWc;
    public boolean isCommTimer;

    public LedeLampTimerInfo(){
    }

    /**
     * L5 timers always count as white-light capable and as comm timers.
     */
    public LedeLampTimerInfo(LedeL5TimerInfo l5Timer){
        super();
        this.id		= l5Timer.id;
        this.hour	= l5Timer.hour;
        this.week	= l5Timer.week;
        this.minute = l5Timer.min;
        this.onoff	= l5Timer.power;
        this.enable	= l5Timer.enable;
        this.r	= l5Timer.R;
        this.g	= l5Timer.G;
        this.b	= l5Timer.B;
        this.l= l5Timer.L;
        this.cold		= l5Timer.cold;
        this.modeId = l5Timer.mode_id;
        this.action = l5Timer.action;
        this.cold_l		= l5Timer.cold_l;
        this.isSupportWc = true;
        this.isCommTimer = true;
    }

    @Override
    public DevTimer clone() {
        return new LedeLampTimerInfo(this);
    }
    public LedeLampTimerInfo(LedeLampTimerInfo clone){
        super(clone);
        this.r = clone.r;
        this.g = clone.g;
        this.b = clone.b;
        this.l = clone.l;
        this.cold = clone.cold;
        this.cold_l = clone.cold_l;
        this.modeId = clone.modeId;
        this.action = clone.action;
        this.isCommTimer = clone.isCommTimer;
        this.isSupportWc = clone.isSupportWc;
    }

    /**
     * On white-capable lamps, a non-RGB action is sent as warm; this is called only on the LEDE
     * path.
     */
    private void compat(){
        if (isSupportWc && isWcMode()) {
            action = LedeLampInfo.LAMP_ACTION_WARM;
        }
    }

    @Override
    public String getOnDesc(Context ctx) {
        return " "+ctx.getString(R.string.lede_timer_set_power_on);
    }

    @Override
    public String getOffDesc(Context ctx) {
        return " "+ctx.getString(R.string.lede_timer_set_power_off);
    }

    @Override
    public int del(int handle) {
        int ret;
        // The RF call takes the id narrowed to a byte.
        if(isCommTimer)
            ret=CLib.ClRfTimerDel(handle, (byte) id, 1);
        else
            ret = CLib.ClLEDECtrDeleteTimer(handle, id);
        return ret;
    }

    @Override
    public int modify(int handle) {
        int ret;
        // An off timer keeps the lamp's current modeId when the lamp state is found.
        if(!onoff){//关闭定时时沿用灯当前的模式
            LedeLampInfo info = LedeLampInfo.findLampInfoByHandle(handle);
            if(info != null){
                this.modeId = info.modeId;
            }
        }else{
            // Zero brightness becomes 1 in whichever field the mode uses: l for RGB mode or for
            // lamps without white light, and cold_l for white mode.
            if(isSupportWc){
                if(isRgbMode()){//RGB模式下亮度最小值为1
                    l = l==0 ? 1:l;
                }else{
                    //白光模式下亮度最小值为1
                    cold_l = cold_l==0?1: cold_l;
                }
            }else{
                l = l==0?1:l;
            }
        }

        // Comm timers are converted to LedeL5TimerInfo and skip compat.
        if(isCommTimer)
            ret = CLib.ClRfTimerSet(handle, new LedeL5TimerInfo(this), 1);
        else{
            compat();
            ret = CLib.ClLEDECtrTimer(handle, this);
        }
        return ret;
    }

    //是否是RGB模式
    public boolean isRgbMode(){
        return (action == LedeLampInfo.LAMP_ACTION_RGB);
    }
    //是否是白光模式
    public boolean isWcMode(){
        // Any action other than RGB counts as white, including values outside the defined
        // constants.
        return !isRgbMode();
    }

    //是否是白色模式，饱和度小于0.1时，就可认为是白色
    public boolean isWhiteColor(){
        float [] hsv = new float[3];
        int rgb = Color.rgb(r, g, b);
        Color.colorToHSV(rgb, hsv);
        return hsv[1] <0.1f;
    }
    //定时的色彩，RGB模式返回色彩，白光模式返回白色系色彩
    public int timerColor(){
        if(this.isWcMode()){
            if(isSupportWc){
                //若支持普通模式和暖光模式,则将数值从0～100映射到0～255
                int value = (int)(cold/100.0f*255);
                return Color.rgb(255, 255, value);
            }
            return Color.WHITE;
        }else{
            return Color.rgb(r, g, b);
        }
    }

}
