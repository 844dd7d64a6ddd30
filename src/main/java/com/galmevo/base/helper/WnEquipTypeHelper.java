/*
 * Maps device information to drawable and string resource IDs for device categories and device
 * types. Categories come from a per-serial dictionary value: getEquipNameIndex turns a value in
 * 1000..1099 into a zero-based index into the icon and name arrays built once by the lazily
 * created singleton, and out-of-range indexes give 0 or an empty string. The switch-based getters
 * map the DEV_TYPE_* codes to icons and names, and OnDefaultEquipType reads and writes one
 * device's category index through the same dictionary.
 */
package com.galmevo.base.helper;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public final class WnEquipTypeHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WnEquipTypeHelper sInstance;

    public static WnEquipTypeHelper getInstance() {
        if (sInstance == null) {
            synchronized (WnEquipTypeHelper.class) {
                if (sInstance == null) {
                    sInstance = new WnEquipTypeHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 字典中设备分类的取值范围
     */
    public static final int DICT_INDEX_EPLUG_START = 1000;
    /**
     * Dictionary values 1000 through 1099 inclusive are categories; the value 1000 + i is category
     * index i.
     */
    public static final int DICT_INDEX_EPLUG_END = 1099;


    public static final byte DEV_TYPE_NONE = 0;
    public static final byte DEV_TYPE_WN = 2;
    public static final byte DEV_TYPE_QC = 3;
    public static final byte DEV_TYPE_ZH = 4;
    public static final byte DEV_TYPE_PC = 5;
    public static final byte DEV_TYPE_KT = 6;


    private int[] mEquipIcons = null;
    private int[] mEquipDevIcons = null;
    private int[] mEquipNames = null;


    /**
     * The category icon and name arrays hold eight entries each, the last icon serving as the
     * default; the device-icon array has only seven, lacking that last entry.
     */
    private WnEquipTypeHelper() {
        mEquipIcons = new int[]{R.drawable.bsvw_equip_type_yingshuiji, R.drawable.bsvw_equip_type_taideng,
                R.drawable.bsvw_equip_type_fengshan, R.drawable.bsvw_equip_type_reshuiqi, R.drawable.bsvw_equip_type_luyouqi,
                R.drawable.bsvw_equip_type_bingxiang, R.drawable.bsvw_equip_type_yingxiang, R.drawable.bsvw_equip_type_chazuo};
        mEquipDevIcons = new int[]{R.drawable.bsvw_equip_icon_yingshuiji, R.drawable.bsvw_equip_icon_taideng,
                R.drawable.bsvw_equip_icon_fengshan, R.drawable.bsvw_equip_icon_reshuiqi, R.drawable.bsvw_equip_icon_luyouqi,
                R.drawable.bsvw_equip_icon_bingxiang, R.drawable.bsvw_equip_icon_yingxiang};
        mEquipNames = new int[]{R.string.bsvw_equip_type_yingshuiji, R.string.bsvw_equip_type_taideng,
                R.string.bsvw_equip_type_fengshan, R.string.bsvw_equip_type_reshuiqi, R.string.bsvw_equip_type_luyouqi,
                R.string.bsvw_equip_type_bingxiang, R.string.bsvw_equip_type_yingxiang, R.string.bsvw_equip_type_qita};
    }


    /**
     * Returns 8 with the arrays built in the constructor: the number of categories that have both
     * an icon and a name.
     */
    public int getEquipTypeMax() {
        return Math.min(mEquipIcons.length, mEquipNames.length);
    }

    // 设备类型图标
    public int getDevTypeIconRid(int type) {
        // Returns 0 for DEV_TYPE_NONE, DEV_TYPE_WN or any unlisted type; only the control-page
        // variant maps DEV_TYPE_WN.
        int resId = 0;
        switch (type) {
            case DEV_TYPE_QC: { // 墙插
                resId = R.drawable.bsvw_equip_icon_qiangcha;
                break;
            }
            case DEV_TYPE_ZH: { // 转换器
                resId = R.drawable.bsvw_equip_icon_zhuanhuan;
                break;
            }
            case DEV_TYPE_PC: {
                resId = R.drawable.bsvw_equip_icon_paicha;
                break;
            }
            case DEV_TYPE_KT: {
                resId = R.drawable.bsvw_equip_icon_kongtiao;
                break;
            }
        }
        return resId;
    }

    // 主控界面设备类型图标
    public int getDevTypeIconRidInCtrlPage(int type) {
        int resId = 0;
        switch (type) {
            case DEV_TYPE_WN: {
                resId = R.drawable.bsvw_equip_type_chazuo;
                break;
            }
            case DEV_TYPE_QC: {
                resId = R.drawable.bsvw_equip_type_qiangcha;
                break;
            }
            case DEV_TYPE_ZH: {
                resId = R.drawable.bsvw_equip_type_zhuanhuan;
                break;
            }
            case DEV_TYPE_PC: {
                resId = R.drawable.bsvw_equip_type_paicha;
                break;
            }
            case DEV_TYPE_KT: {
                resId = R.drawable.bsvw_equip_type_kongtiao;
                break;
            }
        }
        return resId;
    }

    // 设备类型名称
    public int getDevTypeNameRid(int type) {
        // Like getDevTypeIconRid, returns 0 for DEV_TYPE_WN and unlisted types.
        int resId = 0;
        switch (type) {
            case DEV_TYPE_QC: {
                resId = R.string.bsvw_dev_type_qiangcha;
                break;
            }
            case DEV_TYPE_ZH: {
                resId = R.string.bsvw_dev_type_zhuanhuan;
                break;
            }
            case DEV_TYPE_PC: {
                resId = R.string.bsvw_dev_type_paicha;
                break;
            }
            case DEV_TYPE_KT:{
                resId = R.string.bsvw_dev_type_kongtiao;
                break;
            }
        }
        return resId;
    }


    public @DrawableRes
    int getEquipIconRid(int index) {
        // Bounds are checked so a -1 from a failed dictionary lookup, or any index past the array,
        // gives 0.
        if (index >= 0 && index < mEquipIcons.length) {
            return mEquipIcons[index];
        }
        return 0;
    }

    private @DrawableRes
    int getEquipDevIconRid(int index) {
        if (index >= 0 && index < mEquipDevIcons.length) {
            return mEquipDevIcons[index];
        }
        return 0;
    }

    /**
     * 获取默认的设备图标资源ID
     */
    public @DrawableRes
    int getDefEquipIconRid() {
        // The last category icon, index 7, doubles as the default.
        return getEquipIconRid(mEquipIcons.length - 1);
    }

    /**
     * 获取相应的设备分类图标
     */
    public @DrawableRes
    int getEquipIconRid(long sn) {
        // For example, a dictionary value of "1003" gives index 3 and the fourth icon; values
        // outside the range give 0.
        int index = getEquipNameIndex(sn);
        if (index >= 0) {
            int result = getEquipIconRid(index);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    /**
     * 获取设备分类图标，没有分类时返回默认图标
     */
    public @DrawableRes
    int getEquipIcon(long sn) {
        // Falls back to the default icon when the serial has no category.
        int zRid = getEquipIconRid(sn);
        if (zRid == 0) {
            zRid = getDefEquipIconRid();
        }
        return zRid;
    }

    /**
     * 获取相应的设备分类图标
     */
    public @DrawableRes
    int getEquipDevIconRid(long sn) {
        // Only indexes 0 through 6 resolve here, so index 7 and beyond yield 0.
        int index = getEquipNameIndex(sn);
        if (index >= 0) {
            int result = getEquipDevIconRid(index);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    public String getEquipName(int index) {
        if (index >= 0 && index < mEquipNames.length) {
            // Resolved to text through ThemeManager instead of returning the resource ID.
            return ThemeManager.getString(mEquipNames[index]);
        }
        return "";
    }

    public @StringRes
    int getEquipDevNameRid(long sn) {
        int index = getEquipNameIndex(sn);
        // The upper bound excludes the last name, so index 7 and beyond return 0, matching the
        // seven device icons.
        if (index >= 0 && index < mEquipNames.length - 1) {
            return mEquipNames[index];
        }
        return 0;
    }

    private int getEquipNameIndex(long sn) {
        // The dictionary string is parsed as an integer; anything outside 1000..1099 means no
        // category and gives -1.
        String strDict = ShareData.sExtDataManager.getDictValue(sn);
        int dictIndex = SysUtils.Format.formatInt(strDict);
        if (dictIndex < DICT_INDEX_EPLUG_START || dictIndex > DICT_INDEX_EPLUG_END) {
            return -1;
        }
        return dictIndex - DICT_INDEX_EPLUG_START;
    }

    /**
     * 设备分类监听器,需要和专用的设备分类选择监听器配合使用
     */
    public interface OnEquipTypeListener extends Serializable {
        int getEquipTypeIndex();
        int setEquipTypeIndex(int index);
    }

    /**
     * 默认设备分类监听器,该设备分类监听器会直接读写字典
     */
    public static class OnDefaultEquipType implements OnEquipTypeListener {
        private long mDevSn;
        private int mResetNum;
        private int mHandle = 0;
        /**
         * If no device exists for the handle, mDevSn and mResetNum stay 0, so later reads and
         * writes use serial 0.
         */
        public OnDefaultEquipType(int handle) {
            mHandle = handle;
            BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
            if (dev != null) {
                mDevSn = dev.getSn();
                mResetNum = UiUtils.Dev.getDevResetNum(handle);
            }
        }

        @Override
        public int getEquipTypeIndex() {
            // Same mapping as getEquipNameIndex: for example "1002" gives 2, and out-of-range
            // values give -1.
            String strDict = ShareData.sExtDataManager.getDictValue(mDevSn);
            int dictIndex = SysUtils.Format.formatInt(strDict);
            if (dictIndex < DICT_INDEX_EPLUG_START || dictIndex > DICT_INDEX_EPLUG_END) {
                return -1;
            }
            return dictIndex - DICT_INDEX_EPLUG_START;
        }

        @Override
        public int setEquipTypeIndex(int index) {
            // Stores 1000 + index as text together with the reset number read at construction, so
            // index 5 becomes "1005"; setDictValue's result is returned unchanged.
            return ShareData.sExtDataManager.setDictValue(mDevSn,String.valueOf(DICT_INDEX_EPLUG_START + index), mResetNum);
        }
    }
}
