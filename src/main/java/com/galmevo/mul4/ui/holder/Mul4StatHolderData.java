/*
 * Models one sensor reading tile in a RecyclerView list and binds it to its row view. setData
 * pulls the current value and alarm state for the tile's type from a McbMul4Info snapshot and
 * signals a change. The nested holder then reads those fields, picks the description text by alarm
 * level and dims the icon unless the tile is selected.
 */
package com.galmevo.mul4.ui.holder;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.ui.adapter.Mul4CurveHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class Mul4StatHolderData extends BaseHolderData {
    public int type;
    public byte mAlarm;
    public String mTitle;
    public String mTag;
    public String mDesc;
    public String mHighAlarmDesc;
    public String mLowAlarmDesc;
    public @DrawableRes int mImgRes;

    public boolean isSelectedItem;

    /**
     * The title argument is kept as mTag, the curve title; mTitle, the displayed reading, stays
     * null until setData finds a valid value.
     */
    public Mul4StatHolderData(int type, @NonNull String title, @NonNull String desc, @NonNull String highDesc,
                              @NonNull String lowDesc, @DrawableRes int imgRes) {
        this.type = type;
        this.mTag = title;
        this.mImgRes = imgRes;

        this.mDesc = desc;
        this.mHighAlarmDesc = highDesc;
        this.mLowAlarmDesc = lowDesc;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mul4_list_item_state;
    }

    public String getCurveTitle() {
        return mTag;
    }

    public String getDesc() {
        // mAlarm 1 selects the high-alarm text, any other non-zero value the low-alarm text, and 0
        // the normal description; a null choice becomes an empty string.
        String desc = isAlarm() ? (isHighAlarm() ? mHighAlarmDesc : mLowAlarmDesc) : mDesc;
        return desc != null ? desc : "";
    }

    public boolean isAlarm() {
        return mAlarm != 0;
    }

    public boolean isHighAlarm() {
        return mAlarm == 1;
    }

    public void setData(@NonNull McbMul4Info mul4Info) {
        ClibMcbMul4Value value = mul4Info.findValueByType(type);
        mAlarm = mul4Info.getAlarmStatByType(type);
        // An absent or invalid value leaves the previous mTitle in place; temperature goes through
        // getDisplayTemp, other types show the raw current value.
        if (value != null && value.isValid()) {
            mTitle = String.valueOf(type == Mul4CurveHelper.TYPE_TEMP
                    ? UiUtils.TempHum.getDisplayTemp(value.getCurValue()) : value.getCurValue());
        }
        // Reached even when no valid value was found, so the refreshed alarm state is still
        // signalled.
        notifyDataChanged();
    }

    public static class Mul4StatHolderDataHolder extends BaseHolder<Mul4StatHolderData> {
        private static final float ALPHA_UNCHECKED = 0.1f;
        private static final float ALPHA_CHECKED = 0.2f;

        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivIc;

        /**
         * Image resource last applied to ivIc, so setImageResource is skipped when a rebound item
         * uses the same icon.
         */
        private int mImgRes;

        public Mul4StatHolderDataHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) findViewById(R.id.tv_jd_temp_title);
            tvDesc = (TextView) findViewById(R.id.tv_jd_temp_desc);
            ivIc = (ImageView) findViewById(R.id.iv_jd_ic);
        }

        @Override
        public void onBindView(Mul4StatHolderData holderData, int position) {
            super.onBindView(holderData, position);
            // A null title means no valid reading yet, so the text view is left unchanged.
            if (holderData.mTitle != null) {
                tvTitle.setText(holderData.mTitle);
            }
            tvDesc.setText(holderData.getDesc());
            if (mImgRes != holderData.mImgRes) {
                ivIc.setImageResource(holderData.mImgRes);
                mImgRes = holderData.mImgRes;
            }

            // Both text views mirror the alarm flag in their selected state.
            tvTitle.setSelected(holderData.isAlarm());
            tvDesc.setSelected(holderData.isAlarm());
            // Selected items get 0.2 alpha and others 0.1, so the icon stays faint either way.
            ivIc.setAlpha(holderData.isSelectedItem ? ALPHA_CHECKED : ALPHA_UNCHECKED);
        }
    }
}
