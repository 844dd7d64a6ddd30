/*
 * Inflates one child row of the linkage module list, keeps its views in public fields, and sets up
 * up to three slide-out action buttons for one LnkModuleItem. Call the constructor first, because
 * initSlideItemWidth and setSlideItemClick both work on the views it looks up. initSlideItemWidth
 * shows or hides the buttons, sets each to a fixed width, labels the first one by the item's
 * enable flag, and returns the summed pixel width of the visible buttons. setSlideItemClick sends
 * a tap on each button to the listener, passing the button's index and its current label.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;

/**
 * 侧滑删除ViewHolder
 */
public class ChildHolderView {
	public ImageView imgIcon = null;
	public LinearLayout llRootView = null;
	public TextView txtDevName = null;
	public TextView txtDevDesc = null;
	public ImageView img_select = null;
	public ImageView imgVArrow = null;
	public TextView txtTry = null;
	public View viewBottom = null;

	/**
	 * Root of the inflated row; every other view field is looked up beneath it.
	 */
	public View itemRoot;

	/**
	 * Slide buttons 1 to 3: container 1 is the enable/disable toggle, and containers 2 and 3 are
	 * always shown.
	 */
	public LinearLayout slideLlContainer1 = null;
	public ImageView slideImgVItem1 = null;
	public TextView slideTxtItem1 = null;
	public LinearLayout slideLlContainer2 = null;
	public ImageView slideImgVItem2 = null;
	public TextView slideTxtItem2 = null;
	public LinearLayout slideLlContainer3 = null;
	public ImageView slideImgVItem3 = null;
	public TextView slideTxtItem3 = null;

    /**
     * 构造函数
     */
	public ChildHolderView(LayoutInflater inflater) {
		// Inflated with a null parent, so the layout_* attributes on the XML root do not apply
		// until the row is attached by whoever uses it.
		itemRoot = inflater.inflate(R.layout.linkage_module_child_view, null);
		imgIcon = (ImageView) itemRoot.findViewById(R.id.img_icon);
		llRootView = (LinearLayout) itemRoot.findViewById(R.id.ll_lable_item_root);
		txtDevName = (TextView) itemRoot.findViewById(R.id.txt_label_device_name);
		txtDevDesc = (TextView) itemRoot.findViewById(R.id.txt_label_device_desc);
		img_select = (ImageView) itemRoot.findViewById(R.id.scene_rules_select);
		imgVArrow = (ImageView) itemRoot.findViewById(R.id.imgv_item_arrow);
        txtTry = (TextView) itemRoot.findViewById(R.id.txv_try);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);

		slideLlContainer1 = (LinearLayout) itemRoot.findViewById(R.id.slide_container_1);
		slideImgVItem1 = (ImageView) itemRoot.findViewById(R.id.slide_img1);
		slideTxtItem1 = (TextView) itemRoot.findViewById(R.id.slide_text1);
		slideLlContainer2 = (LinearLayout) itemRoot.findViewById(R.id.slide_container_2);
		slideImgVItem2 = (ImageView) itemRoot.findViewById(R.id.slide_img2);
		slideTxtItem2 = (TextView) itemRoot.findViewById(R.id.slide_text2);
		slideLlContainer3 = (LinearLayout) itemRoot.findViewById(R.id.slide_container_3);
		slideImgVItem3 = (ImageView) itemRoot.findViewById(R.id.slide_img3);
		slideTxtItem3 = (TextView) itemRoot.findViewById(R.id.slide_text3);
	}

	/**
	 * 计算侧滑布局宽度
	 */
	public int initSlideItemWidth(Context context, LnkModuleItem item) {
		// Adds up the width of each visible button. Editable items get three buttons and
		// non-editable items get two. At a density where 70dp is 140px, that gives 420 and 280.
		int slideWidth = 0;

		// When editAble is false, container 1 (the toggle) is hidden, leaving only containers 2
		// and 3.
		if(item.editAble){
			//显示所有的功能项
			slideLlContainer1.setVisibility(View.VISIBLE);
			slideLlContainer2.setVisibility(View.VISIBLE);
			slideLlContainer3.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams slideParams =
					(LinearLayout.LayoutParams) slideLlContainer3.getLayoutParams();
			int itemWidth = ScreenUtil.dp2px(context, 70);
			slideParams.width = itemWidth;
			slideLlContainer3.setLayoutParams(slideParams);
			slideWidth += slideParams.width;

			slideParams = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
			slideParams.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer2.setLayoutParams(slideParams);
			slideWidth += slideParams.width;

			slideParams = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
			slideParams.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer1.setLayoutParams(slideParams);
			slideWidth += slideParams.width;
		}else{
			//隐藏第一个布局
			slideLlContainer1.setVisibility(View.GONE);
			slideLlContainer2.setVisibility(View.VISIBLE);
			slideLlContainer3.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams slideParams =
					(LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
			slideParams.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer2.setLayoutParams(slideParams);
			slideWidth += slideParams.width;

			slideParams = (LinearLayout.LayoutParams) slideLlContainer3.getLayoutParams();
			slideParams.width = ScreenUtil.dp2px(context, 70);
			slideLlContainer3.setLayoutParams(slideParams);
			slideWidth += slideParams.width;

		}
		// Runs even when container 1 is GONE, so the toggle always matches the latest enable
		// value. A disabled item gets the "on" icon and text, and an enabled one gets the "off"
		// icon and text.
		if (!item.enable) {
			slideLlContainer1.setBackgroundResource(R.drawable.selector_label_slide_unforbid_bg);
			slideImgVItem1.setImageResource(R.drawable.slid_enable);
			slideTxtItem1.setText(context.getString(R.string.linage_intelligent_safety_on));
		} else {
			slideLlContainer1.setBackgroundResource(R.drawable.selector_label_slide_forbid_bg);
			slideImgVItem1.setImageResource(R.drawable.slid_disable);
			slideTxtItem1.setText(context.getString(R.string.linage_intelligent_safety_off));
		}
		// The width includes only the containers set VISIBLE above, because each is added only
		// after its width is set.
		return slideWidth;
	}

	/**
	 * 设置侧滑按钮点击监听
	 */
	public void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem> listener,
								  final LnkModuleItem item){
		// With a null listener nothing is bound, so any click listeners set earlier on these
		// containers stay in place.
		if (listener != null) {
			slideLlContainer3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label is read at tap time, so it reflects the text from the latest
					// initSlideItemWidth call. Container 3 reports index 2, container 2 index 1,
					// and container 1 index 0.
					String string = slideTxtItem3.getText().toString().trim();
					listener.onItemClick(item, 2, string);
				}
			});
			slideLlContainer2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String string = slideTxtItem2.getText().toString().trim();
					listener.onItemClick(item, 1, string);

				}
			});

			slideLlContainer1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String string = slideTxtItem1.getText().toString().trim();
					listener.onItemClick(item, 0, string);

				}
			});
		}

	}
}
