/*
 * Inflates the group header row of the linkage module list and keeps its bar, name, arrow, select
 * and right-hand image views. The constructor also sets up the device icon button in place. The
 * button becomes square, centered, inset by 16dp on the left and 10dp above and below, and cannot
 * be clicked.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;

/**
 * 父项ViewHolder
 */
public class GroupHolderView {

	public LinearLayout linBar = null;
	public TextView txvName = null;

	public BaseButton btnDevIcon = null;
	public ImageView rightImg = null;
	public ImageView imgArrow;
	public ImageView imgTitleSelect;
	public View itemRoot;

	public GroupHolderView(LayoutInflater inflater, Context context) {
		itemRoot = inflater.inflate(R.layout.linkage_module_grourp_view, null);
		linBar = (LinearLayout) itemRoot.findViewById(R.id.lin_bar);
		txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
		rightImg = (ImageView) itemRoot.findViewById(R.id.view_btn);
		imgArrow = (ImageView) itemRoot.findViewById(R.id.imgv_item_arrow);
		imgTitleSelect = (ImageView) itemRoot.findViewById(R.id.scene_rules_select_title);
		btnDevIcon = (BaseButton) itemRoot.findViewById(R.id.img_label_device_icon);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDevIcon.getLayoutParams();
		// Copies the height into the width to make the icon square. If the XML height is
		// wrap_content or match_parent, the width gets that same flag instead of a pixel size.
		params.width = params.height;
		params.gravity = Gravity.CENTER;
		params.leftMargin = ScreenUtil.dp2px(context, 16);
		params.topMargin = ScreenUtil.dp2px(context, 10);
		params.bottomMargin = ScreenUtil.dp2px(context, 10);
		btnDevIcon.setLayoutParams(params);
		// Shape 3 and style 2 are passed as they are to BaseButton.
		btnDevIcon.setShape(3);
		btnDevIcon.setStyle(2);
		btnDevIcon.setClickable(false);

	}
}
