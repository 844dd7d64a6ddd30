/*
 * Holds the data for one scene row in a list and supplies a holder that builds the row's views in
 * code rather than taking them from the layout. The constructor converts the dp sizes to pixels
 * once. It then nests a RelativeLayout, with the title on the left and a lamp image on the right,
 * inside the layout's FrameLayout container. onBindView pushes the public fields into those views
 * each time the row is bound.
 */
package com.galmevo.ledelight.ui.data;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ui.data.SceneItemDrawable;
import com.galmevo.ledelight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>场景列表Item数据</p>
 */
public class SceneData extends BaseHolderData {

    public static class SceneHolder extends BaseHolder<SceneData> {
        /**
         * Sizes are given in dp and replaced by pixels in the constructor; the row height is the
         * sum of the vertical parts, 7 + 82 + 2 = 91 dp.
         */
        private int itemHeight = 91;
        private int contentHeight = 82;
        private int innerHeight = 64;

        private int padding = 13;
        private int paddingTop = 7;
        private int paddingBottom = 2;
        private int innerPaddingLeft = 23;
        private int innerPaddingRight = 18;
        private int innerPaddingTop = 3;
        /**
         * Stays in dp because it is applied with COMPLEX_UNIT_DIP rather than converted to pixels.
         */
        private int txtSize = 18;
        private int imgSize = 30;

        /**
         * Opaque near-black in ARGB, painted behind the whole row.
         */
        private int listBGColor = 0xff191919;

        private FrameLayout mRootView;
        private TextView txtTitle;
        private RelativeLayout mContentView;
        private ImageView imgView;

        public SceneHolder(View itemView) {
            super(itemView);
            mRootView = (FrameLayout) findViewById(R.id.fl_item_container);

            // From here on these fields hold pixels, so they must not be converted again.
            itemHeight = SysUtils.Dimen.dp2px(itemHeight);
            contentHeight = SysUtils.Dimen.dp2px(contentHeight);
            innerHeight = SysUtils.Dimen.dp2px(innerHeight);

            padding = SysUtils.Dimen.dp2px(padding);
            paddingTop = SysUtils.Dimen.dp2px(paddingTop);
            paddingBottom = SysUtils.Dimen.dp2px(paddingBottom);
            innerPaddingLeft = SysUtils.Dimen.dp2px(innerPaddingLeft);
            innerPaddingRight = SysUtils.Dimen.dp2px(innerPaddingRight);
            innerPaddingTop = SysUtils.Dimen.dp2px(innerPaddingTop);
            imgSize = SysUtils.Dimen.dp2px(imgSize);

            mRootView.setBackgroundColor(listBGColor);

            txtTitle = new TextView(ShareData.sAppContext);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            txtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));

            imgView = new ImageView(ShareData.sAppContext);
            imgView.setBackgroundResource(R.drawable.wlgt_sc_lamp_shadow);
            imgView.setImageResource(R.drawable.wlgt_sc_lamp);

            mContentView = new RelativeLayout(ShareData.sAppContext);
            mContentView.setGravity(Gravity.CENTER_VERTICAL);
            // Bottom padding is contentHeight - innerHeight, 82 - 64 = 18 dp, which leaves 64 dp
            // for the title and image above it.
            mContentView.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, contentHeight - innerHeight);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mContentView.addView(txtTitle, rlp);

            rlp = new RelativeLayout.LayoutParams(imgSize, imgSize);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mContentView.addView(imgView, rlp);

            mRootView.addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight));
            mRootView.setPadding(padding, paddingTop, padding, paddingBottom);

            // Fixes the whole row at itemHeight pixels inside the list.
            mRootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }

        @Override
        public void onBindView(SceneData data, int pos) {
            super.onBindView(data, pos);

            // 颜色数据
            if (data.bottomColors != null && data.bottomColors.length > 0) {
                SceneItemDrawable drawable = new SceneItemDrawable(data.bottomColors);
                drawable.attachView(mContentView);
            }
            imgView.setColorFilter(data.imgColorFilter);
            if(data.imgColorFilter == 0xffffffff){ // 如果是白色, 则透明度调成0
                imgView.setAlpha(0.0f);
            } else {
                imgView.setAlpha(1.0f);
            }

            // Selection state goes to the content view, not the root.
            mContentView.setSelected(data.isSelect);
            txtTitle.setText(data.title);
        }
    }

    /**
     * Filled by the caller before binding; onBindView reads all four fields.
     */
    public String title;
    public int[] bottomColors;
    public int imgColorFilter;

    public boolean isSelect;

    @Override
    public int getLayoutId() {
        return R.layout.wlgt_recv_scene_item;
    }
}
