/*
 * Row model and view holder for the pairing search list. CbSearchHolderData carries one lamp's
 * code id bytes, a flag for whether the gateway already knows that id, and an optional click
 * listener. The nested CbSearchHolder binds that data to the item_cb_search layout. The row shows
 * a square lamp icon, the last six characters of the id, and an action label that reads either as
 * paired or as tap to pair.
 */
package com.galmevo.rf.cblamp;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;

public class CbSearchHolderData extends BaseHolderData {
    /**
     * Raw lamp id. List equality on it drives both the dictionary match and de-duplication.
     */
    public ArrayList<Byte> code_id;
    /**
     * True when the gateway dictionary already contains this id; it chooses the action label and
     * its background.
     */
    public boolean is_code;
    /**
     * May stay null, in which case a row click does nothing.
     */
    public IItemClickListener<CbSearchHolderData> iItemClickListener;

    public CbSearchHolderData() {
        // Ties the data to item_cb_search, the same layout the adapter inflates.
        super(R.layout.item_cb_search);
    }

    public static class CbSearchHolder extends BaseHolder<CbSearchHolderData> {

        private BaseButton imageIcon;
        private TextView textName;
        private TextView textAction;

        public CbSearchHolder(View itemView) {
            super(itemView);
            imageIcon = (BaseButton) itemView.findViewById(R.id.img_left_img);
            textName = (TextView) itemView.findViewById(R.id.txt_cb_name);
            textAction = (TextView) itemView.findViewById(R.id.txt_cb_right_action);
        }

        @Override
        public void onBindView(CbSearchHolderData bindData, int position) {
            super.onBindView(bindData, position);
            // Assumes the icon sits in a RelativeLayout. The width is copied from the height to
            // make the icon square, then margins of 16dp on the left and 10dp on the top and
            // bottom are converted to pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
            layoutParams.width = layoutParams.height;
            layoutParams.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 16.0f);
            layoutParams.topMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 10.0f);
            layoutParams.bottomMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 10.0f);
            imageIcon.setLayoutParams(layoutParams);

            imageIcon.setShape(3);
            imageIcon.setStyle(2);
            imageIcon.setClickable(false);
            imageIcon.setImageRid(R.drawable.dev_icon_light1);
            imageIcon.setColors(mMainColor,mMainColor);

            // The byte list is turned into a string and only its last six characters are shown, so
            // an id string ending in A1B2C3 displays A1B2C3.
            String id = MyUtils.byteArrayToString(MyUtils.byteListToArray(bindData.code_id));
            textName.setText(id.substring(id.length() - 6, id.length()));
            if (bindData.is_code) {
                textAction.setText(CLibApplication.getAppContext().getString(R.string.cb_has_code));
                textAction.setBackgroundResource(R.color.white);
            } else {
                textAction.setText(CLibApplication.getAppContext().getString(R.string.cb_click_code));
                textAction.setBackgroundResource(R.drawable.selector_rext_frame_main_color_bg);
            }

            // A new listener is set on every bind. It reads getBindData at click time, so a
            // recycled row reports the data it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CbSearchHolderData holderData = getBindData();
                    if (holderData.iItemClickListener != null) {
                        holderData.iItemClickListener.onItemClick(v, holderData);
                    }
                }
            });
        }
    }
}
