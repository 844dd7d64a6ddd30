/*
 * Backs a swipeable child row of the linkage screen, binding an icon, a title, an optional
 * description and a right-side description. The holder extends BaseSwipeHolder rather than
 * BaseHolder. The icon is chosen in this order: the loaded iconPath, then iconRid, then a bundled
 * default drawable. Both tints are fixed in the constructor, so binding only swaps content and
 * visibility.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动界面子菜单Item
 */
public class CmtyLnkgItemChildData extends BaseHolderData {
    // 联动类型(触发、执行、任务)
    public byte lnkgType = 1;
    public String iconPath;
    public String desc;
    public String rightDesc;
    @NonNull
    public String title;
    @DrawableRes
    public int iconRid;

    public static class CmtyLnkgItemChildHolder extends BaseSwipeHolder<CmtyLnkgItemChildData> {
        private ImageView mImgVIcon;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;

        public CmtyLnkgItemChildHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);

            // SRC_IN recolors only the opaque pixels, giving a grey arrow and a white icon
            // whatever images are later set on them.
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);

            mImgVIcon.setColorFilter(ThemeManager.getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgItemChildData viewData, int position) {
            super.onBindView(viewData, position);
            if (!SysUtils.Text.isEmpty(viewData.iconPath)) {
                SysUtils.Bitmap.display(mImgVIcon, viewData.iconPath);
            } else {
                // Example: an empty iconPath with iconRid 0 gives lnkg_icon_default, and an empty
                // iconPath with a nonzero iconRid shows that drawable. Any non-empty iconPath
                // ignores iconRid.
                mImgVIcon.setImageResource((viewData.iconRid != 0 ? viewData.iconRid : R.drawable.lnkg_icon_default));
            }
            mTxtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));
            // An empty description removes its view with GONE, so the title fills the row alone.
            // The right description view is always set, with no change to its visibility.
            if (SysUtils.Text.isEmpty(viewData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(viewData.desc);
            }
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(viewData.rightDesc));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_item_child;
    }
}
