/*
 * Data and swipeable view holder for one remote control row: the data supplies the layout id, an
 * icon resource and two strings, and the holder extends the swipe base, looks up its three views
 * once and fills them on each bind.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

public class RemoterHolderData extends BaseHolderData {
    // 图标
    public int mImgId;
    // 名称
    public String mName;
    // 描述
    public String mType;

    @Override
    public int getLayoutId() {
        return R.layout.bld_remoter_item;
    }

    public static class RemoterHolder extends BaseSwipeHolder<RemoterHolderData> {
        private TextView mTvName;
        private TextView mTvType;
        private ImageView mImg;

        public RemoterHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.txt_remoter_name);
            mTvType = findViewById(R.id.txt_remoter_desc);
            mImg = findViewById(R.id.img_remoter_icon);
        }

        @Override
        public void onBindView(RemoterHolderData data, int pos) {
            super.onBindView(data, pos);
            // String.valueOf shows a null name or type as the text "null" rather than leaving the
            // view empty.
            mTvName.setText(String.valueOf(data.mName));
            mTvType.setText(String.valueOf(data.mType));
            mImg.setImageResource(data.mImgId);
        }
    }
}
