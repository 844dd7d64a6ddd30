/*
 * Builds the list-item state for a DHX config entry. setExtraBundle takes device serial numbers
 * from the bundle and asks LnkgUiMediator for a CircuitCount. checkDataValid then requires a
 * title, a fragment and that CircuitCount. A click opens CmtyLnkgUiTypeDHXFragment with the
 * CircuitCount's mutex style and max line, plus currentValue and requestCode. updateViewData has
 * the mediator turn currentValue into the desc text.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDHXFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 断路器数据
 */
public class CmtyUiTypeDHXData extends CmtyUiTypeTextData implements LnkgUiBunder {
    CmtyUiTypeDHXData(@NonNull BaseFragment baseFragment) {
        super(baseFragment);
    }

    // 控制断路器的序号 (状态指示开)
    public int currentValue;
    // 断路器数据
    private CircuitCount mCircuitCount;
    // 请求码
    public int requestCode;
    // 设备sn列表
    private  List<Long> mDevSn = new ArrayList<>();

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (null == mFragment) {
            return false;
        }
        // mCircuitCount is only assigned in setExtraBundle, so an item whose bundle carried no
        // device serials never passes validation.
        if (null == mCircuitCount) {
            return false;
        }
        return true;
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
    }

    @Override
    public void onClickItem(View view) {
        // Dereferences mCircuitCount, so it relies on setExtraBundle having succeeded; before
        // that, getMutexStyle would throw a NullPointerException.
        CmtyLnkgUiTypeDHXFragment.showThisPage(mFragment, configName,
                mCircuitCount.getMutexStyle(), mCircuitCount.getMaxLine(), currentValue, requestCode);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        long[] array = bundle.getLongArray("k.ui_type.dev_sn");
        if (array == null || array.length <= 0) {
            return false;
        }
        // Serials are copied only on the first call; a later bundle with other serials is ignored,
        // but the mediator is still asked again with the original list.
        if (mDevSn.isEmpty()) {
            mDevSn.addAll(SysUtils.Arrays.asList(array));
        }
        // 获取网关断路器场景状态显示
        LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(mDevSn, this);
        // instanceof already rejects null, and a result of any other type leaves the previous
        // mCircuitCount unchanged.
        if (uiData != null && uiData instanceof CircuitCount) {
            this.mCircuitCount = (CircuitCount) uiData;
        }
        if (null == mCircuitCount) {
            return false;
        }
        return true;
    }

    @Override
    protected void updateViewData() {
        // After the parent refresh, desc is derived from this item's serials, its ui type ordinal
        // and currentValue.
        super.updateViewData();
        //更新UI
        desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), currentValue);
    }
}
