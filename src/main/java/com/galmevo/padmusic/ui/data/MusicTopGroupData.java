/*
 * Data and holder for the category tabs at the top of the music page, each sized from the number
 * of groups and tinted by whether it is selected. The constructor fixes the width once. The holder
 * applies that width to the item view's layout params on every bind, along with the label, icon
 * and color.
 */
package com.galmevo.padmusic.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 音乐页面顶部的分类数据.不超过4个Group时平分屏幕宽度
 *
 */
public class MusicTopGroupData extends BaseHolderData {
    private static final int GROUP_MAX_COUNT = 4;

    public int mId;

    public boolean mChecked;

    private int mWidth;

    public String mName;

    public MusicTopGroupData(ClibPadGroupItem item, int groupSize) {
        mId = item.getId();
        mName = item.getName();

        // With 4 or fewer groups each tab gets an equal share of the screen width, so 3 groups on
        // a 1080 px screen gives 360 px each; with 5 or more each tab is 80 dp wide.
        mWidth = (groupSize <= GROUP_MAX_COUNT ? SysUtils.Screen.getScreenWidth() / groupSize : SysUtils.Dimen.dp2px(80.0F));
    }

    @Override
    public int getLayoutId() {
        return R.layout.pdmc_item_music_top_group;
    }

    /**
     * 音乐页面顶部的分类ViewHolder.
     *
     */
    public static final class MusicTopGroupHolder extends BaseHolder<MusicTopGroupData> {
        private ImageView mImgVIcon;
        private TextView mTxtText;

        public MusicTopGroupHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.img_music_include_menu);
            mTxtText = (TextView) findViewById(R.id.txt_music_include_menu);
        }

        @Override
        public void onBindView(MusicTopGroupData data, int position) {
            super.onBindView(data, position);
            // id为1表示全部音乐
            if (data.mId == 1) {
                mTxtText.setText(ThemeManager.getString(R.string.pdmc_all_music));
                mImgVIcon.setImageResource(R.drawable.pdmc_menu_all);
            } else {
                mTxtText.setText(SysUtils.Text.stringNotNull(data.mName));
                mImgVIcon.setImageResource(R.drawable.pdmc_menu_ablum);
            }

            // Selected tabs use opaque white and the others white at alpha 0x4d, about 30%; the
            // same color tints the icon through SRC_IN.
            int textColor = data.mChecked ? 0xffffffff : 0x4dffffff;
            mTxtText.setTextColor(textColor);
            mImgVIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

            // 设置宽度.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Written on every bind because a reused holder may have carried a different tab's
            // width.
            layoutParams.width = data.mWidth;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
