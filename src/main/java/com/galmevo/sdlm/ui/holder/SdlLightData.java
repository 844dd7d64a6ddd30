/*
 * Row model and view holder for a list of lights placed on a grid. Rows sort by grid row, then
 * column, then name; the holder colors the icon and decides from the device state whether to show
 * the row and column.
 */
package com.galmevo.sdlm.ui.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.sdlm.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SdlLightData extends BaseHolderData implements Comparable<SdlLightData> {

    public int devIcon   = 0;   // 设备图标
    public int devState  = 0; // 设备状态，决定图标颜色及行列显示
    public int devHandle = 0;
    public String devName = null; // 设备昵称
    public long devSn    = 0;   // 设备序列号
    public int devRow    = 0;   // 设备坐标行
    public int devCol    = 0;   // 设备坐标列

    @Override
    public int compareTo(@NonNull SdlLightData data) {
        // Orders by row, then column, then name: row 2 column 5 against row 2 column 3 returns 5 -
        // 3 = 2, and any smaller row returns -1.
        if (devRow > data.devRow) {
            return 1;

        } else if (devRow == data.devRow) {

            if (devCol == data.devCol) {
                return SysUtils.Text.compareTo(devName, data.devName);
            } else {
                return devCol - data.devCol;
            }

        }

        return -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdl_item_zhlight_list;
    }

    public static class SdlLightHolder extends BaseHolder<SdlLightData> {
        private BaseButton mBtnIcon = null;
        private TextView mTxtNickName = null;
        private TextView mTxtDevSn = null;
        private TextView mTxtRowCol = null;

        public SdlLightHolder(View root) {
            super(root);
            mBtnIcon = (BaseButton) findViewById(R.id.img_zhlight_icon);
            // Setup fixed for the holder's lifetime; onBindView sets the icon image and colors
            // again on every bind.
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_offline_color));
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);

            mTxtNickName = (TextView) findViewById(R.id.txt_zhlight_nickname);
            mTxtDevSn = (TextView) findViewById(R.id.txt_zhlight_sn);
            mTxtRowCol = (TextView) findViewById(R.id.txt_zhlight_row_col);
        }

        @Override
        public void onBindView(SdlLightData data, int position) {
            super.onBindView(data, position);

            mBtnIcon.setImageRid(data.devIcon);

            // Starts at the offline color; a state other than 0, 1 or 2 keeps it and leaves the
            // row/column text as the previous bind on this recycled holder set it.
            int color = ThemeManager.getColor(R.color.comm_offline_color);

            // States 0 and 2 both show the row and column, in the main and red colors; state 1
            // hides them.
            if (data.devState == 0) {
                color = ThemeManager.getColor(R.color.comm_main);
                mTxtRowCol.setVisibility(View.VISIBLE);
                mTxtRowCol.setText(ThemeManager.getString(R.string.sdl_light_row) + ":" + data.devRow + "    "
                        + ThemeManager.getString(R.string.sdl_light_col) + ":" + data.devCol);

            } else if (data.devState == 1) {
                color = ThemeManager.getColor(R.color.comm_offline_color);
                // INVISIBLE rather than GONE keeps the text's space in the layout.
                mTxtRowCol.setVisibility(View.INVISIBLE);

            } else if (data.devState == 2) {
                color = ThemeManager.getColor(R.color.comm_red);
                mTxtRowCol.setVisibility(View.VISIBLE);
                mTxtRowCol.setText(ThemeManager.getString(R.string.sdl_light_row) + ":" + data.devRow + "    "
                        + ThemeManager.getString(R.string.sdl_light_col) + ":" + data.devCol);
            }

            mBtnIcon.setColors(color, color);

            mTxtNickName.setText(data.devName);
            mTxtDevSn.setText("SN:" + SysUtils.Format.formatSnShow(data.devSn));
        }
    }
}
