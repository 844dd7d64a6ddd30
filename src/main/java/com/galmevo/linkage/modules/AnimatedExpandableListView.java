/*
 * Fades in the child rows of a group as it expands. expandGroup marks the group on the adapter
 * before calling the framework. The adapter's final getChildView wraps the subclass's
 * getRealChildView and starts a 200 ms alpha animation on each child view of the marked group. It
 * clears the mark once the last child has been bound. Subclasses supply their children through the
 * getReal methods, because the methods the framework calls are final.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 展开时子项淡入的ExpandableListView. 适配器继承{@link AnimatedExpandableListAdapter},
 * 用getRealChildView等方法提供子项.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	/** 子项淡入的时长 */
	private static final long FADE_DURATION = 200;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean expandGroup(int groupPos) {
		// 刚展开的组的子项在下一次取视图时淡入
		if (getExpandableListAdapter() instanceof AnimatedExpandableListAdapter) {
			((AnimatedExpandableListAdapter) getExpandableListAdapter()).expandingGroup = groupPos;
		}
		// The mark is set before super.expandGroup, so it is already in place when the group's
		// children are next bound. Adapters of other types expand without any fade.
		return super.expandGroup(groupPos);
	}

	/**
	 * 子项由getRealChildView, getRealChildrenCount, getRealChildType和getRealChildTypeCount提供
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		/** 刚展开的组, -1表示没有 */
		private int expandingGroup = -1;

		public int getRealChildType(int groupPosition, int childPosition) {
			return 0;
		}

		public int getRealChildTypeCount() {
			return 1;
		}

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
											  View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getRealChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount();
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
									   View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// A null view is returned without animation and without clearing the mark.
			if (view != null && groupPosition == expandingGroup) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(FADE_DURATION);
				view.startAnimation(fade);
				if (isLastChild) {
					// Clearing only on the last child lets every child of the group fade once. If
					// the last child is never bound, the mark stays and later binds of that group
					// keep fading.
					expandingGroup = -1;
				}
			}
			return view;
		}
	}
}
