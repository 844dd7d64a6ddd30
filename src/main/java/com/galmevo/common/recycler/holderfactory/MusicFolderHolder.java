/*
 * Shows a music folder's name and sends taps on the row's bar to the item click listener from the
 * base holder. The nested data class fixes its layout id to the one that HolderFactory maps to
 * this holder.
 */
package com.galmevo.common.recycler.holderfactory;

import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.PadGroupItem;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class MusicFolderHolder extends BaseHolder<MusicFolderHolder.MusicFolderHolderData> {
    private TextView mTxt;
    private View mItemBar;

    public MusicFolderHolder(View itemView) {
        super(itemView);

        mItemBar = findViewById(R.id.ring_ablum_item);
        mTxt = (TextView) findViewById(R.id.txt_ablum_item);
    }


    @Override
    public void onBindView(MusicFolderHolderData data, int positionInAdapter) {
        super.onBindView(data, positionInAdapter);

        mTxt.setText(data.mName);
        // This is re-assigned on every bind, so the bar always uses the listener the base holder
        // returns at that moment.
        mItemBar.setOnClickListener(getItemClickListener());
    }

    public static class MusicFolderHolderData extends BaseHolderData {
        public String mName;
        public PadGroupItem mGroupData;

        public MusicFolderHolderData() {
            // This id is both the view type and the layout that HolderFactory inflates for this
            // row.
            mLayoutId = R.layout.music_ablum_edit_item;
        }
    }
}
