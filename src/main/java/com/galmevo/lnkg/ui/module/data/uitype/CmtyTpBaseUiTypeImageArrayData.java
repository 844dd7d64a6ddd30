/*
 * Adds a per-index array of image paths to a mapped-value row, taken from the cfg's local image
 * paths after the parent has loaded value, title and map. getImageByIdx lines up with the map
 * indexes and gives an empty string when no array is set or the index is past its end.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 简述：具有映射值，和可以有一个图片数组的类
 */
public abstract class CmtyTpBaseUiTypeImageArrayData extends CmtyTpBaseUiTypeMapValueData {
    /** 图片资源 */
    private String[] mImgArray;

    public CmtyTpBaseUiTypeImageArrayData(BaseFragment fragment) {
        super(fragment);
    }

    /** 设置图片地址 */
    public void setImageArray(String[] imageArray) {
        this.mImgArray = imageArray;
    }

    public String getImageByIdx(int idx) {
        if (mImgArray == null
                || idx >= mImgArray.length) {
            return "";
        }

        return mImgArray[idx];
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 cfg) {
        // The parent runs first so value, title and map are loaded before the images are attached.
        super.setLnkgData(cfg);

        //设置图片数组
        setImageArray(SysUtils.Arrays.toArray(cfg.getImageLocalPath()));
    }

}
