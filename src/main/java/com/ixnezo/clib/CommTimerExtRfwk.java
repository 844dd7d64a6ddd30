package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Timer subclass that stores an air conditioner mode and temperature in its own fields instead of
 * extInfo. It exposes them through the CommTimer mode and temperature hooks, with a fixed range of
 * 16 to 30. The type constructor defaults to mode 0 and temperature 26. clone goes through the
 * copy constructor, so the result stays this subclass and the base fields and any CommTimerExtZykt
 * extInfo are copied too.
 */
public class CommTimerExtRfwk extends CommTimer {
    public byte mode;
    public byte tmp;

    /**
     * Skips the type constructor, so every field, including mode and tmp, stays 0.
     */
    public CommTimerExtRfwk() {
    }

    public CommTimerExtRfwk(int type) {
        super(type);
        mode = 0;
        tmp = 26;
    }

    public CommTimerExtRfwk(CommTimerExtRfwk zykt) {
        super(zykt);
        mode = zykt.mode;
        tmp = zykt.tmp;
    }


    /**
     * Modes 0 to 4 map to the auto, cold, hum, wind and hot button strings; any other value keeps
     * the auto string.
     */
    public static int getStringIdByMode(byte mode) {
        int strId = R.string.eq_air_btn_auto;
        switch (mode) {
            case 0:
                strId = R.string.eq_air_btn_auto;
                break;
            case 1:
                strId = R.string.eq_air_btn_cold;
                break;
            case 2:
                strId = R.string.eq_air_btn_hum;
                break;
            case 3:
                strId = R.string.eq_air_btn_wind;
                break;
            case 4:
                strId = R.string.eq_air_btn_hot;
                break;
        }
        return strId;
    }

    @Override
    public CommTimer clone() {
        return new CommTimerExtRfwk(this);
    }

    @Override
    public int getCurTempVal() {
        return tmp;
    }

    @Override
    public void setCurTempVal(int val) {
        // The narrowing cast keeps only the low 8 bits of val.
        tmp = (byte) val;
    }

    @Override
    public byte getTimerMode() {
        return mode;
    }

    @Override
    public void setTimerMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public int getMinTempVal() {
        return 16;
    }

    @Override
    public int getMaxTempVal() {
        return 30;
    }

    @Override
    public String getListTimerOnDesc(Context ctx) {
        if (type == TYPE_ON || type == TYPE_PERIOD_ONOFF) {
            return " " + ctx.getString(R.string.plug_power_on);
        } else {
            // Every type other than on and period, TYPE_OFF included, gets the mode and
            // temperature appended.
            return " " + ctx.getString(R.string.plug_power_on) + " " + getModeName(ctx) + " " + getTempStr(ctx);
        }
    }

    public String getModeName(Context ctx) {
        return ctx.getString(getStringIdByMode(mode));
    }

    public String getTempStr(Context ctx) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(MyUtils.getDisplayTemp(ctx, tmp))).append(MyUtils.getTempUintString(ctx));
        return sb.toString();
    }




}
