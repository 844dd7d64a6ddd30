/*
 * Shows a light configuration item as a title row with a brightness text and a colour swatch, both
 * decoded from the first setValue entry. Tapping the bar opens SelectColorActivy for a result,
 * passing the list positions, the title and the current value list. The caller's onActivityResult
 * can then use those positions to find the row to update.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderColorPick extends CommViewHolder {

	public TextView txvValue;
	public ImageView imv_color;
	public RelativeLayout bar;
	
	public ViewHolderColorPick(LayoutInflater inflater) {
		itemRoot=inflater.inflate(R.layout.list_item_module_colorpick, null);
		bar=(RelativeLayout)itemRoot.findViewById(R.id.bar);
		txvTitle=(TextView)itemRoot.findViewById(R.id.txv_title);
		txvValue=(TextView)itemRoot.findViewById(R.id.txv_value);
		imv_color=(ImageView)itemRoot.findViewById(R.id.imv_color);
		imvDown=(ImageView)itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom=itemRoot.findViewById(R.id.view_bottom);
	}
	
	@Override
	protected void setViewHolder(Object value, final Context ctx,final int groupPosition,final int childPosition) {
		final LnkgConfigItemExport export=(LnkgConfigItemExport)value;
		if(export!=null)
		{
			//从父类中抽取的规律
			setCommHolderTitle(export.title);
			setImvIsShow(childPosition);
			//自己实现的型
			if (export.range != null && export.setValue != null && export.setValue.size() > 0) {
				// 高8位为亮度，低24位为颜色
				int brightness = (export.setValue.get(0) & 0xff000000) >> 24;
				// Sets the top byte to full alpha so the swatch draws the 24-bit colour opaque;
				// 0x32FF0000 becomes 0xFFFF0000, red.
				int colorvalue = export.setValue.get(0) | 0xff000000;

				txvValue.setText(ctx.getString(R.string.light_set) + brightness + "%");
				imv_color.setColorFilter(colorvalue);

				bar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(ctx, SelectColorActivy.class);
						bundle.putInt("groupPosition", groupPosition);
						bundle.putInt("childPosition", childPosition);
						bundle.putString("title", export.title);
						if (export.setValue != null) {
							bundle.putIntegerArrayList("value", export.setValue);
						}
						intent.putExtras(bundle);

						((Activity) ctx).startActivityForResult(intent, 0);
					}
				});
			}
		}
	}

}
