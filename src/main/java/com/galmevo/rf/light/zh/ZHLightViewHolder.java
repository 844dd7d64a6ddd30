/*
 * Binds one RF light entry to a list row: icon, nickname, formatted SN and row/column text. The
 * icon color and the visibility of the row/column text depend on devState. ZHLightData is the row
 * model filled by the light list screen. Its compareTo orders entries by row, then column, then
 * name.
 */
package com.galmevo.rf.light.zh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ZHLightViewHolder extends BaseHolder<ZHLightViewHolder.ZHLightData> {
    private BaseButton mBtnIcon = null;
    private TextView mTxtNickName = null, mTxtDevSn = null, mTxtRowCol = null;

    public ZHLightViewHolder(View itemView) {
        super(itemView);

        mBtnIcon = (BaseButton) findViewById(R.id.img_zhlight_icon);
        Context context = CLibApplication.getAppContext();
        mBtnIcon.setColor(context.getResources().getColor(R.color.dev_unbind_offline_error));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
        // Makes the icon square using its layout height. The cast requires the icon's parent to be
        // a LinearLayout.
        params.width = params.height;
        mBtnIcon.setLayoutParams(params);
        mBtnIcon.setShape(3);
        mBtnIcon.setStyle(2);
        mBtnIcon.setClickable(false);

        mTxtNickName = (TextView) findViewById(R.id.txt_zhlight_nickname);
        mTxtDevSn = (TextView) findViewById(R.id.txt_zhlight_sn);
        mTxtRowCol = (TextView) findViewById(R.id.txt_zhlight_row_col);

        AppStyleManager.setListItemClickSelectorStyle(context, itemView);
    }

    @Override
    public void onBindView(ZHLightData data, int position) {
        super.onBindView(data, position);
        mBtnIcon.setImageRid(data.devIcon);
        // Any devState other than 0, 1 or 2 keeps this default color and leaves the row/column
        // text visibility as it was before.
        int color = getColor(R.color.dev_unbind_offline_error);

        if (data.devState == 0) { // 已配设备
            color = getColor(R.color.main_color);
            mTxtRowCol.setVisibility(View.VISIBLE);
            mTxtRowCol.setText(getString(R.string.zhlight_row) + ":" + data.devRow + "    " +
                    getString(R.string.zhlight_col) + ":" + data.devCol);
        } else if (data.devState == 2) { // 已配无设备
            color = getColor(R.color.red);
            mTxtRowCol.setVisibility(View.VISIBLE);
            // State 2 shows the same position text as state 0 and differs only in its red icon.
            mTxtRowCol.setText(getString(R.string.zhlight_row) + ":" + data.devRow + "    " +
                    getString(R.string.zhlight_col) + ":" + data.devCol);
        } else if (data.devState == 1) { // 新设备
            color = getColor(R.color.dev_unbind_offline_error);
            // INVISIBLE rather than GONE keeps the text's space, so rows stay aligned.
            mTxtRowCol.setVisibility(View.INVISIBLE);
        }
        mBtnIcon.setColors(color, color);
        mTxtNickName.setText(data.devName);
        // The SN is shown through MyUtils.formatSnShow after an "SN:" prefix.
        mTxtDevSn.setText("SN:" + MyUtils.formatSnShow(data.devSn));
    }

    /**
     * RF灯设备数据.
     */
    public static class ZHLightData extends BaseHolderData implements Comparable<ZHLightData> {
        // 设备的图标id.
        public int devIcon = 0;
        // 设备的状态, 0:已配设备, 1:新设备, 2:已配无设备.
        // 为0和2时显示行列位置.
        public int devState = 0;
        // 设备句柄.
        public int devHandle = 0;
        // 设备昵称.
        public String devName = null;
        // 设备sn.
        public long devSn = 0;
        // 设备的行列位置.
        public int devRow = 0, devCol = 0;

        @Override
        public int getLayoutId() {
            return R.layout.item_zhlight_list;
        }

        @Override
        public int compareTo(@NonNull ZHLightData another) {
            if (this.devRow > another.devRow) {
                return 1;
            } else if (this.devRow == another.devRow) {
                // 如果是行相同, 则从列上排序.
                if (this.devCol == another.devCol) {
                    // 如果列也相同, 则从名字上做个排序
                    return MyUtils.compareTo(this.devName, another.devName);
                } else {
                    // The difference gives the sign; columns 3 and 7 give -4, so column 3 comes
                    // first.
                    return this.devCol - another.devCol;
                }
            } else {
                return -1;
            }
        }
    }
}
