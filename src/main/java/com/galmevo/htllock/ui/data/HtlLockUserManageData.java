/*
 * Holder data for one row of lock users. Callers fill it with addItem. On each bind the holder
 * rebuilds the row: it inflates one cell per user into the item view, sets the name and icon, and
 * gives the cell a click that calls the row's listener with that user.
 */
package com.galmevo.htllock.ui.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of lock users (the user page groups them by six): each shows its icon and name, and a
 * tap on it goes to the listener with that user.
 */
public class HtlLockUserManageData extends BaseHolderData {

    public interface OnItemClickListener {
        void onItemClick(ClibUserManage data);
    }

    /**
     * Device serial, passed with each user to HtlLockIconManager when the icon is shown.
     */
    public long mDevSn;
    /** Hides the row's click listener of the base class: the row's users take the taps. */
    public OnItemClickListener mItemClickListener;

    /**
     * Cells appear in addItem order; a user added twice is shown twice.
     */
    private final List<ClibUserManage> mUsers = new ArrayList<>();

    public void addItem(ClibUserManage user) {
        mUsers.add(user);
    }

    public boolean isEmpty() {
        return mUsers.isEmpty();
    }

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_user_manage_item;
    }

    public final static class HtlLockUserManageHolder extends BaseHolder<HtlLockUserManageData> {

        public HtlLockUserManageHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(final HtlLockUserManageData holderData, int position) {
            super.onBindView(holderData, position);
            // The item layout's root must be a ViewGroup, or this cast throws ClassCastException.
            ViewGroup grid = (ViewGroup) itemView;
            // Cleared first because holders are reused; without it, cells from an earlier bind
            // would stay in the row.
            grid.removeAllViews();
            for (final ClibUserManage user : holderData.mUsers) {
                // Inflated with the grid as parent but not attached, so the grid's layout params
                // apply; the cell is added by addView below.
                View cell = LayoutInflater.from(getContext()).inflate(R.layout.hlck_list_user_item, grid, false);
                TextView txtName = findViewById(cell, R.id.txt_user_name);
                txtName.setText(user.getShowName());
                CustomCircleImageView civIcon = findViewById(cell, R.id.civ_user_icon);
                HtlLockIconManager.showUserIcon(holderData.mDevSn, user, civIcon);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so one set after binding
                        // still gets taps; with none set, taps do nothing.
                        if (holderData.mItemClickListener != null) {
                            holderData.mItemClickListener.onItemClick(user);
                        }
                    }
                });
                grid.addView(cell);
            }
        }
    }
}
