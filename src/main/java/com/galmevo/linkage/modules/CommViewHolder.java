/*
 * Base holder for one expandable-list row. Subclasses inflate their layout into itemRoot and may
 * fill txvTitle, imvDown and viewBottom, and the helpers here skip any of those left null.
 * setViewHolder binds row data, and setViewExtValue takes extra values as a Bundle but does
 * nothing unless overridden.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CommViewHolder {
	
	/** 根视图 */
	public  View  itemRoot;
	public TextView txvTitle;
	public ImageView imvDown;
	/** 底部边框 */
	public View viewBottom;
	
	
	public void setBottomIsShow(boolean isShow){
		if(viewBottom != null) {
			if(isShow){
				viewBottom.setVisibility(View.VISIBLE);
			} else {
				viewBottom.setVisibility(View.GONE);
			}
		}
	}
	
	/**是否显示向下图标*/
	protected void setImvIsShow(int visibility){
		if(imvDown != null) {
			// Any value other than VISIBLE, including INVISIBLE, collapses the icon with GONE.
			if(visibility == View.VISIBLE){
				imvDown.setVisibility(View.VISIBLE);
			} else {
				imvDown.setVisibility(View.GONE);
			}
		}
	}
	
	/** 设置标题 , 已控型 */
	protected void setCommHolderTitle(String title){
		if (txvTitle != null) {
			// A null title clears the text instead of keeping what a reused view showed before.
			if (title == null) {
				txvTitle.setText("");
			} else {
				txvTitle.setText(title);
			}
		}
	}

	/** 设置条目显示内容 */
	protected abstract void setViewHolder(Object obj, Context context, int groupPosition, int childPosition);
	
	public void setViewExtValue(Bundle bundle){}
}
