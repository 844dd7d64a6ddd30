/*
 * Adapts flat or grouped data into a BaseExpandableListAdapter that is shown in a SwipeListView.
 * With no group list, the data is treated as one hidden group: index 0, expanded on each header
 * draw. getListPos and getAllItemCount turn group/child indexes into row counts and flat
 * positions, and mIndexOffset shifts both for rows ahead of the list. setSwipeListView must be
 * called before any getGroupView or setSlideWidth call, because those calls need the list view.
 * Subclasses supply group views, child views and swipe button handling.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixnezo.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter<G, C> extends BaseExpandableListAdapter {
    /**
     * One inner list per group; when mGroupList is null only index 0 is used.
     */
    protected List<List<C>> mChildList = null;
    protected List<G> mGroupList = null;
    protected Context mContext = null;
    protected SwipeListView mSwipeListView = null;
    /**
     * Number of extra list rows placed before the adapter's data, added to counts and swipe
     * positions.
     */
    protected int mIndexOffset = 0;
    protected OnSwipeItemClickListener<G> mGroupSwipeItemClickListener;
    protected OnSwipeItemClickListener<C> mChildSwipeItemClickListener;

    protected BaseSwipeAdapter(@NonNull Context context) {
        super();
        this.mGroupSwipeItemClickListener = null;
        this.mChildSwipeItemClickListener = null;
        // The application context is kept rather than the caller's, so the adapter does not hold
        // an Activity.
        mContext = context.getApplicationContext();
    }

    protected BaseSwipeAdapter(@NonNull Context context, List<G> groups, @NonNull List<List<C>> childs) {
        this(context);
        mGroupList = groups;
        mChildList = childs;
    }

    /**
     * Wraps a flat list as the single child list of the hidden group, leaving mGroupList null.
     */
    protected BaseSwipeAdapter(@NonNull Context context, List<C> list) {
        this(context);
        List<List<C>> tmp = new ArrayList<>();
        tmp.add(list);
        setChildList(tmp);
    }

    /**
     * Counts each earlier group row plus the children of expanded earlier groups, then adds xi + 1
     * for this group's own row. Example: xg = 2, xi = 1, group 0 expanded with 3 children, group 1
     * collapsed: 1 + 3 + 1 + 2 = 7. Without groups the result is xi + 1, because the hidden group
     * row sits at 0.
     */
    private int getListPos(int xg, int xi) {
        if (mGroupList == null) {
            return xi + 1;
        }
        int k = 0;
        for (int i = 0; i < xg; i++) {
            k++;
            if (mSwipeListView.isGroupExpanded(i) && mChildList.size() > i) {
                k += mChildList.get(i).size();
            }
        }
        k += xi + 1;
        return k;
    }

    /**
     * Example: no groups and child lists [[a, b, c], []] give 1 + 3 + 1 = 5 plus mIndexOffset; an
     * empty inner list counts as one row, a null one as none.
     */
    public int getAllItemCount() {
        int ret = 0;
        if(mGroupList == null) {
            ret = 1;
        } else {
            ret = mGroupList.size();
        }
        if (mChildList != null) {
            for (int i = 0; i < mChildList.size(); i++) {
                List<C> tmp = mChildList.get(i);
                if (tmp != null) {
                    int s = tmp.size();
                    if (s == 0) {
                        s++;
                    }
                    ret += s;
                }
            }
        }
        ret += mIndexOffset;
        return ret;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int xp = 0;
        xp = groupPosition;
        // Without groups, every request reads the single list at index 0.
        if (mGroupList == null) {
            xp = 0;
        }
        if (mChildList == null) {
            return null;
        }
        if (xp < 0 || xp >= mChildList.size()) {
            return null;
        }
        List<C> tmp = mChildList.get(xp);
        if (tmp == null) {
            return null;
        }
        if (childPosition < 0 || childPosition >= tmp.size()) {
            return null;
        }
        return tmp.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (mChildList == null) {
            return 0;
        }
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int xp = 0;
        xp = groupPosition;
        if (mGroupList == null) {
            xp = 0;
        }
        if (mChildList == null || mChildList.size() == 0) {
            return 0;
        }
        if (xp < 0 || xp >= mChildList.size()) {
            return 0;
        }
        List<C> tmp = mChildList.get(xp);
        if (tmp == null) {
            return 0;
        }
        return tmp.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mGroupList == null) {
            return null;
        }
        if (groupPosition < 0 || groupPosition >= mGroupList.size()) {
            return null;
        }
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mGroupList == null) {
            return 1;
        }
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (mGroupList == null) {
            return 0;
        }
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Re-expanding here on each draw keeps the hidden group open, and the blank View stands in
        // for its header; with real groups this returns null, so a subclass has to supply the
        // header view.
        if (mGroupList == null) {
            mSwipeListView.expandGroup(0);
            return new View(mContext);
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        if (mGroupList == null) {
            // Requires mChildList to hold at least one list, as the single-list constructor
            // provides.
            return mChildList.get(0).isEmpty();
        } else {
            return mGroupList.isEmpty();
        }
    }

    public void setChildList(@NonNull List<List<C>> childLists) {
        // A null argument is ignored and the previous lists stay in place.
        if (childLists != null) {
            mChildList = childLists;
        }
    }

    public void setOnChildSwipeItemClickListener(OnSwipeItemClickListener<C> listener) {
        mChildSwipeItemClickListener = listener;
    }

    public void setOnGroupSwipeItemClickListener(OnSwipeItemClickListener<G> listener) {
        mGroupSwipeItemClickListener = listener;
    }

    protected boolean setSlideWidth(int xg, int xi, int width) {
        if (mSwipeListView == null) {
            return false;
        }
        int pos = getListPos(xg, xi);
        // The offset is added after getListPos because getListPos counts only the adapter's own
        // rows.
        pos += mIndexOffset;
        mSwipeListView.setSlideWidth(pos, width);
        return true;
    }

    public void setSwipeListView(@NonNull SwipeListView listView) {
        if (listView != null) {
            mSwipeListView = listView;
        }
    }

    public void setUnScrollPos(int pos) {
        if (mSwipeListView != null) {
            mSwipeListView.setUnScrollPos(pos);
        }
    }

    public interface OnSwipeItemClickListener<T> {
        /**
         * Slide button indexes, numbered from 0.
         */
        public static final int SLIDE_INDEX_0 = 0;
        public static final int SLIDE_INDEX_1 = 1;
        public static final int SLIDE_INDEX_2 = 2;
        public static final int SLIDE_INDEX_3 = 3;

        public void onItemClick(T group, int position, String slideBtnText);
    }
}
