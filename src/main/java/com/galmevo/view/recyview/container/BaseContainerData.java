package com.galmevo.view.recyview.container;

import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolderData;

public abstract class BaseContainerData extends BaseHolderData {
    private int mOrientation;

    /**
     * orientation is expected to be LinearLayout.VERTICAL or LinearLayout.HORIZONTAL.
     */
    public BaseContainerData(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public int getLayoutId() {
        // Only VERTICAL picks the vertical container; any other value falls back to the horizontal
        // layout.
        if (mOrientation == LinearLayout.VERTICAL) {
            return R.layout.bsvw_list_holder_container_vertical;
        }
        return R.layout.bsvw_list_holder_container_horizontal;
    }

    /**
     * override this method to implement your holder class view,
     * which will add to the container of {@link SimpleContainerHolder}
     *
     * @return Your holder class view class.
     */
    protected abstract Class<? extends BaseContainerHolder> getContainerHolderClass();
}
