/*
 * Holds one lock user's id and display name for a list row, and its holder writes that name into
 * the row's title view.
 */
package com.galmevo.hmlock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.hmlock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 门锁用户列表 item 数据
 */

public class HmLockUserData extends BaseHolderData {

    /**
     * The id later passed to the row's action dialog; userName is already resolved by the list
     * page before binding.
     */
    public int userId;
    public String userName;


    public HmLockUserData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.hmck_item_user_list;
    }

    public static final class HmLockUserHolder extends BaseHolder<HmLockUserData> {
        private TextView mTxtTitle;
        public HmLockUserHolder(View itemView) {
            super(itemView);

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(HmLockUserData data,int index) {
            super.onBindView(data,index);
            // userName goes through stringNotNull before it is set on the title view.
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.userName));
        }
    }
}
