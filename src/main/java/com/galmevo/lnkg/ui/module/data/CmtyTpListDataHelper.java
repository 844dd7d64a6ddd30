/*
 * Turns parsed manifest configuration items into row data objects for an expandable list, and
 * builds the placeholder data shown when no linked device exists. A static table maps UiType
 * ordinals to row classes. The single-item buildTpData reads an item's ui type number, turns it
 * into the enum, finds the class, creates it reflectively with the fragment, then attaches the
 * config item and adapter. The list version repeats this for each item and drops those that come
 * back null.
 */
package com.galmevo.lnkg.ui.module.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeCheckBoxData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeDhxData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeRgblData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSceneData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSeekBarData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSelectData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTempData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerDelayData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerPeriodData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerPeriodNoreptData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表创建帮助类.
 * <p>根据配置信息划分类型直接生成列表数据</p>
 */
public final class CmtyTpListDataHelper {
    /**
     * Keyed by enum ordinal. getUiType picks the enum by indexing values() with the config's int,
     * so the stored int and the ordinal are the same number.
     */
    private static final SparseArray<Class<? extends CmtyTpBaseUiTypeData>> sUiTypeCls = new SparseArray<>();

    static {
        // Any UiType not put in this block has no class, so buildTpData returns null for it and
        // the list version leaves that item out.
        put(LnkgManifestCfgItemV1.UiType.TEMP, CmtyTpUiTypeTempData.class);
        put(LnkgManifestCfgItemV1.UiType.SEEKBAR, CmtyTpUiTypeSeekBarData.class);                       // 档位
        put(LnkgManifestCfgItemV1.UiType.CHECKBOX, CmtyTpUiTypeCheckBoxData.class);                     // CHECKBOX
        put(LnkgManifestCfgItemV1.UiType.WHEEL, CmtyTpUiTypeSelectData.class);                          // 选择列表
        put(LnkgManifestCfgItemV1.UiType.TIMER, CmtyTpUiTypeTimerData.class);                           // 定时开/关
        put(LnkgManifestCfgItemV1.UiType.DURATION, CmtyTpUiTypeTimerDelayData.class);                   // 倒计时
        put(LnkgManifestCfgItemV1.UiType.TIMER_PERIOD, CmtyTpUiTypeTimerPeriodData.class);              // 周期开/关
        put(LnkgManifestCfgItemV1.UiType.TIMER_PERIOD_NOREAPT, CmtyTpUiTypeTimerPeriodNoreptData.class);// 不重复周期开/关
        put(LnkgManifestCfgItemV1.UiType.IMAGE, CmtyTpUiTypeSceneData.class);                           // 情景
        put(LnkgManifestCfgItemV1.UiType.RGB_L, CmtyTpUiTypeRgblData.class);                           // 亮度
        put(LnkgManifestCfgItemV1.UiType.DHX, CmtyTpUiTypeDhxData.class);                               // 冷暖(单色双色)
    }

    /**
     * 构造无数据占位列表的数据
     *
     * @param devList 相关设备
     * @param imgPathList 图片路径
     */
    public static CmtyTpEmptyData buildEmptyData(@NonNull List<LnkgTemplateDev> devList, @NonNull List<String> imgPathList) {
        // subList over the full range returns a view backed by imgPathList rather than a copy, so
        // later changes to the caller's list show up in mImagePath.
        CmtyTpEmptyData pleaceData = new CmtyTpEmptyData();
        pleaceData.mImagePath = imgPathList.subList(0, imgPathList.size());
        // The no-linked-device string serves as the format, and the joined device names fill its
        // placeholder.
        pleaceData.mTitle = getEmptyDataString(devList, ThemeManager.getString(R.string.lnkg_modl_no_lk_dev));
        return pleaceData;
    }

