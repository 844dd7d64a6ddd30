/*
 * Shows a four-column grid of device types that can be used in a custom linkage rule. The "type"
 * extra picks the list: 1 loads trigger devices from LinkageManager and 2 loads execute devices.
 * The extras are read once in onCreate, and the grid, empty view and adapter are rebuilt on every
 * onStart. Tapping a cell records the chosen type for the rule item and opens the next page with
 * the same incoming bundle.
 */
package com.galmevo.linkagecustom.uis;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.uis.adapters.DevTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeActivity extends BaseActivity {
    /**
     * Column count applied to the grid in initSubView, so each row holds four device types.
     */
    public static final byte CUSTOM_LINK_GRIDCOLU_NUM = 4;
    private byte mEditAction;
    private byte mAddType;
    private Bundle mBundle;

    private View mViewEmpty;
    private GridView mGrid;
    private DevTypeAdapter mDevTypeAdapter;
    private List<LnkgCustomManifestDeviceExport> mDevices = new ArrayList<>();
    private Long mConfigRuleItemId;
    /**
     * Reads the device from mDevices by position rather than using the item argument, stores it
     * against the rule item, then forwards the unchanged bundle. Devices flagged isAlwayShowDevice
     * go straight to ActionEditActivity and skip the SelectDevActivity step.
     */
    private DevTypeAdapter.OnGridItemClickListener gridItemListener = new DevTypeAdapter.OnGridItemClickListener() {
        @Override
        public void onItemClick(LnkgCustomManifestDeviceExport linkageGuideItem, int position) {
            LnkgCustomManifestDeviceExport linkage = mDevices.get(position);
            LinkageManager.getInstance().configCustomDeviceType(mConfigRuleItemId, linkage);
            if (linkage.isAlwayShowDevice()) {
                UIHelper.showPage(ChooseTypeActivity.this, ActionEditActivity.class, mBundle);
            } else {
                UIHelper.showPage(ChooseTypeActivity.this, SelectDevActivity.class, mBundle);
            }
        }
    };

    private void initExtras() {
        mBundle = getIntent().getExtras();
        // Missing keys fall back to action 1, type 1 and id 0. With no extras at all, mAddType
        // stays 0, which matches neither branch in onStart, so the grid stays empty.
        if (mBundle != null) {
            mEditAction = mBundle.getByte("action", (byte) 1);
            mAddType = mBundle.getByte("type", (byte) 1);
            mConfigRuleItemId = mBundle.getLong("config_rule_item_id", 0L);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mViewEmpty = findViewById(R.id.rl_empty_view);
        mGrid = (GridView) findViewById(R.id.GridView);
        mGrid.setNumColumns(CUSTOM_LINK_GRIDCOLU_NUM);
        ImageView iconEmpty = (ImageView) subFindViewById(R.id.imgv_empty_icon);
        // Tints the empty-state icon with the black_10 colour, using SRC_IN so only its opaque
        // pixels are recoloured.
        iconEmpty.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        onBackBtnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_grid);
        initExtras();
        setTitle(getString(R.string.cuslink_type_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Empties the list left from the previous start before it is replaced, so any other type
        // value leaves an empty list rather than stale entries.
        if (mDevices != null) {
            mDevices.clear();
        }
        if (mAddType == 1) {
            mDevices = LinkageManager.getInstance().getCustomTriggerDevices();
        } else if (mAddType == 2) {
            mDevices = LinkageManager.getInstance().getCustomExecuteDevices();
        }
        // A null or empty list shows the placeholder view and hides the grid.
        if (mDevices == null || mDevices.size() == 0) {
            mViewEmpty.setVisibility(View.VISIBLE);
            mGrid.setVisibility(View.GONE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
            mGrid.setVisibility(View.VISIBLE);
        }
        mGrid.setScrollingCacheEnabled(true);
        // A new adapter is built on each start because mDevices may now be a different list object
        // than the one the old adapter held.
        mDevTypeAdapter = new DevTypeAdapter(this, mDevices);
        mDevTypeAdapter.setGridItemClickListener(gridItemListener);
        mGrid.setAdapter(mDevTypeAdapter);
    }
}
