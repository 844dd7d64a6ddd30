/*
 * Binds a swipeable row showing a title and counts of lights and switches. The data passes its
 * layout id to the base constructor instead of overriding getLayoutId.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * 联动数据
 * 条目支持侧滑
 */
public class McbGwUnionHolderData extends BaseHolderData {

    /**
     * 标题
     */
    public String mTitle;

    /**
     * 开关的数量
     */
    public int mSwithNum;

    /**
     * 灯的数量
     */
    public int mLightNum;

    public McbGwUnionHolderData() {
        super(R.layout.mbgw_union_item);
    }

    public static class McbGwUnionHolder extends BaseSwipeHolder<McbGwUnionHolderData> {

        private TextView mTxtTitle;       //标题
        private TextView mTxtLightNum;    //灯数量
        private TextView mTxtSwtichNum;   //开关数量

        public McbGwUnionHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.mbgw_txt_name);
            mTxtLightNum = (TextView) itemView.findViewById(R.id.mbgw_txt_light_num);
            mTxtSwtichNum = (TextView) itemView.findViewById(R.id.mbgw_txt_switch_num);
        }

        @Override
        public void onBindView(McbGwUnionHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.mTitle);
            // The counts are turned into strings first; passing an int to setText would treat it
            // as a string resource id.
            mTxtLightNum.setText(String.valueOf(data.mLightNum));
            mTxtSwtichNum.setText(String.valueOf(data.mSwithNum));
        }


    }

}
