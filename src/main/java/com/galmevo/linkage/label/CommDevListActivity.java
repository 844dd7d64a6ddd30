/*
 * Shows a device list built from serial numbers passed in the launch bundle. takeBundleParams
 * stores those serials, and obtainShowDevs resolves them through LabelHelper, so the bundle must
 * be read before the devices are requested. The remaining hooks return a fixed title setting, an
 * empty-view icon and message, and null for the top tips, empty-view description and preselection.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommDevListActivity extends BaseDevListActivity {
    private List<Long> mDevSns = null;

    @Override
    protected void takeBundleParams(Bundle bundle) {
        Serializable serializable = bundle.getSerializable("devSns");
        // Only an ArrayList is accepted; any other type or a missing key leaves the list empty.
        if (serializable instanceof ArrayList) {
            mDevSns = (ArrayList<Long>) serializable;
        }

        if (mDevSns == null) {
            mDevSns = new ArrayList<>();
        }
    }

    @Override
    protected void initTitleView(int devSum) {
        setTitleVisibility(true);
    }

    @Override
    protected String obtainTopTips() {
        return null;
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        return R.drawable.ic_no_info;
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.no_info_tip);
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected List<Long> obtainSeletedSn() {
        return null;
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        // An empty serial list returns null without a lookup, so the list shows its empty state.
        return  mDevSns.isEmpty() ? null : LabelHelper.getInstance().getAllDevInfoBySns(mDevSns);
    }
}
