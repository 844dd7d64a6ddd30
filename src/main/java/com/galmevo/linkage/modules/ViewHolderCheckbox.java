/*
 * Shows a configuration item as a title row with a checkbox that mirrors and edits the first entry
 * of the item's setValue list, where 0 means unchecked and any other value means checked. A click
 * writes 1 or 0 back into that same list, so the export object itself carries the edited value
 * back to whoever owns it.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderCheckbox extends CommViewHolder {
	
	public CheckBox itemCheckbox;

	public ViewHolderCheckbox(LayoutInflater inflater) {
		itemRoot=inflater.inflate(R.layout.list_item_module_checkbox, null);
		txvTitle=(TextView)itemRoot.findViewById(R.id.txv_title);
		itemCheckbox=(CheckBox)itemRoot.findViewById(R.id.item_checkbox);
		imvDown=(ImageView)itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom=itemRoot.findViewById(R.id.view_bottom);
	}
	
	@Override
	protected void setViewHolder(Object value,Context ctx,final int groupPosition,final int childPosition) {
		final LnkgConfigItemExport export=(LnkgConfigItemExport)value;
		if(export!=null)
		{
			//从父类中抽取的规律
			setCommHolderTitle(export.title);
			setImvIsShow(childPosition);
			//自己实现的型
			if(export.range != null && export.setValue!= null&& export.setValue.size()>0)
			{
				// Only zero counts as off; for example a stored 5 shows as checked, and a later
				// toggle off and on stores 1.
				if ((export.setValue.get(0)) == 0) {
					itemCheckbox.setChecked(false);				
				} 
				else {
					itemCheckbox.setChecked(true);
				}
				// The listener captures this export, so each bind replaces the listener left on
				// the checkbox by the previous item.
				itemCheckbox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checked again at click time because the list may have changed since
						// binding.
						if(export.setValue!=null&&export.setValue.size()>0)
						{
							if (((CheckBox) v).isChecked()) {
								export.setValue
									.set(0, 1);
							} else {
								export.setValue.set(0, 0);
							}
						}
					}
				});
			}
		}
				
	}
}
