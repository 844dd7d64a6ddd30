/*
 * Holds the data for one selectable text row and its view holder. On each bind the holder copies
 * the selected flag and the description into one TextView. A tap on that TextView is passed, with
 * the row's current data, to the listener stored on that data.
 */
package com.galmevo.common.recycler.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

public class CircleSelHolderData extends BaseHolderData {
    /**
     * Copied into the description view's selected state on every bind, so a state-list color or
     * background can show it.
     */
    public boolean mIsSelect;
    @NonNull
    public String mDesc = "";
    /**
     * Optional; when null, taps on the description are ignored.
     */
    public IItemClickListener mSelectClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_circle_select;
    }

    public static final class CircleSelHolder extends BaseHolder<CircleSelHolderData> {
        private TextView mTvDesc ;

        public CircleSelHolder(View itemView) {
            super(itemView);

            mTvDesc = (TextView) findViewById(R.id.desc);
            mTvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the data at tap time rather than capturing it, so a recycled holder
                    // reports the row it currently shows; before the first bind there is none and
                    // the tap is dropped.
                    CircleSelHolderData data = getBindData();
                    if (data == null) {
                        return;
                    }
                    if (data.mSelectClickListener != null) {
                        data.mSelectClickListener.onItemClick(v, data);
                    }
                }
            });
        }

        @Override
        public void onBindView(CircleSelHolderData data, int positionInAdapter) {
            super.onBindView(data, positionInAdapter);
            mTvDesc.setSelected(data.mIsSelect);
            mTvDesc.setText(data.mDesc);

        }
    }
}
