/*
 * Six-in-one infrared key item: it keeps all the behaviour of the infrared key base class and
 * changes only the UI type it reports, the MUL_6IN1_IRT_KEY ordinal.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;

/**
 * 6 合 1 的红外按键数据类
 *
 */
public class CmtyUiType6In1IrtKeysData extends CmtyUiTypeIrtKeysData {


    CmtyUiType6In1IrtKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.MUL_6IN1_IRT_KEY.ordinal();
    }
}
