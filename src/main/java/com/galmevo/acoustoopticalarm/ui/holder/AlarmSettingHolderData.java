/*
 * Backs one row of an alarm-settings list: the data object carries the row's description, value,
 * colours and flags, and getLayoutId names the row layout. The nested holder finds the row's views
 * in that layout and copies the data onto them in onBindView. Clicks on the select container are
 * forwarded to the bound data's own mSelectClickListener.
 */
package com.galmevo.acoustoopticalarm.ui.holder;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.FreeTintImageView;

public class AlarmSettingHolderData extends BaseHolderData {

    /**
     * Starts as an empty string rather than null, so onBindView can pass it to setText without a
     * check.
     */
    public @NonNull String mDesc = "";
    public @Nullable String mValue = "";
    public @ColorInt int mDescColor = Color.BLACK;
    public int mTime;
    public boolean mIsSelect = true;
    public boolean mSelectVisible = true;
    public boolean mArrowVisible = true;
    public boolean mItemClickAble = true; // 条目是否可点击
    /**
     * Only the select container uses this listener: when it is null, onBindView disables that
     * container and makes it unclickable, and a click does nothing.
     */
    public IItemClickListener mSelectClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.atal_list_item_alarm_setting;
    }

    /**
     * 报警设置条目的Holder
     */
    public static final class AlarmSettingHolder extends BaseHolder<AlarmSettingHolderData> {

        private LinearLayout mLlSelectContainer        ;
        private ImageView    mIvSelectImg              ;
        private TextView     mTvDesc                   ;
        private TextView     mTvValue                  ;
        private FreeTintImageView mIvRightArrow        ;

        public AlarmSettingHolder(View itemView) {
            super(itemView);
            mLlSelectContainer = findViewById(R.id.atal_alarm_setting_select_container);
            mIvSelectImg = findViewById(R.id.atal_alarm_setting_select_icon);
            mTvDesc = findViewById(R.id.atal_alarm_setting_desc);
            mTvValue = findViewById(R.id.atal_alarm_setting_value);
            mIvRightArrow = findViewById(R.id.atal_alarm_setting_arrow_icon);

            // The listener is set once in the constructor and reads getBindData() at click time,
            // so a recycled holder reports whichever item is bound to it now.
            mLlSelectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmSettingHolderData data = getBindData();
                    if (data != null && data.mSelectClickListener != null) {
                        data.mSelectClickListener.onItemClick(v, data);
                    }
                }
            });

        }

        @Override
        public void onBindView(AlarmSettingHolderData data, int position) {
            super.onBindView(data, position);
            // mItemClickAble sets only the row view's enabled state here.
            itemView.setEnabled(data.mItemClickAble);
            // Enabled and clickable both follow whether a listener exists, so a row without a
            // listener shows no press feedback on the container.
            mLlSelectContainer.setEnabled(data.mSelectClickListener != null);
            mLlSelectContainer.setClickable(data.mSelectClickListener != null);
            // INVISIBLE rather than GONE keeps the icon's layout space, so the description stays
            // in the same place whether or not the icon shows.
            mIvSelectImg.setVisibility(data.mSelectVisible ? View.VISIBLE : View.INVISIBLE);
            mIvSelectImg.setSelected(data.mIsSelect);
            mTvDesc.setText(data.mDesc);
            mTvDesc.setTextColor(data.mDescColor);
            mTvValue.setText(data.mValue);
            mIvRightArrow.setVisibility(data.mArrowVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
