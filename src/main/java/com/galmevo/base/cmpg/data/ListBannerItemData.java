/*
 * Shows one page of the banner carousel: a drawable id shown in a single image view, plus an
 * integer uuid and an optional click listener.
 */
package com.galmevo.base.cmpg.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ListBannerItemData extends BaseHolderData {
    /**
     * The only place uuid is used is the image view's tag, set during bind.
     */
    public int    uuid;
    @DrawableRes public int    drawableRid;
    public View.OnClickListener mClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_list_banner_item;
    }

    public static class ListBannerItemHolder extends BaseHolder<ListBannerItemData> {

        private ImageView mImgBanner = (ImageView) findViewById(R.id.imgv_item_banner);

        public ListBannerItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(ListBannerItemData data, int position) {
            super.onBindView(data, position);
            mImgBanner.setImageResource(data.drawableRid);
            if (data.mClickListener != null) {
                // The tag carries uuid so one shared listener can tell which banner was tapped.
                // Without a listener, both the tag and the click handler are cleared.
                mImgBanner.setTag(data.uuid);
                mImgBanner.setOnClickListener(data.mClickListener);
            } else {
                mImgBanner.setTag(null);
                mImgBanner.setOnClickListener(null);
                // On Android, setOnClickListener makes a view clickable even when passed null, and
                // a listener from an earlier bind also leaves it clickable. Clickability therefore
                // has to be switched off explicitly.
                mImgBanner.setClickable(false);
            }
        }
    }
}
