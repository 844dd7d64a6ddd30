/*
 * Binds one sensor tile in a RecyclerView list. JdStatHolderData holds a type's current reading,
 * an alarm byte and three description texts, and setData refreshes them from an RFJd4in1Info
 * before notifying. The holder copies the title, the chosen description and the icon into its
 * views. It marks the title and description selected while an alarm is set, and it dims the icon
 * to one of two alpha values.
 */
package com.galmevo.rf.jiade.jd4in1.holder;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.clib.RFJd4in1Value;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * @ClassName JdStatHolder
 * @Brief 加德传感器状态显示
 */

public class JdStatHolder extends BaseHolder<JdStatHolder.JdStatHolderData>{

    // 图标选中与未选中时的透明度
    private static final float ALPHA_CHECKED = 0.2F;
    /**
     * Checked icons are drawn at 20% opacity and unchecked icons at 10%.
     */
    private static final float ALPHA_UNCHECKED = 0.1F;


    // 当前传感器类型的值
    private TextView tvTitle;
    // 描述
    private TextView tvDesc;
    // 图示标志
    private ImageView ivIc;

    public JdStatHolder(View view) {
        super(view);
        tvTitle = (TextView) findViewById(R.id.tv_jd_temp_title);
        tvDesc = (TextView) findViewById(R.id.tv_jd_temp_desc);
        ivIc = (ImageView) findViewById(R.id.iv_jd_ic);
    }

    @Override
    public void onBindView(JdStatHolderData data, int position) {
        super.onBindView(data, position);

        // A null title leaves the existing text in place; a zero image resource below does the
        // same for the icon.
        if (data.mTitle != null) {
            tvTitle.setText(data.mTitle);
        }

        // 更新描述
        tvDesc.setText(data.getDesc());

        if (data.mImgRes != 0) {
            ivIc.setImageResource(data.mImgRes);
        }

        tvTitle.setSelected(data.isAlarm());
        tvDesc.setSelected(data.isAlarm());
        ivIc.setAlpha(data.isSelectedItem ? ALPHA_CHECKED : ALPHA_UNCHECKED);
    }

    /**
     * 加德传感器状态显示所需数据结构对象
     */
    public static class JdStatHolderData extends BaseHolderData {
        public int type;
        public String mTitle;
        public String mTag;
        public String mDesc;
        public String mHighAlarmDesc;
        public String mLowAlarmDesc;
        public int mImgRes;
        public boolean isSelectedItem;

        /**
         * 0 means no alarm and 1 a high alarm; getDesc treats any other nonzero value as a low
         * alarm.
         */
        public byte mAlarm;

        public JdStatHolderData(int type, @NonNull String tag, @NonNull String desc,
                                @NonNull String highAlarmDesc, @NonNull String lowAlarmDesc, @DrawableRes int imgRes) {
            this.type = type;
            this.mTag = tag;
            this.mImgRes = imgRes;
            this.mDesc = desc;
            this.mHighAlarmDesc = highAlarmDesc;
            this.mLowAlarmDesc = lowAlarmDesc;
        }

        public String getCurveTitle(){
            return mTag;
        }

        public String getDesc() {
            String desc = "";
            if (isAlarm()) {
                desc = (isHighAlarm() ? mHighAlarmDesc : mLowAlarmDesc);
            } else {
                desc = mDesc;
            }
            // Never returns null, so setText always receives a string.
            return desc == null ? "" : desc;
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_jd_state;
        }

        public boolean isAlarm() {
            return mAlarm != 0;
        }

        public boolean isHighAlarm() {
            return mAlarm == 1;
        }

        public void setData(@NonNull RFJd4in1Info info) {
            RFJd4in1Value value = info.findValueByType(type);
            mAlarm = info.getAlarmStatByType(type);

            // The alarm byte is refreshed on every call, but mTitle changes only for a valid
            // reading, so an invalid one keeps the previous title.
            if(value != null && value.valid) {
                mTitle = String.valueOf(value.value);
            }

            notifyDataChanged();
        }
    }
}
