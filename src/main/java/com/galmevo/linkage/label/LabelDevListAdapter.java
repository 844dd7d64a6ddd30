/*
 * Adapter for an expandable, swipeable list of labelled devices, where group rows are devices or
 * device groups and child rows are their member devices. The mode set through setItemModel decides
 * how both getGroupView and getChildView bind the same inflated row layout: as a plain list with
 * swipe menus, or as a selection list with checkboxes or a three-state group icon. A group that
 * needs no header is swapped for a bare placeholder view, and its children are expanded at once.
 * Each bind computes the swipe menu width in ViewHolder and hands it to the base adapter's
 * setSlideWidth. Checkbox taps are sent to an OnItemCheckListener.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MultiNumDisplayView;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * Both type arguments are DevLabelItem, so group rows and child rows use one item class and one
 * row layout.
 */
public class LabelDevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {

	// 设备列表模式
	public static final int MODEL_LABEL_DEV_LIST = 0;
	// 设备列表模式，可选择设备
	public static final int MODEL_LABEL_DEV_SELECT = 1;
	// 设备列表模式，组支持全部/无/部分三种选择状态
	public static final int MODEL_APPLI_DEV_SELECT = 2;
	// 标签通用设备列表模式
	public static final int MODEL_COMM_DEV_LIST = 3;
	// 灯光群组设备选择
	public static final int MODEL_LIGHT_GROUP_SELECT_DEV_LIST = 4;

	/**
	 * Holds one of the five MODEL_ constants; setItemModel refuses any other value, so the mode
	 * branches in the two bind methods only ever see these.
	 */
	private int mItemModel = MODEL_LABEL_DEV_LIST;

	/**
	 * Stays null until setOnItemCheckListener is called; the checkbox handlers in both bind
	 * methods skip the callback while it is null.
	 */
	private OnItemCheckListener mOnItemCheckListener = null;

	/**
	 * Image levels for imgVState in MODEL_APPLI_DEV_SELECT; the same value is also stored as the
	 * view's tag, so the click handler can read back which state was drawn.
	 */
	private static final int LEVEL_SELECT_NOTHING = 10;
	private static final int LEVEL_SELECT_SOMETHING = 20;
	private static final int LEVEL_SELECT_ANYTHING = 30;
	
	public LabelDevListAdapter(Context context, List<DevLabelItem> groups, List<List<DevLabelItem>> childs) {
		super(context, groups, childs);
	}

