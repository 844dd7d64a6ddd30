/*
 * Models one row of the feedback type list: a title, a right-hand description, and either a
 * trailing arrow or a check icon. The row switches to check mode once setCheckListener has been
 * called. The holder then hides the arrow, sets the check icon's image level from the CheckState
 * stored here, and forwards taps to that listener. setChecked only stores the new state, so the
 * icon shows it on the next bind. Rows not marked lastItem draw their own inset divider.
 */
package com.galmevo.aprivate.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * &nbsp;意见反馈类型列表子项数据.
 */
public class FeedBackItemData extends BaseHolderData implements ICheckStateSet {
    /** 标题 */
    public String title;
    /** 右边描述 */
    public String rightDesc;
    /** 是否是最后一个项 */
    public boolean lastItem;

    /** item checked listener */
    private ICheckListener mCheckListener = null;
    /** item checked state */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;

    /**
     * A caller-defined category code that this class only stores and returns.
     */
    private byte type;

    public FeedBackItemData() {
    }

    public FeedBackItemData(String title) {
        this.title = title;
    }

    /**
     * Stores the listener in the mItemClickListener field inherited from the base data.
     */
    public FeedBackItemData(String title, IItemClickListener<BaseHolderData> listener) {

        this.title = title;
        this.mItemClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_feedback_item;
    }


    public byte getType() {
        return type;
    }

    /**
     * Returns this so the call can be chained onto construction, as in new
     * FeedBackItemData(title).setType(t).
     */
    public FeedBackItemData setType(byte type) {
        this.type = type;
        return this;
    }

    public static final class FeedBackItemHolder extends BaseHolder<FeedBackItemData>
            implements View.OnClickListener {
        /** 标题 */
        private TextView mTxtTile;
        /** 右边描述 */
        private TextView mTxtRightDesc;
        /** 箭头标识 */
        private ImageView mImgVArrow;
        /** 多选图标 */
        private ImageView mImgVCheck;

        public FeedBackItemHolder(View itemView) {
            super(itemView);

            mTxtTile = findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = findViewById(R.id.imgv_recv_item_arrow);
            mImgVCheck = findViewById(R.id.imgv_recv_item_select);

            // 提前对箭头设置颜色
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20),
                    PorterDuff.Mode.SRC_IN);
            // multiple check
            mImgVCheck.setOnClickListener(this);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childCount, Paint paint) {
            FeedBackItemData holderData = getBindData();
            if (holderData != null && holderData.lastItem) {
                // 最后一个子项使用默认分割线
                return super.drawDecoration(c, parent, childCount, paint);
            }

            // When childCount equals the parent's child count there is no child at that index, and
            // getChildAt would return null, so that case also falls back to the base decoration.
            // Otherwise the divider is drawn half a stroke below the row, starting fmwk_dimen_10
            // in from the left.
            if (parent.getChildCount() != childCount) {
                View childView = parent.getChildAt(childCount);
                int bottom_y = childView.getBottom();
                float y = bottom_y + paint.getStrokeWidth() / 2;
                float startX = childView.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
                c.drawLine(startX, y, childView.getRight(), y, paint);
                return true;
            }
            return super.drawDecoration(c, parent, childCount, paint);
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // When the base class supplies no listener, the holder itself is returned, so wherever
            // this listener is attached a click reaches onClick below, the same path the check
            // icon uses.
            View.OnClickListener onClickListener = super.getItemClickListener();
            return onClickListener == null ? this : onClickListener;
        }

        @Override
        public void onBindView(FeedBackItemData bindData, int position) {
            super.onBindView(bindData, position);

            mTxtTile.setText(SysUtils.Text.stringNotNull(bindData.title));
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(bindData.rightDesc));

            // Both icons get their visibility set in each branch because holders are reused. The
            // level from CheckState.getLevel() only changes the picture if the icon's drawable
            // reacts to levels.
            if (bindData.mCheckListener != null) {
                // 设置了多选事件, 显示多选图标, 箭头隐藏.
                mImgVArrow.setVisibility(View.GONE);
                mImgVCheck.setVisibility(View.VISIBLE);
                mImgVCheck.setImageLevel(bindData.getChecked().getLevel());
            } else {
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            FeedBackItemData holderData = getBindData();
            // Only notifies the listener and leaves the stored state unchanged; the icon changes
            // only after setChecked is called and the row is bound again.
            if (holderData != null && holderData.mCheckListener != null) {
                // 点击多选图标
                holderData.mCheckListener.onChecked(holderData);
            }
        }
    }

    @NonNull
    @Override
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        // Once a listener is set, the holder shows this row in check mode from its next bind on.
        mCheckListener = listener;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        // Only stores the state; nothing is redrawn until the row is bound again.
        mCheckState = state;
    }
}
