/*
 * Describes one page of the device-overview carousel: an appliance type with its total and running
 * device counts, or a NONE page when there are no devices. The factory methods take the type's
 * label and count format strings from the theme. A page built by buildNone has no label and no
 * status format, and the getters treat that as the no-device state. Every page gets an item click
 * listener that opens either the device-adding screen or the label device control screen at the
 * page's type. The holder fills three text views from the getters and dims the page while the
 * carousel scrolls.
 */
package com.galmevo.community.ui.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.dev.DevAppliType;

/**
 * 设备概览单页数据
 */
public class CmtyDevListCirclePageData extends BaseHolderData {
    private BaseFragment mBsFragment;
    /**
     * NONE by default; pages from buildNone keep this value.
     */
    private DevAppliType mAppliType = DevAppliType.NONE;

    /**
     * mTotalFormat is loaded for every page. mStatFormat is set only for typed pages and stays
     * null on NONE pages.
     */
    private String mTotalFormat;
    private String mStatFormat;

    /**
     * Null marks a page built by buildNone. noneType() tests this field, not mAppliType.
     */
    private String mDescType;

    /**
     * Written by the overview holder on each refresh; zero makes hasDev() false.
     */
    public int mDevTotal;
    public int mDevRunning;

    private CmtyDevListCirclePageData(BaseFragment fragment) {
        mBsFragment = fragment;
        mTotalFormat = ThemeManager.getString(R.string.cmty_stat_total_format);
        // The listener ignores its arguments and always navigates by this page's mAppliType.
        mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                gotoNextPage();
            }
        };
    }

    /**
     * Calls the base constructor first, so the total format and the click listener are set before
     * the type fields.
     */
    private CmtyDevListCirclePageData(BaseFragment fragment, DevAppliType appliType,
                                      @NonNull String descType, @NonNull String statFormat) {
        this(fragment);
        mAppliType = appliType;
        mDescType = descType;
        mStatFormat = statFormat;
    }

    @NonNull
    public static CmtyDevListCirclePageData buildCirclePageData(BaseFragment fragment,
                                                                @NonNull DevAppliType appliType) {
        // Each supported type maps to its own factory. NONE and any other value fall back to a
        // NONE page, so the result is never null.
        CmtyDevListCirclePageData data = null;
        switch (appliType) {
            case LIGHTING:
                data = buildLightData(fragment);
                break;
            case SECURITY:
                data = buildSecurData(fragment);
                break;
            case TEMP_CONTROL:
                data = buildTempData(fragment);
                break;
            case APPLIANCE:
                data = buildOtherData(fragment);
                break;
            case NONE: default:
                data = buildNone(fragment);
                break;
        }
        return data;
    }

    private static CmtyDevListCirclePageData buildTempData(BaseFragment fragment) {
        CmtyDevListCirclePageData data = new CmtyDevListCirclePageData(fragment,
                DevAppliType.TEMP_CONTROL,
                ThemeManager.getString(R.string.cmty_stat_type_temp_ctrl),
                ThemeManager.getString(R.string.cmty_stat_temp_ctrl_format));
        return data;
    }

    private static CmtyDevListCirclePageData buildSecurData(BaseFragment fragment) {
        CmtyDevListCirclePageData data = new CmtyDevListCirclePageData(fragment,
                DevAppliType.SECURITY,
                ThemeManager.getString(R.string.cmty_stat_type_security),
                ThemeManager.getString(R.string.cmty_stat_security_format));
        return data;
    }

    private static CmtyDevListCirclePageData buildLightData(BaseFragment fragment) {
        CmtyDevListCirclePageData data = new CmtyDevListCirclePageData(fragment,
                DevAppliType.LIGHTING,
                ThemeManager.getString(R.string.cmty_stat_type_lighting),
                ThemeManager.getString(R.string.cmty_stat_lighting_format));
        return data;
    }

    private static CmtyDevListCirclePageData buildOtherData(BaseFragment fragment) {
        CmtyDevListCirclePageData data = new CmtyDevListCirclePageData(fragment,
                DevAppliType.APPLIANCE,
                ThemeManager.getString(R.string.cmty_stat_type_other_dev),
                ThemeManager.getString(R.string.cmty_stat_other_dev_format));
        return data;
    }

    public static CmtyDevListCirclePageData buildNone(@NonNull BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment);
    }

    private void gotoNextPage() {
        // Page positions: TEMP_CONTROL 1, SECURITY 2, LIGHTING 3, APPLIANCE 4. 0 stands for no
        // type and selects the device-adding screen below.
        int pagePosition = 0;
        switch (mAppliType) {
            case LIGHTING:
                pagePosition = 3;
                break;
            case SECURITY:
                pagePosition = 2;
                break;
            case TEMP_CONTROL:
                pagePosition = 1;
                break;
            case APPLIANCE:
                pagePosition = 4;
                break;
            case NONE: default:
                pagePosition = 0;
                break;
        }
        if(pagePosition == 0) {
            // 没有设备时进入添加设备页面
            CmpgSmartConfigFragment.showThisPage(mBsFragment);
        } else {
            CmtyLabelDevControlFragment.showThisPage(mBsFragment, 0,
                    pagePosition);
        }
    }

    public DevAppliType getType() {
        return mAppliType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_list_circle_page;
    }

    public boolean noneType() {
        return mDescType == null;
    }

    /**
     * Counts are shown only for a positive total on a typed page, so a NONE page never formats
     * counts, even if mDevTotal were set.
     */
    public boolean hasDev() {
        return mDevTotal > 0 && !noneType();
    }

    public String getDescType() {
        // An empty string for NONE pages, so the type view never receives a null label.
        return noneType() ? "" : mDescType;
    }

    public String getTotalString() {
        // Example: with mDevTotal 5, the shared total format is filled with 5; a page without
        // devices yields an empty string.
        return hasDev() ? String.format(mTotalFormat, mDevTotal) : "";
    }

    /**
     * Both a NONE page and a typed page with no devices show the shared no-device text instead of
     * a running count.
     */
    public String getRunningString() {
        if(hasDev()) {
            return String.format(mStatFormat, mDevRunning);
        } else {
            return ThemeManager.getString(R.string.cmty_stat_no_dev);
        }
    }

    public static class CmtyDevListCirclePageHolder extends BaseHolder<CmtyDevListCirclePageData>
            implements SimpleLoopAdapter.OnScrollStateChange {
        private TextView mTvType;
        private TextView mTvCount;
        private TextView mTvTotal;

        public CmtyDevListCirclePageHolder(View itemView) {
            super(itemView);

            mTvType = (TextView) findViewById(R.id.cmty_tv_dev_type);
            mTvCount = (TextView) findViewById(R.id.cmty_tv_dev_count);
            mTvTotal = (TextView) findViewById(R.id.cmty_tv_dev_total);
        }

        @Override
        public void onBindView(CmtyDevListCirclePageData data, int position) {
            super.onBindView(data, position);

            // 隐藏标题
            mTvType.setVisibility(data.noneType() ? View.INVISIBLE : View.VISIBLE);
            // INVISIBLE keeps the total's space in the layout when there is nothing to show.
            mTvTotal.setVisibility(data.hasDev() ? View.VISIBLE : View.INVISIBLE);

            mTvType.setText(data.getDescType());
            mTvCount.setText(data.getRunningString());
            if(data.hasDev()) {
                mTvTotal.setText(data.getTotalString());
            }
        }

        @Override
        public void onScrollStateChange(int newState) {
            // While the carousel is dragged or settling, each page is dimmed to 20% opacity; it
            // returns to full opacity once scrolling is idle.
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                itemView.setAlpha(1.0f);
            } else {
                itemView.setAlpha(0.2f);
            }
        }
    }
}
