/*
 * Shows a battery image whose drawable is picked by image level and tinted by band. The status
 * methods use fixed levels (5 low, 100 full, 120 charging, 140 charged) and set the charge flag.
 * setImageLevel accepts levels 0 to 150 and applies an SRC_IN tint: low below mBatteryLowValue,
 * few up to mBatteryFewValue, and normal otherwise.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 斜杠电池图标
 */
public class SlashBatteryView extends AppCompatImageView {
    /**
     * Status codes sit above the 0–100 percent range, so setMacbeeV2Power can take either kind of
     * value in one int.
     */
    public static final int BATTERY_MAX = 100;
    public static final int BATTERY_MIN = 0;
    public static final int BATTERY_UNKNOW = BATTERY_MAX + 1;
    public static final int BATTERY_FULL = BATTERY_MAX + 2;
    public static final int BATTERY_LOW = BATTERY_FULL + 1;
    public static final int BATTERY_CHARGING = BATTERY_LOW + 1;
    public static final int BATTERY_CHARGED = BATTERY_CHARGING + 1;

    /** 默认低电阈值 :%15 */
    public static final int BATTERY_LOW_THS = 15;
    /** 默认少电量阈值 :%20 */
    public static final int DEF_BATTERY_FEW = 20;
    // 图片等级的最大值
    private static final int LEVEL_BATTERY_MAX = 150;
    /**
     * With the default thresholds these levels fall in the normal color band.
     */
    private static final int LEVEL_DEF_CHARGING = 120;
    private static final int LEVEL_DEF_CHARGED = 140;
    /** 默认的低电量设置 */
    private static final int DEF_BATTERY_LOW = 15;
    /** 最低电量 */
    private static final int LEVEL_DEF_LOW = 5;

    /** 正常颜色 */
    private int colorNormalBattery = 0xFF00FF00;
    /** 低电量颜色 */
    private int colorLowBattery = 0xFFFF0000;
    /** 少电量颜色 */
    private int colorFewBattery = 0xFFFFFF00;
    private int mBatteryFewValue = DEF_BATTERY_FEW;
    private int mBatteryLowValue = BATTERY_LOW_THS;
    private boolean mIsCharge = false;




    public SlashBatteryView(Context context) {
        super(context);

        //获取属性颜色
        initBatteryColor();
    }

    public SlashBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlashBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取属性颜色
        initBatteryColor();
    }

    /**
     * Runs after the field initialisers, so the theme colors replace the hardcoded defaults.
     */
    private void initBatteryColor(){
        colorLowBattery = ThemeManager.getColor(R.color.bsvw_battery_low);
        colorNormalBattery = ThemeManager.getColor(R.color.bsvw_battery_normal);
        colorFewBattery = ThemeManager.getColor(R.color.bsvw_battery_few);

        setImageResource(R.drawable.bsvw_level_battery_status);
    }

    private void setChargeState(boolean isCharge) {
        this.mIsCharge = isCharge;
    }

    private void setPower(int percent) {
        // Changes only the level; the charge flag keeps whatever the last status call set.
        setImageLevel(percent);
    }

    public boolean isBatteryCharge() {
        return mIsCharge;
    }

    /**
     * 设置电池充满状态 注意：此状态无需设置电量百分比
     */
    public void setBatteryCharged() {
        setChargeState(true);
        setImageLevel(LEVEL_DEF_CHARGED);
    }

    /**
     * 设置电池充电状态 注意：充电时无需设置电池百分比，直接设置为此方法充电
     */
    public void setBatteryCharging() {
        setChargeState(true);
        setImageLevel(LEVEL_DEF_CHARGING);
    }

    public void setBatteryFewValue(int value) {
        // A value at or below the low threshold is ignored, which keeps the few band above the low
        // band.
        if (value > mBatteryLowValue) {
            this.mBatteryFewValue = value;
        }
    }

    public void setBatteryFull() {
        setChargeState(false);
        setImageLevel(BATTERY_MAX);
    }

    /**
     * 设置电池低电量状态 注意：此状态无需设置电量百分比，直接设置为低电量即可
     */
    public void setBatteryLow() {
        setChargeState(false);
        setImageLevel(LEVEL_DEF_LOW);
    }

    /**
     * 设置报警电量值
     */
    public void setBatteryLowValue(int value) {
        this.mBatteryLowValue = value;
    }

    @Override
    public void setImageLevel(int level) {
        // Levels outside 0–150 leave the image and tint unchanged. With the defaults, 10 is low,
        // 15 to 20 are few, and 21 and up are normal.
        if (level < 0 || level > LEVEL_BATTERY_MAX) {
            return;
        }
        super.setImageLevel(level);
        int levelColor = 0;
        if (level < mBatteryLowValue) {
            levelColor = colorLowBattery;
        } else if (level <= mBatteryFewValue) {
            levelColor = colorFewBattery;
        } else {
            levelColor = colorNormalBattery;
        }
        setColorFilter(levelColor, PorterDuff.Mode.SRC_IN);
    }

    public boolean setMacbeeV2Power(int percent) {
        switch (percent) {
            case BATTERY_FULL:
                this.setBatteryFull();
                break;
            case BATTERY_LOW:
                this.setBatteryLow();
                break;
            case BATTERY_CHARGING:
                this.setBatteryCharging();
                break;
            case BATTERY_CHARGED:
                this.setBatteryCharged();
                break;
            default:
                // Code 101 and any value outside 0–100 return false and change nothing.
                if(percent < BATTERY_MIN || percent > BATTERY_MAX) {
                    return false;
                }
                this.setPower(percent);
        }
        return true;
    }

    public void setNormalColor(int normalColor) {
        // Takes effect at the next level change, because the current tint is not reapplied.
        this.colorNormalBattery = normalColor;
    }
}
