/*
 * A list holder that shows one selectable portrait as a circular image with a border, plus a check
 * icon. The nested data class carries the item's id, selection flag and image resource, and names
 * the item layout. Binding sets the image and then shows the selection as a blue border with a
 * visible icon.
 */
package com.galmevo.linkage.family.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class PortraitSelectHolder extends BaseHolder<PortraitSelectHolder.PortraitSelectHolderData> {

    private ImageView mIvSelectIcon;
    private CircleImageView mCircleImageView;

    public PortraitSelectHolder(View itemView) {
        super(itemView);

        mIvSelectIcon = (ImageView) findViewById(R.id.iv_select_icon);
        mCircleImageView = (CircleImageView) findViewById(R.id.circle_image_view);
        // A black background with a low alpha, so a faint disc shows behind the image.
        mCircleImageView.setCirclrBgColor(0x08000000);
        mCircleImageView.setBorderColor(Color.TRANSPARENT);
        // The border width is fixed once at 2dp and stays transparent, so selecting an item only
        // changes the border colour and never the size.
        mCircleImageView.setBorderWidth(ScreenUtil.dp2px(CLibApplication.getAppContext(), 2.0f));
    }

    @Override
    public void onBindView(PortraitSelectHolderData portraitSelectHolderData, int position) {
        super.onBindView(portraitSelectHolderData, position);

        // A zero id skips the call, so the view keeps whatever image it already shows.
        if (portraitSelectHolderData.mResId != 0) {
            mCircleImageView.setImageResource(portraitSelectHolderData.mResId);
        }

        if (portraitSelectHolderData.mIsSelected) {
            mCircleImageView.setBorderColor(getColor(R.color.main_blue));
            mIvSelectIcon.setVisibility(View.VISIBLE);
        } else {
            mCircleImageView.setBorderColor(Color.TRANSPARENT);
            // INVISIBLE keeps the icon's space, so the layout does not shift when selection
            // changes.
            mIvSelectIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The holder reads mResId and mIsSelected; mId is not read here.
     */
    public static class PortraitSelectHolderData extends BaseHolderData {

        public int mId;
        public boolean mIsSelected;
        public int mResId;

        @Override
        public int getLayoutId() {
            return R.layout.list_item_portrait_select;
        }
    }
}
