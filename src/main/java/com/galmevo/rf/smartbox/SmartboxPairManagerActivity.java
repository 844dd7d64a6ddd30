/*
 * Lists the remotes paired to one line of a smart box as expandable groups, with each remote's
 * paired keys as its children, and lets the user rename or unbind them. refreshData loads the
 * KndSmartBoxInfo from the slave found by the intent's handle. refreshUI copies its remote ids
 * into groupData and its key ids into childData, and the adapter and both view holders read those
 * two lists by position. Tapping a row opens the rename screen. Tapping its slide area sends an
 * unbind call through CLib, drops the row from the local lists and pauses list redraws from device
 * callbacks for six seconds.
 */
package com.galmevo.rf.smartbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartboxPairManagerActivity extends BaseActivity {
	private KndSmartBoxInfo mBoxInfo;
	private DevInfo dev;
	private int handle;
	private Slave slave = null;
	/**
	 * Line index taken from the intent, or -1 when the extra is absent; it is passed to the name
	 * lookups and to the CLib unbind calls.
	 */
	private int group_id;

	private RelativeLayout mEmptyView;

	private SwipeListView mlist;
	/**
	 * Remote ids for this line, one per group; childData.get(i) holds the key ids of
	 * groupData.get(i), so both lists must keep the same order and length.
	 */
	private List<Integer> groupData = new ArrayList<Integer>();
	private List<List<Integer>> childData = new ArrayList<List<Integer>>();
	private TextView mEmptyText;
	private SmartboxDictHelper mHelper;
	private Handler mhandler;
	private SmartboxRenameAdapter mAdatper;
    /**
     * Pixel width of each row's swipe-revealed area, read in onCreate before the first refreshUI.
     */
    private int slideWidth ;

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
		group_id = getIntent().getIntExtra("group_id", -1);
	}

	private void initListView() {
		mlist.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		mlist.setDivider(null);
		mlist.setDividerHeight(0);

		mAdatper = new SmartboxRenameAdapter(this);
		mlist.setAdapter(mAdatper);
		// Returning true consumes the group click, so groups never collapse; refreshUI expands
		// them all.
		mlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	private void initMoreMenu() {
	}

	/**
	 * Resolves the slave for handle and caches its smart box data; returns false while no
	 * KndSmartBoxInfo has been cached, which onCreate treats as the device being offline.
	 */
	private boolean refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo) {
				mBoxInfo = (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
			}
		}
		return mBoxInfo != null;
	}

	private void refreshUI() {
		if (mBoxInfo != null) {
			// getChildData is given the new groupData, so each key list lines up with its remote.
			groupData = mBoxInfo.getGroupData(group_id);
			childData = mBoxInfo.getChildData(groupData, group_id);
		}
		// isEmptyList is only updated inside getGroupCount, so the count is queried here to reflect
		// the lists just loaded.
		if(mAdatper.getGroupCount() > 0){
			for (int i = 0; i < mAdatper.getGroupCount(); i++) {
				mlist.expandGroup(i);
			}			
		}

		// Flat list positions: a group sits at pos and its n keys at pos+1..pos+n, so pos then
		// advances by n+1. For groups with 2 and 3 keys, slide widths go to 0,1,2 and then
		// 3,4,5,6, and pos ends at 7, which is handed to setUnScrollPos.
		int pos = 0;
		for (int i = 0; i < groupData.size(); i++) {
			mlist.setSlideWidth(pos, slideWidth);
			int start;
			// For the first group pos is still 0, so start = 1 equals pos + 1.
			if (i == 0) {
				start = 1;
			} else {
				start = pos + 1;
			}
			for (int j = 0; j < childData.get(i).size(); j++) {
				mlist.setSlideWidth(start + j, slideWidth);
			}
			pos += childData.get(i).size() + 1;
		}
		mlist.setUnScrollPos(pos);
        
        mAdatper.notifyDataSetChanged();
	}
    /**
     * Length in milliseconds of the redraw pause that follows a successful unbind.
     */
    private static final int SF_REFRESH_EFECT_TIME = 6000;
	private boolean isCtrling = false;
    private Runnable delay = new Runnable() {          // ends the pause of list refreshes after an unbind
        @Override
        public void run() {
            isCtrling = false;
        }
    };

    /**
     * Removing the pending runnable first means a second unbind inside the window restarts the
     * full six seconds from the latest call.
     */
    private void setDelayRefresh() {
        isCtrling = true;
        mhandler.removeCallbacks(delay);
        mhandler.postDelayed(delay, SF_REFRESH_EFECT_TIME);
    }

	
	
	@Override
	protected void CallbackHandler(int type, int arg1, int arg2) {
		super.CallbackHandler(type, arg1, arg2);
		switch (type) {
		// Type 4 reloads the device data, but the list is redrawn only outside the unbind pause,
		// so a callback arriving soon after an unbind does not overwrite the locally edited lists;
		// checkStatus runs either way.
		case 4:
			if (refreshData()) {
			    if (!isCtrling) {
	                refreshUI();
                }
			}
			checkStatus(type, arg1, dev);
			break;
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mlist = (SwipeListView) findViewById(R.id.sl_smartbox_list);
		mEmptyView = (RelativeLayout) findViewById(R.id.rl_smartbox_empty_view);
		initListView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Without smart box data the screen cannot be built, so it shows the offline alert and
		// closes before any layout is set.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		// The name dictionary is keyed by the slave's serial number and the box's reset count.
		mHelper = SmartboxDictHelper.getInstance(String.valueOf(slave.sn),
				mBoxInfo.reset_cnt);
		setContentView(R.layout.activity_smartbox_pair_manager);
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		// refreshUI uses mlist and mAdatper, which initSubView creates, so it comes after
		// setContentView.
		refreshUI();
		mAdatper.notifyDataSetChanged();
		setTitleVisibility(true);
		// With no group handles, a group_id of 0 to 3 titles the screen with that line's name; any
		// other group_id falls back to the device type name, or to the object name when that is
		// empty.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			setTitle(getString(R.string.smartbox_title));
			String title = null;
			if (slave != null) {
				title = WuDev.getWuDevName(slave);
				if (TextUtils.isEmpty(title)) {
					title = slave.getObjName();
				}
			}
			if (group_id == 0) {
				title = getString(R.string.smartbox_line_key1);
			} else if (group_id == 1) {
				title = getString(R.string.smartbox_line_key2);
			} else if (group_id == 2) {
				title = getString(R.string.smartbox_line_key3);
			} else if (group_id == 3) {
				title = getString(R.string.smartbox_line_key4);
			}
			setTitle(title);
			initMoreMenu();
		} else {
			setTitle(mGroupTitle);
		}
		mhandler = new Handler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the callback path, this redraws even during the unbind pause.
		if (refreshData()) {
			refreshUI();
		}
	}

	/**
	 * Serves groupData as groups and childData as children; the getters answer null or 0 once
	 * getGroupCount has found the list empty.
	 */
	public class SmartboxRenameAdapter extends BaseExpandableListAdapter {
		private Context mCtx;
		private boolean isEmptyList;

		public SmartboxRenameAdapter(Context ctx) {
			this.mCtx = ctx;
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			// Returns the stored key name, which may be empty; the text on screen comes from
			// ChildViewHolder, which has a fallback.
			return isEmptyList ? null : mHelper.getKeyName(group_id,
					groupData.get(groupPosition),
					childData.get(groupPosition).get(childPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			// Rows are recycled: a holder is inflated only when convertView is null, and otherwise
			// the holder kept in its tag is rebound to the new position.
			if (convertView == null) {
				holder = new ChildViewHolder(mCtx);
				convertView = holder.bar;
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.initHolderView(groupPosition, childPosition);
			// The click handlers read group_pos and child_pos from the holder, which
			// initHolderView has just set.
			holder.setChildClick();
			if (isLastChild) {	// the last child hides its divider line
				holder.setlineVisiable(View.GONE);
			} else {
				holder.setlineVisiable(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return isEmptyList ? 0 : childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return isEmptyList ? null : mHelper.getRemoteName(group_id,
					groupData.get(groupPosition));
		}

		@Override
		public int getGroupCount() {
			int size = groupData.size();
			isEmptyList = size > 0 ? false : true;
			return size;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				holder = new GroupViewHolder(mCtx);
				convertView = holder.bar;
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.initHolderView(groupPosition);
			holder.setBarClick();
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, and these shift after an unbind, so they are not reported as
			// stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return isEmptyList;
		}

	}

	/**
	 * Row view for one key: bar opens the key rename screen, and SlidContainer, shown by swiping,
	 * unbinds the key.
	 */
	public class ChildViewHolder {
		public RelativeLayout MainContainer;
		public TextView mChildName;
		private Context mContext;
		private int group_pos, child_pos;
		public View bar;
		public RelativeLayout SlidContainer;
		public View mButtonLine;

		public ChildViewHolder(Context ctx) {
			this.mContext = ctx;
			LinearLayout bar = (LinearLayout) LayoutInflater.from(ctx).inflate(
					R.layout.list_item_smartbox_name_item, null);
			this.MainContainer = (RelativeLayout) bar
					.findViewById(R.id.rl_smartbox_item_container);
			this.SlidContainer = (RelativeLayout) bar
					.findViewById(R.id.rl_slide_smartbox_item_container1);
			this.mButtonLine = bar.findViewById(R.id.view_smartbox_line);
			this.mChildName = (TextView) bar
					.findViewById(R.id.tv_smartbox_item_name);
			this.bar = bar;
		}

		/**
		 * Shows the stored key name, or the formatted default built from the key id when no name
		 * is stored or mHelper is unset.
		 */
		public void initHolderView(int group_pos, int child_pos) {
			this.group_pos = group_pos;
			this.child_pos = child_pos;
			String child_name = "";
			if (mHelper != null) {
				child_name = mHelper.getKeyName(group_id,
						groupData.get(this.group_pos), childData
								.get(this.group_pos).get(this.child_pos));
			}
			if (!TextUtils.isEmpty(child_name)) {
				mChildName.setText(child_name);
			} else {
				mChildName.setText(getString(R.string.smartbox_key_name,
						childData.get(this.group_pos).get(this.child_pos)));
			}
		}

		public void setlineVisiable(int vis) {
			mButtonLine.setVisibility(vis);
		}

		public void setChildClick() {

			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// name_type 2 asks the rename screen for a key name; the group row passes 1
					// and the line screen 0.
					Intent intent = new Intent(getBaseContext(),
							SmartboxSigleRenameActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("group_id", group_id);
					intent.putExtra("remote_id",
							(Serializable) groupData.get(group_pos));
					intent.putExtra("key_id",
							(Serializable) childData.get(group_pos).get(
									child_pos));
					intent.putExtra("name_type", 2);
					mContext.startActivity(intent);
				}
			});

			SlidContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // Unbinding proceeds only when permission 1601 is granted; otherwise the tap
                    // does nothing.
                    if (PermissionManager.checkPermission(1601)) {
                        // The key id is narrowed to a byte by parsing its decimal text.
                        int ret = CLib.ClkghUnBindkey(handle, (byte) group_id,
                                groupData.get(group_pos),
                                Byte.parseByte(String.valueOf(childData.get(
                                        group_pos).get(child_pos))));
                        if (ret == 0) {  // 当解绑指令发送成功，将名称从字典中删除，并设置延时刷新
                            mHelper.setKeyName(group_id,
                                    groupData.get(group_pos), childData.get(
                                            group_pos).get(child_pos), "");
                            setDelayRefresh();
                        }
                        // child_pos is an int, so this removes by index, not by value; the row
                        // leaves the local list for any ret.
                        childData.get(group_pos).remove(child_pos);
                        mAdatper.notifyDataSetChanged();
                        // An open swipe is closed so its revealed area does not stay on the row
                        // that now takes this position.
                        if (mlist.isSwiped()) {
                            mlist.cancelSwipe();
                        }
                    }
				}
			});
		}
	}

	/**
	 * Row view for one remote: bar opens the remote rename screen, and SlidLayout unbinds the
	 * remote and removes it and its key list locally.
	 */
	public class GroupViewHolder {
		public RelativeLayout Container;
		public View bar;
		private Context mContext;
		public BaseButton mImage;
		public RelativeLayout SlidLayout;
		public TextView mName;
		private int group_pos;

		public GroupViewHolder(Context ctx) {
			this.mContext = ctx;

			LinearLayout bar = (LinearLayout) LayoutInflater.from(ctx).inflate(
					R.layout.list_item_smartbox_name_group, null);
			this.Container = (RelativeLayout) bar
					.findViewById(R.id.rl_smartbox_group_container);
			this.SlidLayout = (RelativeLayout) bar
					.findViewById(R.id.rl_smartbox_group_container1);
			this.mImage = (BaseButton) bar
					.findViewById(R.id.image_smartbox_group_left);
			this.mName = (TextView) bar
					.findViewById(R.id.tv_smartbox_group_name);
			this.bar = bar;

		}

		/**
		 * Styles the icon and shows the stored remote name, or the default built from the remote
		 * id when no name is stored.
		 */
		public void initHolderView(int group_pos) {
			this.group_pos = group_pos;
			mImage.setShape(3);
			mImage.setStyle(2);
			mImage.setImageRid(R.drawable.dev_icon_smartbox_ctrl);
			mImage.setImgFiltColor(getResources().getColor(R.color.white));
			String ctrl_name = "";
			if (mHelper != null) {
				ctrl_name = mHelper.getRemoteName(group_id,
						groupData.get(this.group_pos));
			}

			if (!TextUtils.isEmpty(ctrl_name)) {
				mName.setText(ctrl_name);
			} else {
				mName.setText(getString(R.string.smartbox_remote_name,
						groupData.get(group_pos)));
			}
		}

		public void setBarClick() {

			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),
							SmartboxSigleRenameActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("group_id", group_id);
					intent.putExtra("remote_id",
							(Serializable) groupData.get(group_pos));
					intent.putExtra("name_type", 1);
					mContext.startActivity(intent);
				}
			});

			SlidLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    if (PermissionManager.checkPermission(1601)) {
                        // The remote id is passed as stored, with no byte narrowing, unlike the
                        // key unbind.
                        int ret = CLib.ClkghUnBindCtrl(handle, (byte) group_id,
                                groupData.get(group_pos));
                        if (ret == 0) {
                            mHelper.setRemoteName(group_id,
                                    groupData.get(group_pos), "");
                            setDelayRefresh();
                        }
                        // group_pos is an int, so this removes by index.
                        groupData.remove(group_pos);
                        // keep the key lists aligned with the remaining remotes
                        if (group_pos < childData.size()) {
                            childData.remove(group_pos);
                        }
                        mAdatper.notifyDataSetChanged();
                        if (mlist.isSwiped()) {
                            mlist.cancelSwipe();
                        }
                    }
				}
			});

		}
	}

}
