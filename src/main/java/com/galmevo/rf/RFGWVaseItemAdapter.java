/*
 * Draws RFGWVaseItem rows and reports clicks to an OnVaseItemClickListener. Each row view is
 * inflated once and reused through a ViewHolder stored in its tag. The row's type and selectMode
 * decide its colours, which of the radio button, "added" label and delete button are visible, and
 * which view gets the click handler. Select-style rows report selectMode true; delete buttons
 * report false.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;

import java.util.List;

public class RFGWVaseItemAdapter extends BaseListAdapter<RFGWVaseItem> {

	/** 主题色值 */
	private int mainColor = 0;
	private int orgContentColor = 0;
	private int orgDescColor = 0;
	/** 列表项点击监听 */
	private OnVaseItemClickListener onVaseItemClickListener = null;

	public interface OnVaseItemClickListener{
		void onVaseItemClick(RFGWVaseItem item, boolean selectMode);
	}

	/**
	 * Theme and text colours are looked up once here instead of on every getView call.
	 */
	public RFGWVaseItemAdapter(Context context, List<RFGWVaseItem> dataSource){
		super(context, dataSource);
		Resources resources = mContext.getResources();
		mainColor = resources.getColor(R.color.main_color);
		orgContentColor = resources.getColor(R.color.black_85);
		orgDescColor = resources.getColor(R.color.black_60);
	}

	public void setOnItemClickListener(OnVaseItemClickListener onVaseItemClickListener) {
		this.onVaseItemClickListener = onVaseItemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled view already holds its ViewHolder in its tag, so findViewById runs only when
		// a view is first inflated.
		if(convertView == null) {
			// 创建新的视图并缓存ViewHolder
			convertView = View.inflate(mContext, R.layout.item_rfgw_vase_ring_contact, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RFGWVaseItem vaseItem = mDataSource.get(position);
		holder.txtContent.setText(vaseItem.content);
		holder.txtDesc.setText(vaseItem.desc);
		// Ring rows use the theme colour for both lines and are picked with the radio button by
		// tapping anywhere on the row.
		if (vaseItem.type == RFGWVaseItem.TYPE_ITEM_RING){
			holder.txtContent.setTextColor(mainColor);
			holder.txtDesc.setTextColor(mainColor);
			holder.txtDesc.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.GONE);
			holder.txtAdded.setVisibility(View.GONE);
			holder.rabSelect.setChecked(vaseItem.isSelect);
			// The listener is read while the row is bound, so rows bound before
			// setOnItemClickListener is called get no click handler.
			if (onVaseItemClickListener != null){
				holder.llRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onVaseItemClickListener.onVaseItemClick(vaseItem, true);
					}
				});
			}
		}else if (vaseItem.type == RFGWVaseItem.TYPE_ITEM_CONTACT){
			// Contact rows use the darker name and lighter number colours cached in the
			// constructor.
			holder.txtContent.setTextColor(orgContentColor);
			holder.txtDesc.setTextColor(orgDescColor);
			if (vaseItem.selectMode){
				holder.btnDelete.setVisibility(View.GONE);
				// A contact already added shows the label and cannot be selected again; other
				// contacts show a radio button holding isSelect.
				if (vaseItem.isAdded){
					holder.txtAdded.setVisibility(View.VISIBLE);
					holder.rabSelect.setVisibility(View.GONE);
				}else{
					holder.txtAdded.setVisibility(View.GONE);
					holder.rabSelect.setVisibility(View.VISIBLE);
					holder.rabSelect.setChecked(vaseItem.isSelect);
				}
				if (onVaseItemClickListener != null){
					holder.llRootView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVaseItemClickListener.onVaseItemClick(vaseItem, true);
						}
					});
				}
			}else{
				// In list mode only the delete button reacts, passing selectMode false to the
				// listener.
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.txtAdded.setVisibility(View.GONE);
				holder.rabSelect.setVisibility(View.GONE);
				if (onVaseItemClickListener != null){
					holder.btnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVaseItemClickListener.onVaseItemClick(vaseItem, false);
						}
					});
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row does not search the view tree
	 * again.
	 */
	static class ViewHolder{
		public LinearLayout llRootView = null ;
		public TextView txtContent = null ;
		public TextView txtDesc = null ;
		public TextView txtAdded = null ;
		public RadioButton rabSelect = null ;
		public Button btnDelete = null ;

		public ViewHolder(View view){
			llRootView = (LinearLayout) view.findViewById(R.id.ll_vase_item_root);
			txtContent = (TextView) view.findViewById(R.id.txt_vase_item_content);
			txtDesc = (TextView) view.findViewById(R.id.txt_vase_item_desc);
			txtAdded = (TextView) view.findViewById(R.id.txt_vase_item_added);
			rabSelect = (RadioButton) view.findViewById(R.id.rab_vase_item_select);
			btnDelete = (Button) view.findViewById(R.id.btn_vase_item_delete);
		}
	}
}
