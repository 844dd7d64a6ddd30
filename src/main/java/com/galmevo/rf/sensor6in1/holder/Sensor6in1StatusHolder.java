/*
 * Binds one status row, made of an icon, a description, a value with its unit and an optional
 * arrow, from a mutable data object. The constructor looks up the five views once. onBindView
 * copies the fields of Sensor6in1StatusData onto them. The data object's refresh replaces only the
 * value string and then calls notifyDataChanged.
 */
package com.galmevo.rf.sensor6in1.holder;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 6in1状态holder
 * <p>
 * 与 {@link Sensor6in1StatusHolder.Sensor6in1StatusData} 一一对应, 由 {@link Sensor6in1StatusData} 触发更新
 */
public class Sensor6in1StatusHolder extends BaseHolder<Sensor6in1StatusHolder.Sensor6in1StatusData> {
    /** 图标 */
    private ImageView mIvIcon;
    /** 状态描述 */
    private TextView mTvDesc;
    /** 状态的值 */
    private TextView mTvValue;
    /** 状态值的单位 */
    private TextView mTvUnit;
    /** 查看更多标志 */
    private ImageView mIvMoreIcon;

    public Sensor6in1StatusHolder(View itemView) {
        super(itemView);
        mIvIcon = (ImageView) findViewById(R.id.status_icon);
        mTvDesc = (TextView) findViewById(R.id.status_value_desc);
        mTvValue = (TextView) findViewById(R.id.status_value_data);
        mTvUnit = (TextView) findViewById(R.id.status_value_unit);
        mIvMoreIcon = (ImageView) findViewById(R.id.status_value_more_arrow);
    }

    @Override
    public void onBindView(Sensor6in1StatusData data, int pos) {
        super.onBindView(data, pos);
        // A resource id of 0 leaves whatever image the recycled view already shows.
        if (data.mIconRes != 0) {
            mIvIcon.setImageResource(data.mIconRes);
        }
        // The default white means a tint is applied unless the caller sets the color to 0, which
        // keeps any filter from an earlier bind.
        if (data.mIconColor != 0) {
            mIvIcon.setColorFilter(data.mIconColor, PorterDuff.Mode.SRC_IN);
        }

        mTvDesc.setText(data.mDesc);
        mTvDesc.setTextColor(data.mDescColor);

        mTvValue.setText(data.mValue);
        mTvValue.setTextColor(data.mValueColor);

        mTvUnit.setText(data.mUnit);
        mTvUnit.setTextColor(data.mUnitColor);

        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without it keep the
        // same layout.
        mIvMoreIcon.setVisibility(data.mShowMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 6in1状态数据
     */
    public static class Sensor6in1StatusData extends BaseHolderData {
        /** 图标 */
        public @DrawableRes int mIconRes;
        public @ColorInt int mIconColor = 0xFFFFFFFF;

        /** 状态描述 */
        public String mDesc;
        public @ColorInt int mDescColor = 0x99FFFFFF;

        /** 状态的值 */
        public String mValue;
        public @ColorInt int mValueColor = 0xFFFFFFFF;

        /** 状态值的单位 */
        public String mUnit;
        public @ColorInt int mUnitColor = 0xFFFFFFFF;

        /** 查看更多标志 */
        public boolean mShowMore;

        public Sensor6in1StatusData() {

        }

        @Override
        public int getLayoutId() {
            return R.layout.include_rf_6in1_panel_ctrl;
        }

        /**
         * Only the value changes here, and description, unit and colors keep their current
         * settings.
         */
        public void refresh(String value) {
            this.mValue = value;
            notifyDataChanged();
        }
    }
}
