/*
 * Shows one cell with an icon and two lines of text, used for a disk's name, usage, model or
 * temperature. The data comes from a NormalInfoHolderData, which also supplies the layout id.
 */
package com.galmevo.homeserver;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 温度和硬盘信息的holder
 */
public class NormalInfoHolder extends BaseHolder<NormalInfoHolder.NormalInfoHolderData> {

    private ImageView mIvIc = (ImageView) findViewById(R.id.holder_ic);
    private TextView mTitle;
    private TextView mSubTitle;

    public NormalInfoHolder(View view) {
        super(view);
        //图标半透明显示
        mIvIc.setAlpha(0.2f);
        mTitle = (TextView) findViewById(R.id.holder_title);
        mSubTitle = (TextView) findViewById(R.id.holder_subtitle);
    }

    @Override
    public void onBindView(NormalInfoHolderData bindData, int position) {
        super.onBindView(bindData, position);

        // Zero icon ids and null texts are skipped, leaving whatever a reused view showed last.
        if (bindData.mIcRes != 0) {
            mIvIc.setImageResource(bindData.mIcRes);
        }

        if (bindData.mTitle != null) {
            mTitle.setText(bindData.mTitle);
        }

        if (bindData.mSubTitle != null) {
            mSubTitle.setText(bindData.mSubTitle);
        }
    }

    public static class NormalInfoHolderData extends BaseHolderData {
        //硬盘或者温度图片
        public int mIcRes;
        //主标题
        public String mTitle;
        //副标题
        public String mSubTitle;

        @Override
        public int getLayoutId() {
            return R.layout.home_server_normal_item_holder;
        }
    }

}
