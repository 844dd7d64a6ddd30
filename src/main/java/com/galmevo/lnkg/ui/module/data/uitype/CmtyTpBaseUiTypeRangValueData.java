/*
 * Adds a step, two end values and two end descriptions on top of the base row value, filled from
 * the cfg's start and end descriptions and its range list after the parent has loaded value and
 * title.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.impl.TpUiTypeRangValueInterface;

import java.util.List;

/**
 * 简述：具有区间值的类
 */
public class CmtyTpBaseUiTypeRangValueData extends CmtyTpBaseUiTypeData implements TpUiTypeRangValueInterface {
    /** step 值 */
    protected int mStep;
    /**
     * Step used until setStep receives a non-zero value.
     */
    static final int DEF_STEP = 1;


    /** 设置两端的值 */
    protected int mValue1, mValue2;
    /** 两端的描述值 */
    protected String mDesc1, mDesc2;

    public CmtyTpBaseUiTypeRangValueData(BaseFragment fragment) {
        super(fragment);
        mStep = DEF_STEP;
    }

    /**
     * 设置 step 值
     * @param step 值
     */
    @Override
    public void setStep(int step) {
        // A zero step is ignored and the previous step stays.
        if (step != 0) {
            mStep = step;
        }
    }

    /** rang 描述 */
    @Override
    public void setRangDesc(String desc1, String desc2) {
        mDesc1 = desc1;
        mDesc2 = desc2;
    }

    /** 设置 rang 值 */
    @Override
    public void setRangValue(int val1, int val2) {
        mValue1 = val1;
        mValue2 = val2;
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 cfg) {
        super.setLnkgData(cfg);

        //设置远程数据
        setRangDesc(cfg.getStartDesc(), cfg.getEndDesc());
        List<Integer> rang = cfg.getRange();
        // At least two entries are needed; with fewer the ends keep their earlier values (0 at
        // first), and entries past the second are ignored.
        if (rang != null && rang.size() > 1) {
            setRangValue(rang.get(0),
                    rang.get(1));
        }
    }
}
