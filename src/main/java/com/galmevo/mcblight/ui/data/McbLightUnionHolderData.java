/*
 * Row data for a device selection list: each item carries a title, a second text, an icon id, a
 * serial and a chosen flag. The nested holder finds its four views once when it is built. Each
 * bind rewrites the text views, the checkbox image and the device icon from the item. The layout
 * id passed to the base constructor is the same one getLayoutId returns.
 */
package com.galmevo.mcblight.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 灯带联动列表数据
 */
public class McbLightUnionHolderData extends BaseHolderData {

    public String title;
    public String name;
    public int iconId;
    public long sn;
    public boolean chose;

    public McbLightUnionHolderData(){
        super(R.layout.mlgt_light_union_item);
    }
    @Override
    public int getLayoutId() {
        return R.layout.mlgt_light_union_item;
    }

    public static class McbLightUnionHolder extends BaseHolder<McbLightUnionHolderData> {

        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgVChose;
        private ImageView mImgVDev;

        public McbLightUnionHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView)findViewById(R.id.mlgt_txv_dev_name);
            mTxtDecs = (TextView)findViewById(R.id.mlgt_txv_dev_sn);
            mImgVChose = (ImageView)findViewById(R.id.mlgt_imgv_item_chose);
            mImgVDev = (ImageView)findViewById(R.id.mlgt_imv_dev_icon);
        }

        @Override
        public void onBindView(McbLightUnionHolderData data, int position) {
            super.onBindView(data, position);

            // The title goes to the first text view and the name field to the second one.
            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.name);
            // The checkbox picture is chosen on every bind from the selected or unselected
            // drawable, so a reused row always shows the current item's flag.
            if (data.chose){
                mImgVChose.setImageResource(R.drawable.bsvw_check_selected);
            }else {
                mImgVChose.setImageResource(R.drawable.bsvw_check_unselected);
            }
            // iconId goes straight to setImageResource, so it must hold a valid drawable resource
            // id.
            mImgVDev.setImageResource(data.iconId);
        }
    }
}
