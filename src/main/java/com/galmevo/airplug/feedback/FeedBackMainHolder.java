/*
 * Binds a feedback menu item to a row that shows its label and forwards row clicks to the item's
 * own listener. FeedBackMainHolderData carries the id, label, row layout and listener, so what a
 * click does is decided by whoever builds the data, not by the holder.
 */
package com.galmevo.airplug.feedback;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

public class FeedBackMainHolder extends BaseHolder<FeedBackMainHolder.FeedBackMainHolderData> {
    private TextView textOption;

    public FeedBackMainHolder(View itemView) {
        super(itemView);
        textOption = (TextView) findViewById(R.id.text_item_feed_back_option);
    }

    @Override
    public void onBindView(FeedBackMainHolderData data, int position) {
        super.onBindView(data, position);
        textOption.setText(data.getName());

        // A new click listener is set on every bind; it reads the data through getBindData at
        // click time instead of the data argument, and does nothing when the item has no listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackMainHolderData bindData = getBindData();
                if (null != bindData.getItemClickListener()){
                    bindData.getItemClickListener().onItemClick(v, bindData);
                }
            }
        });
    }

    public static class FeedBackMainHolderData extends BaseHolderData {
        private String name;
        private int id;
        private IItemClickListener<FeedBackMainHolderData> itemClickListener;

        public FeedBackMainHolderData(int id, String name, IItemClickListener<FeedBackMainHolderData> itemClickListener) {
            this.id = id;
            this.name = name;
            this.itemClickListener = itemClickListener;
        }

        public String getName() {
            return name;
        }

        /**
         * Names the row layout, which holds the text_item_feed_back_option view the holder looks
         * up in its constructor.
         */
        @Override
        public int getLayoutId() {
            return R.layout.item_feed_back_option;
        }

        public int getId() {
            return id;
        }

        IItemClickListener<FeedBackMainHolderData> getItemClickListener() {
            return itemClickListener;
        }
    }
}
