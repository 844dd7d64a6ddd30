/*
 * Remote-control key item. It takes device serials from the extra bundle and asks the UI mediator
 * for the display text of remoterId and keyId. On click it hands the mediator a bundle with the
 * first serial, the config name and the request code. Clicks go ahead only when both ids are
 * positive.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 遥控按键配置项数据类
 *
 */
public class CmtyUiTypeBldIrtKeyData extends CmtyUiTypeTextData
    implements LnkgUiBunder {
    public static final String KEY_HANDLE = "bf.k.handle";

    public int remoterId;
    public int keyId;
    public int requestCode;

    private List<Long> mDevSn;

    public CmtyUiTypeBldIrtKeyData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        // Both ids must be positive. For example, remoterId 3 with keyId 0 blocks the click.
        if (remoterId <= 0) {
            return false;
        }
        return keyId > 0;
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.BLD_IRT_KEY.ordinal();
    }

    @Override
    public void onClickItem(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_lnk", true);
        // Without serials the bundle is built but never sent, so nothing opens.
        if (!SysUtils.Arrays.isEmpty(mDevSn)) {
            bundle.putLong("dev_sn", mDevSn.get(0));
            bundle.putString("config_name", configName);
            bundle.putInt("request_code", requestCode);
            LnkgUiMediator.getInstance().onItemClick(this, mFragment,
                    bundle, requestCode);
        }
    }

    @Override
    public boolean setExtraBundle(Bundle param) {
        // The base result is ignored; this override decides the answer itself.
        super.setExtraBundle(param);
        if (param != null && !param.isEmpty()) {
            long[] array = param.getLongArray("k.ui_type.dev_sn");
            if (array != null && array.length > 0) {
                // Each call that carries serials replaces the list. A null or empty bundle leaves
                // the previous list in place and returns false.
                mDevSn = SysUtils.Arrays.asList(array);
                return !mDevSn.isEmpty();
            }
        }
        return false;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // 进行数据更新
        desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(),
                remoterId, keyId);
    }

}
