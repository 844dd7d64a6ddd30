/*
 * Holds the int-array value and title of one parameter row and keeps the value in step with an
 * attached LnkgManifestCfgItemV1. setLnkgData reads the cfg's array value and title, then stores
 * the cfg, and from then on every setValue writes the array back into it. Subclasses give a base
 * index through getRequestCodeIdx, and adding the offset from setRequestCodeOffset yields the code
 * used to open a page. onResult then takes that page's int array from the result Intent under
 * RESULT_DATA_KEY, stores it and refreshes the row. getValue never hands back null or an empty
 * array; it falls back to {0}.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeValueInterface;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简述：设置参数项的父类
 */
public class CmtyTpBaseUiTypeData extends BaseGroupHolderData implements TpUiTypeValueInterface {

    /** 结果参数的key */
    public static final String RESULT_DATA_KEY = "tp.item.result.key";

    /**
     * Base request indexes per row kind; getRequestCode adds mRequestCodeOffset to them, so with
     * offset 10 a DHX row uses 4 + 10 = 14.
     */
    public static final int REQUEST_CODE_TIME_PERIOD = 1;
    public static final int REQUEST_CODE_TIME_PERIOD_NOREP = 2;
    /** 设置光效颜色请求码 */
    public static final int REQUEST_CODE_COLOR_LIGHT = 3;
    /** 设置定闹秤的请求码 */
    public static final int REQUEST_CODE_DHX = 4;

    protected BaseFragment mBsFragment;
    /** 标题，一直需要 */
    protected String mTitle;
    protected BaseExpandableAdapter mAdapter;
    /**
     * Added to getRequestCodeIdx in getRequestCode; defaults to 0 until setRequestCodeOffset is
     * called.
     */
    private int mRequestCodeOffset;
    /** 持有的 lnkg 数据，联动更新 */
    private LnkgManifestCfgItemV1 mCfgV1;
    /** 值列表 */
    private int[] mValue;

    public CmtyTpBaseUiTypeData(BaseFragment fragment) {
        setSupportExpand(false);
        mBsFragment = fragment;
    }

    /**
     * 设置 adapter
     */
    public void setAdapter(BaseExpandableAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 设置 item 的 requestCode 的偏移量
     */
    public final void setRequestCodeOffset(int offset) {
        mRequestCodeOffset = offset;
    }

    /**
     * Base rows report index 0; the picker rows override this with one of the REQUEST_CODE_*
     * constants.
     */
    public int getRequestCodeIdx() {
        return 0;
    }

    /** 获取值，返回一个 int 数组，不会返回 null */
    @NonNull
    @Override
    public int[] getValue() {
        // The stored array itself is returned, so writing into it changes the value without
        // updating the cfg; setValueByIdx goes through setValue and does update it.
        if (mValue != null && mValue.length > 0) {
            return mValue;
        }
        //兜底数据
        return new int[]{0};
    }

    /**
     * 获取 idx ，如果 ids 长度不够返回 0
     * @param idx 索引
     */
    public int getValueById(int idx) {
        // An index past the end, or no value at all, reads as 0, matching the {0} fallback of
        // getValue.
        return (mValue == null || mValue.length <= idx) ? 0 : mValue[idx];
    }

    /**
     * 设置标题
     * @param title 标题
     */
    @Override
    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
    }

    /**
     * 设置 Value 值
     * @param val 值
     */
    @Override
    public void setValue(int... val) {
        // Keeps the caller's array reference and, once a cfg is attached, copies it into the cfg
        // list.
        mValue = val;
        putValueToLnkgData();
    }

    /**
     * 设置具体的值
     * @param idx ids 值中的 idx
     */
    public void setValueByIdx(int idx, int val) {
        // An index outside the current array is ignored; the array is never grown.
        if (mValue == null || mValue.length <= idx) {
            return;
        }

        mValue[idx] = val;
        // Re-enters setValue so the changed element also reaches the cfg.
        setValue(mValue);
    }

    /**
     * 设置 lnkg cfg 数据
     *
     * @param cfg lnkg cfg
     */
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 cfg) {
        // A null result means the cfg had no array value, and the current value is then kept.
        int[] value = getValueFromCfg(cfg);
        if (value != null) {
            setValue(value);
        }
        setTitle(cfg.getTitle());
        mCfgV1 = cfg;
    }

    /**
     * Returns null for a missing or empty list so setLnkgData can tell there is nothing to load;
     * subclasses may override this and setValueToCfg together.
     */
    protected int[] getValueFromCfg(@NonNull LnkgManifestCfgItemV1 cfg) {
        List<Integer> arrVal = cfg.getArrValue();
        if (arrVal != null && arrVal.size() > 0) {
            return SysUtils.Arrays.toArray(arrVal, int[].class);
        }
        return null;
    }

    protected void setValueToCfg(@NonNull LnkgManifestCfgItemV1 cfg, @NonNull int[] value) {
        // Boxes each int into a fresh list and replaces the cfg's array value with it.
        List<Integer> list = new ArrayList<>(value.length);
        for (int va : value) {
            list.add(va);
        }
        cfg.setArrValue(list);
    }

    /**
     * Does nothing until setLnkgData has stored a cfg, or while no value is set.
     */
    private void putValueToLnkgData() {
        if (mCfgV1 != null && mValue != null) {
            setValueToCfg(mCfgV1, mValue);
        }
    }

    /** 此请求码是否时本组件的码 */
    public final boolean isThisRequest(int requestCode) {
        return getRequestCode() == requestCode;
    }

    /**
     * 由开放给子类，处理页面返回数据
     * @param intent 返回值
     */
    public void onResult(Intent intent) {
        if (intent == null) {
            return;
        }

        // A result without this extra leaves the value unchanged.
        int[] value = intent.getIntArrayExtra(RESULT_DATA_KEY);
        if (value == null) {
            return;
        }

        setValue(value);
        // Refreshes the row so the holder rebinds with the new value.
        notifyDataChanged();
    }

    /** 获取项的请求码 */
    public final int getRequestCode() {
        // For example REQUEST_CODE_COLOR_LIGHT 3 with offset 100 gives 103; isThisRequest compares
        // incoming codes against this sum.
        return getRequestCodeIdx()+mRequestCodeOffset;
    }

}
