/*
 * Row data and view holder for one history set in the list: an icon, a title, a description, the
 * device it belongs to, an unread count and the time of the latest record. The holder styles its
 * icon button once in the constructor. onBindView fills the texts and the unread badge, and
 * drawDecoration draws an indented divider under rows.
 */
package com.galmevo.history.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 历史记录页历史列表相关数据管理器, 用于历史记录列表组件.
 *
 */
public class HisRecdSetData extends BaseHolderData {
    /**
     * 图标资源ID.
     */
    @DrawableRes
    public int iconRid;

    /**
     * 描述.
     */
    public String desc;

    /**
     * 标题
     */
    public String title;

    /**
     * 包含设备, 可用于获取更多信息.
     */
    public HisRecdDev<?> hisRecdDev;

    /**
     * 未读消息数(或新增消息).
     */
    public int unReadCount;

    /**
     * 最新记录的时间戳.
     */
    public int timestamp;

    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_set_item;
    }
    
    public static final class HisRecdSetHolder extends BaseHolder<HisRecdSetData> {
        private BaseButton mBtnIcon;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private TextView mTxtData;
        private TextView mTxtNumber;
        private RelativeLayout mRlNumber;

        public HisRecdSetHolder(View itemView) {
            super(itemView);
            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtData = (TextView) findViewById(R.id.txt_recv_item_date);
            mTxtNumber = (TextView) findViewById(R.id.txt_recv_item_num);
            mRlNumber = (RelativeLayout) findViewById(R.id.rl_unread_num);

            // Icon styling depends only on the holder, so it is applied once here rather than on
            // each bind.
            initBtnIconLayout();
        }

        /**
         * 获取格式化日期.
         * @param timestamp 时间戳.
         * @return 格式化日期.
         */
        private String getDateDesc(int timestamp) {
            // A negative timestamp marks an unsynced record and shows the unsync label instead of
            // a date.
            if (timestamp < 0) {
                return ThemeManager.getString(R.string.hsry_time_unsync);
            }
            return UiUtils.TimeEnh.getShortDate(timestamp);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int position, Paint p) {
            // For every child index except the last, a line is drawn along the row's bottom edge,
            // from x = dimen_16 to its right side, and true is returned. The last child falls back
            // to the base class.
            if (position < parent.getChildCount() - 1) {
                View child = parent.getChildAt(position);
                c.drawLine(ThemeManager.getDimens(R.dimen.fmwk_dimen_16), child.getBottom(),
                        child.getRight(), child.getBottom(), p);
                return true;
            }

            return super.drawDecoration(c, parent, position, p);
        }

        public void initBtnIconLayout() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnIcon.getLayoutParams();
            // The button is made square by copying its height into its width, then given margins
            // of 16 on the sides and 10 above and below.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.rightMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);
            // Non-clickable, so taps go to the row; both colour arguments use mMainColor.
            mBtnIcon.setColors(mMainColor, mMainColor);
        }

        @Override
        public void onBindView(HisRecdSetData data, int position) {
            super.onBindView(data, position);

            mBtnIcon.setImageRid(data.iconRid);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // The date appears only together with a description; with an empty description a
            // placeholder is shown and the date is cleared.
            if (!SysUtils.Text.isEmpty(data.desc)) {
                mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
                mTxtData.setText(getDateDesc(data.timestamp));
            } else {
                mTxtDesc.setText(ThemeManager.getString(R.string.hsry_item_nothing));
                mTxtData.setText("");
            }
            // The badge shows 1 to 99 as the exact number and 100 or more as "99+", so 99 shows
            // "99" and 100 shows "99+". A count of 0 or less hides the badge with INVISIBLE, which
            // keeps its space.
            if (data.unReadCount > 0) {
                mRlNumber.setVisibility(View.VISIBLE);
                if (data.unReadCount >= 100) {
                    mTxtNumber.setText("99+");
                } else {
                    mTxtNumber.setText(String.valueOf(data.unReadCount));
                }

            } else {
                mRlNumber.setVisibility(View.INVISIBLE);
            }
        }
    }
}
