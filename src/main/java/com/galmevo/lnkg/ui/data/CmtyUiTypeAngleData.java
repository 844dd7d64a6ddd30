/*
 * Camera viewing-angle item. It reads device serials from the extra bundle. On click it opens the
 * angle editor through the UI mediator, passing a CameraAngle that carries the current angles and
 * ranges. It builds its left and right description strings from angleH and angleV. The mediator's
 * parsed text is used first; when that gives no usable pair, local left/right and up/down wording
 * is built instead.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频机可视角度数据类
 *
 */
public class CmtyUiTypeAngleData extends CmtyUiTypeTextData
        implements LnkgUiBunder {
    /**
     * Horizontal angle. In the fallback text a negative value reads as left, and zero or positive
     * reads as right.
     */
    public int angleH;
    /**
     * Vertical angle. In the fallback text a positive value reads as up, and zero or negative
     * reads as down.
     */
    public int angleV;
    public List<Integer> horizonRanges;
    public List<Integer> verticalRanges;
    public int requestCode;
    /**
     * Serials filled by setExtraBundle and passed to every mediator call.
     */
    private List<Long> mDevSn;

    CmtyUiTypeAngleData(@NonNull BaseFragment fragment) {
        super(fragment);
        this.mDevSn = new ArrayList<>();
    }

    @Override
    protected boolean checkDataValid() {
        // Always valid, so any click that passes the mutex check opens the editor.
        return true;
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.VIDEO_ANGLE.ordinal();
    }

    @Override
    public void onClickItem(View view) {
        CameraAngle data = new CameraAngle();
        data.configName = configName;
        data.title = title;
        data.angleH = angleH;
        data.angleV = angleV;
        data.horizonRanges = horizonRanges;
        data.verticalRanges = verticalRanges;
        data.requestCode = requestCode;
        // The mediator receives the fragment and the angle snapshot in an Object array. The range
        // lists are assigned by reference, not copied.
        LnkgUiMediator.getInstance().uiDataRequest(mDevSn, this, new Object[]{mFragment, data});
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            long[] array = bundle.getLongArray("k.ui_type.dev_sn");
            if (array != null && array.length > 0) {
                // Only the first bundle that carries serials fills the list. Later calls keep the
                // existing serials but still run the size check below.
                if (mDevSn.isEmpty()) {
                    mDevSn.addAll(SysUtils.Arrays.asList(array));
                }
                // Usable only for exactly one device. For example, a bundle with two serials
                // returns false.
                return mDevSn.size() == 1;
            }
        }
        return false;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // 进行数据更新
        String value = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), angleH, angleV);
        boolean parsed = false;
        if (!SysUtils.Text.isEmpty(value)) {
            // The text is split on the enumeration comma "、" and must give exactly two parts. For
            // example, "A、B" gives desc "A" and rightDesc "B"; one part or three parts fall back
            // to the local wording.
            String val[] = value.split("、");
            if (val != null && val.length == 2) {
                parsed = true;
                desc = val[0];
                rightDesc = val[1];
            }
        }

        if (!parsed) {
            // Fallback example: angleH -30 and angleV 0 give the left label plus the angle format
            // with 30, and the down label plus the angle format with 0.
            desc = angleH < 0 ?
                    ThemeManager.getString(R.string.bsvw_comm_left) :
                    ThemeManager.getString(R.string.bsvw_comm_right);
            desc += SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(angleH));

            rightDesc = angleV > 0 ?
                    ThemeManager.getString(R.string.bsvw_comm_up) :
                    ThemeManager.getString(R.string.bsvw_comm_down);
            rightDesc += SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(angleV));
        }
    }


}
