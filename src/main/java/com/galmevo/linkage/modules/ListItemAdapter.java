/*
 * Feeds an animated expandable list where each group shows a strip of its devices and each child
 * is a configuration item. Groups come from groupData and their device strips from devChildeData.
 * Children come from extraChildData and pick a holder by their UI type. All three lists are
 * indexed by the same group position, so refreshData needs lists in matching order and length.
 * Light-group children keep per-position state in rfGwdLightGroups, made on first display and
 * reused later.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联动模块设备分组及配置项列表的适配器
 */
public class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
	/**
	 * Parallel lists: index i in each list describes the same group.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	/**记录当前所有的rfGwd灯组设备集合*/
	private ArrayList<RfGwdLightGroup> rfGwdLightGroups;
	private BitmapUtils bitmapUtil;
	/**
	 * Passed to SelectDevActivity as is_if_dev when the device bar is clicked.
	 */
	private boolean isIfDev;
	private Activity mActivity;
	/**
	 * When true, getRealChildView stops passing line_count_max under key.value.
	 */
	private boolean isDeviceChanged;

	public boolean isDeviceChanged() { return isDeviceChanged; }

	public void setDeviceChanged(boolean deviceChanged) { isDeviceChanged = deviceChanged; }

	/**
	 * The data lists are stored by reference through refreshData, not copied.
	 */
	public ListItemAdapter(Activity activity,
						   ArrayList<GroupInfo> groupData,
						   ArrayList<ArrayList<DevChildInfo>> devChildeData,
						   ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData,
						   ArrayList<RfGwdLightGroup> rfGwdLightGroups, boolean isIfDev){
		refreshData(groupData, devChildeData, extraChildData, rfGwdLightGroups);
		this.isIfDev = isIfDev;
		this.mActivity = activity;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the group's item list is null or empty; a group index outside
		// extraChildData throws.
		ArrayList<LnkgConfigItemExport> lnkgItemExports = extraChildData.get(groupPosition);
		if(lnkgItemExports != null && lnkgItemExports.size() > 0){
			return lnkgItemExports.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(groupData != null && groupData.size() > 0){
			return groupData.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupData != null ? groupData.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
							 View convertView, final ViewGroup parent) {
		View returnView = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
		GroupHolder groupHolder;
		
		if (convertView == null) {
			groupHolder = new GroupHolder(inflater);
			returnView = groupHolder.itemRoot;
			returnView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
			returnView = convertView;
		}

		// The first group hides its top spacer.
		if (groupPosition == 0) {
			groupHolder.viewTop.setVisibility(View.GONE);
		} else {
			groupHolder.viewTop.setVisibility(View.VISIBLE);
		}

		// With more than three devices, the inline strip is hidden and the bar that opens
		// SelectDevActivity is shown. With one to three devices, the strip is shown inline. With
		// none, both and the spacer are hidden.
		if (devChildeData.get(groupPosition).size() > 3) {
			groupHolder.llContainer.setVisibility(View.GONE);
			groupHolder.relBar.setVisibility(View.VISIBLE);
		}else if(devChildeData.get(groupPosition).size() > 0 && devChildeData.get(groupPosition).size() <= 3){
			groupHolder.llContainer.setVisibility(View.VISIBLE);
			groupHolder.relBar.setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupHolder.mHorizontalListView.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			DisplayMetrics display = new DisplayMetrics();
			((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);

			int imgWidth = parent.getContext().getResources().getDimensionPixelSize(R.dimen.control_plug_img);
			// For single-select groups or groups with at most one device, the strip shrinks to
			// devNum icons wide when that is narrower than the screen, for example 3 × 100px =
			// 300px on a 1080px display. Otherwise it matches the parent.
			if (groupInfo.linExport.selectType == 1 || groupInfo.devNum <= 1) {
				if (groupInfo.devNum * imgWidth < display.widthPixels) {
					layoutParams.width = groupInfo.devNum * imgWidth;
				}
				groupHolder.mHorizontalListView.setLayoutParams(layoutParams);
			}else{
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				groupHolder.mHorizontalListView.setLayoutParams(layoutParams);
			}
		}else{
			groupHolder.llContainer.setVisibility(View.GONE);
			groupHolder.relBar.setVisibility(View.GONE);
			groupHolder.viewTop.setVisibility(View.GONE);
		}

		// isAllSelect is worked out again on each bind by comparing the number of selected serials
		// with devNum, before the strip adapter receives groupInfo.
		int selectDevSize = groupInfo.linExport.selectDevcieSn.size();
		if (selectDevSize == groupInfo.devNum) {
			groupInfo.isAllSelect = true;
		} else {
			groupInfo.isAllSelect = false;
		}
		// A new strip adapter is built on every bind for this holder, the group's devices and its
		// select type.
		SelectDevListAdapter adapter = new SelectDevListAdapter(mActivity, groupHolder,
				devChildeData.get(groupPosition), groupInfo, this, groupInfo.linExport.selectType);
		groupHolder.mHorizontalListView.setAdapter(adapter);
		
		// A filled main-color circle when any device serial or group is selected, grey otherwise.
		if (groupInfo.linExport != null && ((groupInfo.linExport.selectDevcieSn != null && groupInfo.linExport.selectDevcieSn.size() > 0) 
				|| (groupInfo.linExport.group != null && groupInfo.linExport.group.size() > 0))) {
			groupHolder.imvDevIcon.setBackgroundResource(R.drawable.shape_circle_full_main_color);
		} else {
			groupHolder.imvDevIcon.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
		}
		
		// The title resource comes from the type class of the group's first device. With no
		// devices or no type class, the title text is left unchanged.
		if (!LnkgCustomUtils.isEmpty(devChildeData.get(groupPosition))) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devChildeData.get(groupPosition).get(0).devInfo);
			if (wuDev != null) {
				groupHolder.txvName.setText(wuDev.getGroupTitleRid());
			}
		}

		bitmapUtil = BitmapUtils.getInstance(parent.getContext());
		bitmapUtil.display(groupHolder.imvDevIcon, groupInfo.imgPath);
		// After starting SelectDevActivity with request code 0, the group's config is stored in
		// SetModulesTrigerActivity's static field.
		groupHolder.relBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("img_path", groupInfo.imgPath);
				bundle.putBoolean("is_if_dev", isIfDev);
				intent.setClass(parent.getContext(), SelectDevActivity.class);
				intent.putExtras(bundle);
				((Activity) parent.getContext()).startActivityForResult(intent, 0);
				SetModulesTrigerActivity.lnkgModuleConfigExport = groupInfo.linExport;
			}
		});
		return returnView;
	}
	

	

	/**
	 * Missing group or child indexes and null items map to type 0. Otherwise the item's own UI
	 * type is returned unchanged.
	 */
	@Override
	public int getRealChildType(int groupPosition, int childPosition) {
		super.getRealChildType(groupPosition, childPosition);

		if (extraChildData != null && extraChildData.size() > groupPosition) {
			ArrayList<LnkgConfigItemExport> childParInfos = extraChildData.get(groupPosition);
			if (childParInfos != null && childParInfos.size() > childPosition) {
				LnkgConfigItemExport configItemExport = childParInfos.get(childPosition);
				if (configItemExport != null) {
					return configItemExport.getUiType();
				}
			}
		}
		return 0;
	}

	@Override
	public int getRealChildTypeCount() {
		// The type count is the ordinal of the VIEW_TYPE_MAX marker.
		return ViewType.VIEW_TYPE_MAX.ordinal();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		LnkgConfigItemExport childParInfo = (LnkgConfigItemExport) getChild(groupPosition, childPosition);
		ArrayList<LnkgConfigItemExport> lnkgConfigItemExports = null;
		if (extraChildData != null && extraChildData.size() > groupPosition) {
			lnkgConfigItemExports = extraChildData.get(groupPosition);
		}
		// Ids that checkLnkgModuleUiID rejects become VIEW_TYPE_NONE. When getViewHolder returns
		// null, the row falls back to an empty layout.
		int uiID = getRealChildType(groupPosition, childPosition);
		CommViewHolder commHolder = ViewHolder.getViewHolder(convertView, inflater,
				ViewType.checkLnkgModuleUiID(uiID) ? ViewType.values()[uiID] : ViewType.VIEW_TYPE_NONE);
		View returnView = convertView;
		// Only a newly made row gets its tag set; a recycled convertView is returned as it is.
		if (convertView == null) {
			if (commHolder != null) {
				returnView = commHolder.itemRoot;
				returnView.setTag(commHolder);
			} else {
				returnView = View.inflate(parent.getContext(), R.layout.list_item_empty, null);
			}
		}
		if(commHolder != null){
			// Light-group rows find their state by group and child position, and the last match
			// wins. If nothing matches, a new entry with an empty map is added.
			if (commHolder instanceof ViewHolderLightGroup) {
				RfGwdLightGroup currentRfGwdLightGroup = null;
				if (rfGwdLightGroups == null) {
					rfGwdLightGroups = new ArrayList<RfGwdLightGroup>();
				}else {
					for (RfGwdLightGroup rfGwdLightGroup : rfGwdLightGroups) {
						if (rfGwdLightGroup.groupPosition == groupPosition 
								&& rfGwdLightGroup.childPosition == childPosition) {
							currentRfGwdLightGroup = rfGwdLightGroup;
						}
					}
				}
					
				// The selected device is the group device whose sn matches the first selected
				// serial. It stays null when no serial is selected.
				DevInfo selectDev = null;
				if (groupData.get(groupPosition) != null && groupData.get(groupPosition).linExport != null) {
					if(groupData.get(groupPosition).linExport.selectDevcieSn != null && groupData.get(groupPosition).linExport.selectDevcieSn.size() > 0){
						for(DevChildInfo devChildInfo : devChildeData.get(groupPosition)){
							if(devChildInfo != null && devChildInfo.devInfo != null && devChildInfo.devInfo.sn == groupData.get(groupPosition).linExport.selectDevcieSn.get(0)){
								selectDev = devChildInfo.devInfo;
							}
						}
					}
				}
				
				if (currentRfGwdLightGroup == null) {
					currentRfGwdLightGroup = new RfGwdLightGroup();
					currentRfGwdLightGroup.groupPosition = groupPosition;
					currentRfGwdLightGroup.childPosition = childPosition;
					currentRfGwdLightGroup.rfGroupinfo = new HashMap<>();
					rfGwdLightGroups.add(currentRfGwdLightGroup); 
				}
				
				((ViewHolderLightGroup)commHolder).setSelectDev(selectDev, currentRfGwdLightGroup);
			}
			// setViewExtValue runs after setViewHolder on every bind.
			commHolder.setViewHolder(childParInfo, parent.getContext(), groupPosition, childPosition);
			// 传递本组全部设备及已选设备的sn
			ArrayList<Long> allDevSN = new ArrayList<Long>();
			for(DevChildInfo devChildInfo : devChildeData.get(groupPosition)){
				if(devChildInfo != null && devChildInfo.devInfo != null){
					allDevSN.add(devChildInfo.devInfo.sn);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("all_dev", allDevSN);
			bundle.putSerializable("select_dev", groupData.get(groupPosition).linExport.selectDevcieSn); 
			// key.value is added only while no device change is flagged and line_count_max is set.
			if (!isDeviceChanged()) {
				GroupInfo groupInfo = groupData.get(groupPosition);
				if (groupInfo != null && groupInfo.linExport != null && groupInfo.linExport.line_count_max != null) {
					bundle.putInt("key.value", groupInfo.linExport.line_count_max);
				}
			}
			commHolder.setViewExtValue(bundle);
			// Only the group's last config item shows the bottom border. For example, with 3 items
			// only child 2 shows it.
			if((lnkgConfigItemExports != null && lnkgConfigItemExports.size() == childPosition + 1)){
				commHolder.setBottomIsShow(true);
			}else{
				commHolder.setBottomIsShow(false);
			}
			// Only the first child is checked. The other children leave imvDown as their holder
			// set it.
			if (childPosition == 0) {
				if (!isShowDownImg(groupPosition)) {
					commHolder.imvDown.setVisibility(View.GONE);
				}
			}
		}
		return returnView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Counts config items, not devices; the devices appear in the group's strip.
		ArrayList<LnkgConfigItemExport> lnkgConfigItemExports = extraChildData.get(groupPosition);
		return lnkgConfigItemExports != null ? lnkgConfigItemExports.size() : 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps all four references without copying them and without calling any notify method.
	 */
	public void refreshData(ArrayList<GroupInfo> mGroupData,
			ArrayList<ArrayList<DevChildInfo>> mChildData,
			ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData,
			ArrayList<RfGwdLightGroup> rfGwdLightGroups) {
		this.groupData = mGroupData;
		this.devChildeData = mChildData;
		this.extraChildData = extraChildData;
		this.rfGwdLightGroups = rfGwdLightGroups;
	}
	
	/**
	 * Shows the icon when the data is missing. It is hidden only for an existing config whose
	 * isRealDevice returns false.
	 */
	private boolean isShowDownImg(int groupPosition) {
		return  groupData == null || groupData.size() == 0 || groupPosition >= groupData.size() || groupData.get(groupPosition).linExport == null
				|| groupData.get(groupPosition).linExport.isRealDevice();
	}
	
	/**
	 * Group row views. getGroupView inflates the layout without a parent and stores the holder as
	 * its tag.
	 */
	class GroupHolder{
		public TextView txvName;
		public ImageView imvDevIcon;
		private RelativeLayout llContainer;
		public View itemRoot;
		private RelativeLayout relBar;
		public View viewTop;
		public HorizontalListView mHorizontalListView;
		
		public GroupHolder(LayoutInflater inflater) {
			itemRoot = inflater.inflate(R.layout.list_group_style_linkage_show_dev, null);
			viewTop = itemRoot.findViewById(R.id.view_top);
			relBar = (RelativeLayout) itemRoot.findViewById(R.id.rel_bar);
			llContainer = (RelativeLayout) itemRoot.findViewById(R.id.rel_list_container);
			imvDevIcon = (ImageView) itemRoot.findViewById(R.id.imv_icon);
			txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
			mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
		}
	}
	
}
