/*
 * Shows a panel row made of a HomeServerPanelView gauge driven by a percentage, two port icons
 * dimmed when offline and a remaining-disk label. PanelHolderData carries the height, the port
 * states as BitSet bits, the percentage, a serial number and a fragment. When isWujia() holds, the
 * logo is shown and opens a jump dialog for that fragment and serial number.
 */
package com.galmevo.homeserver.ui.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.ui.view.HomeServerPanelView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;

import java.util.BitSet;

public class PanelHolder extends BaseHolder<PanelHolder.PanelHolderData> {

    private static final String WUJIA_PACKAGE = "com.galmevo.airplug";

    private static final float  SF_DISCONNECT_ALPHA = 0.4f;
    /**
     * This is the share of the item height used as top padding: a 600px item gets (int)(600 *
     * 0.07) = 42px.
     */
    private final float 		mPaddingTopScale = 0.07f;

    private HomeServerPanelView mPanelView;
    private View				mEth0;
    private View				mEth1;
    private ImageView			mLogo;
    private TextView			mTvPercent;

    public PanelHolder(View itemView) {
        super(itemView);
        mPanelView  = (HomeServerPanelView) findViewById(R.id.hspv_panel);
        mEth0 = findViewById(R.id.hsvr_imgv_eth1);
        mEth1 = findViewById(R.id.hsvr_imgv_eth2);
        mLogo = (ImageView) findViewById(R.id.hsvr_imgv_logo);
        mTvPercent = (TextView) findViewById(R.id.hsvr_tv_percent);
        // Logo visibility and its listener are fixed once per holder, by comparing the app's
        // package name with WUJIA_PACKAGE.
        if (isWujia()) {
            mLogo.setVisibility(View.VISIBLE);
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the data bound at click time, so a recycled holder acts for its
                    // current row; nothing happens before a bind or without a fragment.
                    PanelHolderData data = getBindData();
                    if (data != null && data.fragment != null) {
                        UiShareData.sPrivProvider.showWuYunJumpDialog(data.fragment, data.sn);
                    }
                }
            });
        } else {
            mLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean drawDecoration(Canvas c, RecyclerView parent, int itemCount, Paint paint) {
        return true;
    }

    @Override
    public void onBindView(PanelHolderData bindData, int position) {
        super.onBindView(bindData, position);
        // A zero or negative height keeps the layout's own height and padding.
        if (bindData.mLayoutHeight > 0) {
            RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (itemParams != null) {
                itemParams.height = bindData.mLayoutHeight;
                int paddingTop = (int) (bindData.mLayoutHeight * mPaddingTopScale);
                itemView.setPadding(0, paddingTop, 0, 0);
            }
        }

        mPanelView.setValue(bindData.mPercentValue);
        // Bits never set read false, so a port with no setEthLine call shows as disconnected at
        // 0.4 alpha.
        mEth0.setAlpha(bindData.getEthLine(0) ? 1f : SF_DISCONNECT_ALPHA);
        mEth1.setAlpha(bindData.getEthLine(1) ? 1f : SF_DISCONNECT_ALPHA);

        // The label shows the remaining share: an mPercentValue of 30 replaces the first XX with
        // 70.
        mTvPercent.setText(ThemeManager.getString(R.string.hsvr_disk_remain)
                .replaceFirst("XX",String.valueOf(100 - bindData.mPercentValue)));
    }

    public static class PanelHolderData extends BaseHolderData {
        public int 	  mLayoutHeight;
        public BitSet ethLine = new BitSet();
        public int 	  mPercentValue;
        public long	  sn;
        public BaseFragment fragment;

        public void setEthLine(int index, boolean isOnline) {
            ethLine.set(index, isOnline);
        }

        public boolean getEthLine(int index) {
            return ethLine.get(index);
        }

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_panel_holder;
        }
    }

    public static boolean isWujia() {
        return WUJIA_PACKAGE.equals(ShareData.sAppContext.getPackageName());
    }
}
