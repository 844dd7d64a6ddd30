/*
 * Models a selectable list row with an optional icon, several texts and a check indicator, and
 * binds it through SimpleSelectHolder. The data keeps its CheckState and an ICheckListener, and
 * the holder shows the state by setting the indicator image's drawable level. A tap on the
 * indicator runs the holder's onClick. A tap on the whole row does too when no item click listener
 * is set but a check listener is. onClick flips the state between ALL_CHECKED and ALL_UNCHECKED
 * and notifies the check listener.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

public class SimpleSelectData extends BaseHolderData implements ICheckStateSet {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence richDesc = null;
    public CharSequence rightDesc = null;

    /**
     * Starts unchecked; setChecked only stores the new state, and the indicator image is updated
     * only in onBindView.
     */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    private ICheckListener mCheckListener;

    /**
     * Drawable resource for the icon button; zero hides the button.
     */
    public int icon = 0;
    /**
     * Colour resource id resolved through ThemeManager; zero keeps the colours the button already
     * has.
     */
    public int iconColor = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_select;
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        this.mCheckListener = listener;
    }

    @Override
    public void setChecked(@NonNull CheckState checkState) {
        this.mCheckState = checkState;
    }

    public static class SimpleSelectHolder extends BaseHolder<SimpleSelectData> implements View.OnClickListener {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvSelect = null;
        private BaseButton mBtnIcon = null;

        public SimpleSelectHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams lp;
            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);
            // The width is set equal to the layout height so the icon button is square; its
            // margins come from dimension resources.
            lp = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            lp.width = lp.height;
            lp.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            lp.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            lp.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(lp);
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mTxtRichDesc = (TextView) findViewById(R.id.txt_recv_item_rich_desc);
            mImgvSelect = (ImageView) findViewById(R.id.imgv_recv_item_select);
            // The indicator always routes to onClick, whichever row listener getItemClickListener
            // returns.
            mImgvSelect.setOnClickListener(this);
        }

        /**
         * Chooses the listener for a tap on the row. An item click listener wins; failing that, a
         * check listener makes the row toggle like the indicator; otherwise the base listener is
         * used.
         */
        @Override
        protected View.OnClickListener getItemClickListener() {
            // 只有勾选监听时，点击条目即切换勾选状态
            SimpleSelectData bindData = getBindData();
            if (bindData != null && bindData.mItemClickListener != null) {
                return super.getItemClickListener();
            } else if (bindData != null && bindData.mCheckListener != null) {
                return this;
            }
            return super.getItemClickListener();
        }

        @Override
        public void onBindView(SimpleSelectData bindData, int position) {
            super.onBindView(bindData, position);
            /* icon图片设置 */
            if (bindData.icon != 0) {
                mBtnIcon.setVisibility(View.VISIBLE);
                mBtnIcon.setImageRid(bindData.icon);
                /* icon配置颜色值设置 */
                if (bindData.iconColor != 0) {
                    final int color = ThemeManager.getColor(bindData.iconColor);
                    mBtnIcon.setColors(color, color);
                }
            } else {
                mBtnIcon.setVisibility(View.GONE);
            }

            /* 标题 */
            mTxtTitle.setText(bindData.title);

            /* 描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(bindData.desc);
            }

            /* 右侧描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(bindData.rightDesc);
            }

            /* 描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(bindData.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }

            // The indicator image shows the state through its drawable level.
            mImgvSelect.setImageLevel(bindData.getChecked().getLevel());
            mImgvSelect.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            SimpleSelectData bindData = getBindData();
            // 有勾选监听时优先切换勾选状态
            if(bindData != null && bindData.mCheckListener != null){
                // Any state other than ALL_CHECKED becomes ALL_CHECKED; only ALL_CHECKED turns
                // back to ALL_UNCHECKED.
                bindData.setChecked(bindData.getChecked() == CheckState.ALL_CHECKED ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                // The listener is called after the state has already changed, so it reads the new
                // value.
                bindData.mCheckListener.onChecked(bindData);
            } else if (bindData != null && bindData.mItemClickListener != null) {
                bindData.mItemClickListener.onItemClick(view, bindData);
            }
        }
    }
}
