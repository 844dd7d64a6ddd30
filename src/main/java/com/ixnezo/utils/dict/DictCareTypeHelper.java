/*
 * Registers the device families whose names may be kept in the roaming name dictionary, and
 * CommonDict and DictUpdateHelper check devices against this list through isSupportDev. The
 * singleton fills the inherited wuDevs list once, from its constructor, and the two overridden
 * hooks add nothing. Each registration pairs an array of types with a two-dimensional ext array
 * that has one row per type entry.
 */
package com.ixnezo.utils.dict;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.JnbDripDev;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.RFCbLightDev;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.RFGWCBDev;
import com.ixnezo.devtype.RFJdRemoterDev;
import com.ixnezo.devtype.RFJdWunengDev;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.RFSmartBoxDev;
import com.ixnezo.devtype.RFTTenRemoterDev;
import com.ixnezo.devtype.RFWuneng86BoxDev;
import com.ixnezo.devtype.RfWunengDev;
import com.ixnezo.devtype.Wuneng86Dev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.devtype.WunengUsbDev;

/**
 * @ClassName DictCareTypeHelper
 * @Description 能存储名称字典的设备类型辅助类
 */
class DictCareTypeHelper extends DevTypeHelper {
    /**
     * Built on the first getmInstance call and reused afterwards.
     */
    private static DictCareTypeHelper mInstance = null;

    private DictCareTypeHelper() {
        // Runs inside the constructor, so the list is complete before getmInstance hands the
        // instance to any isSupportDev caller.
        setCommSupportTypes();
    }

    public static DictCareTypeHelper getmInstance() {
        if (null == mInstance) {
            mInstance = new DictCareTypeHelper();
        }
        return mInstance;
    }

    /**
     * Left empty; registration happens in setCommSupportTypes instead.
     */
    @Override
    public void initSupportDtype() {
    }

    /**
     * Also left empty, for the same reason.
     */
    @Override
    public void setConfig() {
    }

    private void setCommSupportTypes() {
        // /////////// RC1   空调伴侣
        int[] TypesRF1 = new int[]{30};
        // This single row belongs to the single type 30 and lists two ext values, 106 and 156.
        int[][] extTypesRF1 = new int[][]{{106, 156}};
        RFLHXSwitchDev rdev1 = new RFLHXSwitchDev(TypesRF1, extTypesRF1, null);
        wuDevs.add(rdev1);
        // /////////// CP1  CP2傲讯空调遥控器
        int[] TypesRF2 = new int[]{30};
        int[][] extTypesRF2 = new int[][]{{99}};
        RFCpRemoterDev rdev2 = new RFCpRemoterDev(TypesRF2, extTypesRF2, null);
        wuDevs.add(rdev2);
        // ////////// 金帝中央空调
        int[] TypesRF3 = new int[]{30};
        int[][] extTypesRF3 = new int[][]{{117}};
        RFJdRemoterDev rdev3 = new RFJdRemoterDev(TypesRF3, extTypesRF3, null);
        wuDevs.add(rdev3);
        // /////////// RC2  T10 RC3 RC4 RC5
        int[] TypesRF4 = new int[]{30};
        int[][] extTypesRF4 = new int[][]{{154}};
        RFTTenRemoterDev rdev4 = new RFTTenRemoterDev(TypesRF4, extTypesRF4, null);
        wuDevs.add(rdev4);
        // /////////// RC6  RC7 天翼智能面板 HC8
        int[] TypesRF5 = new int[]{30};
        int[][] extTypesRF5 = new int[][]{{114}};
        RFSmartBoxDev rdev5 = new RFSmartBoxDev(TypesRF5, extTypesRF5, null);
        wuDevs.add(rdev5);
        // Unlike the entries above, these families list two types, so the ext array carries one
        // row for each, here ext 1 for both.
        int[] Types0 = new int[]{21, 22};
        int[][] extTypes0 = new int[][]{{1}, {1}};
        WunengDev dev0 = new WunengDev(Types0, extTypes0, null);
        wuDevs.add(dev0);
        int[] Types1 = new int[]{21, 22};
        int[][] extTypes1 = new int[][]{{2}, {2}};
        WunengUsbDev dev1 = new WunengUsbDev(Types1, extTypes1, null);
        wuDevs.add(dev1);
        int[] Types2 = new int[]{21, 22};
        // One device class can cover several ext values; each of the two rows lists the same four.
        int[][] extTypes2 = new int[][]{{3, 7, 8, 9}, {3, 7, 8, 9}};
        JnbInternationalDev dev2 = new JnbInternationalDev(Types2, extTypes2, null);
        wuDevs.add(dev2);
        int[] Types3 = new int[]{21, 22};
        int[][] extTypes3 = new int[][]{{4}, {4}};
        JnbDripDev dev3 = new JnbDripDev(Types3, extTypes3, null);
        wuDevs.add(dev3);
        // ///////////// 86 gateway
        int[] Types4 = new int[]{21};
        // Only type 21 is registered for this family, so its ext array has a single row.
        int[][] extTypes4 = new int[][]{{19}};
        Wuneng86Dev dev4 = new Wuneng86Dev(Types4, extTypes4, null);
        wuDevs.add(dev4);
        // ///////////// RC86BOX 4KEY RCB1 RCB2
        int[] Types5 = new int[]{30};
        // From here on the entries go back to a single type 30 with one ext value each.
        int[][] extTypes5 = new int[][]{{124}};
        RFWuneng86BoxDev dev5 = new RFWuneng86BoxDev(Types5, extTypes5, null);
        wuDevs.add(dev5);
        // //////////// RC86SOS / RC86Curtains
        int[] Types6 = new int[]{30};
        int[][] extTypes6 = new int[][]{{48}};
        RfWunengDev dev6 = new RfWunengDev(Types6, extTypes6, null);
        wuDevs.add(dev6);
        // //////////// JD中央空调
        int[] Types7 = new int[]{30};
        int[][] extTypes7 = new int[][]{{118}};
        RFJdWunengDev dev7 = new RFJdWunengDev(Types7, extTypes7, null);
        wuDevs.add(dev7);
        // //////////// RC11 M5 M6 M7
        int[] Types8 = new int[]{30};
        int[][] extTypes8 = new int[][]{{152}};
        RFGWCBDev dev8 = new RFGWCBDev(Types8, extTypes8, null);
        wuDevs.add(dev8);
        // //////////// 灯带
        int[] Types9 = new int[]{30};
        int[][] extTypes9 = new int[][]{{152}};
        RFCbLightDev dev9 = new RFCbLightDev(Types9, extTypes9, null);
        wuDevs.add(dev9);

    }

}
