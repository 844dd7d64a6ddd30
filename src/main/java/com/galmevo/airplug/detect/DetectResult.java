/*
 * Plain data for one row of the network detect list, built through two factories that each set the
 * style and only the fields that style uses.
 */
package com.galmevo.airplug.detect;

/**
 * 网络检测列表的一项：左侧说明，右侧结果文字，或正在检测的状态
 */
public class DetectResult {
    /** 只显示文字 */
    public static final int STYLE_TEXT = 0;
    /** 显示检测状态(检测中转圈) */
    public static final int STYLE_STATE = 1;

    /**
     * Defaults to text style, so a row created with new shows no spinner.
     */
    public int itemStyle = STYLE_TEXT;
    public String mainDesc;
    /**
     * Right-hand text; the adapter shows it only on STYLE_TEXT rows.
     */
    public String progressDesc;
    /** 是否正在检测 */
    public boolean checkState;

    public static DetectResult buildOnlyTextItem(String mainDesc, String progressDesc) {
        DetectResult result = new DetectResult();
        result.itemStyle = STYLE_TEXT;
        result.mainDesc = mainDesc;
        result.progressDesc = progressDesc;
        return result;
    }

    /**
     * Leaves progressDesc null; the adapter shows a spinner only while checking is true.
     */
    public static DetectResult buildOnlyStateItem(String mainDesc, boolean checking) {
        DetectResult result = new DetectResult();
        result.itemStyle = STYLE_STATE;
        result.mainDesc = mainDesc;
        result.checkState = checking;
        return result;
    }
}
