/*
 * Defines a list row made of a single button whose text is the row's title.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Row data; getLayoutId picks the layout that HtlLockAddEditHolder binds into.
 */
public class HtlLockAddEditData extends BaseHolderData {
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_add_edit_item;
    }

    public final static class HtlLockAddEditHolder extends BaseHolder<HtlLockAddEditData> {
        private Button btnAddOrEdit = null;

        public HtlLockAddEditHolder(View rootView) {
            super(rootView);
            btnAddOrEdit = findViewById(R.id.btn_add_or_edit);
        }

        @Override
        public void onBindView(HtlLockAddEditData holderData, int position) {
            super.onBindView(holderData, position);
            // The title is set as given; a null title is not replaced here.
            btnAddOrEdit.setText(holderData.title);
        }
    }
}
