/*
 * Holds the display and binding data for one key in a recycler list, and binds that data onto an
 * icon view and a description text view. The holder applies only the fields set to something other
 * than their Java defaults, so unset fields leave a reused item view as it was. When a span count
 * is positive, the item is sized as a fraction of the parent RecyclerView's inner area.
 */
package com.galmevo.scpn.ui.t10.data;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.FreeTintImageView;

import java.util.ArrayList;

/**
 * SCPN-T10的键数据
 */
public class ScpnT10KeyData extends BaseHolderData {
    // 按键ID
    public byte mKeyId;
    // 真实按键名称
    public String mRealKeyName;
    // 控制的响应规则ID
    public ArrayList<Integer> mBindRuleIds;
    // 绑定的规则类型
    public int mBindRuleType;
    // 颜色
    public int mIconColor;
    // 颜色状态
    public ColorStateList mIconColorStateList;
    // icon背景色
    public Drawable mIconBgDrawable;
    // 图标资源ID
    @DrawableRes
    public int mIconResId;
    // 描述
    public String mDesc;
    // 描述颜色
    public ColorStateList mDescColorStateList;
    // 水平占位格子数, 默认0, 表示不自定义宽度
    public int mHorSpanCount;
    // 垂直占位格子数, 默认0, 表示不自定义高度
    public int mVerSpanCount;
    // 父控件
    public RecyclerView mRecyclerView;

    /**
     * Only the key ID is assigned here; every other field keeps its default of 0 or null, which
     * onBindView treats as not set.
     */
    public ScpnT10KeyData(byte keyId) {
        mKeyId = keyId;
    }

    public static class ScpnT10KeyDataHolder extends BaseHolder<ScpnT10KeyData> {
        private FreeTintImageView mIvIcon;
        private TextView mTvDesc;

        public ScpnT10KeyDataHolder(View itemView) {
            super(itemView);

            mIvIcon = (FreeTintImageView) findViewById(R.id.scpn_t10_recv_item_ctrl_icon);
            mTvDesc = (TextView) findViewById(R.id.scpn_t10_recv_item_ctrl_desc);
        }

        @Override
        public void onBindView(ScpnT10KeyData data, int position) {
            super.onBindView(data, position);

            // Sizing needs the parent reference, and with both span counts at 0 the item keeps its
            // inflated layout params. For example, a width of 1000 with 20 px padding on each side
            // and mHorSpanCount 4 gives (1000 - 40) / 4 = 240 px, while a zero vertical span count
            // gives MATCH_PARENT height.
            if (data.mRecyclerView != null && (data.mHorSpanCount > 0 || data.mVerSpanCount > 0)) {
                // 指定按键显示的宽度或高度
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(data.mHorSpanCount > 0 ? (data.mRecyclerView.getWidth() - data.mRecyclerView.getPaddingLeft() - data.mRecyclerView.getPaddingRight()) / data.mHorSpanCount : LinearLayout.LayoutParams.MATCH_PARENT, data.mVerSpanCount > 0 ? (data.mRecyclerView.getHeight() - data.mRecyclerView.getPaddingTop() - data.mRecyclerView.getPaddingBottom()) / data.mVerSpanCount : LinearLayout.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(params);
            }

            // A resource ID of 0 skips the call, so a recycled holder keeps whatever image it
            // showed before.
            if (data.mIconResId != 0) {
                // 设置了资源ID
                mIvIcon.setImageResource(data.mIconResId);
            }
            if (data.mIconColor != 0) {
                // 设置了单色
                mIvIcon.setTintColor(data.mIconColor);
            }
            // This call comes after the single-colour tint, so when both are set the colour state
            // list is applied last.
            if (data.mIconColorStateList != null) {
                // 设置了颜色状态
                mIvIcon.setTintColor(data.mIconColorStateList);
            }
            if (data.mIconBgDrawable != null) {
                // 设置了图标背景框
                mIvIcon.setBackgroundDrawable(data.mIconBgDrawable);
            }

            // The text is set on every bind, even when mDesc is null, but the text colour changes
            // only when a state list is given.
            mTvDesc.setText(data.mDesc);
            if (data.mDescColorStateList != null) {
                mTvDesc.setTextColor(data.mDescColorStateList);
            }
        }
    }

    /**
     * The inflated layout must contain the two view IDs that the holder looks up in its
     * constructor.
     */
    @Override public int getLayoutId() {
        return R.layout.scpn_t10_recv_item_key;
    }
}
