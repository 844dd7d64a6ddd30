/*
 * Extends the power-switch contract with current, power in watts and voltage readings, plus shared
 * constants for converting and thresholding displayed power.
 */
package com.galmevo.decouple.wnf1;

import com.galmevo.decouple.wn86.Wn86BoxDev;

/**
 * WNF1P0001插座/WNF1P0024排插接口
 *
 */
public interface WnF1PdxDev extends Wn86BoxDev {
    String sBranchId = "branch.WnF1PdxDev";

    // 公用
    float RATE_TRANSFER_UNIT = 1000.0f;
    int THRESHOLD_MAX_POWER = 14;       // 超过此功率, 显示kw单位
    int THRESHOLD_MIN_POWER = 1;        // 小于此功率, 显示为0

    float getCurrent();
    int getPower();     // W
    int getVoltage();
}
