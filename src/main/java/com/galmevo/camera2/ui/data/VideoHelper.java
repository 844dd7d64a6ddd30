package com.galmevo.camera2.ui.data;

import android.annotation.SuppressLint;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;

public class VideoHelper {
    // 码率的k的单位
    private static final int BITRATE_UNIT_K = 1000;
    // 码率的M的单位
    private static final int BITRATE_UNIT_M = 1000000;
    // 十进制单位
    private static final int BITRATE_DECIAML_1 = 10;
    
    /** 格式化码率 */
    @SuppressLint("DefaultLocale")
    public static String formatBitrate(int bitrate) {
        String format;
        if (bitrate >= BITRATE_UNIT_M) {
            format = "%d.%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_m);
            // An exact multiple prints a ".0" fraction, so 2000000 gives "2.0".
            if (bitrate % BITRATE_UNIT_M == 0) {
                return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_M, 0);
            }
            int afterPoint = bitrate % BITRATE_UNIT_M;
            // Dividing by a tenth of the unit keeps only the first digit after the point. For
            // example, 234567 / 100000 = 2.
            int decimal = afterPoint / (BITRATE_UNIT_M / BITRATE_DECIAML_1);
            return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_M, decimal);
        } else if (bitrate >= BITRATE_UNIT_K) {
            format = "%d.%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_k);
            if (bitrate % BITRATE_UNIT_K == 0) {
                return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_K, 0);
            }
            int afterPoint = bitrate % BITRATE_UNIT_K;
            int decimal = afterPoint / (BITRATE_UNIT_K / BITRATE_DECIAML_1);
            return String.format(format + " " + unit, bitrate/ BITRATE_UNIT_K, decimal);
        } else {
            format = "%d";
            String unit = ThemeManager.getString(R.string.camr2_ctrl_bitrate_b);
            return String.format(format + " " + unit, bitrate);
        }
    }
    
    /** 获取字符串在字符串数组中的索引 */
    public static int getIndexOfStrs(String select, String[] strs) {
        if(strs == null) {
            return 0;
        }
        for(int i = 0; i < strs.length; i++) {
            if(strs[i].equals(select)) {
                return i;
            }
        }
        return 0;
    }
}
