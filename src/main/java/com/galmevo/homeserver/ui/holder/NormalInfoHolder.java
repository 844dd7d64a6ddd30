/*
 * Fills a generic info row with an icon, a title and a subtitle taken from NormalInfoHolderData,
 * whose getLayoutId names the row layout. The views are looked up once in the constructor and
 * filled on every bind.
 */
package com.galmevo.homeserver.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.homeserver.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class NormalInfoHolder extends BaseHolder<NormalInfoHolder.NormalInfoHolderData> {

    private ImageView	mIvIc;
    private TextView	mTitle;
    private TextView	mSubTitle;

    public NormalInfoHolder(View itemView) {
        super(itemView);
        mIvIc = (ImageView) findViewById(R.id.hsvr_holder_ic);
        // The icon is dimmed to 20% opacity once per holder, not on each bind.
        mIvIc.setAlpha(0.2f);
        mTitle  = (TextView) findViewById(R.id.hsvr_holder_title);
        mSubTitle 	  = (TextView) findViewById(R.id.hsvr_holder_subtitle);
    }

    @Override
    public void onBindView(NormalInfoHolderData bindData, int position) {
        super.onBindView(bindData, position);

        // A resource id of 0, or a null string, skips that update and leaves a recycled row's
        // previous icon or text.
        if (bindData.mIcRes != 0) {
            mIvIc.setImageResource(bindData.mIcRes);
        }

        if (bindData.mTitle != null)
            mTitle.setText(bindData.mTitle);
        if (bindData.mSubTitle != null)
            mSubTitle.setText(bindData.mSubTitle);
    }

    public static class NormalInfoHolderData extends BaseHolderData {
        public int    mIcRes;
        public String mTitle;
        public String mSubTitle;

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_normal_item_holder;
        }
    }
}
