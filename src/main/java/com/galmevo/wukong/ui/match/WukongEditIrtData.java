/*
 * Row data for one stored IR panel in the rematch list. It holds the panel and whether that panel
 * is the device's current one, names the row layout, and builds a status line of power, mode,
 * optional temperature and wind. The nested holder binds the check mark, the "ID n" title and that
 * status line.
 */
package com.galmevo.wukong.ui.match;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.data.ClibWukongWorkState;

public class WukongEditIrtData extends BaseHolderData {

    /**
     * Added to the stored temperature before formatting. For example, getTemp() of 10 passes byte
     * 26 to parseTempDesc.
     */
    private static final int JUST_TEMP = 16;

    public boolean mSelected;
    public ClibWukongIrPanel mIrtInfo;

    @Override
    public int getLayoutId() {
        return R.layout.wukg_item_edit_irt;
    }

    @NonNull
    private String parseStat() {
        ClibWukongWorkState irtWorkState = mIrtInfo.mState;
        if (irtWorkState == null) {
            // A panel without a work state gets an empty description.
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // 仅模式 0、1、4 显示温度
        boolean canParseTemp = irtWorkState.mMode == 0
                || irtWorkState.mMode == 1
                || irtWorkState.mMode == 4;

        // Parts are joined with two spaces: power, mode, then the temperature when allowed, then
        // wind.
        builder.append(AcUiUtil.parsePowerDesc(irtWorkState.mOnoff))
                .append("  ")
                .append(AcUiUtil.parseModeDesc(irtWorkState.mMode))
                .append("  ");

        if (canParseTemp) {
            builder.append(AcUiUtil.parseTempDesc((byte) ((irtWorkState.getTemp()) + JUST_TEMP)))
                    .append("  ");
        }

        return builder.append(AcUiUtil.parseWindDesc(irtWorkState.getWind()))
                .toString();
    }

    public static class WukongEditIrtHolder extends BaseHolder<WukongEditIrtData> {

        private TextView mTvTitle;
        private TextView mTvDesc;
        private ImageView mIvChecked;

        public WukongEditIrtHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.wukgv_tv_title);
            mTvDesc = (TextView) findViewById(R.id.wukgv_tv_desc);

            mIvChecked = (ImageView) findViewById(R.id.wukgv_iv_selected);
        }

        @Override
        public void onBindView(WukongEditIrtData data, int position) {
            super.onBindView(data, position);

            // INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned.
            mIvChecked.setVisibility(data.mSelected ? View.VISIBLE : View.INVISIBLE);
            // The title shows the numeric panel id. For example, id 5 shows "ID 5".
            mTvTitle.setText("ID " + (int) data.mIrtInfo.mId);
            mTvDesc.setText(data.parseStat());

        }
    }
}
