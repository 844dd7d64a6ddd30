/*
 * Adds a one-to-one table of int values and descriptions, read from the cfg's range value and
 * range description lists, plus lookups between index, value and description. The table is only
 * replaced when both arrays are non-null and of equal length, so index i in one always pairs with
 * index i in the other. A value missing from the table maps to index 0, so it shows the first
 * description.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeMapValueInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 简述：一对一映射的类
 */
public class CmtyTpBaseUiTypeMapValueData extends CmtyTpBaseUiTypeData implements TpUiTypeMapValueInterface {
    /** 一对一的MAP value 值数组：reVa */
    protected int[] mMapValues;
    /** 一对一的描述值：reDesc */
    protected String[] mMapDesc;

    public CmtyTpBaseUiTypeMapValueData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setMapValues(int[] values, String[] descs) {
        // A rejected pair keeps the previous table rather than clearing it.
        if (values == null || descs == null || values.length != descs.length) {
            return;
        }

        mMapValues = values;
        mMapDesc = descs;
    }

    /**
     * 通过索引获取映射值
     * @param idx 当前索引
     */
    protected int getMapValueByIdx(int idx) {
        if (idx < 0
                || mMapValues == null
                || idx >= mMapValues.length) {
            return 0;
        }
        return mMapValues[idx];
    }

    /**
     * 通过索引获取映射描述
     * @param idx 当前索引
     */
    protected String getMapDescByIdx(int idx) {
        if (mMapDesc == null
                || idx >= mMapDesc.length) {
            return "";
        }
        return mMapDesc[idx];
    }

    /**
     * 通过value 获取具体的 {@link CmtyTpBaseUiTypeMapValueData#getMapDescByIdx(int)} 描述
     */
    protected String getMapDescByValue(int value) {
        // With values {10,20} and descriptions {"A","B"}: 20 gives index 1 and "B", while 30 is
        // not found, gives index 0 and "A".
        int idx = getMapIdxByValue(value);
        if (mMapDesc != null && idx < mMapDesc.length) {
            return mMapDesc[idx];
        }

        return "";
    }

    /**
     * 通过value 获取其在 {@link CmtyTpBaseUiTypeMapValueData#mMapValues} 中的索引，找不到时返回 0
     */
    protected int getMapIdxByValue(int value) {
        //暂用遍历方式
        if (mMapValues != null) {
            for (int idx=0; idx<mMapValues.length; ++idx) {
                if (mMapValues[idx] == value) {
                    return idx;
                }
            }
        }

        return 0;
    }

    /**
     * One description per stored value, in the same order; because getValue falls back to {0}, the
     * result always has at least one element.
     */
    protected String[] getCurrentMapDesc() {
        int[] value = getValue();
        String[] desc = new String[value.length];
        for (int idx=0; idx<value.length; ++idx) {
            desc[idx] = getMapDescByValue(value[idx]);
        }

        return desc;
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 cfg) {
        super.setLnkgData(cfg);

        //设置远程数据
        String[] descs = SysUtils.Arrays.toArray(cfg.getRangeDesc());
        // If either list converts to null or their lengths differ, setMapValues ignores the pair
        // and the old table stays.
        setMapValues(SysUtils.Arrays.toArray(cfg.getRangeValue(), int[].class), descs);
    }
}
