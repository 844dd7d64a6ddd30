/*
 * Holds the data for one tappable state row in the lower status panel: icon, value, description
 * and unit, each with its own colour. Mul6StateHolder binds this data into the mul6_item_state
 * layout. Chained build methods fill it, and refreshValue replaces only the value before calling
 * notifyDataChanged.
 */
package com.galmevo.multisensor6.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.multisensor6.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 下方状态面板中普通状态项，可响应点击事件
 *
 */
public class Mul6StateData extends BaseHolderData {
    public @DrawableRes int iconRid;
    public @ColorInt int colorIcon = 0xFFFFFFFF;
    public String value;
    /**
     * Set from colorIcon when the object is created, so it starts as opaque white; changing
     * colorIcon later does not change it.
     */
    public @ColorInt int colorValue = colorIcon;
    public String desc;
    /**
     * White at alpha 0x99 (153 of 255, about 60% opaque).
     */
    public @ColorInt int colorDesc = 0x99FFFFFF;
    public String unit;
    public @ColorInt int colorUnit = 0xFFFFFFFF;

    public static class Mul6StateHolder extends BaseHolder<Mul6StateData> {
        private ImageView mImgVIcon;
        private ImageView mImgVArrow;
        private TextView mTxtValue;
        private TextView mTxtDesc;
        private TextView mTxtUnit;

        public Mul6StateHolder(View itemView) {
            super(itemView);

            mImgVIcon = (ImageView) findViewById(R.id.imgv_state_icon);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_state_arrow);
            mTxtValue = (TextView) findViewById(R.id.txt_state_value);
            mTxtDesc = (TextView) findViewById(R.id.txt_state_desc);
            mTxtUnit = (TextView) findViewById(R.id.txt_state_unit);
        }

        @Override
        public void onBindView(Mul6StateData data, int position) {
            super.onBindView(data, position);

            // 设置图标
            if (data.iconRid != 0) {
                mImgVIcon.setImageResource(data.iconRid);
            }
            if (data.colorIcon != 0) {
                mImgVIcon.setColorFilter(data.colorIcon, PorterDuff.Mode.SRC_IN);
            }

            // 设置数值内容
            mTxtValue.setText(SysUtils.Text.stringNotNull(data.value));
            if (data.colorValue != 0) {
                mTxtValue.setTextColor(data.colorValue);
            }

            // 设置描述
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            if (data.colorDesc != 0) {
                mTxtDesc.setTextColor(data.colorDesc);
            }

            // 设置单位
            mTxtUnit.setText(SysUtils.Text.stringNotNull(data.unit));
            if (data.colorUnit != 0) {
                mTxtUnit.setTextColor(data.colorUnit);
            }

            // 设置箭头
            mImgVArrow.setVisibility(data.mItemClickListener != null ? View.VISIBLE :
                    View.INVISIBLE);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.mul6_item_state;
    }

    public Mul6StateData buildIcon(@DrawableRes int iconRid,
                                   String desc,
                                   String value,
                                   String unit) {
        this.iconRid = iconRid;
        this.value = value;
        this.desc = desc;
        this.unit = unit;
        return this;
    }

    public Mul6StateData buildClickListener(int extraObj,
                                            IItemClickListener<BaseHolderData> listener) {
        // extraObj and mItemClickListener are fields of BaseHolderData; the holder uses the
        // listener only to decide the arrow's visibility.
        this.extraObj = extraObj;
        this.mItemClickListener = listener;
        return this;
    }

    public void refreshValue(String value) {
        this.value = value;
        notifyDataChanged();
    }
}
