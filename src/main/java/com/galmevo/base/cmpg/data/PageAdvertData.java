/*
 * Shows one full-screen advert page built from an image path, a page url and an item click
 * listener. Binding sizes the image view to the screen and loads the image with that same size as
 * its decode size. It also stores the page url as the view's tag and forwards taps to the listener
 * together with the bound data.
 */
package com.galmevo.base.cmpg.data;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class PageAdvertData extends BaseHolderData {
    public String                      mImgPath;    // 图片路径
    public String                      mPageUrl;    // 页面
    public IItemClickListener<PageAdvertData> mItemListener; // 项点击监听

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_page_advert;
    }
    public static final class PageAdvertHolder extends BaseHolder<PageAdvertData> {
        private ImageView mAdvertView  = (ImageView) findViewById(R.id.bsvw_item_adver_page);

        public PageAdvertHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(final PageAdvertData data, int position) {
            super.onBindView(data, position);

            // FIT_XY stretches the image to fill the view exactly, without keeping its aspect
            // ratio.
            mAdvertView.setScaleType(ImageView.ScaleType.FIT_XY);

            // New layout params are made on every bind, with width and height set to the screen's
            // pixel size.
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = SysUtils.Screen.getScreenWidth();
            lp.height = SysUtils.Screen.getScreenHeight();

            BitmapUtil.DecodeBitmapSize imgSize = new BitmapUtil.DecodeBitmapSize();
            imgSize.width = SysUtils.Screen.getScreenWidth();
            imgSize.height = SysUtils.Screen.getScreenHeight();

            mAdvertView.setLayoutParams(lp);
            SysUtils.Bitmap.display(mAdvertView, data.mImgPath, imgSize);

            mAdvertView.setTag(data.mPageUrl);
            // A new listener is created on each bind and captures that bind's data, so a tap
            // always reports the latest item. The null check runs at tap time, so a listener
            // attached after binding still works.
            mAdvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.mItemListener != null) {
                        data.mItemListener.onItemClick(v, data);
                    }
                }
            });
        }
    }
}
