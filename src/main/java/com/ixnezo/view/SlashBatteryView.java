/*
 * An ImageView that shows one battery drawable and uses the image level to choose the picture and
 * a tint. Levels 0 to 100 are read as a charge percentage, and the fixed states low, charging and
 * charged use levels 5, 120 and 140. The overridden setImageLevel drops any level outside 0 to
 * 150. Every accepted level then gets one of three colors, chosen against the low and few
 * thresholds. setMacbeeV2Power maps status codes 102 to 105 onto those fixed states and treats any
 * other code in 0 to 100 as a percentage.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class SlashBatteryView extends ImageView {
    public static final int BATTERY_MIN     = 0;
    public static final int BATTERY_MAX     = 100;

    /**
     * Codes 101 to 105 sit just above BATTERY_MAX so that setMacbeeV2Power can tell them apart
     * from a percentage. No switch case handles 101, so setMacbeeV2Power rejects it as out of
     * range.
     */
    public static final int BATTERY_UNKNOW  = 101;
    public static final int BATTERY_FULL    = 102;
    public static final int BATTERY_LOW     = 103;
    public static final int BATTERY_CHARGING= 104;
    public static final int BATTERY_CHARGED = 105;

    /**
     * Image levels for fixed states, kept apart from status codes. Charging (120) and charged
     * (140) lie above 100 but within LEVEL_BATTERY_MAX, so they pass the range check and are
     * tinted with the normal color.
     */
    private static final int LEVEL_DEF_LOW      = 5;
    private static final int LEVEL_DEF_CHARGED  = 140;
    private static final int LEVEL_DEF_CHARGING = 120;
    private static final int LEVEL_BATTERY_MAX  = 150;

    public static final int DEF_BATTERY_FEW         = 20;
    private static final int DEF_BATTERY_LOW        = 15;
    private int colorNormalBattery = Color.GREEN;
    private int colorLowBattery    = Color.RED;
    private int colorFewBattery    = Color.YELLOW;
    private boolean mIsCharge = false;
    private int mBatteryFewValue = DEF_BATTERY_FEW;
    private int mBatteryLowValue = DEF_BATTERY_LOW;

    public SlashBatteryView(Context context) {
        super(context);
        initBatteryColor(context);
    }

    public SlashBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlashBatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBatteryColor(context);
    }

    /**
     * The resource colors replace the field defaults in both constructors, so the defaults are
     * only seen before this runs.
     */
    private void initBatteryColor(Context context){
        colorLowBattery = context.getResources().getColor(R.color.battery_color_low);
        colorNormalBattery = context.getResources().getColor(R.color.battery_color_nromal);
        colorFewBattery = context.getResources().getColor(R.color.battery_color_few);
        setImageResource(R.drawable.level_comm_battery_status);
    }

    private void setChargeState(boolean chargeState) {
        mIsCharge = chargeState;
    }
    public boolean isBatteryCharge() {
        return mIsCharge;
    }
    public void setBatteryCharged() {
        setChargeState(true);
        setImageLevel(LEVEL_DEF_CHARGED);
    }

    public void setBatteryCharging() {
        setChargeState(true);
        setImageLevel(LEVEL_DEF_CHARGING);
    }

    /**
     * A value is stored only if it is above the low threshold, which keeps the few band from being
     * empty. With low at 15, a value of 10 is ignored and few stays at 20.
     */
    public void setBatteryFewValue(int fewValue) {
        if (fewValue > mBatteryLowValue) {
            mBatteryFewValue = fewValue;
        }
    }

    public void setBatteryFull() {
        setChargeState(false);
        setImageLevel(BATTERY_MAX);
    }

    public void setBatteryLow() {
        setChargeState(false);
        setImageLevel(LEVEL_DEF_LOW);
    }

    public void setBatteryLowValue(int lowValue) {
        mBatteryLowValue = lowValue;
    }

    @Override
    public void setImageLevel(int level) {
        // Out-of-range levels change neither the image nor the tint.
        if (level < BATTERY_MIN || level > LEVEL_BATTERY_MAX) {
            return;
        }
        super.setImageLevel(level);
        // The low check is strict and the few check is inclusive. With the defaults, level 5 gets
        // the low color, 15 and 20 get the few color, and 21 or 120 get the normal color.
        if (level < mBatteryLowValue) {
            setColorFilter(colorLowBattery, PorterDuff.Mode.SRC_IN);
        }
        else if (level <= mBatteryFewValue) {
            setColorFilter(colorFewBattery, PorterDuff.Mode.SRC_IN);
        } else {
            setColorFilter(colorNormalBattery, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * Returns false, leaving the view unchanged, only for a non-status code outside 0 to 100, such
     * as 101 or 150.
     */
    public boolean setMacbeeV2Power(int state) {
        switch (state) {
            case BATTERY_FULL: {
                setBatteryFull();
                break;
            }
            case BATTERY_LOW:
                setBatteryLow();
                break;
            case BATTERY_CHARGING: {
                setBatteryCharging();
                break;
            }
            case BATTERY_CHARGED: {
                setBatteryCharged();
                break;
            }
            default: {
                if (state < BATTERY_MIN || state > BATTERY_MAX) {
                    return false;
                }
                setPower(state);
                break;
            }
        }
        return true;
    }

    public void setNormalColor(int normalBattery) {
        this.colorNormalBattery = normalBattery;
    }

    /**
     * The level is not checked against 0 to 100 here, so values 101 to 150 still pass
     * setImageLevel's wider range.
     */
    public void setPower(int power) {
        setChargeState(false);
        setImageLevel(power);
    }
}
