/*
 * Binds an expandable, swipeable list in which each group is a CuslnkEditItemTitle header and each
 * child is a CuslnkEditItem row. getChildView and getGroupView reuse views through holders stored
 * as view tags. showChildViews fills a child row and picks between an "add" row and a normal row
 * with a slide menu, then gives the base class that row's slide width. Group 0 shows a right-hand
 * value and arrow. Groups of type 2 show a gray-tinted sort icon, which is wired to the listener
 * given through setOnSortClickListener only when the group is bound.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;

import java.util.List;

/**
 * 用于编辑(修改或者添加联动规则页面)的ListView的Adapter
 */
public class CustomLinkageTimerEditAdapter extends
		BaseSwipeAdapter<CuslnkEditItemTitle, CuslnkEditItem> {

	/**
	 * Obtained in the constructor and used to load child icons from icon_path.
	 */
	private BitmapUtils bitmapUtils = null;

	public CustomLinkageTimerEditAdapter(@NonNull Context context,
										 List<CuslnkEditItemTitle> mGroupList,
										 @NonNull List<List<CuslnkEditItem>> mChildList) {
		super(context, mGroupList, mChildList);
		this.mIndexOffset = 1;
		this.bitmapUtils = BitmapUtils.getInstance(context);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new view is inflated only when none is recycled, and its holder is kept as the tag so
		// later binds skip the findViewById lookups.
		ChildHolderView cv = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.cuslink_edit_child_item, null);
			cv = new ChildHolderView(convertView);
			convertView.setTag(cv);
		} else {
			cv = (ChildHolderView) convertView.getTag();
		}
		// When the group's child list or the item is null, nothing is bound and the recycled view
		// keeps its previous content.
		if (mChildList.get(groupPosition) != null) {
			CuslnkEditItem childItem = mChildList.get(groupPosition).get(
					childPosition);
			if (childItem != null) {
				showChildViews(groupPosition, childPosition, cv, childItem);
			}
		}
		return convertView;
	}

	/**
	 * Every field is written on each call, because the holder may still show another item's data
	 * from a recycled view.
	 */
	private void showChildViews(final int gPosition, final int cPosition, 
			ChildHolderView cv, CuslnkEditItem chilldItem) {

		// Empty name or value clears the old text.
		if (!TextUtils.isEmpty(chilldItem.name)) {
			cv.mTxtLine1.setText(String.valueOf(chilldItem.name));
		} else {
			cv.mTxtLine1.setText("");
		}
		if (!TextUtils.isEmpty(chilldItem.set_value)) {
			cv.mTxtRight.setText(String.valueOf(chilldItem.set_value));
		} else {
			cv.mTxtRight.setText("");
		}
		
		// A rule_item whose getItemType() is 1 blanks the right-hand value even when set_value is
		// non-empty, overriding the branch above.
		if (chilldItem.rule_item != null
				&& chilldItem.rule_item.getItemType() == 1) {
			cv.mTxtRight.setText("");
		}
		
		// The icon is cleared when there is no path so that a recycled row does not keep a stale
		// image.
		if (!TextUtils.isEmpty(chilldItem.icon_path)) {
			bitmapUtils.display(cv.mImgbtnIcon, chilldItem.icon_path);
		} else {
			cv.mImgbtnIcon.setImageDrawable(null);
		}
		
		cv.mTxtLine2.setVisibility(View.GONE);
		// itemType 7 and itemType 5 both show the add row and differ only in its string; every
		// other type shows the main row and the slide container.
		if (chilldItem.itemType == 7) {
			cv.mTxtAdd.setText(mContext
					.getString(R.string.cuslink_edit_timer_add_desc));
			cv.mViewAdd.setVisibility(View.VISIBLE);
			cv.mViewMain.setVisibility(View.GONE);
			cv.mLinSlide.setVisibility(View.GONE);
		} else if (chilldItem.itemType == 5) {
			cv.mTxtAdd.setText(mContext
					.getString(R.string.cuslink_edit_then_add_desc));
			cv.mViewAdd.setVisibility(View.VISIBLE);
			cv.mViewMain.setVisibility(View.GONE);
			cv.mLinSlide.setVisibility(View.GONE);
		} else {
			cv.mViewAdd.setVisibility(View.GONE);
			cv.mViewMain.setVisibility(View.VISIBLE);
			cv.mLinSlide.setVisibility(View.VISIBLE);
		}
		
		// The slide width comes from initSlideItemWidth, so types 7, 5 and 1 get 0 and, for
		// example, type 3 gets 75 dp in pixels.
		setSlideWidth(gPosition, cPosition, cv.initSlideItemWidth(mContext, chilldItem));
		// The slide click is re-registered on each bind so that it captures this item rather than
		// the one last shown in the recycled view.
		cv.setSlideItemClick(mChildSwipeItemClickListener, chilldItem);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolderView gv = null;
		// A recycled view whose tag is a String holds no GroupHolderView, so a fresh view is
		// inflated instead of casting the tag.
		if (convertView == null || convertView.getTag() instanceof String) {
			convertView = View.inflate(mContext,
					R.layout.cuslink_edit_group_item, null);
			gv = new GroupHolderView(convertView);
			convertView.setTag(gv);
		} else {
			gv = (GroupHolderView) convertView.getTag();
		}
		CuslnkEditItemTitle groupItem = mGroupList.get(groupPosition);
		if (groupItem != null) {
			// Group rows pass child position -1 and width 0 to the base class.
			setSlideWidth(groupPosition, -1, 0);
			gv.mTxtAction.setText(String.valueOf(groupItem.title));
			// Group 0 resets the icon's filter, tag and click listener because the recycled view
			// may previously have been a type-2 group.
			if (groupPosition == 0) {
				gv.mBar.setBackgroundResource(R.drawable.selector_list_black15towhite);
				gv.mViewRight.setVisibility(View.VISIBLE);
				gv.mImgVIcon.setImageResource(R.drawable.arrow_right_nospace);
				gv.mImgVIcon.clearColorFilter();
				gv.mImgVIcon.setTag(null);
				gv.mImgVIcon.setOnClickListener(null);
				gv.mTxtRight.setVisibility(View.VISIBLE);
				 // The right-hand text is capped at half the screen width.
				 gv.mTxtRight.setMaxWidth(ScreenUtil.getScreenWidth()/2);
				if (!TextUtils.isEmpty(groupItem.set_value)) {
					gv.mTxtRight.setText(groupItem.set_value);
				}
			} else if (groupItem.type == 2) {
				gv.mBar.setBackgroundColor(mContext.getResources().getColor(
						R.color.cuslink_edit_group));
				gv.mViewRight.setVisibility(View.VISIBLE);
				gv.mImgVIcon.setImageResource(R.drawable.icon_comm_sort_point);
				gv.mImgVIcon.setColorFilter(mContext.getResources().getColor(
						R.color.gray), PorterDuff.Mode.SRC_IN);
				gv.mImgVIcon.setTag(Byte.valueOf((byte) 2));
				gv.mTxtRight.setVisibility(View.GONE);
				if (mOnSortClickListener != null) {
					gv.mImgVIcon.setOnClickListener(mOnSortClickListener);
				}
			} else {
				// Any other group hides the whole right-hand area.
				gv.mViewRight.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches a group row's views; the name button and triangle are hidden once, at creation.
	 */
	private class GroupHolderView {
		public View mBar;
		public Button mBtnGroupName;
		public TextView mTxtAction;
		public ImageView mingTringle;
		public View mViewRight;
		public TextView mTxtRight;
		public ImageView mImgVIcon;

		public GroupHolderView(View barView) {
			this.mBar = barView;
			this.mBtnGroupName = (Button) barView.findViewById(R.id.btn_group_name);
			this.mTxtAction = (TextView) barView.findViewById(R.id.txt_group_action);
			this.mingTringle = (ImageView) barView
					.findViewById(R.id.img_group_tringle);
			this.mViewRight = barView.findViewById(R.id.lin_cuslink_right);
			this.mTxtRight = (TextView) barView.findViewById(R.id.txt_cuslinkright);
			this.mImgVIcon = (ImageView) barView
					.findViewById(R.id.img_cuslink_right_arrow);
			this.mBtnGroupName.setVisibility(View.GONE);
			this.mingTringle.setVisibility(View.GONE);
		}
	}

	private class ChildHolderView {
		public View mViewBar;
		public TextView mTxtLine1;
		public TextView mTxtLine2;
		public TextView mTxtRight;
		public View mViewAdd;
		public TextView mTxtAdd;
		public ImageButton mImgbtnIcon;
		public View mViewMain;
		public LinearLayout mLinSlide;
		public TextView mSlideTxtItem1;

		/**
		 * Returns 0 for itemType 7, 5 or 1, and 75 dp converted by ScreenUtil.dp2px for all other
		 * types.
		 */
		private int initSlideItemWidth(Context context,CuslnkEditItem childItem) {
			return (childItem.itemType == 7
					|| childItem.itemType == 5 
					|| childItem.itemType == 1
					) ? 0:ScreenUtil.dp2px(context, 75);
		
		}
		
		/**
		 * A click passes the item, index 0 and the slide label's trimmed text to the listener.
		 */
		private void setSlideItemClick(final OnSwipeItemClickListener<CuslnkEditItem> listener,final CuslnkEditItem chilldItem) {
			if (listener != null) {
				mLinSlide.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = mSlideTxtItem1.getText().toString().trim();
						listener.onItemClick(chilldItem, 0, text);
					}
				});
			}
		}
		
		public ChildHolderView(View barView) {
			mViewBar = barView;
			mViewAdd = barView.findViewById(R.id.rel_cuslink_main_add);
			mViewMain = barView.findViewById(R.id.rel_cuslink_main);
			mLinSlide = (LinearLayout) barView.findViewById(R.id.slide_container_1);
			mSlideTxtItem1 = (TextView) barView.findViewById(R.id.slide_text1);
			mImgbtnIcon = (ImageButton) barView.findViewById(R.id.btn_child_name);
			mTxtLine1 = (TextView) barView
					.findViewById(R.id.txt_cuslink_mid_line1);
			mTxtLine2 = (TextView) barView
					.findViewById(R.id.txt_cuslink_mid_line2);
			mTxtRight = (TextView) barView.findViewById(R.id.txt_cuslinkright);
			mTxtAdd = (TextView) barView.findViewById(R.id.txt_cuslink_add);
		}
	}

	/**
	 * This listener is attached in getGroupView, so it must be set before the groups are bound to
	 * take effect.
	 */
	private View.OnClickListener mOnSortClickListener = null;

	public void setOnSortClickListener(View.OnClickListener listener) {
		this.mOnSortClickListener = listener;
	}

}