    /**
     * 构造分割项目的列表数据
     *
     * @param lnkgData 分割的数据
     * @param adapter 当前使用的适配器
     * @return 分割数据用于界面显示
     */
    @Nullable
    private static CmtyTpBaseUiTypeData buildTpData(BaseFragment fragment, LnkgManifestCfgItemV1 lnkgData,
                                              BaseExpandableAdapter adapter) {
        // If the fragment, item or adapter is null, no row is built.
        if (fragment != null && lnkgData != null && adapter != null) {
            CmtyTpBaseUiTypeData tpData = null;
            LnkgManifestCfgItemV1.UiType uiType = getUiType(lnkgData);
            if (uiType == null) {
                return null;
            }
            Class<?> cls = sUiTypeCls.get(uiType.ordinal());
            if (cls != null) {
                try {
                    // Each registered class needs a public constructor taking exactly a
                    // BaseFragment. getConstructor finds only public ones, and a missing one ends
                    // in the catch below.
                    Constructor<?> constructor = cls.getConstructor(BaseFragment.class);
                    constructor.setAccessible(true);
                    tpData = (CmtyTpBaseUiTypeData) constructor.newInstance(fragment);
                    // 设置关联数据
                    tpData.setLnkgData(lnkgData);
                    // 设置Adapter
                    tpData.setAdapter(adapter);
                } catch (Exception e) {
                    // If creation fails, tpData stays null and the item is skipped. If setLnkgData
                    // or setAdapter throws, the object already created is still returned.
                    e.printStackTrace();
                }
            }
            return tpData;
        }
        return null;
    }

    /**
     * 构造分割项目的列表数据
     *
     * @param lnkgDatas 分割的数据
     * @param adapter 当前使用的适配器
     * @return 分割数据用于界面显示
     */
    @NonNull
    public static List<CmtyTpBaseUiTypeData> buildTpData(BaseFragment fragment, List<LnkgCfgItemBase> lnkgDatas,
                                                   BaseExpandableAdapter adapter) {
        List<CmtyTpBaseUiTypeData> result = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (lnkgDatas != null && lnkgDatas.size() != 0) {
            CmtyTpBaseUiTypeData tpdata = null;
            for (LnkgCfgItemBase cfgData : lnkgDatas) {
                // Each element is cast to LnkgManifestCfgItemV1; an element of another
                // LnkgCfgItemBase subtype throws ClassCastException here.
                tpdata = buildTpData(fragment, (LnkgManifestCfgItemV1) cfgData, adapter);
                if (tpdata != null) {
                    result.add(tpdata);
                }
            }
        }

        return result;
    }

    /**
     * 拼接模板格式字符串
     * @param devList 相关设备
     * @param formatString 输出格式
     * @return 格式化后的显示字符串
     */
    public static String getEmptyDataString(@NonNull List<LnkgTemplateDev> devList, String formatString) {
        StringBuilder temp = new StringBuilder();
        String space = ThemeManager.getString(R.string.lnkg_modl_no_lk_space);
        for (int i = 0; i < devList.size(); i++) {
            LnkgTemplateDev dev = devList.get(i);
            String devShowName = dev != null ? dev.getShowName() : null;
            // Null devices and empty names are skipped without adding a separator.
            if (SysUtils.Text.isEmpty(devShowName)) {
                continue;
            }
            // 追加分界符
            if (temp.length() > 0) {
                temp.append(space);
            }
            temp.append(devShowName);
        }
        // With no usable names, the format's placeholder gets an empty string.
        return String.format(formatString, temp.toString());
    }

    private static LnkgManifestCfgItemV1.UiType getUiType(@NonNull LnkgManifestCfgItemV1 lnkgData) {
        int uiType = lnkgData.getUiType();
        // Zero, negative numbers and numbers at or past the enum's size all return null. Index 0
        // is excluded too, so the first constant can never be picked. For example, with 12
        // constants only 1 to 11 map to an enum.
        if (uiType > 0 && uiType < LnkgManifestCfgItemV1.UiType.values().length) {
            return LnkgManifestCfgItemV1.UiType.values()[uiType];
        } else {
            return null;
        }
    }

    private static void put(LnkgManifestCfgItemV1.UiType uiType,
                            Class<? extends CmtyTpBaseUiTypeData> cls) {
        // Putting the same UiType twice replaces the earlier class.
        sUiTypeCls.put(uiType.ordinal(), cls);
    }
}
