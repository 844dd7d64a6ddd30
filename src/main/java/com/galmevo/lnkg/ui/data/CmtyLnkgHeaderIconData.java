/*
 * Binds a header row with an icon and a title. It shows a loaded image from iconPath when that is
 * non-empty and the static drawable iconRid otherwise. Whether the inherited mItemClickListener is
 * set decides if the row looks tappable: either an arrow with a selector background, or a plain
 * white background with the arrow hidden.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动设备图标的Header
 * <p>如果传iconPath(设备图标),则显示iconPath</p>
 * <p>不传则显示iconRid(静态图标)</p>
 * @see #iconPath
 * @see #iconRid
 */
public class CmtyLnkgHeaderIconData extends BaseHolderData {
    public String iconPath;
    public String title;
    @DrawableRes
    public int iconRid;

    public static class CmtyLnkgHeaderIconHolder extends BaseHolder<CmtyLnkgHeaderIconData> {
        private ImageView mImgVIcon;
        private ImageView mImgVArrow;
        private TextView mTxtTitle;

        public CmtyLnkgHeaderIconHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            // Applied once in the constructor with the single-argument overload, so every icon
            // this holder shows, loaded or static, is tinted white.
            mImgVIcon.setColorFilter(ThemeManager.getColor(R.color.comm_white));
        }

        @Override
        public void onBindView(CmtyLnkgHeaderIconData viewData, int position) {
            super.onBindView(viewData, position);

            if (!SysUtils.Text.isEmpty(viewData.iconPath)) {
                SysUtils.Bitmap.display(mImgVIcon, viewData.iconPath);
            } else {
                // iconRid is passed as is, including 0 when it was never set; no fallback drawable
                // is chosen here.
                mImgVIcon.setImageResource(viewData.iconRid);
            }
            mTxtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));

            // The listener field is only inspected here, not attached; it drives appearance alone.
            // INVISIBLE keeps the arrow's width, so the title lays out the same either way.
            if(viewData.mItemClickListener != null){
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
                itemView.setBackgroundResource(R.drawable.bsvw_selector_item_recyview);
            }else {
                mImgVArrow.setVisibility(View.INVISIBLE);
                itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_header_icon;
    }
}