	/**
	 * Counts the children of a group whose selected flag is set, e.g. children flagged true,
	 * false, true give 2; an index outside mChildList gives 0, not an exception.
	 */
	private int getSelectedDevNum(int groupPosition) {
		int selectedDevNum = 0;
		if (groupPosition >= 0 && groupPosition < mChildList.size()) {
			List<DevLabelItem> childs = mChildList.get(groupPosition);
			for (DevLabelItem itemData : childs) {
				if (itemData.selected) {
					selectedDevNum ++;
				}
			}
		}
		return selectedDevNum;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 设备项
		ViewHolder viewHolder = null;
		// A String tag marks the bare placeholder made by getGroupView, which has no ViewHolder,
		// so such a view must be inflated fresh instead of cast.
		if (convertView == null || convertView.getTag() instanceof String) {
			convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
			viewHolder = new ViewHolder();
			viewHolder.initView(mContext, convertView, mSwipeListView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Group-only widgets are hidden because a recycled view may last have been bound as a
		// group row.
		viewHolder.imgVExpand.setVisibility(View.GONE);
		viewHolder.txtDevSeleted.setVisibility(View.GONE);
		viewHolder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);
		LayoutParams lp = (LayoutParams) viewHolder.line.getLayoutParams();
		// The divider runs full width under the last child and in light-group selection mode;
		// every other child gets a 66dp indent.
		if(mItemModel == MODEL_LIGHT_GROUP_SELECT_DEV_LIST || isLastChild){
			lp.leftMargin = 0;	
		}else{
			lp.leftMargin = ScreenUtil.dp2px(mContext, 66);
		}
		viewHolder.line.setLayoutParams(lp);
		viewHolder.line.setVisibility(View.VISIBLE);

		// groupPosition and childPosition must be valid for mChildList, since get() is called with
		// no bounds check.
		final DevLabelItem devItem = mChildList.get(groupPosition).get(childPosition);
		if (mItemModel == MODEL_LABEL_DEV_LIST || mItemModel == MODEL_COMM_DEV_LIST) {
			// 显示向右箭头和滑动菜单
			viewHolder.imgVArrow.setVisibility(View.VISIBLE);
			viewHolder.chbState.setVisibility(View.GONE);

			// A width of 0 means the item has no swipe menu (or is an offline child), so no click
			// handlers are attached.
			int totalWidth = viewHolder.initSlideItemWidth(mContext, devItem);
			setSlideWidth(groupPosition, childPosition, totalWidth);
			if (totalWidth > 0) {
				viewHolder.setGroupSlideItemClick(mChildSwipeItemClickListener, devItem);
			}
		} else if(mItemModel == MODEL_LABEL_DEV_SELECT || mItemModel == MODEL_APPLI_DEV_SELECT || mItemModel == MODEL_LIGHT_GROUP_SELECT_DEV_LIST){	// 没有滑动菜单，有选择按钮
			viewHolder.imgVArrow.setVisibility(View.GONE);
			// Selection modes report a width of 0, so the child row gets no swipe menu.
			setSlideWidth(groupPosition, childPosition, 0);
			viewHolder.chbState.setVisibility(View.VISIBLE);
			viewHolder.chbState.setChecked(devItem.selected);
			// The handler is set again on every bind so the captured positions match the item now
			// shown in this recycled row; it reports the checkbox's new state with isGroup false.
			viewHolder.chbState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemCheckListener != null && v instanceof CheckBox ) {
						CheckBox checkBox = (CheckBox) v;
						mOnItemCheckListener.onCheck(groupPosition, childPosition,
								checkBox.isChecked(), false);
					}
				}
			});
		}
		
		// Icon choice: light-group selection uses the BaseButton with colors 0 and a tint filter;
		// all-expandable items, or groups with more than one child, use the plain ImageView with a
		// tint; the rest use the BaseButton filled with the icon color.
		if(mItemModel == MODEL_LIGHT_GROUP_SELECT_DEV_LIST){
			viewHolder.imgVDevIcon.setVisibility(View.GONE);
			viewHolder.btnDevIcon.setVisibility(View.VISIBLE);
			viewHolder.btnDevIcon.setColors(0, 0);
			viewHolder.btnDevIcon.setImgFiltColor(devItem.devIconColor);
			viewHolder.btnDevIcon.setImageRid(devItem.devIcon);
		}else if(devItem.isAllExpandAble || getChildrenCount(groupPosition) > 1){
			viewHolder.btnDevIcon.setVisibility(View.GONE);
			viewHolder.imgVDevIcon.setVisibility(View.VISIBLE);
			viewHolder.imgVDevIcon.setImageResource(devItem.devIcon);
			viewHolder.imgVDevIcon.setColorFilter(devItem.devIconColor);
		} else {
			viewHolder.imgVDevIcon.setVisibility(View.GONE);
			viewHolder.btnDevIcon.setVisibility(View.VISIBLE);
			viewHolder.btnDevIcon.setColors(devItem.devIconColor, devItem.devIconColor);
			viewHolder.btnDevIcon.setImageRid(devItem.devIcon);
		}
		
		viewHolder.txtDevName.setText(devItem.devName);
		// The custom state view is one View object owned by the item and moved from row to row,
		// and Android lets a View have only one parent.
		if(devItem.customDevStateView != null){
			// 设备的自定义状态展示控件，清理了其父控件后，重新附加到当前父控件上，展示数字的控件要重置其大小
			if(devItem.customDevStateView instanceof com.ixnezo.view.MultiNumDisplayView){
				((MultiNumDisplayView) devItem.customDevStateView).initSmallSize();
			}
			viewHolder.txtDevDesc.setVisibility(View.GONE);;
			viewHolder.layoutCustomDesc.setVisibility(View.VISIBLE);
			// Clears whatever custom view an earlier item left in this recycled container.
			viewHolder.layoutCustomDesc.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Detaching from the last recorded parent first keeps addView from failing with
			// IllegalStateException when the view is still attached to another row.
			if(devItem.customDevStateViewParent != null){
				devItem.customDevStateViewParent.removeView(devItem.customDevStateView);
			}
			// Records the new parent so the next bind of this item can detach the view from here.
			devItem.customDevStateViewParent = viewHolder.layoutCustomDesc;
			viewHolder.layoutCustomDesc.addView(devItem.customDevStateView, param);
		}else{
			viewHolder.layoutCustomDesc.setVisibility(View.GONE);
			viewHolder.txtDevDesc.setVisibility(View.VISIBLE);
			viewHolder.txtDevDesc.setText(devItem.devDesc);
		}
		// The label marker is shown only for devices that already carry a label.
		if(!devItem.devExistLabel){
			viewHolder.imgVLable.setVisibility(View.GONE);
		}else {
			viewHolder.imgVLable.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 设备组
		ViewHolder viewHolder = null;
		// Same recycling rule as getChildView: placeholder views tagged with a String are never
		// reused as real rows.
		if (convertView == null || convertView.getTag() instanceof String) {
			convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
			viewHolder = new ViewHolder();
			viewHolder.initView(mContext, convertView, mSwipeListView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Group rows always show the expand arrow and never the label marker.
		viewHolder.imgVExpand.setVisibility(View.VISIBLE);
		viewHolder.imgVLable.setVisibility(View.GONE);
		// The arrow tint reflects the current expanded state: main color when open, icon gray when
		// closed.
		if(isExpanded){
			viewHolder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.main_color));
		}else {
			viewHolder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
		}
		viewHolder.imgVExpand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the group through mSwipeListView; with no list attached the tap does
				// nothing.
				if(mSwipeListView != null){
					if(mSwipeListView.isGroupExpanded(groupPosition)){
						mSwipeListView.collapseGroup(groupPosition);
					}else {
						mSwipeListView.expandGroup(groupPosition);
					}
				}
			}
		});
		viewHolder.line.setVisibility(View.VISIBLE);
		viewHolder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_group_bg);
		final DevLabelItem devItem = mGroupList.get(groupPosition);
		// Header is dropped in light-group selection mode, or for a top-level item with at most
		// one device, no title and no all-expand flag. For example, a single device with
		// totalDevNum 1 and an empty title gets no header. The holder bound above is thrown away
		// and a bare View tagged "EmptyView" is returned; expandGroup runs on every such bind so
		// the children stay visible.
		if(mItemModel == MODEL_LIGHT_GROUP_SELECT_DEV_LIST || (!devItem.devIsChild && devItem.totalDevNum <= 1 && TextUtils.isEmpty(devItem.itemTitle) && !devItem.isAllExpandAble)){
			convertView = new View(mContext);
			convertView.setTag("EmptyView");
			// 不显示组项，直接展开其子项
			if(mSwipeListView != null){
				mSwipeListView.expandGroup(groupPosition);	
			}
		}else{
			viewHolder.llRootView.setVisibility(View.VISIBLE);
			// List modes: the arrow is VISIBLE for light groups or when
			// wuDev.gotoGroupControlPage(null, devInfo, null) returns true, else INVISIBLE, which
			// keeps its space in the layout.
			if (mItemModel == MODEL_LABEL_DEV_LIST || mItemModel == MODEL_COMM_DEV_LIST) {
				// 显示滑动菜单，可进入组控制页时显示向右箭头
				viewHolder.chbState.setVisibility(View.GONE);
				viewHolder.imgVState.setVisibility(View.GONE);
				if (devItem.isLightGroup || (devItem.wuDev != null && devItem.wuDev.gotoGroupControlPage(null, devItem.devInfo, null))) {
					viewHolder.imgVArrow.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imgVArrow.setVisibility(View.INVISIBLE);
				}
				viewHolder.txtDevSeleted.setVisibility(View.GONE);

				int totalWidth = viewHolder.initSlideItemWidth(mContext, devItem);
				// A child position of -1 marks the width as belonging to the group row itself.
				setSlideWidth(groupPosition, -1, totalWidth);
				if (totalWidth > 0) {
					viewHolder.setGroupSlideItemClick(mGroupSwipeItemClickListener, devItem);
				}
			}else if(mItemModel == MODEL_LABEL_DEV_SELECT){	// 没有滑动菜单，有选择按钮
				viewHolder.txtDevSeleted.setVisibility(View.VISIBLE);
				int selectedNum = getSelectedDevNum(groupPosition);
				int totalDevNum = getChildrenCount(groupPosition);
				// Shows the count as e.g. "(2 / 5)" for two selected devices out of five.
				String selectedText = String.format("(%d / %d)", selectedNum,totalDevNum);
				viewHolder.txtDevSeleted.setText(selectedText);
				// The group flag is only ever set to true here, never cleared. A group with no
				// children gives 0 == 0 and is marked selected.
				if(selectedNum == totalDevNum){
					devItem.selected = true;
				}
				viewHolder.imgVState.setVisibility(View.GONE);
				viewHolder.chbState.setVisibility(View.VISIBLE);
				viewHolder.chbState.setChecked(devItem.selected);
				viewHolder.chbState.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mOnItemCheckListener != null && v instanceof CheckBox){
							CheckBox ckb = (CheckBox) v;
							// Group taps report child position 0 with isGroup true; the listener
							// must use isGroup, not the position, to tell them apart.
							mOnItemCheckListener.onCheck(groupPosition, 0, ckb.isChecked(), true);
						}
					}
				});
				viewHolder.imgVArrow.setVisibility(View.GONE);
				setSlideWidth(groupPosition, -1, 0);
			}else if(mItemModel == MODEL_APPLI_DEV_SELECT){
				// 仅支持全部选中，部分选中，全不选中三状态
				// 有选择按钮
				viewHolder.txtDevSeleted.setVisibility(View.GONE);
				int selectedNum = getSelectedDevNum(groupPosition);
				int totalDevNum = getChildrenCount(groupPosition);
				viewHolder.chbState.setVisibility(View.GONE);
				viewHolder.imgVState.setVisibility(View.VISIBLE);
				// Picks the icon state, e.g. with 3 children: 0 selected gives NOTHING, 3 gives
				// ANYTHING, 1 or 2 give SOMETHING. An empty group matches the first branch and
				// shows NOTHING.
				if(selectedNum == 0){
					viewHolder.imgVState.setImageLevel(LEVEL_SELECT_NOTHING);
					viewHolder.imgVState.setTag(LEVEL_SELECT_NOTHING);
				}else if(selectedNum == totalDevNum){
					viewHolder.imgVState.setImageLevel(LEVEL_SELECT_ANYTHING);
					viewHolder.imgVState.setTag(LEVEL_SELECT_ANYTHING);
					// As in MODEL_LABEL_DEV_SELECT, the group flag is set only when all children
					// are selected and is not cleared here.
					devItem.selected = true;
				}else{
					viewHolder.imgVState.setImageLevel(LEVEL_SELECT_SOMETHING);
					viewHolder.imgVState.setTag(LEVEL_SELECT_SOMETHING);
				}

				viewHolder.imgVState.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView imgv = (ImageView) v;
						// Reads the level back from the tag set during bind, so the tap acts on
						// the state last drawn.
						int imgvTag = Integer.valueOf(imgv.getTag().toString());
						// A tap on a group with none or some selected asks for all to be checked;
						// a tap on a fully selected group asks for all to be unchecked.
						if(imgvTag == LEVEL_SELECT_SOMETHING || imgvTag == LEVEL_SELECT_NOTHING){
							mOnItemCheckListener.onCheck(groupPosition, 0, true, true);
						}else if(imgvTag == LEVEL_SELECT_ANYTHING){
							mOnItemCheckListener.onCheck(groupPosition, 0, false, true);
						}
					}
				});
				viewHolder.imgVArrow.setVisibility(View.GONE);
				setSlideWidth(groupPosition, -1, 0);
			}	// end else if(mItemModel == MODEL_APPLI_DEV_SELECT)

			// A non-empty title turns the row into a section header: the device part is hidden and
			// only the title bar shows.
			if(!TextUtils.isEmpty(devItem.itemTitle)){
				viewHolder.llRootView.setVisibility(View.GONE);
				viewHolder.rlTitle.setVisibility(View.VISIBLE);
				viewHolder.txtTitle.setText(devItem.itemTitle);
			}else{
				viewHolder.llRootView.setVisibility(View.VISIBLE);
				viewHolder.rlTitle.setVisibility(View.GONE);
			}
			viewHolder.btnDevIcon.setColors(devItem.devIconColor, devItem.devIconColor);
			viewHolder.btnDevIcon.setImageRid(devItem.devIcon);
			viewHolder.txtDevName.setText(devItem.devName);
			// The description is built only when empty and then written back to the item, so later
			// binds reuse it: shortcut text in MODEL_APPLI_DEV_SELECT, group text in the other
			// modes.
			if(TextUtils.isEmpty(devItem.devDesc)){
				if (mItemModel == MODEL_APPLI_DEV_SELECT) {
					devItem.devDesc = devItem.getShortcutDesc(mContext);
				}else {
					devItem.devDesc = devItem.getDevGroupDesc(mContext);
				}
			}
			viewHolder.txtDevDesc.setText(devItem.devDesc);
		}

		return convertView;
	}

	public void setItemModel(int itemModel) {
		// Unknown values and the current mode are ignored; a real change rebinds every visible row
		// through notifyDataSetChanged.
		if (itemModel != mItemModel
				&& (itemModel == MODEL_LABEL_DEV_LIST || itemModel == MODEL_LABEL_DEV_SELECT || itemModel == MODEL_COMM_DEV_LIST || itemModel == MODEL_APPLI_DEV_SELECT || itemModel == MODEL_LIGHT_GROUP_SELECT_DEV_LIST)) {
			mItemModel = itemModel;
			notifyDataSetChanged();
		}
	}

	public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
		mOnItemCheckListener = onItemCheckListener;
	}

	/**
	 * isGroup true means the whole group at groupPosition was toggled and childPosition is always
	 * 0; false means one child at groupPosition and childPosition.
	 */
	interface OnItemCheckListener {
		public void onCheck(int groupPosition, int childPosition, boolean isChecked, boolean isGroup);
	}

	/**
	 * Holds the views of item_label_dev_list; one holder serves both group and child rows, so each
	 * bind must set every view it depends on.
	 */
	static class ViewHolder {

		public RelativeLayout rlTitle = null;
		public TextView txtTitle = null;

		public LinearLayout llRootView = null;

		public BaseButton btnDevIcon = null;
		public ImageView imgVDevIcon = null;
		public TextView txtDevName = null;
		public TextView txtDevSeleted = null;
		public ImageView imgVLable = null;
		public TextView txtDevDesc = null;
		public ImageView imgVArrow = null;
		public ImageView imgVExpand = null;
		public CheckBox chbState = null;
		public ImageView imgVState = null;
		public LinearLayout layoutCustomDesc;

		/**
		 * Divider under the row; its left margin is set per bind in getChildView.
		 */
		private View line = null;
		
		// 侧滑可以滑动出的View组
		//滑动菜单1
		public LinearLayout slideLlContainer1 = null;
		/**
		 * Four swipe slots, numbered 1 to 4; a slot is filled only when the item's slide count
		 * reaches it.
		 */
		public ImageView slideImgVItem1 = null;
		public TextView slideTxtItem1 = null;
		//滑动菜单2
		public LinearLayout slideLlContainer2 = null;
		public ImageView slideImgVItem2 = null;
		public TextView slideTxtItem2 = null;
		//滑动菜单3
		public LinearLayout slideLlContainer3 = null;
		public ImageView slideImgVItem3 = null;
		public TextView slideTxtItem3 = null;
		//滑动菜单4
		public LinearLayout slideLlContainer4 = null;
		public ImageView slideImgVItem4 = null;
		public TextView slideTxtItem4 = null;

		/**
		 * 初始化侧滑菜单，返回侧滑菜单总宽度
		 */
		private int initSlideItemWidth(Context context, DevLabelItem devLabelItem){
			// Returns the summed width of the configured slots in pixels; the caller treats 0 as
			// no swipe menu.
			int totalWidth = 0;
			// An offline child device gets no swipe menu at all.
			if (devLabelItem.devIsChild && !devLabelItem.isDevOnline()) {
				//子设备且不在线，直接返回0
				return totalWidth;
			}

			int slideNum = devLabelItem.getSlideNum();
			// The cases have no break until case 1, so case N falls through and fills slot N and
			// every lower slot, each 70dp wide. slideNum 4 fills all four for 4 × dp2px(70);
			// slideNum 2 fills slots 2 and 1. Values outside 1 to 4 return 0.
			switch (slideNum) {
				case 4:{
					LayoutParams lp = (LayoutParams) slideLlContainer4.getLayoutParams();
					lp.width = ScreenUtil.dp2px(context, 70);
					slideLlContainer4.setLayoutParams(lp);
					slideLlContainer4.setBackgroundResource(devLabelItem.getSlideFourthBg());
					slideImgVItem4.setImageResource(devLabelItem.getSlideFourthIcon());
					slideImgVItem4.setColorFilter(devLabelItem.getSlideFourthIconColor(context));
					slideTxtItem4.setText(devLabelItem.getSlideFourthName(context));
					totalWidth += lp.width;
				}

				case 3:{
					// Slot 3 is filled only with four slides or for a child item; a non-child item
					// with slideNum 3 reaches here and fills only slots 2 and 1, for a total of 2
					// × dp2px(70).
					if(slideNum == 4 || devLabelItem.devIsChild){
						LayoutParams lp = (LayoutParams) slideLlContainer3.getLayoutParams();
						lp.width = ScreenUtil.dp2px(context, 70);
						slideLlContainer3.setLayoutParams(lp);
						slideLlContainer3.setBackgroundResource(devLabelItem.getSlideThirdBg());
						slideImgVItem3.setImageResource(devLabelItem.getSlideThirdIcon());
						slideImgVItem3.setColorFilter(devLabelItem.getSlideThirdIconColor(context));
						slideTxtItem3.setText(devLabelItem.getSlideThirdName(context));
						totalWidth += lp.width;
					}
				}

				case 2:{
					LayoutParams lp = (LayoutParams) slideLlContainer2.getLayoutParams();
					lp.width = ScreenUtil.dp2px(context, 70);
					slideLlContainer2.setLayoutParams(lp);
					slideLlContainer2.setBackgroundResource(devLabelItem.getSlideSecordBg());
					slideImgVItem2.setImageResource(devLabelItem.getSlideSecordIcon());
					slideImgVItem2.setColorFilter(devLabelItem.getSlideSecordIconColor(context));
					slideTxtItem2.setText(devLabelItem.getSlideSecordName(context));
					totalWidth += lp.width;
				}

				case 1:{
					LayoutParams lp = (LayoutParams) slideLlContainer1.getLayoutParams();
					lp.width = ScreenUtil.dp2px(context, 70);
					slideLlContainer1.setLayoutParams(lp);
					slideLlContainer1.setBackgroundResource(devLabelItem.getSlideFirstBg());
					slideImgVItem1.setImageResource(devLabelItem.getSlideFirstIcon());
					slideImgVItem1.setColorFilter(devLabelItem.getSlideFirstIconColor(context));
					slideTxtItem1.setText(devLabelItem.getSlideFirstName(context));
					totalWidth += lp.width;
				}
				break;
				default:
					break;
			}

			return totalWidth;
		}

		/***
		 * 初始化侧滑菜单中每个item的响应
		 * @param listener		响应事件
		 * @param devLabelItem	响应事件来源的滑动菜单绑定的数据项
		 */
		private void  setGroupSlideItemClick(final OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem devLabelItem){
			// With no listener, no handlers are attached; handlers left on a recycled row by an
			// earlier bind stay in place.
			if (listener == null) {
				return;
			}
			
			int slideNum = devLabelItem.getSlideNum();
			// Same fall-through and slot-3 condition as initSlideItemWidth, so handlers go only on
			// the slots that were filled there. Each handler passes a zero-based index (slot 4
			// gives 3, slot 1 gives 0) and the trimmed label text of its slot.
			switch (slideNum) {
				case 4:{
					slideLlContainer4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String text = slideTxtItem4.getText().toString().trim();
							listener.onItemClick(devLabelItem, 3, text);
						}
					});
				}

				case 3:{
					if(slideNum == 4 || devLabelItem.devIsChild){
						slideLlContainer3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = slideTxtItem3.getText().toString().trim();
								listener.onItemClick(devLabelItem, 2, text);
							}
						});
					}
				}

				case 2:{
					slideLlContainer2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String text = slideTxtItem2.getText().toString().trim();
							listener.onItemClick(devLabelItem, 1, text);
						}
					});
				}

				case 1:{
					slideLlContainer1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String text = slideTxtItem1.getText().toString().trim();
							listener.onItemClick(devLabelItem, 0, text);
						}
					});
				}
				break;
				default:
					break;
			}
		}
		
		/**
		 * 设备item控件初始化
		 */
		public void initView(Context context, View view, SwipeListView swipeListView) {

			// Must run once on a freshly inflated row before any other holder method, because
			// every field stays null until it is looked up here.
			llRootView = (LinearLayout) view.findViewById(R.id.ll_lable_item_root);
			rlTitle = (RelativeLayout) view.findViewById(R.id.ll_label_item_title);
			txtTitle = (TextView) view.findViewById(R.id.txt_label_item_title);

			btnDevIcon = (com.ixnezo.view.BaseButton) view.findViewById(R.id.img_label_device_icon);
			imgVDevIcon = (ImageView) view.findViewById(R.id.img_label_child_icon);
			// The child icon starts hidden; each bind picks between it and the BaseButton.
			imgVDevIcon.setVisibility(View.GONE);
			btnDevIcon.setColor(context.getResources().getColor(R.color.read_gray));
			LayoutParams layoutParams = (LayoutParams) btnDevIcon.getLayoutParams();
			// Makes the icon button square by copying the layout height into the width.
			layoutParams.width = layoutParams.height;
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.leftMargin = ScreenUtil.dp2px(context, 16);
			layoutParams.topMargin = ScreenUtil.dp2px(context, 10);
			layoutParams.bottomMargin = ScreenUtil.dp2px(context, 10);
			btnDevIcon.setLayoutParams(layoutParams);
			btnDevIcon.setShape(3);
			btnDevIcon.setStyle(2);
			// The icon button does not take clicks itself.
			btnDevIcon.setClickable(false);

			txtDevName = (TextView) view.findViewById(R.id.txt_label_device_name);
			txtDevSeleted = (TextView) view.findViewById(R.id.txt_label_device_selected);

			imgVLable = (ImageView) view.findViewById(R.id.imgv_label_exist);
			// The label marker and the arrow get the same gray tint once here, since no bind
			// method changes their color.
			imgVLable.setColorFilter( context.getResources().getColor(R.color.label_icon_color));
			
			txtDevDesc = (TextView) view.findViewById(R.id.txt_label_device_desc);
			layoutCustomDesc = (LinearLayout) view.findViewById(R.id.ll_lable_desc_view_container);
			imgVArrow = (ImageView)view.findViewById(R.id.imgv_label_item_arrow);
			imgVArrow.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
			imgVExpand = (ImageView)view.findViewById(R.id.imgv_lable_item_expand);
			chbState = (CheckBox)view.findViewById(R.id.chb_lable_item_state);
			imgVState = (ImageView) view.findViewById(R.id.imgv_label_item_state);
			
			/** 分割线  */
			line = view.findViewById(R.id.view_table_item_line);
			/** 滑动菜单初始化*/
			slideLlContainer1 = (LinearLayout) view.findViewById(R.id.slide_container_1);
			slideImgVItem1 = (ImageView) view.findViewById(R.id.slide_img1);
			slideTxtItem1 = (TextView) view.findViewById(R.id.slide_text1);

			slideLlContainer2 = (LinearLayout) view.findViewById(R.id.slide_container_2);
			slideImgVItem2 = (ImageView) view.findViewById(R.id.slide_img2);
			slideTxtItem2 = (TextView) view.findViewById(R.id.slide_text2);

			slideLlContainer3 = (LinearLayout) view.findViewById(R.id.slide_container_3);
			slideImgVItem3 = (ImageView) view.findViewById(R.id.slide_img3);
			slideTxtItem3 = (TextView) view.findViewById(R.id.slide_text3);

			slideLlContainer4 = (LinearLayout) view.findViewById(R.id.slide_container_4);
			slideImgVItem4 = (ImageView) view.findViewById(R.id.slide_img4);
			slideTxtItem4 = (TextView) view.findViewById(R.id.slide_text4);
		}

	}
}
