/*
 * Holder for a normal row: it looks up the title bar and content bar views in the shared layout,
 * hides the title bar, and fills the content title and message from an InfoItem. A tap on the
 * content bar goes to the item's click listener together with this holder. The adapter reference
 * lets item code request a full re-flatten through notifyAdapterSelf. InfoGroupHolder reuses these
 * lookups and overrides onBindData.
 */
package com.galmevo.common.showinfo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoItem;

public class InfoHolder extends RecyclerView.ViewHolder {
    /**
     * Null until InfoAdapter calls attachAdapter right after constructing the holder.
     */
    InfoAdapter adapter;

    protected View view_type_title, bar;
    protected TextView txt_type_title, txt_content_title,
    txt_content_desp;

	private InfoItem mInfoItem;

	public InfoHolder(View view) {
		super(view);
		view_type_title = view.findViewById(R.id.RelativeLayout_list_title);
		txt_type_title = (TextView) view.findViewById(R.id.list_devinfo_title);
		bar = view.findViewById(R.id.RelativeLayout_list_devinfo_content);
		txt_content_title = (TextView) view
				.findViewById(R.id.list_devinfo_content_title);
		txt_content_desp = (TextView) view.findViewById(R.id.list_devinfo_content_desp);
		// The message colour is set once here, not on each bind.
		txt_content_desp.setTextColor(view.getResources().getColor(R.color.main_color));

		// Hidden for normal rows; InfoGroupHolder makes it visible again after this constructor
		// runs.
		view_type_title.setVisibility(View.GONE);
		bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the holder is bound, or when the item has no listener.
                if (mInfoItem != null && mInfoItem.mItemClickListener != null){
                    mInfoItem.mItemClickListener.itemClick(InfoHolder.this, mInfoItem);
                }
            }
        });
	}
	
	/**
	 * 由InfoAdapter在创建holder时调用,关联所属的adapter
	 */
	void attachAdapter(InfoAdapter adpter) {
		this.adapter = adpter;
	}

	/**
	 * 通知adapter重新整理并刷新全部数据。
	 */
	public final void notifyAdapterSelf(){
		// Does nothing if the holder was never attached.
		if (adapter != null){
			adapter.updateSelf();
		}
	}

    /**
     * 绑定数据,子类可重写
     */
    public void onBindData(@NonNull Object data) {
    	InfoItem item = (InfoItem) data;
        txt_content_title.setText(item.getTitle());
        txt_content_desp.setText(item.getMsg());
        // The tap handler uses the item from the most recent bind.
        mInfoItem = item;
    }
}
